/*
 * Holds one user card as Gson parses it, with no logic of its own. Text, measures, the id and vip
 * come as strings; sex, level, noble, online, rank, prices and list type come as ints. Four
 * setters let a card be filled or changed outside Gson.
 */
package com.telvadex.asmoonlivecom.bean;

/**
 * A user card of the home lists (recommend, newest, same city, nearby, follow, search); Gson fills
 * it by JSON key.
 */
public class UserHome {

    /**
     * The id is a string, so compare ids with equals, not ==.
     */
    private String id;
    private String nickname;
    private String head_image;
    private String age;
    private String bust;
    private String height;
    private String weight;
    private String city;
    private String signature;
    private String evaluate;
    private String evaluate_color;
    private String video;
    private String vip;
    /**
     * An int field stays 0 when its JSON key is missing, so a missing value and a real 0 look the
     * same; a missing string stays null.
     */
    private int sex;
    private int level;
    private int noble;
    private int online;
    private int star_rank;
    /**
     * Prices are whole numbers; a fractional JSON value such as 12.5 fails the parse rather than
     * being rounded.
     */
    private int video_price;
    private int audio_price;
    private int list_type;

    public String getAge() {
        return age;
    }

    public int getAudio_price() {
        return audio_price;
    }

    public String getBust() {
        return bust;
    }

    public String getCity() {
        return city;
    }

    public String getEvaluate() {
        return evaluate;
    }

    public String getEvaluate_color() {
        return evaluate_color;
    }

    public String getHead_image() {
        return head_image;
    }

    public String getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public int getList_type() {
        return list_type;
    }

    public String getNickname() {
        return nickname;
    }

    public int getNoble() {
        return noble;
    }

    public int getOnline() {
        return online;
    }

    public int getSex() {
        return sex;
    }

    public String getSignature() {
        return signature;
    }

    public int getStar_rank() {
        return star_rank;
    }

    public String getVideo() {
        return video;
    }

    public int getVideo_price() {
        return video_price;
    }

    public String getVip() {
        return vip;
    }

    public String getWeight() {
        return weight;
    }

    /**
     * Only these four fields can be set from code; the rest change only by parsing.
     */
    public void setHead_image(String head_image) {
        this.head_image = head_image;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }
}
