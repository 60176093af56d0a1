/*
 * Holds the service an order refers to. OrderAdapter shows its name, its price with a ¥ prefix,
 * its introduction and the name from the nested serviceTypeBean. price is a string, so it appears
 * exactly as stored, with no number formatting.
 */
package com.zalrevex.bean;

public class ServiceBean {
    private String name;
    private String price;
    private String typeId;
    private String introduction;
    private ServiceTypeBean serviceTypeBean;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public ServiceTypeBean getServiceTypeBean() {
        return serviceTypeBean;
    }

    public void setServiceTypeBean(ServiceTypeBean serviceTypeBean) {
        this.serviceTypeBean = serviceTypeBean;
    }
}
