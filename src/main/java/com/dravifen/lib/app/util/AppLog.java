package com.dravifen.lib.app.util;

import android.util.Log;

/**
 * The library's log: writes to Android's log under the caller's tag.
 */
public class AppLog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
