/*
 * Holds one master's month ranking entry. RankingOneAdapter shows realName, or username when
 * realName is null or empty, loads img as an image URL when set, and shows count and total as
 * given.
 */
package com.zalrevex.bean;

public class MonthRankingBean {
    private String count;
    private String img;
    private String total;
    private String username;
    private String realName;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }
}
