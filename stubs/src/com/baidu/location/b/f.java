// Stand-in for the Baidu location SDK's internal com.baidu.location.b.f: a wifi scan, with no data
// here.
package com.baidu.location.b;

/**
 * A wifi scan.
 */
public class f {

    public boolean c(f other) {
        return false;
    }

    public String c(int index) {
        return null;
    }
}
