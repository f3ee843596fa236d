/*
 * Thin wrappers over android.util.Log: info lines use one fixed tag, while errors take the
 * caller's tag.
 */
package com.zenterex.nineapps;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "zenterex";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
