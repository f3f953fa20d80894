package com.telvadex.asmoonlivecom.bean;

/**
 * The code of a WeChat sign-in answer, read from the SDK's response through Gson.
 */
public class WXBaseRespEntity {

    private String code;

    public String getCode() {
        return code;
    }
}
