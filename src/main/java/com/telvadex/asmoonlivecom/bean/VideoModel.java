/*
 * Holds one short video with its anchor's profile and the viewer's flags, as Gson parses it. Every
 * field is an int or a String, so Java serialization copies the whole model when a list of it is
 * put in an intent. Setters cover most fields, so counts and flags can be changed in place after
 * parsing.
 */
package com.telvadex.asmoonlivecom.bean;

import java.io.Serializable;

/**
 * A short video of the dynamic and profile video lists with its anchor; Gson fills it by JSON key,
 * and lists of it travel in intents.
 */
public class VideoModel implements Serializable {

    /**
     * id is an int while anchor_id is a string, so the two are compared in different ways.
     */
    private int id;
    private String anchor_id;
    private String nickname;
    private String head_image;
    private String signature;
    /**
     * level and video_price are strings here, unlike the int level and prices of UserHome.
     */
    private String level;
    private String video_price;
    private String first_photo;
    private String url;
    private int click;
    /**
     * The is_ flags are ints taken from numbers in the JSON; a JSON true or false would fail to
     * parse into them.
     */
    private int is_click;
    private int is_follow;
    private int is_identity;
    private int is_show;
    private int status;

    public String getAnchor_id() {
        return anchor_id;
    }

    public int getClick() {
        return click;
    }

    public String getFirst_photo() {
        return first_photo;
    }

    public String getHead_image() {
        return head_image;
    }

    public int getId() {
        return id;
    }

    public int getIs_click() {
        return is_click;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public int getIs_identity() {
        return is_identity;
    }

    public int getIs_show() {
        return is_show;
    }

    public String getLevel() {
        return level;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSignature() {
        return signature;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public String getVideo_price() {
        return video_price;
    }

    public void setAnchor_id(String anchor_id) {
        this.anchor_id = anchor_id;
    }

    /**
     * setClick replaces the count outright; it does not add to it.
     */
    public void setClick(int click) {
        this.click = click;
    }

    public void setHead_image(String head_image) {
        this.head_image = head_image;
    }

    public void setIs_click(int is_click) {
        this.is_click = is_click;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public void setIs_identity(int is_identity) {
        this.is_identity = is_identity;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVideo_price(String video_price) {
        this.video_price = video_price;
    }
}
