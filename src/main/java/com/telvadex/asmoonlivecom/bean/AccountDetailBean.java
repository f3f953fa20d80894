/*
 * Describes one account record whose money fields arrive as raw-unit strings. They are shown
 * divided by the ratio from the user config manager, and the time is rendered through TimeUtil.
 */
package com.telvadex.asmoonlivecom.bean;

import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.util.TimeUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class AccountDetailBean {
    private String account;

    private String amount;

    private String ctime;

    private String id;

    private String sub_type;

    private String type;

    /**
     * Parses the string, divides it by the ratio and rounds half up to two places. For example
     * "1234" with ratio 100 gives "12.34", but "1200" gives "12.0", because the double is turned
     * into text, not the BigDecimal. A null or non-numeric value throws, and a ratio of 0 gives
     * infinity, which BigDecimal.valueOf rejects.
     */
    public String getAccount() {
        String cc = BigDecimal.valueOf(Double.valueOf(account) / AppSys.getInstance().getUserConfigManager().getRatio())
                .setScale(2, RoundingMode.HALF_UP).doubleValue() + "";
        return cc;
    }

    /**
     * Same conversion as getAccount, applied to amount.
     */
    public String getAmount() {
        String aa = BigDecimal.valueOf(Double.valueOf(amount) / AppSys.getInstance().getUserConfigManager().getRatio())
                .setScale(2, RoundingMode.HALF_UP).doubleValue() + "";
        return aa;
    }

    /**
     * A null ctime becomes "null000", and Long.parseLong then throws NumberFormatException.
     */
    public String getCtime() {
        // ctime is in seconds; append "000" to get milliseconds
        long timeMillis = Long.parseLong(ctime + "000");
        return TimeUtil.stampToDate(timeMillis);
    }

    public String getId() {
        return id;
    }

    public String getSubType() {
        return sub_type;
    }

    public String getType() {
        return type;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

}
