/*
 * Holds one nearby-user row with sex, level and a greeting flag as ints, and distance, online
 * state, measurements and profile text as Strings. Every field has a getter and setter that pass
 * values through unchanged, and the class is Serializable because all its fields are primitives or
 * Strings.
 */
package com.telvadex.asmoonlivecom.bean;

import java.io.Serializable;

public class NearbyUser implements Serializable {

    /**
     * int flag that reads 0 when unset; nothing here limits its range.
     */
    private int can_say_hi;
    private String income;
    /**
     * level is an int and sex is an int as well, while age and height remain Strings.
     */
    private int level;
    private String bust;
    private int sex;
    private String age;
    private String head_image;
    /**
     * distance is text, so sorting rows by it needs parsing first; the class does not compare
     * values.
     */
    private String distance;
    private String height;
    /**
     * online is a String, not a boolean, so its possible values are decided outside this class.
     */
    private String online;
    private String nickname;
    private String id;

    public String getAge() {
        return age;
    }

    public String getBust() {
        return bust;
    }

    public int getCan_say_hi() {
        return can_say_hi;
    }

    public String getDistance() {
        return distance;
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

    public String getIncome() {
        return income;
    }

    public int getLevel() {
        return level;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOnline() {
        return online;
    }

    public int getSex() {
        return sex;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setBust(String bust) {
        this.bust = bust;
    }

    public void setCan_say_hi(int can_say_hi) {
        this.can_say_hi = can_say_hi;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setHead_image(String head_image) {
        this.head_image = head_image;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
