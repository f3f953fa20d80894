// Stand-in for the Baidu location SDK's internal geo Constants: the value NetworkManager reads
// before starting GPS; none here.
package com.baidu.location.geo;

/**
 * A GPS start setting (none).
 */
public class Constants {

    public static String value;
}
