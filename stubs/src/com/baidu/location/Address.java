// Stand-in for the Baidu location SDK's Address: an address attached to a location result.
package com.baidu.location;

/**
 * An address (no fields are read here).
 */
public class Address {
}
