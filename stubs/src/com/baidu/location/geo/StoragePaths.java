// Stand-in for the Baidu location SDK's internal StoragePaths: the data folder; none here.
package com.baidu.location.geo;

/**
 * Data folder (none).
 */
public class StoragePaths {

    public static String dataDir;
}
