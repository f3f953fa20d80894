// Stand-in for the Baidu location SDK's internal com.baidu.location.a.s: told when a request of j
// ends; it does nothing.
package com.baidu.location.a;

/**
 * Receiver of j's request ends.
 */
public class s {

    private static final s INSTANCE = new s();

    public static s a() {
        return INSTANCE;
    }

    public void c() {
    }
}
