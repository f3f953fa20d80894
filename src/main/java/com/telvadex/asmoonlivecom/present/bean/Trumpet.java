/*
 * Carries the four text fields of a present announcement (sender nickname, receiver nickname,
 * present name and count), which Gson fills from the JSON keys given in each @SerializedName.
 */
package com.telvadex.asmoonlivecom.present.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 *  喇叭bean
 *
 */
public class Trumpet implements Serializable {

    /**
     * 送礼者
     */
    @SerializedName("send_nick")
    private String sender;

    /**
     * 主播
     */
    @SerializedName("get_nick")
    private String receiver;

    /**
     * 礼物
     */
    @SerializedName("gift_name")
    private String present;

    /**
     * 礼物数量
     */
    @SerializedName("gift_num")
    private String count;

    /**
     * No numeric parsing happens here, so the value is whatever text gift_num held.
     */
    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getPresent() {
        return present;
    }

    public void setPresent(String present) {
        this.present = present;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }
}
