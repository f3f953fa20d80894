package com.telvadex.asmoonlivecom.bean;

/**
 * A line of the game room chat: a chat message (type 0) or a win notice (type 2).
 */
public class GameChat {

    private String nickname;
    private String content;
    private int gold;
    private int level;
    private int sex;
    private int type;

    public String getContent() {
        return content;
    }

    public int getGold() {
        return gold;
    }

    public int getLevel() {
        return level;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public int getType() {
        return type;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setType(int type) {
        this.type = type;
    }
}
