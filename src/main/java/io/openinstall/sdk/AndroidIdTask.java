/*
 * Offers the string from owner.e.k() to the shared queue under the key "aI", passing it on as
 * returned, even if null.
 */
package io.openinstall.sdk;

import android.util.Pair;

import java.util.concurrent.LinkedBlockingQueue;

class AndroidIdTask implements Runnable {
    final LinkedBlockingQueue queue;
    final bi owner;

    @Override
    public void run() {
        String androidId = owner.e.k();
        queue.offer(Pair.create("aI", androidId));
    }

    AndroidIdTask(bi owner, LinkedBlockingQueue queue) {
        this.owner = owner;
        this.queue = queue;
    }
}
