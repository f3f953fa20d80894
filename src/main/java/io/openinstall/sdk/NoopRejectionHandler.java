/*
 * Rejection handler whose method does nothing, so a task the executor refuses is dropped without
 * an exception or a retry.
 */
package io.openinstall.sdk;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

class NoopRejectionHandler implements RejectedExecutionHandler {
    final g owner;

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
    }

    NoopRejectionHandler(g owner) {
        this.owner = owner;
    }
}
