// Stand-in for the Baidu location SDK's internal LocationProcessor: the location request engine;
// it runs no request.
package com.baidu.location.auth;

import android.os.Message;

/**
 * Location request engine (idle).
 */
public class LocationProcessor {

    private static final LocationProcessor INSTANCE = new LocationProcessor();

    public static LocationProcessor getInstance() {
        return INSTANCE;
    }

    public void enable() {
    }

    public void disable() {
    }

    public void flushPendingRequest() {
    }

    public void processMessage(Message message) {
    }
}
