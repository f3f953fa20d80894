/*
 * Offers the boolean from r.a().a(owner.OooO00o) to the shared queue as the string "true" or
 * "false" under the key "si".
 */
package io.openinstall.sdk;

import android.util.Pair;

import java.util.concurrent.LinkedBlockingQueue;

class EmulatorCheckTask implements Runnable {
    final LinkedBlockingQueue queue;
    final bi owner;

    @Override
    public void run() {
        boolean isEmulator = r.a().a(owner.OooO00o);
        queue.offer(Pair.create("si", String.valueOf(isEmulator)));
    }

    EmulatorCheckTask(bi owner, LinkedBlockingQueue queue) {
        this.owner = owner;
        this.queue = queue;
    }
}
