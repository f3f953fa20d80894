package com.telvadex.asmoonlivecom.bean;

/**
 * A user who visited the current user's profile; Gson fills it by JSON key.
 */
public class VisitorUser {

    private String id;
    private String head_image;
    private String sex;

    public String getHead_image() {
        return head_image;
    }

    public String getId() {
        return id;
    }

    public String getSex() {
        return sex;
    }
}
