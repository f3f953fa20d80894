// Stand-in for the Baidu location SDK's internal LocationCache: holds the last values set on it;
// nothing sets a response or a request time here.
package com.baidu.location.auth;

import android.location.Location;

import com.baidu.location.wifi.LocationInfo;

/**
 * The last cached location and what came with it.
 */
public class LocationCache {

    private static LocationInfo info;
    private static long time;
    private static Location location;
    private static String wifiInfo;

    public static void setInfo(LocationInfo value) {
        info = value;
    }

    public static void setTime(long value) {
        time = value;
    }

    public static void setLocation(Location value) {
        location = value;
    }

    public static void setWifiInfo(String value) {
        wifiInfo = value;
    }

    public static LocationInfo getInfo() {
        return info;
    }

    public static Location getLocation() {
        return location;
    }

    public static long getCachedTime() {
        return time;
    }

    public static String getCachedResponse() {
        return null;
    }

    public static Location getCachedLocation() {
        return location;
    }

    public static long getLastRequestTime() {
        return 0L;
    }
}
