/*
 * Holds one user entry of six Strings, including id, nickname, age, image, sex and a gift value.
 * There are only getters and setters, and the class is not Serializable.
 */
package com.telvadex.asmoonlivecom.bean;

public class MineDate {

    private String id;
    private String nickname;
    private String age;
    private String head_image;
    private String sex;
    /**
     * Kept as a String like every other field here, so null means unset.
     */
    private String send_gift;

    public String getAge() {
        return age;
    }

    public String getHead_image() {
        return head_image;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSend_gift() {
        return send_gift;
    }

    public String getSex() {
        return sex;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setHead_image(String head_image) {
        this.head_image = head_image;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSend_gift(String send_gift) {
        this.send_gift = send_gift;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
