/*
 * Calls owner.OooO0OO.a with owner.OooO00o, then offers the string from owner.OooO0OO.a() to the
 * shared queue under the key "gR".
 */
package io.openinstall.sdk;

import android.util.Pair;

import java.util.concurrent.LinkedBlockingQueue;

class ReferrerFetchTask implements Runnable {
    final LinkedBlockingQueue queue;
    final bi owner;

    @Override
    public void run() {
        owner.OooO0OO.a(owner.OooO00o);
        String gR = owner.OooO0OO.a();
        queue.offer(Pair.create("gR", gR));
    }

    ReferrerFetchTask(bi owner, LinkedBlockingQueue queue) {
        this.owner = owner;
        this.queue = queue;
    }
}
