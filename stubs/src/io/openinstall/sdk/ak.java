// Stand-in for the OpenInstall SDK's internal io.openinstall.sdk.ak: the owner of the lifecycle
// listener and reporter; it keeps the current activity and does nothing with it.
package io.openinstall.sdk;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Owner of the lifecycle listener.
 */
class ak {

    WeakReference<Activity> OooO0Oo;

    final Runnable OooO0oO = new Runnable() {
        @Override
        public void run() {
        }
    };

    void a(WeakReference<Activity> activity) {
    }

    void b(String tag) {
    }
}
