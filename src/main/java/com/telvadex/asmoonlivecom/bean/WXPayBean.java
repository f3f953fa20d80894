/*
 * Carries the seven WeChat Pay fields of one order as Gson parses them, read back through getters
 * with no checks.
 */
package com.telvadex.asmoonlivecom.bean;

/**
 * WeChat Pay parameters of an order (the url_params the server returns); Gson fills it by JSON key.
 */
public class WXPayBean {

    private String appid;
    private String partnerid;
    private String prepay_id;
    private String nonce_str;
    /**
     * Under Gson's default naming the key must arrive exactly as timeStamp, while the other fields
     * use snake case.
     */
    private String timeStamp;
    private String sign;
    private String package_json;

    public String getAppid() {
        return appid;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public String getPackage_json() {
        return package_json;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getSign() {
        return sign;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    @Override
    public String toString() {
        // Lists all seven fields in declaration order; a null field prints as null.
        return "WXPayBean{appid=" + appid + ", partnerid=" + partnerid + ", prepay_id=" + prepay_id
                + ", nonce_str=" + nonce_str + ", timeStamp=" + timeStamp + ", sign=" + sign
                + ", package_json=" + package_json + "}";
    }
}
