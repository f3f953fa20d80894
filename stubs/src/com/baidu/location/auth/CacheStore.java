// Stand-in for the Baidu location SDK's internal CacheStore: the location cache on disk; it keeps
// nothing and accepts no location for caching.
package com.baidu.location.auth;

import android.location.Location;

import com.baidu.location.wifi.LocationInfo;
import com.baidu.location.wifi.ScanSnapshot;

/**
 * Location cache (keeps nothing).
 */
public class CacheStore {

    public static boolean checkLocationDistance(Location location, boolean gps) {
        return false;
    }

    /** The form WifiScanner calls: time, scan, response, location. */
    public static void saveLocation(long time, ScanSnapshot scan, String response, Location location) {
    }

    /** The form NetworkManager calls: sensor info, scan, location, parameters. */
    public static void saveLocation(LocationInfo info, ScanSnapshot scan, Location location, String params) {
    }

    public static void clear() {
    }
}
