/*
 * Holds one topic post: ids of itself and its author, author display data, title and text, status
 * and counters, a reply count, a time and a selection flag. Every accessor stores or returns its
 * field unchanged, with no checks. Some fields are declared between methods, which Java allows;
 * they are still ordinary instance fields, set to their defaults before any constructor code runs.
 */
package com.telvadex.asmoonlivecom.bean;

public class Topic {

    private String id;
    private String uid;
    private int sex;
    private String nickname;
    /**
     * Age is kept as text, while level, sex and the reply count are ints.
     */
    private String age;
    private String head_image;
    /**
     * Typed as Object, so whatever was set comes back without conversion, and callers must check
     * its type.
     */
    private Object photo;
    private int level;
    private String content;
    private String title;
    private int status;
    private int is_click;
    private String time_content;
    private int reply_count;
    private int time;

    public String getAge() {
        return age;
    }

    /**
     * Returns the click field declared just below; field order does not matter to Java here, so
     * the method sees the current value.
     */
    public int getClick() {
        return click;
    }

    private int click;

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    /**
     * Starts false; only setCheck changes it, and nothing in the class ties it to status or
     * is_click.
     */
    private boolean isCheck;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHead_image() {
        return head_image;
    }

    public void setHead_image(String head_image) {
        this.head_image = head_image;
    }

    public Object getPhoto() {
        return photo;
    }

    public void setPhoto(Object photo) {
        this.photo = photo;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIs_click() {
        return is_click;
    }

    public void setIs_click(int is_click) {
        this.is_click = is_click;
    }

    public String getTime_content() {
        return time_content;
    }

    public void setTime_content(String time_content) {
        this.time_content = time_content;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setClick(int click) {
        this.click = click;
    }

    public void setAge(String age) {
        this.age = age;
    }
}
