package com.telvadex.asmoonlivecom.bean;

/**
 * The WeChat user signed in with (openid, nickname, avatar URL); Gson fills it by JSON key.
 */
public class WXUserInfo {

    private String openid;
    private String nickname;
    private String headimgurl;

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOpenid() {
        return openid;
    }
}
