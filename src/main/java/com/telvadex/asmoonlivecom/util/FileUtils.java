package com.telvadex.asmoonlivecom.util;

import java.io.File;

/**
 * File helpers for recorded videos: the app's folder and deleting a temporary file.
 */
public class FileUtils {

    /** The app's own folder on the storage card (Constants.LOCAL_ROOT), where recordings go. */
    public static String getAppPath() {
        return Constants.LOCAL_ROOT;
    }

    /** Deletes the file at the path, if there is one. */
    public static void deleteFile(String path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }
}
