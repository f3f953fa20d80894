/*
 * Thread factory that names its threads "tt#1", "tt#2" and so on. The AtomicInteger keeps the
 * numbers unique when threads are created concurrently.
 */
package io.openinstall.sdk;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class NamedThreadFactory implements ThreadFactory {
    final AtomicInteger counter;
    final g owner;

    @Override
    public Thread newThread(Runnable r) {
        Thread threadVal = new Thread(r);
        threadVal.setName("tt#" + counter.getAndIncrement());
        return threadVal;
    }

    NamedThreadFactory(g owner) {
        counter = new AtomicInteger(1);
        this.owner = owner;
    }
}
