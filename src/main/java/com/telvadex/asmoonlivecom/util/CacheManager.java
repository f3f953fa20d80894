package com.telvadex.asmoonlivecom.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.dravifen.lib.app.util.AppLog;
import com.telvadex.asmoonlivecom.application.AppSys;

import java.io.File;
import java.util.Locale;

/**
 * The settings screen's cache: the size of cache folders as text, and clearing them.
 */
public class CacheManager {
    private static final String TAG = "CacheManager";

    /**
     * Empties the given folders (image cache, saved album photos, downloaded videos), Glide's
     * disk cache and the app's cache dirs. Runs on a worker thread.
     */
    public static void cleanAppCache(File imageCacheDir, File albumDir, File videoDir) {
        deleteContents(imageCacheDir);
        deleteContents(albumDir);
        deleteContents(videoDir);
        Context context = AppSys.getInstance();
        if (context == null) {
            return;
        }
        try {
            Glide.get(context).clearDiskCache();
        } catch (Exception e) {
            AppLog.e(TAG, "clearDiskCache: " + e);
        }
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    /** The bytes of every file under the folder; 0 for null or a missing folder. */
    public static long getFolderSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0L;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0L;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += getFolderSize(file);
            }
        }
        return size;
    }

    /** The size as text with one decimal: "0.0KB", "12.3MB", "1.2GB". */
    public static String getFormatSize(long size) {
        double kb = size / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.1fKB", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(Locale.US, "%.1fMB", mb);
        }
        return String.format(Locale.US, "%.1fGB", mb / 1024.0);
    }

    /** Deletes everything inside the folder and keeps the folder itself. */
    static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
