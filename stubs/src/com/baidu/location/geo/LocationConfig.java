// Stand-in for the Baidu location SDK's internal LocationConfig: settings read by the trajectory
// cache and the hotspot store; trajectories are off and there is no data path or server.
package com.baidu.location.geo;

/**
 * Location settings.
 */
public class LocationConfig {

    public static boolean trajectoryEnabled = false;
    public static boolean checkDuplicateSegments = false;
    public static int trajectoryMaxSegments;
    public static int trajectoryMinDistance;
    public static int trajectoryMinInterval;
    public static String requestTarget;

    public static String getDataPath() {
        return null;
    }

    public static String getServerUrl() {
        return null;
    }
}
