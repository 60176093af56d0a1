/*
 * Holds one money log entry. type and inOut are string codes that LogAdapter turns into a label
 * and a sign, and money is shown after that sign unchanged.
 */
package com.zalrevex.bean;

public class LogBean {
    private String createdAt;
    private String type;
    private String inOut;
    private String money;

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getInOut() {
        return inOut;
    }

    public void setInOut(String inOut) {
        this.inOut = inOut;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
