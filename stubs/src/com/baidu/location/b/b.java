// Stand-in for the Baidu location SDK's internal com.baidu.location.b.b: the cell source; there is
// no cell here.
package com.baidu.location.b;

/**
 * Cell source.
 */
public class b {

    private static final b INSTANCE = new b();

    public static b a() {
        return INSTANCE;
    }

    public a f() {
        return null;
    }

    public String g() {
        return "";
    }
}
