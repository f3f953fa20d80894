/*
 * Holds the preset configuration URL list; doMainURL returns its first entry, or "" if the array
 * is empty, ignoring its context argument.
 */
package com.telvadex.asmoonlivecom.util;

import android.content.Context;

public class RsaHelper {

    public static final String TAG = "RsaHelper";

    public static String[] urls = {
            "https://config.example/api/android_man_domain.json"
    };

    /**
     * 获取预设URL
     */
    public static String doMainURL(Context context) {
        try {

            return urls[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }



}
