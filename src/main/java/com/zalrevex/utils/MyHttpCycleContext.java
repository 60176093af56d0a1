/*
 * Adds a getContext method to okhttpfinal's HttpCycleContext for Android callers.
 */
package com.zalrevex.utils;

import android.content.Context;

import cn.finalteam.okhttpfinal.HttpCycleContext;

public interface MyHttpCycleContext extends HttpCycleContext {
    Context getContext();
}
