package com.telvadex.asmoonlivecom.bean;

/**
 * The gift offered with a first chat (id, name, image, price, count); Gson fills it by JSON key.
 */
public class FirstChatGiftModel {

    private String id;
    private String name;
    private String img;
    private String price;
    private int count;

    public int getCount() {
        return count;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }
}
