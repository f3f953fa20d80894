// Stand-in for the Baidu location SDK's internal LocationLogger: its log tag.
package com.baidu.location.log;

/**
 * Log tag of the location service.
 */
public class LocationLogger {

    public static String TAG = "baidu_location";
}
