/*
 * Runs a started service that puts itself in the foreground with a persistent notification.
 * start() launches it with startService. On API 18 and above, onCreate first starts InnerService,
 * which posts a foreground notification of its own and then stops at once, and then posts its own
 * notification. From API 26 both use channel CHANNEL_ONE_ID and id 1; below API 26 both post an
 * empty Notification under NOTIFICATION_ID, so in either case the two services use the same id.
 */
package com.telvadex.asmoonlivecom.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class DaemonService extends Service {

    /**
     * Used only on the path below API 26; the API 26+ path passes 1 instead.
     */
    public static final int NOTIFICATION_ID = 0x11;

    /**
     * On API 26+ the channel has to exist before a notification on it is posted, so it is created
     * here first each time.
     */
    private void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("CHANNEL_ONE_ID",
                    "NotifiCation", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            // The small icon is the platform's info drawable, so no app resource is needed.
            builder.setSmallIcon(android.R.drawable.ic_dialog_info);
            //设置跳转页面
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //指定渠道Id
                builder.setChannelId("CHANNEL_ONE_ID");
            }
            builder.setContentIntent(pendingIntent);
            Notification notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification = builder.build();

            } else {
                notification = builder.getNotification();
            }
            // FLAG_NO_CLEAR keeps the notification from being removed by the user's clear-all
            // action.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            startForeground(1, notification);

        } else {
            startForeground(NOTIFICATION_ID, new Notification());
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, DaemonService.class);
        // Uses startService, not startForegroundService, so on API 26+ the caller must start it
        // while the app is in the foreground, where a background start throws
        // IllegalStateException.
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; any bindService call reaches this exception.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Below API 18 the service posts only its own notification and InnerService is never
        // started.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForegroundNotification();
        } else {
            startService(new Intent(this, InnerService.class));
            startForegroundNotification();
        }

    }

    /**
     * Helper service that exists only to enter the foreground with the shared notification id and
     * then stop itself.
     */
    public static class InnerService extends Service {

        private void startForegroundNotification() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("CHANNEL_ONE_ID",
                        "NotifiCation", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setShowBadge(true);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                manager.createNotificationChannel(notificationChannel);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                builder.setSmallIcon(android.R.drawable.ic_dialog_info);
                //设置跳转页面
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //指定渠道Id
                    builder.setChannelId("CHANNEL_ONE_ID");
                }
                builder.setContentIntent(pendingIntent);
                Notification notification;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notification = builder.build();

                } else {
                    notification = builder.getNotification();
                }
                notification.flags |= Notification.FLAG_NO_CLEAR;
                startForeground(1, notification);

            } else {
                startForeground(NOTIFICATION_ID, new Notification());
            }
        }

        @Override
        public void onCreate() {
            super.onCreate();
            startForegroundNotification();
            // stopSelf ends the service right after startForeground, so it never stays running.
            stopSelf();
        }

        @Override
        public IBinder onBind(Intent intent) {
            // Returns null, so a bind gets no interface, while the outer service throws instead.
            return null;
        }
    }
}
