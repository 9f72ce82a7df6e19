/*
 * Sends all app logging through android.util.Log under the single tag SMMS, so one logcat filter
 * shows every message.
 */
package com.sytelix.smms.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "SMMS";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String msg, Throwable tr) {
        Log.d(TAG, msg, tr);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
