// Stand-in for the Baidu location SDK's internal SensorInfo: a sensor reading; never valid here.
package com.baidu.location.wifi;

/**
 * A sensor reading.
 */
public class SensorInfo {

    public boolean isValid() {
        return false;
    }

    public String toParams() {
        return "";
    }
}
