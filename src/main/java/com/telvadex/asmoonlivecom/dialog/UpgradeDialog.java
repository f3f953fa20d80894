/*
 * Shows an app-update prompt and downloads the package once the user accepts or a forced-update
 * countdown runs out, then offers install or retry. Callers set version, content and the forced
 * flag before the dialog is first shown, because onCreate reads them once. startDownload asks for
 * storage permissions, then startUpgradeService registers a progress broadcast receiver and starts
 * the download service for apkUrl. The receiver's callbacks move the progress bar. On failure or
 * finish they unregister the receiver and reveal the retry or install button. CountdownHandler
 * holds the dialog weakly and drives the forced countdown.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.Constants;
import com.telvadex.asmoonlivecom.util.UpgradeIntentService;
import com.dravifen.lib.app.util.AppUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class UpgradeDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private String version;
    private String content;
    /**
     * True only when setUpgrade got 1; initViews then hides the remind button and starts the
     * countdown.
     */
    private boolean autoInstall;
    /**
     * Seconds shown on the upgrade button in forced mode; CountdownHandler decrements it on each
     * tick.
     */
    private int countdown = 3;
    private TextView upgradeButton;
    private TextView cancelButton;
    private TextView installButton;
    private LinearLayout updateLayout;
    private LinearLayout downloadLayout;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Total download size in KB, set by onMax and used as the divisor for every progress
     * percentage.
     */
    private int totalSizeKb;
    private OnItemClickListener listener;
    /**
     * Non-null only while a download is being listened to; unregisterProgressReceiver clears it so
     * the receiver is not unregistered twice.
     */
    private UpgradeIntentService.ProgressReceiver progressReceiver;
    private CountdownHandler handler = new CountdownHandler(this);
    /**
     * Download address handed to the service; only the url constructor sets it.
     */
    private String apkUrl;

    public UpgradeDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public UpgradeDialog(Context context, String url) {
        super(context, R.style.DialogTheme);
        this.context = context;
        this.apkUrl = url;
    }

    /**
     * Registers a new receiver on every call, including each retry; after a failure, onFailure has
     * already released the previous one.
     */
    private void startUpgradeService() {
        progressReceiver = new UpgradeIntentService.ProgressReceiver();
        IntentFilter intentFilter = new IntentFilter("action_on_progress");
        getContext().registerReceiver(progressReceiver, intentFilter);
        progressReceiver.setOnProgressListener(new UpgradeIntentService.ProgressReceiver.OnProgressListener() {
            @Override
            public void onMax(int max) {
                // Sizes arrive in bytes; the bar works in percent, so its max is fixed at 100 and
                // the total is kept in KB.
                totalSizeKb = max / 1024;
                progressBar.setMax(100);
            }

            @Override
            public void onProgress(int progress) {
                // Example: a total of 2,048,000 bytes gives 2000 KB; progress of 512,000 bytes
                // gives 500 KB, 500 / 2000 = 0.25, shown as 25%. Integer division drops partial
                // kilobytes.
                progress = progress / 1024;
                float percent = progress / (float) totalSizeKb;
                updateProgress((int) (percent * 100));
            }

            @Override
            public void onFailure() {
                // Failure and finish both end the download, so the receiver is released before the
                // buttons change.
                unregisterProgressReceiver();
                showRetryButton();
            }

            @Override
            public void onFinish() {
                unregisterProgressReceiver();
                showInstallButton();
            }
        });
        UpgradeIntentService.startActionUpgrade(getContext(), apkUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upgrade);
        initViews();
    }

    private void initViews() {
        // Back press can't close the dialog, leaving its own buttons or calling code to dismiss
        // it.
        setCancelable(false);
        updateLayout = findViewById(R.id.ll_update);
        TextView versionText = findViewById(R.id.tv_version);
        TextView contentText = findViewById(R.id.tv_content);
        upgradeButton = findViewById(R.id.tv_upgrade);
        TextView remindButton = findViewById(R.id.tv_remind);
        updateLayout = findViewById(R.id.ll_update);
        downloadLayout = findViewById(R.id.ll_download);
        downloadLayout = findViewById(R.id.ll_download);
        progressBar = findViewById(R.id.pb);
        progressText = findViewById(R.id.tv_progress);
        installButton = findViewById(R.id.tv_install);
        cancelButton = findViewById(R.id.tv_cancel);
        remindButton.setVisibility(autoInstall?View.GONE:View.VISIBLE);
        versionText.setText(getContext().getString(R.string.txt_upgrade_version, version));
        contentText.setText(content);
        upgradeButton.setOnClickListener(this);
        remindButton.setOnClickListener(this);
        // Forced mode shows the starting count at once and schedules the first tick one second
        // later.
        if (autoInstall) {
            upgradeButton.setText(context.getString(R.string.n_s_auto_install, countdown));
            handler.sendEmptyMessageDelayed(MSG_COUNT, 1000);
        }
    }

    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
        progressText.setText(getContext().getString(R.string.txt_upgrade_progress, progress + "%"));
    }

    private void showInstallButton() {
        progressBar.setProgress(100);
        progressText.setText(getContext().getString(R.string.txt_upgrade_progress, "100%"));
        installButton.setText("立即安装");
        installButton.setVisibility(View.VISIBLE);
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks for the package under LOCAL_ROOT plus download/, named after the app with
                // .apk, and hands it to the installer.
                String name = AppUtil.getAppName(getContext()) + ".apk";
                String path = Constants.LOCAL_ROOT + "download/";
                File file = new File(path, name);
                ApplicationUtil.installOrUpdateApk(getContext(), file);
            }
        });
        // Only wires the cancel button's click; its visibility is left as it was.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpgradeDialog.this.dismiss();
            }
        });
    }

    private void showRetryButton() {
        // Forced updates get no cancel option after a failure, so the user can only retry.
        if (!autoInstall) {
            cancelButton.setVisibility(View.VISIBLE);
        }
        installButton.setText("重新下载");
        installButton.setVisibility(View.VISIBLE);
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry registers a fresh receiver and restarts the download, resets the progress
                // label and hides both buttons until the next outcome.
                startUpgradeService();
                progressText.setText("下载进度0%");
                cancelButton.setVisibility(View.GONE);
                installButton.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_upgrade:
                // Drops any pending countdown tick so a forced auto-download can't start a second
                // download after the manual tap.
                handler.removeCallbacksAndMessages(null);
                startDownload();
                if (listener != null) {
                    listener.onUpgrade();
                }
                break;
            case R.id.tv_remind:
                if (listener != null) {
                    listener.onRemind();
                }
                dismiss();
                break;
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only the value 1 means forced; any other value keeps the remind option.
     */
    public void setUpgrade(int forced) {
        this.autoInstall = (forced == 1);
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the receiver if the dialog closes mid-download; does nothing if onFailure or
        // onFinish already released it.
        unregisterProgressReceiver();
    }

    private void unregisterProgressReceiver() {
        if (progressReceiver != null) {
            getContext().unregisterReceiver(progressReceiver);
            progressReceiver = null;
        }
    }

    public interface OnItemClickListener {
        void onRemind();

        void onUpgrade();
    }

    private static final int MSG_COUNT = 603;
    private static final int MSG_DOWNLOAD = 604;

    // Counts down the auto-install seconds, then starts the download
    private final static class CountdownHandler extends Handler {
        private WeakReference<UpgradeDialog> dialogRef;

        public CountdownHandler(UpgradeDialog dialog) {
            this.dialogRef = new WeakReference<UpgradeDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // The dialog may already be collected; pending messages then do nothing.
            UpgradeDialog dialog = dialogRef.get();
            if (dialog == null) {
                return;
            }
            switch (msg.what) {
                case MSG_COUNT:
                    // Trace from countdown 3: the first tick shows 2 and schedules another tick;
                    // the second shows 1 and schedules MSG_DOWNLOAD, so the download starts about
                    // three seconds after the dialog opens.
                    dialog.upgradeButton.setText(dialog.context.getString(R.string.n_s_auto_install, --dialog.countdown));
                    if (dialog.countdown == 1) {
                        sendEmptyMessageDelayed(MSG_DOWNLOAD, 1000);
                    } else {
                        sendEmptyMessageDelayed(MSG_COUNT, 1000);
                    }
                    break;
                case MSG_DOWNLOAD:
                    dialog.startDownload();
                    break;
            }
        }
    }

    public void startDownload() {
        // The download proceeds only after both storage permissions are granted; on denial the
        // dialog keeps showing the update layout.
        AndPermission.with(context).runtime().permission("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE").onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                updateLayout.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                startUpgradeService();
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {

            }
        }).start();
    }
}
