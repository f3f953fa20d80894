// Stand-in for the Baidu location SDK's internal NetworkTask: the base of a location server
// request. There is no server here: start answers at once that the request failed.
package com.baidu.location.geo;

import java.util.Map;

/**
 * A location server request, with the fields its request threads and subclasses use.
 */
public abstract class NetworkTask {

    /** Failed requests in a row, counted by the request threads. */
    public static int failCount = 0;

    public Map<String, Object> params = null;
    public Map<String, Object> formParams = null;
    public String url = null;
    public String requestUrl = null;
    public int requestMode = 0;
    public int retryCount = 0;
    public String response = null;
    public String responseText = null;
    public byte[] rawResponse = null;

    public abstract void onBuildRequest();

    public abstract void onRequestFinished(boolean ok);

    public void prepare() {
    }

    public void onRequestStart() {
    }

    public void onResult(boolean ok) {
    }

    /** Sends nothing: the request is reported as failed. */
    public void start(String target) {
        onRequestFinished(false);
    }
}
