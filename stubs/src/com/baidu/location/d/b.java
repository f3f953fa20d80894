// Stand-in for the Baidu location SDK's internal com.baidu.location.d.b: extra request text; none
// here.
package com.baidu.location.d;

/**
 * Source of extra request text.
 */
public class b {

    private static final b INSTANCE = new b();

    public static b a() {
        return INSTANCE;
    }

    public String a(boolean full) {
        return null;
    }
}
