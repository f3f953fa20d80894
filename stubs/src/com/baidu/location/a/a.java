// Stand-in for the Baidu location SDK's internal com.baidu.location.a.a: the client side of
// location requests; it passes no result on.
package com.baidu.location.a;

import android.os.Message;

import com.baidu.location.BDLocation;

/**
 * Gives j the kind of each request and takes its results.
 */
public class a {

    private static final a INSTANCE = new a();

    public static a a() {
        return INSTANCE;
    }

    public void a(BDLocation location) {
    }

    /** The kind of request: 1, the automatic choice of j. */
    public int d(Message message) {
        return 1;
    }

    public void e(Message message) {
    }
}
