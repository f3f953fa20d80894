/*
 * Shows a dialog that the user cannot cancel. It starts a patch run through SoPatchService and
 * tracks the run with a progress bar and a done/max label. Showing the dialog builds the views,
 * registers a ProgressReceiver for progress broadcasts and then starts the patch. The receiver's
 * callbacks resize the bar, advance it, or switch the dialog to a finished or failed state. On
 * failure, the action button leads to UpgradeUtil's full-version download, with a
 * CircleLoadingDialog shown while it runs. Each unregister path sets the receiver field to null,
 * so later paths skip it.
 */
package com.telvadex.asmoonlivecom.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.dialog.CircleLoadingDialog;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.SoPatchService;
import com.telvadex.asmoonlivecom.util.UpgradeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PatchProgress extends Dialog {
    /**
     * Non-null only while registered; finish, failure and onStop each set it back to null after
     * unregistering.
     */
    private SoPatchService.ProgressReceiver progressReceiver;
    private ProgressBar progressBar;
    private TextView lengthText;
    private TextView statusText;
    private TextView actionText;
    private TextView cancelText;
    private CircleLoadingDialog loadingDialog;
    /**
     * Bar maximum, on the same 1024-divided scale as progress; stays 100 until the saved zip
     * length or an onMax broadcast replaces it.
     */
    private int maxProgress = 100;
    private Activity activity;

    public PatchProgress(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    private void initViews() {
        // Back presses and outside taps cannot close the dialog; only the action and cancel
        // buttons dismiss it.
        this.setCancelable(false);
        progressBar = findViewById(R.id.pb);
        lengthText = findViewById(R.id.tv_length);
        statusText = findViewById(R.id.tv_status);
        actionText = findViewById(R.id.tv_action);
        cancelText = findViewById(R.id.tv_action_cancel);
        progressBar.setProgress(0);

        // Pre-sizes the bar from the last saved patch description; when nothing is stored, the
        // "empty" default skips this and the max stays 100.
        String so_patch_json_string = AppUser.getInstance().getSettings().getString("so_patch_json","empty");
        if(!"empty".equals(so_patch_json_string)){
            try {
                JSONObject jsonObject = new JSONObject(so_patch_json_string);
                long patchSoZipLength = jsonObject.getLong("so_patch_so_zip_length");
                // Divides by 1024 to match onMax and onProgress, e.g. a length of 5,242,880 gives
                // a max of 5120; malformed JSON or a missing key is only logged.
                setMaxProgress((int) (patchSoZipLength/1024));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        lengthText.setText(getContext().getString(R.string.txt_upgrade_length, 0, maxProgress));
    }

    private void adjustWindowWidth() {
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // 80% of the screen width, e.g. a 1080 px wide screen gives 864 px.
        params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8);
        window.setAttributes(params);
    }

    private void showPatchFailure(String errorMsg) {
        statusText.setText("视频组件升级失败: " + errorMsg);
        actionText.setVisibility(View.VISIBLE);
        actionText.setText("去下载完整版");
        // This listener stays attached after a failed download, so tapping the relabeled retry
        // button runs downloadFullVersion again.
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusText.setText("正在下载完整版");
                actionText.setText("正在下载...");
                downloadFullVersion();
            }
        });
    }

    private void downloadFullVersion() {
        // A spinner covers the screen until the upgrade check calls back with success or failure.
        showLoadingDialog();
        UpgradeUtil.checkAppUpgrade(activity, new UpgradeUtil.OnUpgradeListener() {

            @Override
            public void onSuccess() {
                dismissLoadingDialog();
                dismiss();
            }

            @Override
            public void onFailure() {
                dismissLoadingDialog();
                statusText.setText("下载完整版失败");
                actionText.setText("重新下载");
                // Cancel appears only after a failed download, and it just closes this dialog.
                cancelText.setVisibility(View.VISIBLE);
                cancelText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        });
    }

    private void setMaxProgress(int max) {
        maxProgress = max;
        progressBar.setMax(max);
    }

    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
        lengthText.setText(getContext().getString(R.string.txt_upgrade_length, progress, maxProgress));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_patch);
        initViews();
        adjustWindowWidth();
    }

    /**
     * Creates a fresh receiver for the "so_action_on_progress" broadcast and wires its callbacks
     * to the views. Only then does it start the patch, so the broadcasts from this run reach the
     * dialog.
     */
    private void registerProgressReceiver() {
        progressReceiver = new SoPatchService.ProgressReceiver();
        IntentFilter intentFilter = new IntentFilter("so_action_on_progress");
        getContext().registerReceiver(progressReceiver, intentFilter);

        progressReceiver.setOnProgressListener(new SoPatchService.ProgressReceiver.OnProgressListener() {
            @Override
            public void onMax(int max) {
                // Both max and progress are divided by 1024 so the bar and label keep the scale
                // used in initViews, e.g. 2,048,000 becomes 2000.
                setMaxProgress(max / 1024);
            }

            @Override
            public void onProgress(int progress) {
                updateProgress(progress / 1024);
            }

            @Override
            public void onFailure(String errorMsg) {
                // Unregisters before the UI changes, so no further broadcasts arrive once a
                // terminal state is shown.
                if (progressReceiver != null) {
                    getContext().unregisterReceiver(progressReceiver);
                    progressReceiver = null;
                }
                showPatchFailure(errorMsg);
            }

            @Override
            public void onFinish() {
                if (progressReceiver != null) {
                    getContext().unregisterReceiver(progressReceiver);
                    progressReceiver = null;
                }
                onPatchFinished();
            }
        });
        SoPatchService.startPatchByUser(getContext());
    }

    private void onPatchFinished() {
        statusText.setText("视频组件升级完成,快去视频吧");
        // Forces the bar and label to full, because the last progress broadcast may have stopped
        // below the max.
        progressBar.setProgress(maxProgress);
        lengthText.setText(getContext().getString(R.string.txt_upgrade_length, maxProgress, maxProgress));
        actionText.setVisibility(View.VISIBLE);
        actionText.setText("完成");
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ApplicationUtil.showCenterToast(getContext(), "视频组件升级完成,快去视频吧!!");
            }
        });
    }

    @Override
    protected void onStop() {
        // Covers closing the dialog before the patch ends; the null check skips a receiver already
        // removed by onFinish or onFailure.
        if (progressReceiver != null) {
            getContext().unregisterReceiver(progressReceiver);
            progressReceiver = null;
        }
        super.onStop();
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first show, so the views exist before any receiver
        // callback touches them.
        super.show();
        registerProgressReceiver();
    }

    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing();
    }

    private void showLoadingDialog() {
        // Shows nothing for a finishing activity, and closes any earlier spinner first so at most
        // one is held.
        if (!isActivityAlive()) return;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new CircleLoadingDialog(activity);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        // Uses the same finishing-activity guard as showLoadingDialog.
        if (!isActivityAlive()) return;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
