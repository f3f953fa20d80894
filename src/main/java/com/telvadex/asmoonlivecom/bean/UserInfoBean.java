package com.telvadex.asmoonlivecom.bean;

/**
 * A row of the profile detail list: its view type and the JSON text it shows.
 */
public class UserInfoBean {

    private int type;
    private String content;

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(int type) {
        this.type = type;
    }
}
