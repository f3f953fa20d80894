// Stand-in for the Baidu location SDK's internal NetConfig: the client's key, sign and request
// parameters; it adds no parameters.
package com.baidu.location.geo;

/**
 * Client network settings.
 */
public class NetConfig {

    public static String key;
    public static String sign;

    private static final NetConfig INSTANCE = new NetConfig();

    public static NetConfig getInstance() {
        return INSTANCE;
    }

    public static void init() {
    }

    public String buildParams(boolean full) {
        return "";
    }

    public String getDeviceTag() {
        return null;
    }

    public void reset() {
    }
}
