/*
 * Holds one area's ranking entry. count and total are strings, so RankingTwoAdapter hands them
 * straight to setText.
 */
package com.zalrevex.bean;

public class AreaRankingBean {
    private String count;
    private String total;
    private String name;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
