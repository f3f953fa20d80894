/*
 * Takes the value from owner.i.b(true), passes it through owner.OooO0OO, and offers exactly one
 * entry to the shared queue based on the result. It then calls owner.i.a(false).
 */
package io.openinstall.sdk;

import android.util.Pair;

import java.util.concurrent.LinkedBlockingQueue;

class PasteboardTask implements Runnable {
    final LinkedBlockingQueue queue;
    final bi owner;

    @Override
    public void run() {
        an pasteBoard = owner.i.b(true);
        an finalBoard = owner.OooO0OO(pasteBoard);
        // The "pbR" case wins only when owner.i.a() is true and the processed value is null.
        // Otherwise the order is c(2) to "pbH", then c(1) to "pbT", then a null "pbT".
        if (owner.i.a()&&finalBoard==null) {
            queue.offer(Pair.create("pbR", String.valueOf(false)));
        } else if (finalBoard != null && finalBoard.c(2)) {
            queue.offer(Pair.create("pbH", finalBoard.b()));
        } else if (finalBoard != null && finalBoard.c(1)) {
            queue.offer(Pair.create("pbT", finalBoard.a()));
        } else {
            queue.offer(Pair.create("pbT", null));
        }
        // This runs after whichever entry was offered, so it happens on every run.
        owner.i.a(false);
    }

    PasteboardTask(bi owner, LinkedBlockingQueue queue) {
        this.owner = owner;
        this.queue = queue;
    }
}
