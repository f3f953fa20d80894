// Stand-in for the ColorOS OCS SDK's internal log class b, called by d.java in this package:
// writes through android.util.Log.
package com.coloros.ocs.base.a;

import android.util.Log;

/**
 * Log helper of the OCS SDK pieces.
 */
public class b {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
