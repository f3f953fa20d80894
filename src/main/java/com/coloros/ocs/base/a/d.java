/*
 * Returns true when the named package is installed: its application info is looked up, and a
 * lookup failure sets uid to 0, so the result is false.
 */
package com.coloros.ocs.base.a;

import android.content.Context;
import android.content.pm.PackageManager;

public class d {
    private static final String OooO00o = "d";

    public static boolean a( Context context,  String packageName) {
        int uid;
        try {
            uid = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).uid;
        } catch (PackageManager.NameNotFoundException e) {
            b.d(OooO00o, "OCS not found");
            uid = 0;
        }
        return uid != 0;
    }
}
