package com.zalrevex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.zalrevex.bean.UserBean;

public class Commons {

    /** The logged-in user, as LoginActivity stores it in SharedPreferences "user". */
    public static UserBean getSharePreference(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        return new UserBean(preferences.getString("customer_id", ""), preferences.getString("username", ""));
    }

    public static boolean isLogin(Context context) {
        return !getSharePreference(context).getCustomer_id().equals("");
    }

    /** The device's id, sent at login and register. */
    public static String getToken(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
