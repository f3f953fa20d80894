// Stand-in for the Baidu location SDK's internal ServiceState: the host service's state. No host
// sets it here, so the service is not serving and has no service context.
package com.baidu.location;

import android.content.Context;

/**
 * Whether the location service is serving, and its context.
 */
public class ServiceState {

    public static boolean isServing = false;

    public static Context getServiceContext() {
        return null;
    }
}
