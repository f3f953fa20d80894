/*
 * Holds a nickname with a level and an experience count, each read and written through plain
 * getters and setters with no checks.
 */
package com.telvadex.asmoonlivecom.bean;

public class Rank {
    private String mNick;
    private int mLevel;
    private int mExp;

    public String getNick() {
        return mNick;
    }

    public int getLevel() {
        return mLevel;
    }

    public int getExp() {
        return mExp;
    }

    public void setNick(String nick) {
        mNick = nick;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public void setExp(int exp) {
        mExp = exp;
    }
}
