/*
 * Rejection handler that ignores refused tasks: nothing runs, nothing is logged, and no exception
 * reaches the caller of execute.
 */
package io.openinstall.sdk;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

class SilentRejectionHandler implements RejectedExecutionHandler {
    final g owner;

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
    }

    SilentRejectionHandler(g owner) {
        this.owner = owner;
    }
}
