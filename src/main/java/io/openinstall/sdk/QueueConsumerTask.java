/*
 * Loops while owner.OooO0O0 is true, waiting up to 10 seconds for an item on owner.OooO00o and
 * then calling owner.OooO0o.a().
 */
package io.openinstall.sdk;

import java.util.concurrent.TimeUnit;

class QueueConsumerTask implements Runnable {
    final w owner;

    @Override
    public void run() {
        while (owner.OooO0O0) {
            try {
                // The polled item is discarded and only paces the loop; a timeout or an interrupt
                // still leads to the call below.
                owner.OooO00o.poll(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            owner.OooO0o.a();
        }
    }

    QueueConsumerTask(w owner) {
        this.owner = owner;
    }
}
