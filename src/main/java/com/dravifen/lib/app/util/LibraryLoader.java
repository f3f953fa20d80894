package com.dravifen.lib.app.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Installs native libraries from a patch: copies the .so files into the app's library folder and puts that folder
 * in front of the class loader's native library path.
 */
public class LibraryLoader {

    private static final String TAG = "LibraryLoader";

    /** Copies every .so file of srcDir into abiDir; false when a copy fails. */
    public static boolean installNativeLibraryAbi(File srcDir, File abiDir) {
        File[] files = srcDir.listFiles();
        if (files == null || (!abiDir.isDirectory() && !abiDir.mkdirs())) {
            return false;
        }
        byte[] buffer = new byte[8192];
        for (File file : files) {
            if (!file.isFile() || !file.getName().endsWith(".so")) {
                continue;
            }
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = new FileOutputStream(new File(abiDir, file.getName()))) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                AppLog.e(TAG, "copy " + file + " failed: " + e);
                return false;
            }
        }
        return true;
    }

    /** Puts dir first in the native library path of the app's class loader; false when that fails. */
    public static boolean installNativeLibraryPathWithoutException(Context context, File dir) {
        try {
            ClassLoader loader = context.getClassLoader();
            Object pathList = field(loader.getClass(), "pathList").get(loader);
            Field dirsField = field(pathList.getClass(), "nativeLibraryDirectories");
            @SuppressWarnings("unchecked")
            List<File> dirs = new ArrayList<>((List<File>) dirsField.get(pathList));
            dirs.remove(dir);
            dirs.add(0, dir);
            dirsField.set(pathList, dirs);
            Field systemDirs = field(pathList.getClass(), "systemNativeLibraryDirectories");
            @SuppressWarnings("unchecked")
            List<File> all = new ArrayList<>(dirs);
            all.addAll((List<File>) systemDirs.get(pathList));
            Method make = pathList.getClass().getDeclaredMethod("makePathElements", List.class);
            make.setAccessible(true);
            field(pathList.getClass(), "nativeLibraryPathElements").set(pathList, make.invoke(null, all));
            return true;
        } catch (Throwable e) {
            AppLog.e(TAG, "install native library path failed: " + e);
            return false;
        }
    }

    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
