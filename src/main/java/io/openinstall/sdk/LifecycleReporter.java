/*
 * Runnable that calls owner.b with the fixed string "lifecycle" each time it runs.
 */
package io.openinstall.sdk;

class LifecycleReporter implements Runnable {
    final ak owner;

    @Override
    public void run() {
        owner.b("lifecycle");
    }


    LifecycleReporter(ak owner) {
        this.owner = owner;
    }
}
