package com.telvadex.asmoonlivecom.bean;

/**
 * A text line of the gift logger: who said it and what.
 */
public class LoggerMessageModel {

    private String name;
    private String message;

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }
}
