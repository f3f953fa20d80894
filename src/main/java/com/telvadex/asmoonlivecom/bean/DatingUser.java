/*
 * Holds one listing with its poster's id, nickname, image and profile text, plus a list of Invitee
 * entries that each carry only an id and an image. Everything is a private field behind a getter
 * and setter. Most values are Strings, and the two ints default to 0. The class and its nested
 * type are Serializable, so a whole instance, list included, can be passed or stored through Java
 * serialization as long as the list implementation itself is serializable.
 */
package com.telvadex.asmoonlivecom.bean;

import java.io.Serializable;
import java.util.List;

public class DatingUser implements Serializable{


    /**
     * Image and status are separate Strings; nothing in this class links them or checks their
     * values.
     */
    private String head_image;
    private String head_image_status;
    private String id;
    /**
     * Null until set. Callers iterating it must handle null as well as an empty list.
     */
    private List<Invitee> invitee;
    private String nickname;
    private String place;
    private String content;
    private String date;
    private String sex;
    private String age;
    private String did;
    private String title;
    /**
     * num and show_invite are ints and read 0 when never set. Other numeric-looking values such as
     * age stay Strings.
     */
    private int num;
    private int show_invite;

    public String getAge() {
        return age;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getDid() {
        return did;
    }

    public String getHead_image() {
        return head_image;
    }

    public String getHead_image_status() {
        return head_image_status;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the stored list reference without copying it, so edits by the caller change this
     * object's list.
     */
    public List<Invitee> getInvitee() {
        return invitee;
    }

    public String getNickname() {
        return nickname;
    }

    public int getNum() {
        return num;
    }

    public String getPlace() {
        return place;
    }

    public String getSex() {
        return sex;
    }

    public int getShow_invite() {
        return show_invite;
    }

    public String getTitle() {
        return title;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setHead_image(String head_image) {
        this.head_image = head_image;
    }

    public void setHead_image_status(String head_image_status) {
        this.head_image_status = head_image_status;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Stores the list as given; a later change to that list by its owner is seen here too.
     */
    public void setInvitee(List<Invitee> invitee) {
        this.invitee = invitee;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setShow_invite(int show_invite) {
        this.show_invite = show_invite;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Static nested type with only an id and an image String, so each element in invitee carries
     * no other profile data.
     */
    public static class Invitee implements Serializable {
        private String head_image;
        private String id;

        public String getHead_image() {
            return head_image;
        }

        public String getId() {
            return id;
        }

        public void setHead_image(String head_image) {
            this.head_image = head_image;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
