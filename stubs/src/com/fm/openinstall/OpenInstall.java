// Stand-in for OpenInstall's OpenInstall: the install attribution service. There is no service
// here, so it hands back no install data (an empty AppData), reports no wake-up link and records
// no registration.
package com.fm.openinstall;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

/**
 * Entry point of the attribution service.
 */
public class OpenInstall {

    private OpenInstall() {
    }

    public static void init(Context context) {
    }

    /**
     * Hands an empty AppData to the adapter on the main thread.
     */
    public static void getInstall(final AppInstallAdapter adapter) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adapter.onInstall(new AppData());
            }
        });
    }

    /**
     * No link woke the app, so the adapter is not called.
     */
    public static void getWakeUp(Intent intent, AppWakeUpAdapter adapter) {
    }

    public static void reportRegister() {
    }
}
