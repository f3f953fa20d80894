package com.telvadex.asmoonlivecom.util;

import android.content.Context;

import java.io.File;

/**
 * The video cache: what the video players stream to disk and the recordings left in the app's
 * folder. The settings screen clears it with the rest of the cache.
 */
public class VideoCacheManager {

    /** The folder (under the cache dirs) where the players keep streamed videos. */
    private static final String PLAYER_CACHE_DIR = "video-cache";

    /** Deletes the players' cache and the recorded videos (recording*.mp4). Runs on a worker thread. */
    public static void clearAllCache(Context context) {
        CacheManager.deleteContents(new File(context.getCacheDir(), PLAYER_CACHE_DIR));
        File externalCache = context.getExternalCacheDir();
        if (externalCache != null) {
            CacheManager.deleteContents(new File(externalCache, PLAYER_CACHE_DIR));
        }
        File[] recordings = new File(FileUtils.getAppPath()).listFiles();
        if (recordings == null) {
            return;
        }
        for (File file : recordings) {
            String name = file.getName();
            if (file.isFile() && name.startsWith("recording") && name.endsWith(".mp4")) {
                file.delete();
            }
        }
    }
}
