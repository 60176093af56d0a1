package com.zalrevex.bean;

/** The logged-in user that Commons reads from SharedPreferences "user". */
public class UserBean {
    private String customer_id;
    private String username;

    public UserBean(String customer_id, String username) {
        this.customer_id = customer_id;
        this.username = username;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public String getUsername() {
        return username;
    }
}
