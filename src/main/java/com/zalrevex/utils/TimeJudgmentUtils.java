package com.zalrevex.utils;

import android.os.SystemClock;

public class TimeJudgmentUtils {
    private static final long INTERVAL = 500;
    private static long lastClickTime = -INTERVAL;

    /** True for a second tap within a short interval of the one before. */
    public static synchronized boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        if (time - lastClickTime < INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
