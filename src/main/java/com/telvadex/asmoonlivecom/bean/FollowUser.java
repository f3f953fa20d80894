/*
 * Holds one user row with id, nickname, image, city and age as Strings, and sex, photo count and a
 * follow flag as ints. Getters and setters pass values through unchanged, and the class is
 * Serializable.
 */
package com.telvadex.asmoonlivecom.bean;

import java.io.Serializable;

public class FollowUser implements Serializable{

    private String id;
    private String head_image;
    private String nickname;
    /**
     * sex is an int here, so it reads 0 when unset, while age is kept as a String.
     */
    private int sex;
    private String age;
    private String city;
    private int photo_num;
    /**
     * int flag that defaults to 0; no method here limits it to 0 or 1.
     */
    private int is_concern;
    /**
     * Declared last, yet its accessors come first in the class; the order of members does not
     * matter to the getters.
     */
    private String head_image_status;


    public String getHead_image_status() {
        return head_image_status;
    }

    public void setHead_image_status(String head_image_status) {
        this.head_image_status = head_image_status;
    }

    public String getAge() {
        return age;
    }

    public String getCity() {
        return city;
    }

    public String getHead_image() {
        return head_image;
    }

    public String getId() {
        return id;
    }

    public int getIs_concern() {
        return is_concern;
    }

    public String getNickname() {
        return nickname;
    }

    public int getPhoto_num() {
        return photo_num;
    }

    public int getSex() {
        return sex;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setHead_image(String head_image) {
        this.head_image = head_image;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_concern(int is_concern) {
        this.is_concern = is_concern;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhoto_num(int photo_num) {
        this.photo_num = photo_num;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
