/*
 * Holds one row of five Strings: a user id, a nickname, an image and two totals. Getters and
 * setters pass values through unchanged, and no method parses or checks them.
 */
package com.telvadex.asmoonlivecom.bean;

public class Invite {

    /**
     * Both totals are text, so any sums or comparisons need parsing, with null handled, since
     * unset fields are null.
     */
    private String total_extend;
    private String user_id;
    private String nickname;
    private String head_image;
    private String total_amount;

    public String getHead_image() {
        return head_image;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public String getTotal_extend() {
        return total_extend;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setHead_image(String head_image) {
        this.head_image = head_image;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public void setTotal_extend(String total_extend) {
        this.total_extend = total_extend;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
