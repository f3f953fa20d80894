package com.telvadex.asmoonlivecom.bean;

/**
 * An impression label (text, colour, type "0" for a good one, times given) and whether it is
 * picked.
 */
public class ImpressLabel {

    private String id;
    private String content;
    private String color;
    private String type;
    private String total;
    private boolean check;

    public String getColor() {
        return color;
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public String getTotal() {
        return total;
    }

    public String getType() {
        return type;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
