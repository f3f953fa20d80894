// Stand-in for the Baidu location SDK's internal NetDefaults: the request threads' timeouts and log
// tag, left at their defaults.
package com.baidu.location.geo;

/**
 * Request thread settings.
 */
class NetDefaults {

    static int timeout;
    static int readTimeout;
    static String tag;
}
