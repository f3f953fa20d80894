package com.telvadex.asmoonlivecom.bean;

/**
 * A call record (type, start time in seconds, duration, fare or profit, other party); Gson fills it
 * by JSON key.
 */
public class CallLogBean {

    private String id;
    private String user_id;
    private String user_name;
    private String fare;
    private String profit;
    private int type;
    private int duration;
    private long start_time;

    public int getDuration() {
        return duration;
    }

    public String getFare() {
        return fare;
    }

    public String getId() {
        return id;
    }

    public String getProfit() {
        return profit;
    }

    public long getStart_time() {
        return start_time;
    }

    public int getType() {
        return type;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }
}
