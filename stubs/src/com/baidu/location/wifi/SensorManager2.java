// Stand-in for the Baidu location SDK's internal SensorManager2: the sensor reader; it reads no
// sensor and has no readings.
package com.baidu.location.wifi;

/**
 * Sensor reader (idle).
 */
public class SensorManager2 {

    private static final SensorManager2 INSTANCE = new SensorManager2();

    public static SensorManager2 getInstance() {
        return INSTANCE;
    }

    public void start() {
    }

    public void stop() {
    }

    public SensorInfo getLatestInfo() {
        return null;
    }

    public LocationInfo getLocationInfo() {
        return null;
    }
}
