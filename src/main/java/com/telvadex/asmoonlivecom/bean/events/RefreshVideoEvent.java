/*
 * Mutable holder for one anchor identifier string, given at construction and replaceable through
 * its setter.
 */
package com.telvadex.asmoonlivecom.bean.events;

public class RefreshVideoEvent {

    private String anchorId;

    public RefreshVideoEvent(String anchorId) {
        this.anchorId = anchorId;
    }

    public String getAnchorId() {
        return anchorId;
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }
}
