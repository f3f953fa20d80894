/*
 * Reads owner.i.b(true) and offers exactly one entry to the shared queue: its b() under "pbH" when
 * c(2) holds, else its a() under "pbT" when c(1) holds, else a null "pbT".
 */
package io.openinstall.sdk;

import android.util.Pair;

import java.util.concurrent.LinkedBlockingQueue;

class PasteboardRetrieveTask implements Runnable {
    final bg owner;
    final LinkedBlockingQueue queue;

    @Override
    public void run() {
        an pb = owner.i.b(true);
        // c(2) is tested first, so a result that passes both checks goes out as "pbH".
        if (pb != null && pb.c(2)) {
            queue.offer(Pair.create("pbH", pb.b()));
        } else if (pb != null && pb.c(1)) {
            queue.offer(Pair.create("pbT", pb.a()));
        } else {
            queue.offer(Pair.create("pbT", null));
        }
    }

    PasteboardRetrieveTask(bg owner, LinkedBlockingQueue queue) {
        this.owner = owner;
        this.queue = queue;
    }
}
