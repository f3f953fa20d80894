// Stand-in for the ColorOS OCS SDK's internal string class c, called by e.java in this package:
// hands its argument back unchanged (no decoding).
package com.coloros.ocs.base.a;

/**
 * String helper of the OCS SDK pieces.
 */
public class c {

    public static String a(String s) {
        return s;
    }
}
