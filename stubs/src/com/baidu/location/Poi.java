// Stand-in for the Baidu location SDK's Poi: a point of interest of a location result.
package com.baidu.location;

/**
 * A point of interest (no fields are read here).
 */
public class Poi {
}
