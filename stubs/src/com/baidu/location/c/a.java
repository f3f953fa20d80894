// Stand-in for the Baidu location SDK's internal com.baidu.location.c.a: gives a handler on the
// main looper for delayed tasks.
package com.baidu.location.c;

import android.os.Handler;
import android.os.Looper;

/**
 * Shared handler for delayed tasks.
 */
public class a {

    private static Handler handler;

    public static synchronized Handler a() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
