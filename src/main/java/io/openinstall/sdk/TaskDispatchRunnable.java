/*
 * Runnable that hands its stored az task to owner.OooO0O0, making that call on whichever thread
 * runs it.
 */
package io.openinstall.sdk;

class TaskDispatchRunnable implements Runnable {
    final az task;
    final bp owner;

    @Override
    public void run() {
        owner.OooO0O0(task);
    }

    TaskDispatchRunnable(bp owner, az task) {
        this.owner = owner;
        this.task = task;
    }
}
