package com.telvadex.asmoonlivecom.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dravifen.lib.app.util.AppLog;

/**
 * Downloads of promoted apps.
 */
public class ApkDownloadManager {
    private static final String TAG = "ApkDownloadManager";

    /**
     * Opens the promoted app's download link (the config's small_share_download_url, saved by the
     * main screen) so the browser downloads it. Nothing happens while no link is saved.
     */
    public static void startAppPromotion(Activity activity) {
        String url = PreferenceHelper.getInstance().getShareDownUrl();
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            AppLog.e(TAG, "no app opens " + url);
        }
    }
}
