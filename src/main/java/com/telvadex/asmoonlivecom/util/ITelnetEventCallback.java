/*
 * Receives the engine's reports on calls, answers and hang-ups, errors with their codes,
 * one-second timer ticks, timeouts, and the loss and recovery of keep-alive polling.
 */
package com.telvadex.asmoonlivecom.util;

import org.json.JSONObject;

public interface ITelnetEventCallback {
    void onStart();
    void onGuide(String message);
    void onTimeout();
    void onPollingResume();
    void onPollingTimeout();
    void onTimeCount(int count);
    void onHangup(JSONObject jsonMsg, String message);
    void onError(int code, String message);
    void onAnswer(int result, JSONObject jsonMsg);
    void onCall(int result, JSONObject jsonMsg);
}
