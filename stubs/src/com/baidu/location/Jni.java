// Stand-in for the Baidu location SDK's internal Jni: its native coordinate and text encoders are
// not here, so they give no result (a zero point, null texts).
package com.baidu.location;

/**
 * Native encoders, absent here.
 */
public class Jni {

    public static double[] coorEncrypt(double x, double y, String type) {
        return new double[2];
    }

    public static String encode(String text) {
        return null;
    }

    public static Long encode3(String text) {
        return null;
    }

    public static String encodeTp4(String text) {
        return null;
    }
}
