/*
 * Declares ScanHelper, an empty package-private class with no members.
 */
package com.baidu.location.wifi;

class ScanHelper {
}
