// Stand-in for the Baidu location SDK's internal LocationInfo: sensor data kept with a cached
// location; it holds nothing.
package com.baidu.location.wifi;

/**
 * Sensor data of a cached location.
 */
public class LocationInfo {

    public LocationInfo(LocationInfo other) {
    }
}
