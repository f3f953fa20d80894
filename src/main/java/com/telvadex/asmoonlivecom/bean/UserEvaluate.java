package com.telvadex.asmoonlivecom.bean;

import java.util.List;

/**
 * An evaluation of a user by another user, with the impression labels given; Gson fills it by JSON
 * key.
 */
public class UserEvaluate {

    private String head_image;
    private String nickname;
    private List<ImpressLabel> impressLabels;

    public String getHead_image() {
        return head_image;
    }

    public List<ImpressLabel> getImpressLabels() {
        return impressLabels;
    }

    public String getNickname() {
        return nickname;
    }
}
