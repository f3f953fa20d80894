/*
 * Describes one call: the other party's AVideo profile, the call type, whether this side is the
 * receiver, and several int ids and settings. AVideo is itself Serializable, so the whole object
 * can be serialized.
 */
package com.telvadex.asmoonlivecom.bean;

import java.io.Serializable;

public class Call implements Serializable {
    /**
     * Values meant for mType, but setType stores any int without comparing it to them.
     */
    public static final int VIDEO = 1;
    public static final int AUDIO = 2;

    private AVideo mAVideo;
    private boolean mReceiver = false;
    private int mType;
    private int mCallId;
    private int mNoble;
    private int mCallMass;
    private boolean mFromGroup;

    /**
     * Has no initial value, so getCallVideo returns null until setCallVideo runs.
     */
    private String callVideo;

    public AVideo getAVideo() {
        return mAVideo;
    }

    public int getCallId() {
        return mCallId;
    }

    public String getCallVideo() {
        return callVideo;
    }

    public int getCallMass() {
        return mCallMass;
    }

    public int getNoble() {
        return mNoble;
    }

    public int getType() {
        return mType;
    }

    public boolean isFromGroup() {
        return mFromGroup;
    }

    public boolean isReceiver() {
        return mReceiver;
    }

    public void setAVideo(AVideo mAVideo) {
        this.mAVideo = mAVideo;
    }

    public void setCallId(int mCallId) {
        this.mCallId = mCallId;
    }

    public void setCallMass(int mCallMass) {
        this.mCallMass = mCallMass;
    }

    public void setCallVideo(String callVideo) {
        this.callVideo = callVideo;
    }

    public void setFromGroup(boolean mFromGroup) {
        this.mFromGroup = mFromGroup;
    }

    public void setNoble(int mNoble) {
        this.mNoble = mNoble;
    }

    public void setReceiver(boolean mReceiver) {
        this.mReceiver = mReceiver;
    }

    public void setType(int mType) {
        this.mType = mType;
    }
}
