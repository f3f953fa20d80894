/*
 * Holds one user's call profile parsed from JSON by Gson, with each field bound to a server key
 * through @SerializedName. It is Serializable because Call carries it as a field. The getters
 * return fields unchanged, except the two accept flags, which become booleans.
 */
package com.telvadex.asmoonlivecom.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AVideo implements Serializable {
    /**
     * Gson fills objects through the implicit no-argument constructor, so these initial values
     * stay for any key missing from the JSON. mVideoUrl and mSex have no initial value and stay
     * null and 0.
     */
    @SerializedName("uid")
    private String mId = "";
    @SerializedName("head_image")
    private String mAvatar = "";
    @SerializedName("nickname")
    private String mName = "";
    @SerializedName("video_url")
    private String mVideoUrl;
    @SerializedName("video_price")
    private int mVideoPrice = 0;
    @SerializedName("audio_price")
    private int mAudioPrice = 0;
    @SerializedName("status")
    private int mStatus = 0;
    @SerializedName("sex")
    private int mSex;
    @SerializedName("accept_video")
    private int mVideoOn = 1;
    @SerializedName("accept_audio")
    private int mAudioOn = 1;
    @SerializedName("level")
    private int mLevel = 0;

    /**
     * Only the exact value 1 gives true; 0, 2 and negative values all read as off. The setter
     * stores any int without checking it.
     */
    public boolean getAudioOn() {
        return mAudioOn == 1;
    }

    public int getAudioPrice() {
        return mAudioPrice;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public String getId() {
        return mId;
    }

    public int getLevel() {
        return mLevel;
    }

    public String getName() {
        return mName;
    }

    public int getSex() {
        return mSex;
    }

    public int getStatus() {
        return mStatus;
    }

    public boolean getVideoOn() {
        return mVideoOn == 1;
    }

    public int getVideoPrice() {
        return mVideoPrice;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public void setAudioOn(int mAudioOn) {
        this.mAudioOn = mAudioOn;
    }

    public void setAudioPrice(int mAudioPrice) {
        this.mAudioPrice = mAudioPrice;
    }

    public void setAvatar(String mAvatar) {
        this.mAvatar = mAvatar;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public void setLevel(int mLevel) {
        this.mLevel = mLevel;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setSex(int mSex) {
        this.mSex = mSex;
    }

    public void setStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    public void setVideoOn(int mVideoOn) {
        this.mVideoOn = mVideoOn;
    }

    public void setVideoPrice(int mVideoPrice) {
        this.mVideoPrice = mVideoPrice;
    }

    public void setVideoUrl(String mVideoUrl) {
        this.mVideoUrl = mVideoUrl;
    }
}
