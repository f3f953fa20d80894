/*
 * Holds one task's id, titles, status code, reward text and two progress counters, and declares
 * four status codes as String constants. It implements Serializable, and its accessors do no
 * checking.
 */
package com.telvadex.asmoonlivecom.bean;

import java.io.Serializable;

public class TaskModel implements Serializable {

    /**
     * The codes are Strings, like the status field, so they must be compared with equals rather
     * than ==; their declaration order is 0, 2, 1, 3, not their numeric order.
     */
    public static final String STATU_START = "0";
    public static final String STATU_FINISH_TASK = "2";
    public static final String STATU_DONE = "1";
    public static final String STATU_NOT_FINISH = "3";
    private String id;
    private String title;
    private String sub_title;
    private String status;
    private String money;
    /**
     * complete and current are ints, while money is kept as text.
     */
    private int complete;
    private int current;
    private int type;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getStatus() {
        return status;
    }

    public String getMoney() {
        return money;
    }

    public int getComplete() {
        return complete;
    }

    public int getCurrent() {
        return current;
    }

    public int getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setType(int type) {
        this.type = type;
    }
}
