// Stand-in for the UnionPay SDK's internal Logger2: writes to Android's log.
package com.unionpay.utils;

import android.util.Log;

/**
 * Log helper.
 */
public class Logger2 {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
