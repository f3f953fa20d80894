/*
 * Wraps a JSON string fixed at construction; with no setter, the value never changes.
 */
package com.telvadex.asmoonlivecom.bean.events;

public class WebViewEvent {
    private String jsonStr;

    public WebViewEvent(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public String getJsonStr() {
        return jsonStr;
    }
}
