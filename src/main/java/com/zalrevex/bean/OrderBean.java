/*
 * Holds one order. status is a string code that OrderAdapter.statusName turns into a label, and
 * serviceMain carries the service details an order row shows.
 */
package com.zalrevex.bean;

public class OrderBean {
    private String id;
    private String status;
    private ServiceBean serviceMain;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ServiceBean getServiceMain() {
        return serviceMain;
    }

    public void setServiceMain(ServiceBean serviceMain) {
        this.serviceMain = serviceMain;
    }
}
