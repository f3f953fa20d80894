/*
 * Pairs a Present with a tip string, and both stay mutable through setters. toString prints the
 * two together, delegating the present to its own toString.
 */
package com.telvadex.asmoonlivecom.bean.events;

import com.telvadex.asmoonlivecom.present.bean.Present;

public class RequestGiftEvent {
    private Present present;
    private String tip;
    public RequestGiftEvent(Present present, String tip) {
        this.present = present;
        this.tip = tip;
    }

    /**
     * Builds a fixed layout such as RequestGiftEvent{present=..., tip='text'}. A null tip prints
     * as null inside the quotes.
     */
    @Override
    public String toString() {
        return "RequestGiftEvent{" +
                "present=" + present +
                ", tip='" + tip + '\'' +
                '}';
    }

    public Present getPresent() {
        return present;
    }

    public String getTip() {
        return tip;
    }

    public void setPresent(Present present) {
        this.present = present;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
