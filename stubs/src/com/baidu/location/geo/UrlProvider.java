// Stand-in for the Baidu location SDK's internal UrlProvider: the location server's address; there
// is none here.
package com.baidu.location.geo;

/**
 * Location server address (none).
 */
class UrlProvider {

    static String getUrl() {
        return null;
    }
}
