package com.telvadex.asmoonlivecom.bean;

/**
 * A home banner (image and link); Gson fills it by JSON key.
 */
public class Banner {

    private int id;
    private String img;
    private String link;
    private String title;

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }
}
