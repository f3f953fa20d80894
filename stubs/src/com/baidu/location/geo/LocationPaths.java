// Stand-in for the Baidu location SDK's internal LocationPaths: the data folder; none here.
package com.baidu.location.geo;

/**
 * Data folder (none).
 */
class LocationPaths {

    static String getDataDir() {
        return null;
    }
}
