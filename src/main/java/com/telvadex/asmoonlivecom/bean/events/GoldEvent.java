/*
 * Mutable holder for a gift count kept as a String, set at construction and replaceable through
 * the setter.
 */
package com.telvadex.asmoonlivecom.bean.events;

public class GoldEvent {
    private String giftCount;

    public GoldEvent(String giftCount) {
        this.giftCount = giftCount;
    }

    public String getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(String giftCount) {
        this.giftCount = giftCount;
    }
}
