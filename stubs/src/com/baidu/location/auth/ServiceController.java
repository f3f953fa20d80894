// Stand-in for the Baidu location SDK's internal ServiceController: takes GPS fixes and the stop
// of the service; it does nothing with them.
package com.baidu.location.auth;

import android.location.Location;

/**
 * Service controller (idle).
 */
public class ServiceController {

    private static final ServiceController INSTANCE = new ServiceController();

    public static ServiceController getInstance() {
        return INSTANCE;
    }

    public void onGpsLocation(Location location) {
    }

    public void stop() {
    }
}
