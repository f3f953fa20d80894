// Stand-in for the Baidu location SDK's internal com.baidu.location.a.OooO: the task k posts after
// starting a pressure reading; it does nothing.
package com.baidu.location.a;

/**
 * Delayed task of k.
 */
class OooO implements Runnable {

    OooO(k owner) {
    }

    @Override
    public void run() {
    }
}
