// Stand-in for the Baidu location SDK's internal com.baidu.location.b.a: a cell reading, with no
// data here.
package com.baidu.location.b;

/**
 * A cell reading.
 */
public class a {

    public boolean a(a other) {
        return false;
    }

    public String g() {
        return null;
    }
}
