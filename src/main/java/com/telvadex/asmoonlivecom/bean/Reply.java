/*
 * Carries one reply as a mutable record: ids for itself, its topic and the two users involved, the
 * author's display data, the text, counters and a selection flag. Every field is read and written
 * through a same-named getter and setter with no validation, so any value, null included, is
 * stored as given. Instances are built empty or from an id and then filled field by field.
 */
package com.telvadex.asmoonlivecom.bean;

public class Reply {

    private String id;
    private String t_id;
    private String uid;
    private String reply_uid;
    private int sex;
    private String nickname;
    private String head_image;
    /**
     * Typed as Object, so callers must check its runtime type before use; the getter hands back
     * whatever was set.
     */
    private Object photo;
    private String content;
    private String title;
    private String topic_content;
    private int status;
    private int is_click;
    private int time;
    private int click;
    private String reply_nickname;
    /**
     * A boolean flag kept beside the data fields; it starts false and changes only through
     * setCheck.
     */
    private boolean isCheck;

    /**
     * Sets only the id; every other field keeps its default of null, zero or false until a setter
     * fills it.
     */
    public Reply(String id) {
        this.id = id;
    }

    /**
     * Leaves every field at its default, so a freshly built reply has a null id and a false flag.
     */
    public Reply() {
    }

    public String getReply_nickname() {
        return reply_nickname;
    }

    public void setReply_nickname(String reply_nickname) {
        this.reply_nickname = reply_nickname;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getT_id() {
        return t_id;
    }

    public void setT_id(String t_id) {
        this.t_id = t_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getReply_uid() {
        return reply_uid;
    }

    public void setReply_uid(String reply_uid) {
        this.reply_uid = reply_uid;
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

    public String getTopic_content() {
        return topic_content;
    }

    public void setTopic_content(String topic_content) {
        this.topic_content = topic_content;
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

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getClick() {
        return click;
    }

    public void setClick(int click) {
        this.click = click;
    }

    @Override
    public String toString() {
        // Prints only six fields (the four ids, the content and the flag), so two replies that
        // differ only in nickname, title or counters print alike; string fields that are null
        // print as null.
        return "Reply{" + "id='" + id + '\'' + ", t_id='" + t_id + '\'' + ", uid='" + uid + '\'' + ", reply_uid='" + reply_uid + '\'' +
                ", content='" + content + '\'' + ", isCheck=" + isCheck + '}';
    }
}
