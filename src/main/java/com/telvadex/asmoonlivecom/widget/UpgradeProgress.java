/*
 * A non-cancelable dialog that downloads an APK through UpgradeIntentService and shows its
 * progress. show() lets the dialog create its views first, then registers a broadcast receiver for
 * progress updates and starts the service; byte counts arrive and are shown in KB. On finish or
 * failure the receiver is unregistered and the dialog offers install or retry, with the cancel
 * button made visible only when cancelButtonMode is 0. Detaching also unregisters any receiver
 * that is still registered.
 */
package com.telvadex.asmoonlivecom.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.Constants;
import com.telvadex.asmoonlivecom.util.UpgradeIntentService;
import com.dravifen.lib.app.util.AppUtil;

import java.io.File;

public class UpgradeProgress extends Dialog {
    private String apkUrl;
    /**
     * 0 makes the cancel button visible once a download finishes or fails; any other value leaves
     * it as the layout sets it.
     */
    private int cancelButtonMode;

    private ProgressBar progressBar;
    private TextView lengthText;
    private TextView statusText;
    private TextView cancelButton;
    private TextView installButton;
    /**
     * Total download size in KB; it stays 0 until onMax arrives.
     */
    private int maxProgress;

    private UpgradeIntentService.ProgressReceiver progressReceiver;

    public UpgradeProgress(Context context, String apkUrl, int cancelButtonMode) {
        super(context);
        this.apkUrl = apkUrl;
        this.cancelButtonMode = cancelButtonMode;
    }

    @Override
    public void show() {
        super.show();
        // super.show() runs onCreate on the first show, so the views exist before any progress
        // callback touches them.
        startUpgrade();
    }

    private void startUpgrade() {
        // A new receiver is made each time, because the previous one was unregistered when that
        // download ended.
        progressReceiver = new UpgradeIntentService.ProgressReceiver();
        IntentFilter filter = new IntentFilter("action_on_progress");
        getContext().registerReceiver(progressReceiver, filter);
        progressReceiver.setOnProgressListener(new UpgradeIntentService.ProgressReceiver.OnProgressListener() {
            @Override
            public void onMax(int max) {
                new StringBuilder().append("onMax: ").append(max);
                // Sizes are divided by 1024, so 5 242 880 bytes become 5120 KB, and the bar's max
                // and progress share that unit.
                setMaxProgress(max / 1024);
            }

            @Override
            public void onProgress(int progress) {
                new StringBuilder().append("onProgress: ").append(progress);
                updateProgress(progress / 1024);
            }

            @Override
            public void onFinish() {
                // Unregistered and nulled here so that onDetachedFromWindow does not unregister it
                // a second time.
                getContext().unregisterReceiver(progressReceiver);
                progressReceiver = null;
                showDownloadComplete();
            }

            @Override
            public void onFailure() {
                getContext().unregisterReceiver(progressReceiver);
                progressReceiver = null;
                showDownloadFailed();
            }
        });
        UpgradeIntentService.startActionUpgrade(getContext(), apkUrl);
    }

    private void initViews() {
        // 禁止进度弹窗点击外部隐藏
        setCancelable(false);

        progressBar = findViewById(R.id.pb);
        lengthText = findViewById(R.id.tv_length);
        statusText = findViewById(R.id.tv_status);
        cancelButton = findViewById(R.id.tv_cancel);
        installButton = findViewById(R.id.tv_install);
        // The cancel button shows after a completed or failed download; either way it closes the dialog.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpgradeProgress.this.dismiss();
            }
        });

        progressBar.setProgress(0);
        // Starts as 0 of maxProgress, which is 0 unless onMax has already arrived.
        lengthText.setText(getContext().getString(R.string.txt_upgrade_length, 0, maxProgress));
    }

    private void adjustWindowWidth() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The dialog width is 80% of the screen, for example 864 px on a display 1080 px wide.
        layoutParams.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8);
        window.setAttributes(layoutParams);
    }

    private void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        progressBar.setMax(maxProgress);
    }

    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
        lengthText.setText(getContext().getString(R.string.txt_upgrade_length, progress, maxProgress));
    }

    private void showDownloadFailed() {
        statusText.setText("下载失败");
        if (cancelButtonMode == 0) {
            cancelButton.setVisibility(View.VISIBLE);
        }
        installButton.setVisibility(View.VISIBLE);

        installButton.setText("重新下载");
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry registers a new receiver and restarts the service, then hides both buttons
                // until the next result.
                startUpgrade();
                statusText.setText("正在下载");
                cancelButton.setVisibility(View.GONE);
                installButton.setVisibility(View.GONE);
            }
        });
    }

    private void showDownloadComplete() {
        statusText.setText("下载完成");
        // Fills the bar and the label to the full size, whatever the last progress value received
        // was.
        progressBar.setProgress(maxProgress);
        lengthText.setText(getContext().getString(R.string.txt_upgrade_length, maxProgress, maxProgress));
        if (cancelButtonMode == 0) {
            cancelButton.setVisibility(View.VISIBLE);
        }
        installButton.setVisibility(View.VISIBLE);

        installButton.setText("立即安装");
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The APK is looked for under LOCAL_ROOT/download/, named as the app name plus
                // .apk.
                String appFileName = AppUtil.getAppName(getContext()) + ".apk";
                String updateDir = Constants.LOCAL_ROOT + "download/";
                File destFile = new File(updateDir, appFileName);
                ApplicationUtil.installOrUpdateApk(getContext(), destFile);
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Null once a download has ended, so only the receiver of a download still running is
        // unregistered here.
        if (progressReceiver != null) {
            getContext().unregisterReceiver(progressReceiver);
            progressReceiver = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, as the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_upgrade);
        initViews();
        adjustWindowWidth();
    }
}
