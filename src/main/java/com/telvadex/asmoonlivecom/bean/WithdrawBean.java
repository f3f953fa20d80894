package com.telvadex.asmoonlivecom.bean;

/**
 * A withdrawal record (amount, date, status); Gson fills it by JSON key.
 */
public class WithdrawBean {

    private String amount;
    private String cdate;
    private String status;

    public String getAmount() {
        return amount;
    }

    public String getCdate() {
        return cdate;
    }

    public String getStatus() {
        return status;
    }
}
