/*
 * Holds one service type's name, read and written through its accessors.
 */
package com.zalrevex.bean;

public class ServiceTypeBean {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
