/*
 * Holds one register-table row in memory, with one field per column except _id; RegisterTable
 * fills it from a cursor or writes it through insert and update.
 */
package com.dravifen.lib.app.database.bean;

public class RegisterBean {
    /**
     * Defaults to "register", the key RegisterTable.update matches, so a fresh bean inserted
     * unchanged is the row that update later rewrites.
     */
    private String keyName = "register";
    /**
     * A newly built bean stores empty strings and zeros in every other column until its setters
     * run.
     */
    private String mGuid = "";
    private long mNextCheckTime = 0;
    private int mRegisterState = 0;
    private int mApkUpLoadOK = 0;
    private long mAppHeartTime = 0;
    private String imei = "";

    public int getApkUpLoadOK() {
        return mApkUpLoadOK;
    }

    public long getAppHeartTime() {
        return mAppHeartTime;
    }

    public String getGuid() {
        return mGuid;
    }

    public String getImei() {
        return imei;
    }

    public String getKeyName() {
        return keyName;
    }

    public long getNextCheckTime() {
        return mNextCheckTime;
    }

    public int getRegisterState() {
        return mRegisterState;
    }

    public void setApkUpLoadOK(int mApkUpLoadOK) {
        this.mApkUpLoadOK = mApkUpLoadOK;
    }

    public void setAppHeartTime(long mAppHeartTime) {
        this.mAppHeartTime = mAppHeartTime;
    }

    public void setGuid(String mGuid) {
        this.mGuid = mGuid;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public void setNextCheckTime(long mNextCheckTime) {
        this.mNextCheckTime = mNextCheckTime;
    }

    public void setRegisterState(int mRegisterState) {
        this.mRegisterState = mRegisterState;
    }


}
