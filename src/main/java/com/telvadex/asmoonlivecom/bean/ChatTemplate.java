package com.telvadex.asmoonlivecom.bean;

/**
 * A canned chat message; Gson fills it by JSON key.
 */
public class ChatTemplate {

    private String content;

    public String getContent() {
        return content;
    }
}
