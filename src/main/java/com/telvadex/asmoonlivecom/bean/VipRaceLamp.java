package com.telvadex.asmoonlivecom.bean;

/**
 * A line of the VIP marquee (who and what); Gson fills it by JSON key.
 */
public class VipRaceLamp {

    private String nickname;
    private String content;

    public String getContent() {
        return content;
    }

    public String getNickname() {
        return nickname;
    }
}
