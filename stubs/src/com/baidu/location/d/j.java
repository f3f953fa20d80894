// Stand-in for the Baidu location SDK's internal com.baidu.location.d.j: settings and device
// checks that j reads; neutral answers here (no address settings, nothing found, no result kept).
package com.baidu.location.d;

import android.content.Context;

import com.baidu.location.BDLocation;

/**
 * Settings and device checks.
 */
public class j {

    public static String g = "";
    public static boolean h = false;
    public static boolean i = false;

    public static boolean a(BDLocation location) {
        return false;
    }

    public static int a(Context context) {
        return 0;
    }

    /** Integer.MIN_VALUE: nothing found in the text. */
    public static int a(String text, String start, String end) {
        return Integer.MIN_VALUE;
    }

    public static int b(Context context) {
        return 0;
    }

    public static String c(Context context) {
        return "";
    }

    public static String d(Context context) {
        return "";
    }
}
