/*
 * Timer that records a start time in milliseconds (the current time by default) and, on b, passes
 * the whole seconds since then to owner.a.
 */
package io.openinstall.sdk;

class ElapsedTimeTracker extends t {
    long startTime;
    final w owner;

    @Override
    public void a(long v) {
        startTime = v;
    }

    // Reports the seconds elapsed since the start time.
    @Override
    public void b(long val1) {
        // Integer division truncates: 2999 ms gives 2 seconds, and a time before the start gives a
        // negative value.
        long seconds = (val1 - startTime) / 1000;
        owner.a(seconds);
    }

    ElapsedTimeTracker(w owner) {
        startTime = System.currentTimeMillis();
        this.owner = owner;
    }
}
