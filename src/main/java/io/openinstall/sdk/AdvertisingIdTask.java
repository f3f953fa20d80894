/*
 * Runnable that works out one value and offers it to a shared queue under the key "ga", so a
 * consumer can gather results from several similar tasks.
 */
package io.openinstall.sdk;

import android.util.Pair;

import java.util.concurrent.LinkedBlockingQueue;

class AdvertisingIdTask implements Runnable {
    final LinkedBlockingQueue queue;
    final bi owner;

    @Override
    public void run() {
        ah.a advertisingId = ah.a(owner.OooO00o);
        // This stays null unless ah.a returns a result whose b() is false, in which case its a()
        // is used. Either way the pair is offered, so the queue always gets one entry.
        String emptyId = null;
        if (advertisingId != null) {
            if (!advertisingId.b()) {
                emptyId = advertisingId.a();
            }
        }
        queue.offer(Pair.create("ga", emptyId));
    }

    AdvertisingIdTask(bi owner, LinkedBlockingQueue queue) {
        this.owner = owner;
        this.queue = queue;
    }
}
