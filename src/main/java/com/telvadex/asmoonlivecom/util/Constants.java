package com.telvadex.asmoonlivecom.util;

import android.content.Context;

import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.WXUserInfo;

import java.io.File;

/**
 * App-wide constants: the app's local folders and the WeChat user of the login in progress.
 */
public class Constants {

    /**
     * The app's own folder on the storage card (its external files dir, or its internal files dir
     * when no card is mounted), ending with "/". Upgrade packages go in its "download/" folder.
     */
    public static final String LOCAL_ROOT = localRoot();

    /**
     * Voice messages, each saved as this prefix plus the MD5 of its url. A path that starts with
     * it is a voice file already on this device.
     */
    public static final String LOCAL_VOICE_PREFIX = LOCAL_ROOT + "voice/";

    /**
     * Photos saved from albums; the settings screen counts and clears them with the cache.
     */
    public static final String ALBUM_PHOTOS_PATH = LOCAL_ROOT + "album/";

    /**
     * The WeChat user info fetched by WXEntryActivity, read when binding or logging in with
     * WeChat; null until fetched and reset when those screens start.
     */
    public static WXUserInfo wxUserInfo;

    private static String localRoot() {
        Context context = AppSys.getInstance();
        if (context == null) {
            return "";
        }
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + "/";
    }
}
