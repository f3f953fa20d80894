/*
 * Downloads an APK from a URL, shows its progress in a single status-bar notification and in
 * broadcasts, and ends with a tap-to-install notification or a failure notice. startActionUpgrade
 * starts the service with the URL. onHandleIntent passes it to startDownload, which removes the
 * old file, posts the first notification and enqueues an OkHttp request. The request's callback
 * hands the body to saveResponseBody, which streams it to disk. Total size, progress, success and
 * failure are all broadcast under one action and told apart by EXTRA_KEY, and ProgressReceiver
 * turns them back into listener calls. showDownloadNotification must run first because it is the
 * only place that assigns notificationManager, which the later notification methods use.
 */
package com.telvadex.asmoonlivecom.util;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.telvadex.asmoonlivecom.R;
import com.dravifen.lib.app.util.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpgradeIntentService extends IntentService {
    /**
     * onHandleIntent ignores any intent whose action differs from this one, and reads the download
     * URL from EXTRA_PARAM.
     */
    private static final String ACTION_UPGRADE = "com.info.liao.util.update.action.UPGRADE";

    private static final String EXTRA_PARAM = "com.info.liao.util.update.extra.PARAM";

    /**
     * Every show*Notification method reassigns notification, but only showDownloadNotification
     * sets notificationManager.
     */
    private NotificationManager notificationManager;
    private Notification notification;

    /**
     * IntentService uses this name for its worker thread.
     */
    public UpgradeIntentService() {
        super("UpgradeIntentService");
    }

    /**
     * Builds an explicit intent to this service that carries the URL, and the service then handles
     * it on its worker thread.
     */
    public static void startActionUpgrade(Context context, String param) {
        Intent intent = new Intent(context, UpgradeIntentService.class);
        intent.setAction(ACTION_UPGRADE);
        intent.putExtra(EXTRA_PARAM, param);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or any other action is ignored, so nothing is downloaded.
        if (intent != null) {
            if (ACTION_UPGRADE.equals(intent.getAction())) {
                beginDownload(intent.getStringExtra(EXTRA_PARAM));
            }
        }
    }

    // 下载更新
    private void beginDownload(String url) {
        startDownload(url);
    }

    public void startDownload(String url) {
        // 删除老的apk
        deleteOldApk();
        // 显示下载通知栏
        showDownloadNotification();
        // 打开连接
        OkHttpClient httpClient = new OkHttpClient();
        // Each timeout is 20 seconds, and a connect, read or write that stalls longer fails the
        // call and ends in onFailure.
        httpClient = httpClient.newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
        // Accept-Encoding identity asks the server for an uncompressed body. The bytes read from
        // the stream then match Content-Length, which is the value the success check in
        // saveResponseBody compares against.
        Request request = new Request.Builder()
                .addHeader("Connection", "keep-alive")
                .addHeader("Accept-Encoding", "identity")
                .url(url)
                .build();
        // enqueue returns at once, and both callbacks run on an OkHttp dispatcher thread rather
        // than on this service's worker thread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                showFailureNotification();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A length of -1 means the server sent no Content-Length. Without it neither the
                // percentage nor the completeness check can be computed, so the response is closed
                // and treated as a failure.
                long contentLength = response.body().contentLength();
                if (!response.isSuccessful() || contentLength == -1) {
                    response.close();
                    showFailureNotification();
                } else {
                    saveResponseBody(response);
                }
            }
        });
    }

    private boolean downloadSucceeded;

    /**
     * Writes the body in 2048-byte chunks to the app-named APK in the download directory,
     * reporting progress as it goes. Success is decided in the finally block, so a failure is
     * still reported when reading or writing throws.
     */
    private void saveResponseBody(Response response) {
        long contentLength = response.body().contentLength();
        // The broadcast max is the size in bytes, which matches the byte counts that
        // sendProgressBroadcast sends later.
        sendMaxBroadcast((int) contentLength);
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        int downloadedBytes = 0;
        // 储存下载文件的目录
        String fileName = AppUtil.getAppName(UpgradeIntentService.this) + ".apk";
        String dirName = Constants.LOCAL_ROOT + "download/";
        try {
            is = response.body().byteStream();
            File file = new File(dirName, fileName);
            fos = new FileOutputStream(file);
            int progressCount = 0;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                downloadedBytes += len;
                // Multiplying by 100L keeps the product in long; for example, 512,000 of 1,024,000
                // bytes gives 51.
                int progress = (int) (downloadedBytes * 100L / contentLength);
                // Limits updates to roughly one per ten percent. The first chunk always reports
                // and sets progressCount to 10; after that, progress must reach progressCount + 2,
                // and each report adds 10. With steady chunks, reports come near 0, 12, 22 and so
                // on up to 92.
                if (progressCount == 0 || progress - 1 > progressCount) {
                    progressCount += 10;
                    showProgressNotification(progress);
                    sendProgressBroadcast(downloadedBytes);
                }
            }
        } catch (Exception e) {
              e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Success needs a non-empty body whose byte count equals Content-Length exactly; a
            // stream that stops at 900,000 of 1,000,000 bytes shows the failure notification.
            downloadSucceeded = downloadedBytes > 0 && downloadedBytes == contentLength;
            if (downloadSucceeded) {
                showInstallNotification();
            } else {
                showFailureNotification();
            }
        }
    }

    /**
     * Makes sure the download directory exists before the FileOutputStream in saveResponseBody
     * opens the file. If the directory already existed, it also removes an APK left by an earlier
     * run; a directory just created has nothing to delete.
     */
    private void deleteOldApk() {
        String fileName = AppUtil.getAppName(UpgradeIntentService.this) + ".apk";
        String dirName = Constants.LOCAL_ROOT + "download/";
        File dir = new File(dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        } else {
            File file = new File(dirName, fileName);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    // 显示下载的进度通知栏
    private void showDownloadNotification() {
        // Every notification here uses id 0, so each later one replaces this one instead of
        // stacking.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Ongoing keeps the in-progress notification from being swiped away, and the failure and
        // install notifications set it back to false.
        notification = new NotificationCompat.Builder(UpgradeIntentService.this)
                .setTicker("版本更新下载")
                .setContentTitle(AppUtil.getAppName(UpgradeIntentService.this))
                .setContentText("正在下载中...")
                .setProgress(100, 0, false)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setOngoing(true)
                .build();
        notificationManager.notify(0, notification);
    }

    // 显示下载的进度通知栏
    private void showProgressNotification(int progress) {
        // Rebuilds the whole notification on each call, with progress as a percentage out of 100.
        notification = new NotificationCompat.Builder(UpgradeIntentService.this)
                .setContentTitle(AppUtil.getAppName(UpgradeIntentService.this))
                .setContentText("正在下载中...")
                .setProgress(100, progress, false)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setOngoing(true)
                .build();
        notificationManager.notify(0, notification);
    }

    // 显示下载失败通知栏
    private void showFailureNotification() {
        // setProgress(0, 0, false) removes the progress bar, and the failure broadcast that
        // follows keeps listeners in step with the notification.
        notification = new NotificationCompat.Builder(UpgradeIntentService.this)
                .setContentTitle(AppUtil.getAppName(UpgradeIntentService.this))
                .setContentText("下载失败")
                .setProgress(0, 0, false)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setOngoing(false)
                .build();
        notificationManager.notify(0, notification);
        sendFailureBroadcast();
    }

    // 显示安装通知栏
    private void showInstallNotification() {
        String fileName = AppUtil.getAppName(UpgradeIntentService.this) + ".apk";
        String dirName = Constants.LOCAL_ROOT + "download/";
        File file = new File(dirName, fileName);
        Intent installAppIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        installAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android 7.0 及以上通过 FileProvider 生成安装包的 Uri
            Uri apkUri = FileProvider.getUriForFile(UpgradeIntentService.this,
                    getPackageName() + ".fileprovider", file);
            installAppIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            installAppIntent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
        }
        // Request code 1 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and replaces
        // its extras with those of this intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(UpgradeIntentService.this, 1,
                installAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification = new NotificationCompat.Builder(UpgradeIntentService.this)
                .setContentTitle(AppUtil.getAppName(UpgradeIntentService.this))
                .setContentText("点击安装")
                .setProgress(0, 0, false)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setOngoing(false)
                .setContentIntent(pendingIntent)
                .build();
        notificationManager.notify(0, notification);
        sendFinishBroadcast();
    }

    // 更新进度的广播
    private void sendProgressBroadcast(int progress) {
        // All four broadcasts share ACTION_ON_PROGRESS, and EXTRA_KEY names the extra that holds
        // the payload. Here the payload is the number of downloaded bytes, not a percentage.
        Intent intent = new Intent(ProgressReceiver.ACTION_ON_PROGRESS);
        intent.putExtra(ProgressReceiver.EXTRA_KEY, ProgressReceiver.EXTRA_PROGRESS);
        intent.putExtra(ProgressReceiver.EXTRA_PROGRESS, progress);
        sendBroadcast(intent);
    }

    // 更新Max的广播
    private void sendMaxBroadcast(int max) {
        Intent intent = new Intent(ProgressReceiver.ACTION_ON_PROGRESS);
        intent.putExtra(ProgressReceiver.EXTRA_KEY, ProgressReceiver.EXTRA_MAX);
        intent.putExtra(ProgressReceiver.EXTRA_MAX, max);
        sendBroadcast(intent);
    }

    // 下载完成的广播
    private void sendFinishBroadcast() {
        // The finish and failure broadcasts carry only the key and no value.
        Intent intent = new Intent(ProgressReceiver.ACTION_ON_PROGRESS);
        intent.putExtra(ProgressReceiver.EXTRA_KEY, ProgressReceiver.EXTRA_FINISH);
        sendBroadcast(intent);
    }

    // 下载失败的广播
    private void sendFailureBroadcast() {
        Intent intent = new Intent(ProgressReceiver.ACTION_ON_PROGRESS);
        intent.putExtra(ProgressReceiver.EXTRA_KEY, ProgressReceiver.EXTRA_FAILURE);
        sendBroadcast(intent);
    }

    /**
     * Turns the service's broadcasts back into OnProgressListener calls. A broadcast with no
     * listener set, another action or an unknown key is dropped.
     */
    public static class ProgressReceiver extends BroadcastReceiver {

        // 更新进度的标志
        public static final String ACTION_ON_PROGRESS = "action_on_progress";

        public static final String EXTRA_KEY = "extra_key";

        public static final String EXTRA_MAX = "extra_max";

        // 下载的进度
        public static final String EXTRA_PROGRESS = "extra_progress";

        // 下载完成
        public static final String EXTRA_FINISH = "extra_finish";

        // 下载失败
        public static final String EXTRA_FAILURE = "extra_failure";

        private OnProgressListener listener;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || listener == null) return;
            String action = intent.getAction();
            if (!ACTION_ON_PROGRESS.equals(action)) return;
            String key = intent.getStringExtra(EXTRA_KEY);
            if (EXTRA_MAX.equals(key)) {
                // The defaults of 100 and 0 apply only when the value extra is missing.
                int max = intent.getIntExtra(EXTRA_MAX, 100);
                listener.onMax(max);
            } else if (EXTRA_PROGRESS.equals(key)) {
                int progress = intent.getIntExtra(EXTRA_PROGRESS, 0);
                listener.onProgress(progress);
            } else if (EXTRA_FAILURE.equals(key)) {
                listener.onFailure();
            } else if (EXTRA_FINISH.equals(key)) {
                listener.onFinish();
            }
        }

        public void setOnProgressListener(OnProgressListener listener) {
            this.listener = listener;
        }

        /**
         * onMax receives the total size in bytes and onProgress the bytes received so far, so a
         * listener can use them directly as a progress bar's max and value.
         */
        public interface OnProgressListener {
            // 更新Max
            void onMax(int max);

            // 更新进度
            void onProgress(int progress);

            // 下载失败
            void onFailure();

            // 下载完成
            void onFinish();
        }
    }
}
