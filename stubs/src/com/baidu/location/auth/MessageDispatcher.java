// Stand-in for the Baidu location SDK's internal MessageDispatcher: hands client messages and
// results on to the clients; with no clients here it passes nothing on.
package com.baidu.location.auth;

import android.os.Bundle;
import android.os.Message;

/**
 * Dispatcher of client messages and results.
 */
public class MessageDispatcher {

    private static final MessageDispatcher INSTANCE = new MessageDispatcher();

    public static MessageDispatcher getInstance() {
        return INSTANCE;
    }

    public void handleStartMessage(Message message) {
    }

    public void handleCacheMessage(Message message) {
    }

    public void handleLocationMessage(Message message) {
    }

    public void dispatch(Bundle bundle, int what) {
    }

    public void setGpsResult(String result) {
    }

    /** Client request parameters (none here). */
    public String getParams() {
        return "";
    }

    public String getExtraParams() {
        return "";
    }

    public void release() {
    }
}
