// Stand-in for the Baidu location SDK's internal GeoParams: the GPS thresholds, tunnel grid and
// state NetworkManager uses, left at their defaults (no grid).
package com.baidu.location.geo;

/**
 * GPS thresholds and shared GPS state.
 */
public class GeoParams {

    public static boolean acceptNoSatellites;
    public static boolean gridReady;
    public static byte[] gridData;
    public static double gridLongitude;
    public static double gridLatitude;
    public static double lastLongitude;
    public static double lastLatitude;
    public static float highSpeed;
    public static float highSpeedDistance;
    public static float mediumSpeed;
    public static float mediumSpeedDistance;
    public static float minSnr;
    public static int resetCount;
    public static int tunnelState;

    public static String currentTime() {
        return String.valueOf(System.currentTimeMillis());
    }
}
