/*
 * Holds one notice entry with a sub-type code and two sets of identity fields, plain and
 * user_-prefixed, along with content, image, amounts and link Strings. The class is Serializable
 * and has no logic beyond getters and setters that pass values through unchanged.
 */
package com.telvadex.asmoonlivecom.bean;

import java.io.Serializable;

public class NoticeModel implements Serializable{

    /**
     * uid and user_id are separate Strings, and nothing here ties one to the other.
     */
    private String uid;
    /**
     * int code that reads 0 when unset; the class does not check its value.
     */
    private int sub_type;
    private String user_id;
    /**
     * nickname, head_image and sex have user_-prefixed twins below, kept as independent fields
     * that can differ.
     */
    private String nickname;
    private String head_image;
    private int sex;
    private String user_nickname;
    private String user_head_image;
    /**
     * Like sex, user_sex is an int, so unset reads 0.
     */
    private int user_sex;
    private String content;
    private String img;
    /**
     * gold and num are ints, so they read 0 when absent, unlike the String fields, which read
     * null.
     */
    private int gold;
    /**
     * notice_url, game_name and game_url are plain Strings with no format checks.
     */
    private String notice_url;
    private String game_name;
    private String game_url;
    private int num;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getGame_url() {
        return game_url;
    }

    public void setGame_url(String game_url) {
        this.game_url = game_url;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUid() {
        return uid;
    }

    public int getSub_type() {
        return sub_type;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHead_image() {
        return head_image;
    }

    public int getSex() {
        return sex;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public String getUser_head_image() {
        return user_head_image;
    }

    public int getUser_sex() {
        return user_sex;
    }

    public String getContent() {
        return content;
    }

    public int getGold() {
        return gold;
    }

    public String getNotice_url() {
        return notice_url;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSub_type(int sub_type) {
        this.sub_type = sub_type;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setHead_image(String head_image) {
        this.head_image = head_image;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public void setUser_head_image(String user_head_image) {
        this.user_head_image = user_head_image;
    }

    public void setUser_sex(int user_sex) {
        this.user_sex = user_sex;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public void setNotice_url(String notice_url) {
        this.notice_url = notice_url;
    }
}
