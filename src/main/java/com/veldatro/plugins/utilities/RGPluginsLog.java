package com.veldatro.plugins.utilities;

import android.util.Log;

/**
 * The plugins' log: debug lines only while isDebug is on, important lines and errors always.
 */
public final class RGPluginsLog {
    private static final String TAG = "RGPlugins";
    public static boolean isDebug = false;

    public static void d(String message) {
        d(TAG, message);
    }

    public static void d(String tag, String message) {
        if (isDebug) {
            Log.d(tag, message);
        }
    }

    public static void importantLog(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
