/*
 * Holds one user row with id, nickname, age, image, city, height and match rate as Strings, and
 * level, vip and user type as ints. There are getters and setters only, and the class does not
 * implement Serializable.
 */
package com.telvadex.asmoonlivecom.bean;

public class OnlineUser {

    private String id;
    private String nickname;
    private String age;
    private String head_image;
    private String city;
    private int level;
    /**
     * int, so it reads 0 when unset; no method limits its range.
     */
    private int vip;
    private String height;
    /**
     * int type code, with no checks on its value in this class.
     */
    private int user_type;
    /**
     * Kept as a String, so any numeric use requires parsing by the caller.
     */
    private String match_rate;

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getHead_image() {
        return head_image;
    }

    public void setHead_image(String head_image) {
        this.head_image = head_image;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public String getMatch_rate() {
        return match_rate;
    }

    public void setMatch_rate(String match_rate) {
        this.match_rate = match_rate;
    }
}
