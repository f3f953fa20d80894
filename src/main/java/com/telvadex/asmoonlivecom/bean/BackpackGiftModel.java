package com.telvadex.asmoonlivecom.bean;

/**
 * A gift in the user's backpack and how many are left; Gson fills it by JSON key.
 */
public class BackpackGiftModel {

    private String gift_id;
    private String name;
    private String num;
    private String photo_url;

    public String getGift_id() {
        return gift_id;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }

    public String getPhoto_url() {
        return photo_url;
    }
}
