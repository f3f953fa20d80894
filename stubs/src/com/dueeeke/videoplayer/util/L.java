// Stand-in for DKVideoPlayer's util.L: the player's log helper, writing to android.util.Log.
package com.dueeeke.videoplayer.util;

import android.util.Log;

/**
 * Logs the player's messages under one tag.
 */
public class L {

    private static final String TAG = "DKPlayer";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
