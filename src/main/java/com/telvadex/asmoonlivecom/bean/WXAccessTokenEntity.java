package com.telvadex.asmoonlivecom.bean;

/**
 * WeChat's OAuth access-token answer (token and openid); Gson fills it by JSON key.
 */
public class WXAccessTokenEntity {

    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
