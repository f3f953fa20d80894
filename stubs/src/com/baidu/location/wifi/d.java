// Stand-in for the Baidu location SDK's internal com.baidu.location.wifi.d: the GPS source j reads;
// there is no GPS fix here.
package com.baidu.location.wifi;

/**
 * GPS source (no fix).
 */
public class d {

    private static final d INSTANCE = new d();

    public static d a() {
        return INSTANCE;
    }

    public boolean i() {
        return false;
    }

    public String f() {
        return null;
    }
}
