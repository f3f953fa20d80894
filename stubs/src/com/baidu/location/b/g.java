// Stand-in for the Baidu location SDK's internal com.baidu.location.b.g: the wifi source; there is
// no scan here and none is started.
package com.baidu.location.b;

/**
 * Wifi source.
 */
public class g {

    private static final g INSTANCE = new g();

    public static g a() {
        return INSTANCE;
    }

    public static boolean i() {
        return false;
    }

    public f o() {
        return null;
    }

    public boolean j() {
        return false;
    }

    public boolean f() {
        return false;
    }

    public String l() {
        return null;
    }

    public String g() {
        return "";
    }
}
