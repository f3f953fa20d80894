/*
 * Lazily created singleton that holds two notification key constants and a device token. init does
 * nothing, and nothing in this class assigns the private token, so getDeviceToken returns null.
 */
package com.telvadex.asmoonlivecom.util;

import android.content.Context;

public class UmengPushHelper {
    public static final String NOTIFY_ENTER_ROOM = "enter_room";
    public static final String ENTER_USER_CALLLIVE = "enter_user_callLive";
    private static UmengPushHelper sInstance;

    private String deviceToken = null;

    public static synchronized UmengPushHelper getInstance() {
        if (sInstance == null) {
            sInstance = new UmengPushHelper();
        }
        return sInstance;
    }

    public void init(Context context) {
    }

    public String getDeviceToken() {
        return deviceToken;
    }
}
