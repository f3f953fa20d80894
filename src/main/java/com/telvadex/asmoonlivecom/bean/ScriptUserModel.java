/*
 * Groups a user's display data with the list of scripted messages tied to them and an index into
 * that list. The class only stores values; it neither moves the index nor checks it against the
 * list size, so callers must keep the two consistent. It is not Serializable, though the messages
 * it holds are.
 */
package com.telvadex.asmoonlivecom.bean;

import java.util.List;

public class ScriptUserModel {
    private int uid;
    private String nickname;
    private String head_image;
    private int level;
    private int timer;
    /**
     * Not bounded here: for a list of three messages, indexes 0 to 2 exist, and using 3 would make
     * get on the list throw.
     */
    private int messageIndex;
    private String distance;
    private List<ScriptMessageModel> message;

    public String getDistance() {
        return distance;
    }

    public String getHead_image() {
        return head_image;
    }

    public int getLevel() {
        return level;
    }

    public List<ScriptMessageModel> getMessage() {
        return message;
    }

    public int getMessageIndex() {
        return messageIndex;
    }

    public String getNickname() {
        return nickname;
    }

    public int getTimer() {
        return timer;
    }

    public int getUid() {
        return uid;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setHead_image(String head_image) {
        this.head_image = head_image;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMessage(List<ScriptMessageModel> message) {
        this.message = message;
    }

    public void setMessageIndex(int messageIndex) {
        this.messageIndex = messageIndex;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setTimer(int timer) {
        this.timer = timer;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // Appends the message list through the list's own toString, so each ScriptMessageModel
        // prints in the default Object form, since that class does not override toString.
        return "ScriptUserModel{" + "uid=" + uid + ", nickname='" + nickname + '\'' + ", head_image='" + head_image + '\'' + ", level=" +
                level + ", timer=" + timer + ", messageIndex=" + messageIndex + ", distance=" + distance + ", message=" + message + '}';
    }
}
