// Stand-in for the OpenInstall SDK's internal io.openinstall.sdk.t: the base of ElapsedTimeTracker,
// with the two flags TimedFlushTask checks.
package io.openinstall.sdk;

/**
 * Base of a timed tracker.
 */
abstract class t {

    boolean OooO0OO;
    boolean OooO0Oo;

    abstract void a(long value);

    abstract void b(long value);
}
