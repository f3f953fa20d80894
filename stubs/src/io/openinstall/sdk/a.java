// Stand-in for the OpenInstall SDK's internal io.openinstall.sdk.a: the base of
// LifecycleCallbacksListener.
package io.openinstall.sdk;

import android.app.Activity;

/**
 * Base of an activity lifecycle listener.
 */
abstract class a {

    public void onActivityResumed(Activity activity) {
    }
}
