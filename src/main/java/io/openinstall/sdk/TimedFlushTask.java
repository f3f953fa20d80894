/*
 * When both owner.OooO0OO and owner.OooO0Oo are true, clears OooO0OO and calls owner.b with the
 * current time in milliseconds.
 */
package io.openinstall.sdk;

class TimedFlushTask implements Runnable {
    final t owner;

    @Override
    public void run() {
        if (owner.OooO0OO && owner.OooO0Oo) {
            // The flag is cleared before the call, so a repeat run does nothing until the flag is
            // set again.
            owner.OooO0OO = false;
            owner.b(System.currentTimeMillis());
        }
    }

    TimedFlushTask(t owner) {
        this.owner = owner;
    }
}
