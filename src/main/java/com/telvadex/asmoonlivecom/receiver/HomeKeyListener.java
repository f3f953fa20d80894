/*
 * Pressing Home is inferred from a system broadcast, not from a key event. The receiver field
 * doubles as the "registered" flag that startWatch and stopWatch share. The listener field is read
 * only when a broadcast arrives, so setListener may be called before or after startWatch.
 */
package com.telvadex.asmoonlivecom.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dravifen.lib.app.util.AppLog;

/**
 * Watches the Home key: between startWatch and stopWatch it listens for the system's
 * close-dialogs broadcast and tells its listener of a Home press or a recent-apps (long) press.
 */
public class HomeKeyListener {

    private static final String TAG = "HomeKeyListener";
    private static final String KEY_REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";
    private static final String REASON_RECENT_APPS = "recentapps";

    private final Context context;
    private final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private OnHomePressedListener listener;
    private HomeReceiver receiver;

    public HomeKeyListener(Context context) {
        this.context = context;
    }

    public void setListener(OnHomePressedListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        // A null receiver means nothing is registered, so calling startWatch twice still registers
        // only one receiver.
        if (receiver == null) {
            receiver = new HomeReceiver();
            context.registerReceiver(receiver, filter);
        }
    }

    public void stopWatch() {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                AppLog.e(TAG, "receiver was not registered");
            }
            receiver = null;
        }
    }

    private class HomeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // With no listener set, a broadcast is simply dropped.
            if (listener == null || !Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                return;
            }
            String reason = intent.getStringExtra(KEY_REASON);
            // A missing reason, or any value other than these two, is ignored.
            if (REASON_HOME_KEY.equals(reason)) {
                listener.onPressed();
            } else if (REASON_RECENT_APPS.equals(reason)) {
                listener.onLongPressed();
            }
        }
    }

    /**
     * Told of a Home press and of a recent-apps (long Home) press.
     */
    public interface OnHomePressedListener {

        void onPressed();

        void onLongPressed();
    }
}
