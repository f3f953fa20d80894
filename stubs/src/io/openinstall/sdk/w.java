// Stand-in for the OpenInstall SDK's internal io.openinstall.sdk.w: the owner of QueueConsumerTask
// and ElapsedTimeTracker; its queue is empty and it is not running.
package io.openinstall.sdk;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Owner of the queue consumer.
 */
class w {

    final LinkedBlockingQueue<Object> OooO00o = new LinkedBlockingQueue<>();
    boolean OooO0O0;
    final Step OooO0o = new Step();

    void a(long seconds) {
    }

    /**
     * Step run after each wait of the consumer; it does nothing.
     */
    static class Step {

        void a() {
        }
    }
}
