// Stand-in for the maker's common library logger.
package com.common.lib.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "PlayTube";
    public static boolean enabled = true;

    public static void debug(String message) {
        if (enabled) Log.d(TAG, message);
    }

    public static void info(String message) {
        if (enabled) Log.i(TAG, message);
    }

    public static void error(String message) {
        if (enabled) Log.e(TAG, message);
    }
}
