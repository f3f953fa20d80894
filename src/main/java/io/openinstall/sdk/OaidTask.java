/*
 * Calls owner.OooO0O0.a with owner.OooO00o first, then reads owner.OooO0O0.a() and offers that
 * string to the shared queue under the key "oa".
 */
package io.openinstall.sdk;

import android.util.Pair;

import java.util.concurrent.LinkedBlockingQueue;

class OaidTask implements Runnable {
    final LinkedBlockingQueue queue;
    final bi owner;

    @Override
    public void run() {
        owner.OooO0O0.a(owner.OooO00o);
        String oaid = owner.OooO0O0.a();
        queue.offer(Pair.create("oa", oaid));
    }

    OaidTask(bi owner, LinkedBlockingQueue queue) {
        this.owner = owner;
        this.queue = queue;
    }
}
