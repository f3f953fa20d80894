package com.telvadex.asmoonlivecom.register.pro;

import android.content.Context;
import android.text.TextUtils;

import com.dravifen.lib.app.database.bean.RegisterBean;
import com.dravifen.lib.app.database.table.RegisterTable;
import com.dravifen.lib.app.util.AppLog;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;

import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The device register: on a background thread it keeps this install's record in the register
 * table (a guid made once, the device id the server gave, the register state) and writes the
 * app's heartbeat time into it at a fixed interval while the process lives.
 */
public class AppRegister {

    private static final String TAG = "AppRegister";
    /** Time between two heartbeats. */
    static final long HEARTBEAT_INTERVAL_MS = 60 * 1000L;
    /** Register state of a record that has its guid but no device id yet. */
    static final int STATE_NEW = 0;
    /** Register state of a record that holds both the guid and the device id. */
    static final int STATE_REGISTERED = 1;

    private static ScheduledExecutorService executor;

    private AppRegister() {
    }

    /**
     * Starts the register work once per process; later calls do nothing.
     */
    public static synchronized void startRegisterService(Context context) {
        if (executor != null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "app-register");
                thread.setDaemon(true);
                return thread;
            }
        });
        executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    heartbeat(appContext, System.currentTimeMillis());
                } catch (Exception e) {
                    // A failed beat is logged; the next one tries again.
                    AppLog.e(TAG, "heartbeat failed: " + e);
                }
            }
        }, 0, HEARTBEAT_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * One beat: creates the record on first use, takes the device id once the server has given
     * one, and stores the heartbeat and next check times.
     */
    static RegisterBean heartbeat(Context context, long now) {
        RegisterTable table = new RegisterTable(context);
        try {
            RegisterBean bean = table.query();
            boolean isNew = bean == null;
            if (isNew) {
                bean = new RegisterBean();
                bean.setGuid(UUID.randomUUID().toString());
                bean.setRegisterState(STATE_NEW);
            }
            if (TextUtils.isEmpty(bean.getImei())) {
                String imei = deviceId();
                if (!TextUtils.isEmpty(imei)) {
                    bean.setImei(imei);
                }
            }
            if (!TextUtils.isEmpty(bean.getGuid()) && !TextUtils.isEmpty(bean.getImei())) {
                bean.setRegisterState(STATE_REGISTERED);
            }
            bean.setAppHeartTime(now);
            bean.setNextCheckTime(now + HEARTBEAT_INTERVAL_MS);
            if (isNew) {
                table.insert(bean);
            } else {
                table.update(bean);
            }
            return bean;
        } finally {
            table.close();
        }
    }

    /**
     * The device id the server assigned (the "imei" of the splash screen's check), from the
     * settings or else from the copy on the storage card; empty before it has been given.
     */
    private static String deviceId() {
        String imei = PreferenceHelper.getInstance().getSysImei();
        if (TextUtils.isEmpty(imei)) {
            imei = ApplicationUtil.getImeiFromLocal();
        }
        return imei;
    }
}
