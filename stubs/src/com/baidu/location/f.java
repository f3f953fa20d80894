// Stand-in for the Baidu location SDK's internal com.baidu.location.f: gives the service context,
// which no host sets here.
package com.baidu.location;

import android.content.Context;

/**
 * Holder of the service context (none here).
 */
public class f {

    public static Context getServiceContext() {
        return null;
    }
}
