/*
 * On each Activity resume, schedules owner.OooO0oO to run 300 ms later on that Activity's decor
 * view. It then stores the Activity in the owner and passes that reference to owner.a.
 */
package io.openinstall.sdk;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 实现Activity生命周期监听<br>
 * 获取当前Activity相关信息
 */
class LifecycleCallbacksListener extends a {
    final ak owner;

    @Override
    public void onActivityResumed(Activity activity) {
        activity.getWindow().getDecorView().postDelayed(owner.OooO0oO, 300);
        // A WeakReference means holding the current Activity does not stop it from being garbage
        // collected once it is gone.
        owner.OooO0Oo = new WeakReference<>(activity);
        owner.a(owner.OooO0Oo);
    }

    LifecycleCallbacksListener(ak owner) {
        this.owner = owner;
    }
}
