/*
 * Lets the user record, play back and upload a voice greeting of up to 30 seconds. On start it
 * reads the greeting status and URL from the launching intent, downloads the existing greeting
 * into a local cache in a background task, and loads it into a MediaPlayer. The record button's
 * listener callbacks drive a MediaRecorder session through a permission check, recording with an
 * animated progress bar, and then a stop, a cancel or a too-short rejection. One handler moves the
 * progress bar width, thumb margin and seconds counter for both recording and playback, so each
 * phase clears queued messages before it starts. Upload goes through a token fetch, a file upload
 * and a server POST that puts the greeting under review.
 */
package com.telvadex.asmoonlivecom.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.dialog.ThemeDialog;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.Constants;
import com.telvadex.asmoonlivecom.util.QiNiuManager;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.telvadex.asmoonlivecom.widget.LoopPicture;
import com.telvadex.asmoonlivecom.widget.RecordAudioButton;
import com.dravifen.lib.app.util.AppLog;
import com.dravifen.lib.app.util.AppUtil;
import com.dravifen.lib.app.util.RomCheckUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Handles clicks on back, the progress area and upload, and receives the record button's start,
 * stop, cancel and cancel-tip callbacks that run a recording session.
 */
public class LdpZAudioModelActivity extends LdpZBaseActivity implements View.OnClickListener, RecordAudioButton.OnRecordListener {
    private View statusBarView;//虚拟状态栏
    private ImageView backButton;
    private TextView titleView;
    private RelativeLayout progressLayout;
    private ImageView playSwitch;
    private RecordAudioButton recordButton;
    private LoopPicture pressedLight;
    private ImageView normalLight;
    private TextView defaultText;
    private ImageView progressImage;
    private ImageView thumbImage;
    private ImageView deleteButton;
    private TextView audioTimeText;
    private TextView uploadButton;
    private TextView recordTipsText;

    /**
     * Layout params of the progress bar and thumb, fetched once in initData and changed in place;
     * a change only shows once setLayoutParams is called on the view again.
     */
    private RelativeLayout.LayoutParams progressParams;
    private RelativeLayout.LayoutParams thumbParams;
    private MediaPlayer mediaPlayer;
    private MediaRecorder mediaRecorder;
    /**
     * File the recorder writes to and the player reads from; startRecorder points it at a new
     * timestamped file, and resetRecordState points it back at recordedAudioPath.
     */
    private String audioFilePath;
    /**
     * Last kept clip: either the cached download of the existing greeting or the latest recording
     * that passed the 3-second check.
     */
    private String recordedAudioPath;
    /**
     * Status string from the intent; only "0", "1" and "2" change the UI, and "0" disables the
     * record button.
     */
    private String greetingStatus;
    /**
     * Full bar length in pixels, also used as the thumb's end position.
     */
    private int maxProgressWidth;
    /**
     * Pixels added per progress tick; resetProgressUi sizes it for recording ticks and
     * preparePlayer for playback ticks.
     */
    private int progressStep = 0;
    /**
     * Thumb start position, saved so every reset can put the thumb back there.
     */
    private int thumbInitialLeftMargin = 0;
    /**
     * Seconds counter shared by recording and playback: 4355 ticks raise it, preparePlayer sets it
     * to the clip length, and onRecordStop compares it with the 3-second minimum.
     */
    private int recordSeconds = 0;
    /**
     * Tells togglePlayback whether the next start is a resume (counter kept) or a fresh play
     * (counter zeroed).
     */
    private boolean paused = false;
    /**
     * Handler for all timed progress messages.
     */
    private ProgressHandler handler = new ProgressHandler(this);
    private String greetingUrl;
    private Dialog voiceDialog;
    private View voiceVolume;
    private View voiceCancel;
    private View voiceTooShortWarn;
    private TextView timeWarningText;
    private TextView cancelTipText;
    /**
     * Set by the cancel-tip gesture; onRecordStop deletes the new file when it is true and clears
     * it.
     */
    private boolean cancelRecord;
    /**
     * Set only after a successful recorder start.
     */
    private long recordStartTime;

    /**
     * Static, with a weak reference to the activity, so delayed messages still in the queue don't
     * hold a destroyed activity; a message arriving after the activity is collected is dropped.
     */
    private static class ProgressHandler extends Handler {
        private WeakReference<LdpZAudioModelActivity> activityRef;

        public ProgressHandler(LdpZAudioModelActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        public void handleMessage(Message message) {
            super.handleMessage(message);
            LdpZAudioModelActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Each case reposts its own message until it reaches its limit, so one message starts
            // a chain; only removeCallbacksAndMessages(null), called elsewhere, stops a chain
            // early.
            switch (message.what) {
                case 4353: // 录音时的进度
                    // 进度条逐渐增长
                    if (activity.progressParams.width + activity.progressStep < activity.maxProgressWidth) {
                        activity.progressParams.width = activity.progressParams.width + activity.progressStep;
                        activity.progressImage.setLayoutParams(activity.progressParams);

                        // 播放按钮逐渐增长
                        activity.thumbParams.setMargins(
                                activity.thumbParams.leftMargin + activity.progressStep,
                                activity.thumbParams.topMargin,
                                activity.thumbParams.rightMargin,
                                activity.thumbParams.bottomMargin);
                        activity.thumbImage.setLayoutParams(activity.thumbParams);

                        activity.handler.sendEmptyMessageDelayed(4353, 180L);
                    } else {
                        activity.progressParams.width = activity.maxProgressWidth;
                        activity.progressImage.setLayoutParams(activity.progressParams);
                    }
                    break;

                case 4354: // 播放时的进度
                    // 进度条逐渐增长
                    if (activity.progressParams.width + activity.progressStep < activity.maxProgressWidth) {
                        activity.progressParams.width = activity.progressParams.width + activity.progressStep;
                        activity.progressImage.setLayoutParams(activity.progressParams);

                        // 播放按钮逐渐增长
                        activity.thumbParams.setMargins(
                                activity.thumbParams.leftMargin + activity.progressStep,
                                activity.thumbParams.topMargin,
                                activity.thumbParams.rightMargin,
                                activity.thumbParams.bottomMargin);
                        activity.thumbImage.setLayoutParams(activity.thumbParams);

                        activity.handler.sendEmptyMessageDelayed(4354, 500L);
                    } else {
                        // At the end the thumb's left margin becomes the full bar width plus 18
                        // dp.
                        activity.progressParams.width = activity.maxProgressWidth;
                        activity.progressImage.setLayoutParams(activity.progressParams);
                        activity.thumbParams.setMargins(
                                activity.maxProgressWidth + ApplicationUtil.dip2px(18f),
                                activity.thumbParams.topMargin,
                                activity.thumbParams.rightMargin,
                                activity.thumbParams.bottomMargin);
                        activity.thumbImage.setLayoutParams(activity.thumbParams);
                    }
                    break;

                case 4355: // 每秒计时
                    // 设置录音进度时间
                    activity.audioTimeText.setText((++activity.recordSeconds) + "s");
                    // 30 matches the 30000 ms recorder limit; the per-second chain ends here, and
                    // the new width and margin are only stored, taking effect at the next
                    // setLayoutParams call.
                    if (activity.recordSeconds == 30) { // 达到最长时长
                        activity.progressParams.width = activity.maxProgressWidth;
                        activity.thumbParams.setMargins(
                                activity.maxProgressWidth + ApplicationUtil.dip2px(18f),
                                activity.thumbParams.topMargin,
                                activity.thumbParams.rightMargin,
                                activity.thumbParams.bottomMargin);
                    } else {
                        activity.handler.sendEmptyMessageDelayed(4355, 1000L);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout must be set before initViews looks up views, and initViews must run before
        // initData, which reads those views' layout params.
        setContentView(R.layout.activity_audio_model);

        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the MediaPlayer when the screen goes away.
        releasePlayer();
    }

    /**
     * Color passed to the status bar setup in initViews; a non-zero value tints the bar, zero
     * switches to the custom immersive bar.
     */
    public int initStatusBarColor() {
        return getResources().getColor(R.color.transparent);
    }

    /**
     * Builds a new overlay dialog each time a recording starts; the field stays null until the
     * first successful start, and the stop and cancel-tip callbacks show either its cancel panel
     * or its too-short panel.
     */
    private void initVoiceDialog() {
        this.voiceDialog = new Dialog(this, R.style.DialogThemeNoDim);
        this.voiceDialog.setContentView(R.layout.dialog_voice);

        // 正常音量
        this.voiceVolume = this.voiceDialog.findViewById(R.id.ll_voice_volume);
        // The volume panel stays hidden; only the cancel and too-short panels are switched by this
        // code.
        this.voiceVolume.setVisibility(View.INVISIBLE);

        // 取消发送
        this.voiceCancel = this.voiceDialog.findViewById(R.id.ll_voice_cancel);

        // 录音时间太短
        this.voiceTooShortWarn = this.voiceDialog.findViewById(R.id.ll_voice_too_short_warn);

        // 录音失败提示
        this.timeWarningText = (TextView) this.voiceDialog.findViewById(R.id.tv_time_warning);
        this.timeWarningText.setText("录音低于3秒，录音失败");

        // 取消发送提示
        this.cancelTipText = (TextView) this.voiceDialog.findViewById(R.id.tv_cancel_tip);
        this.cancelTipText.setText("松开手指，取消录音");
    }

    private void initViews() {
        statusBarView = findViewById(R.id.status_bar_view);
        backButton = (ImageView) findViewById(R.id.header_img_btn_back);
        titleView = (TextView) findViewById(R.id.header_tv_title);
        titleView.setText("语音打招呼模板");
        progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);
        playSwitch = (ImageView) findViewById(R.id.iv_play_switch);
        recordButton = (RecordAudioButton) findViewById(R.id.btn_record);
        pressedLight = (LoopPicture) findViewById(R.id.iv_pressed_light);
        normalLight = (ImageView) findViewById(R.id.iv_normal_light);
        defaultText = (TextView) findViewById(R.id.tv_default);
        progressImage = (ImageView) findViewById(R.id.iv_progress);
        thumbImage = (ImageView) findViewById(R.id.iv_thumb);
        deleteButton = (ImageView) findViewById(R.id.iv_delete);
        audioTimeText = (TextView) findViewById(R.id.tv_audio_time);
        uploadButton = (TextView) findViewById(R.id.tv_upload);
        recordTipsText = (TextView) findViewById(R.id.tv_record_tips);

        // The thumb shows only while recording or playing.
        thumbImage.setVisibility(View.GONE);

        // Tapping anywhere in the progress area toggles playback.
        progressLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        recordButton.setRecordListener(this);

        //初始化高度
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        StatusBarUtil.setStatusBarDarkMode(this);
    }

    private void initData() {
        // Dismissed by downloadGreetingAudio when there is no URL, or by
        // DownloadTask.onPostExecute when the download finishes.
        ApplicationUtil.createLoadingDialog(this).show();

        progressParams = (RelativeLayout.LayoutParams) progressImage.getLayoutParams();
        thumbParams = (RelativeLayout.LayoutParams) thumbImage.getLayoutParams();
        // Screen width minus 20 dp on each side; for example a 1080 px screen where 20 dp is 60 px
        // gives 960.
        maxProgressWidth = ApplicationUtil.getScreenWidth(this) - ApplicationUtil.dip2px(20f) * 2;
        thumbInitialLeftMargin = thumbParams.leftMargin;
        greetingStatus = getIntent().getStringExtra("audio_greeting_status");
        greetingUrl = getIntent().getStringExtra("audio_greeting_url");

        // Applies the review status before the clip loads, so a pending greeting blocks recording
        // at once.
        updateStatusUi();

        downloadGreetingAudio();
    }

    /**
     * Restores the screen after a cancelled or too-short recording: a kept clip is reloaded into a
     * new player, otherwise the empty default state is shown.
     */
    private void resetRecordState() {
        audioFilePath = "";
        if (!TextUtils.isEmpty(recordedAudioPath)) {
            audioFilePath = recordedAudioPath;
            hideProgressViews();
            preparePlayer();
            // After a download, greetingUrl and recordedAudioPath hold the same cache path, so a
            // mismatch means the kept clip is a local recording not yet uploaded, and the upload
            // button is offered.
            if (!recordedAudioPath.equals(greetingUrl)) {
                uploadButton.setVisibility(View.VISIBLE);
                recordTipsText.setText("长按重新录制");
            } else {
                // For the downloaded greeting the tip follows the review status, the same texts as
                // updateStatusUi, and upload stays hidden.
                if ("0".equals(greetingStatus)) {
                    recordTipsText.setText("录音审核中...");
                } else if ("1".equals(greetingStatus)) {
                    recordTipsText.setText("更改录音");
                } else if ("2".equals(greetingStatus)) {
                    recordTipsText.setText("审核失败 重新录音");
                } else {
                    recordTipsText.setText("长按重新录制");
                }
                uploadButton.setVisibility(View.GONE);
            }
        } else {
            defaultText.setText("您还没有设置语音打招呼模版哦~");
            hideProgressViews();
            // With no clip, the bar is prepared for a recording from zero.
            resetProgressUi();
            recordTipsText.setText("长按开始录音");
        }
    }

    /**
     * Sets the record button and tips from the review status; an empty or unknown status leaves
     * them as laid out.
     */
    private void updateStatusUi() {
        if (!TextUtils.isEmpty(greetingStatus)) {
            switch (greetingStatus) {
                case "0":
                    // Pending review: recording is blocked, and the animated light is stopped and
                    // replaced by the static one.
                    recordButton.setBackgroundResource(R.drawable.vnmk_ic_audio_record_normal);
                    recordButton.setEnTouch(false);
                    recordTipsText.setText("录音审核中...");
                    pressedLight.clearAni();
                    pressedLight.clearAnimation();
                    normalLight.setVisibility(View.VISIBLE);
                    break;
                case "1":
                    recordButton.setEnTouch(true);
                    recordTipsText.setText("更改录音");
                    break;
                case "2":
                    recordButton.setEnTouch(true);
                    recordTipsText.setText("审核失败 重新录音");
                    break;
            }
        }
    }

    private void hideProgressViews() {
        thumbImage.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
    }

    /**
     * With no URL there is nothing to fetch, so the loading dialog closes at once and the empty
     * state stays.
     */
    private void downloadGreetingAudio() {
        if (!TextUtils.isEmpty(greetingUrl)) {
            new DownloadTask().execute(greetingUrl);
        } else {
            ApplicationUtil.dismissLoadingDialog();
        }
    }

    /**
     * Checked together with storage in requestAudioPermission; both are needed before recording.
     */
    private boolean hasRecordPermission() {
        int checkResult = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        return checkResult == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasStoragePermission() {
        int checkResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return checkResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts a new recording to a fresh file and returns whether it began, so startRecordSession
     * only switches the UI on success.
     */
    private boolean startRecorder() {
        try {
            this.mediaRecorder = new MediaRecorder();
            this.audioFilePath = createLocalRecordPath();
            // The calls follow MediaRecorder's required order: source, output format, encoder and
            // other settings, output file, then prepare and start; out-of-order calls throw
            // IllegalStateException, which the catch below would report as a permission problem.
            this.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            this.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            this.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // 30000 ms cap, matching the 30-second limit in the seconds counter.
            this.mediaRecorder.setMaxDuration(30000);
            this.mediaRecorder.setOutputFile(this.audioFilePath);
            this.mediaRecorder.prepare();
            this.mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            this.mediaRecorder = null;
            String appName = AppUtil.getAppName(getApplicationContext());
            showRecordFailDialog("在设置-应用-" + appName + "权限中开启【麦克风】和【存储】权限，才可正常使用语言聊天功能哦!");
            return false;
        }
        // Timestamp and dialog are set only after a successful start.
        recordStartTime = System.currentTimeMillis();
        initVoiceDialog();
        return true;
    }

    /**
     * MIUI gets the general settings screen; other systems open this app's details page.
     */
    private void openAppSettings() {
        if (RomCheckUtil.isMIUI()) {
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        } else {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // API 9 and above use the app details action with a package URI; the branch for API 8
            // and below uses the older settings activity and its extra.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", this.getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
            }
            startActivity(intent);
        }
    }

    /**
     * Shows a message with ignore and go-to-settings choices.
     */
    private void showRecordFailDialog(String message) {
        // MIUI 的权限设置路径不同
        if (RomCheckUtil.isMIUI()) {
            // On MIUI the permission path in the message is rewritten to match that system's
            // menus.
            message = message
                    .replace("应用", "授权管理-应用授权管理-应用管理")
                    .replace("-权限中", "中");
        }
        new ThemeDialog(this).setMessageTips(message)
                .setItems(new String[]{"忽略", "去设置"})
                .setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
                    @Override
                    public void onActionClick(int actionId) {
                        // Action id 1 opens settings; other ids do nothing here.
                        switch (actionId) {
                            case 1:
                                openAppSettings();
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * A millisecond timestamp names each recording, so each session writes a new file; the folder
     * is created on first use.
     */
    private String createLocalRecordPath() {
        String dir = Constants.LOCAL_VOICE_PREFIX;
        String path = dir + System.currentTimeMillis() + ".amr";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * Names the cache file by the MD5 of the URL, so one URL always maps to one file and
     * DownloadTask can reuse it.
     */
    private String buildLocalAudioPath(String audioUrl) {
        String dir = Constants.LOCAL_VOICE_PREFIX;
        String path = dir + AppUtil.md5(audioUrl);
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * Resets bar and thumb, loads audioFilePath into a new prepared MediaPlayer, and derives the
     * seconds count and playback step from its duration. It doesn't release an existing player;
     * the replay path calls releasePlayer first.
     */
    private void preparePlayer() {
        // Stops any progress chain so stale ticks don't move the freshly reset bar.
        this.handler.removeCallbacksAndMessages(null);
        this.defaultText.setText("");
        this.defaultText.setBackgroundColor(getResources().getColor(R.color.bg_audio_record_play));
        this.playSwitch.setImageResource(R.drawable.vnmk_ic_audio_record_play);
        this.playSwitch.setVisibility(View.VISIBLE);

        // 播放按钮位置
        this.thumbParams.setMargins(
                this.thumbInitialLeftMargin,
                this.thumbParams.topMargin,
                this.thumbParams.rightMargin,
                this.thumbParams.bottomMargin);

        // 进度条长度
        this.progressParams.width = 0;
        try {
            // Zeroed first, so if loading fails the finally block shows 0s.
            this.recordSeconds = 0;
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setDataSource(this.audioFilePath);
            this.mediaPlayer.prepare();

            // 播放时长
            int duration = this.mediaPlayer.getDuration();
            // Durations above 29 s count as a full 30 s; for example 29500 ms gives 30 s, not 29.
            if (duration > 29000) {
                duration = 30000;
            }
            this.recordSeconds = (duration / 1000);
            // A clip under one second gives 0 seconds; the division is skipped and the previous
            // step stays.
            if (recordSeconds != 0) {
                this.progressStep = (this.maxProgressWidth / this.recordSeconds / 2);
            }

            // 注册播放完毕监听器
            this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    // After a 500 ms pause the player is rebuilt from the same file, which resets
                    // bar, thumb and counter so the clip can be played again from the start.
                    LdpZAudioModelActivity.this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            releasePlayer();
                            preparePlayer();
                            thumbImage.setVisibility(View.GONE);
                        }
                    }, 500L);
                }
            });

            this.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    // Returning false tells MediaPlayer the error wasn't handled, so it goes on to
                    // call the completion listener above.
                    releasePlayer();
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ApplicationUtil.showToast(this, "无法访问录音文件");
        } finally {
            // Runs on success and failure alike, so the time label always matches recordSeconds.
            this.audioTimeText.setText(recordSeconds + "s");
        }
    }

    /**
     * Prepares the bar for recording: zero width, thumb at start, counter at 0, and a step sized
     * for 180 ms ticks over 30 s.
     */
    private void resetProgressUi() {
        this.handler.removeCallbacksAndMessages(null);
        // 默认文字背景色
        this.defaultText.setBackgroundColor(getResources().getColor(R.color.background_purple));

        // 播放按钮位置
        this.thumbParams.setMargins(
                this.thumbInitialLeftMargin,
                this.thumbParams.topMargin,
                this.thumbParams.rightMargin,
                this.thumbParams.bottomMargin);

        // 进度条长度
        this.progressParams.width = 0;

        this.recordSeconds = 0;
        this.audioTimeText.setText(recordSeconds + "s");
        this.progressStep = (this.maxProgressWidth / 30 / 5);
    }

    private void togglePlayback() {
        // Does nothing until a clip has been loaded.
        if (this.mediaPlayer == null) {
            return;
        }
        if (this.mediaPlayer.isPlaying()) { // 正在播放->暂停
            // Pausing clears all handler messages, so bar and counter freeze where they are.
            this.paused = true;
            this.mediaPlayer.pause();
            this.playSwitch.setImageResource(R.drawable.vnmk_ic_audio_record_play);
            this.handler.removeCallbacksAndMessages(null);
        } else { // 尚未播放
            // A fresh start zeroes the counter so it shows elapsed playback; a resume keeps the
            // counter and bar at their paused positions.
            if (!this.paused) {// 没有暂停
                this.recordSeconds = 0;
                this.audioTimeText.setText(recordSeconds + "s");
            } else { // 已经暂停
                this.paused = false;
            }
            this.mediaPlayer.start();
            this.playSwitch.setImageResource(R.drawable.vnmk_ic_audio_record_pause);
            // The bar ticks every 500 ms and the counter every second, each chain reposting
            // itself.
            this.handler.sendEmptyMessageDelayed(4354, 500L);// 使滑块平滑向右滚动
            this.handler.sendEmptyMessageDelayed(4355, 1000L);

            // 显示播放按钮
            this.thumbImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bar ticks begin after 500 ms and the counter after 1200 ms; releasing at 3.0 s leaves only
     * the ticks at 1.2 s and 2.2 s run, so recordSeconds is 2 and the recording is rejected as too
     * short.
     */
    private void startProgressAnimation() {
        this.handler.sendEmptyMessageDelayed(4353, 500L);
        this.handler.sendEmptyMessageDelayed(4355, 1200L);
    }

    /**
     * Recording layout: thumb and delete icon shown, play icon and upload hidden.
     */
    private void showRecordingUi() {
        this.defaultText.setText("");
        this.thumbImage.setVisibility(View.VISIBLE);
        this.deleteButton.setVisibility(View.VISIBLE);
        this.playSwitch.setVisibility(View.GONE);
        this.uploadButton.setVisibility(View.GONE);
        this.recordTipsText.setText("录音中");
    }

    /**
     * Nulling the field makes repeated calls do nothing and lets togglePlayback see that no clip
     * is loaded.
     */
    private void releasePlayer() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    /**
     * Three nested async steps: fetch a token, upload the file to "chat" with it, then POST the
     * resulting URL and length. The loading dialog shown here is dismissed in the upload-failure
     * callback and in the POST callback.
     */
    private void uploadGreetingAudio() {
        try {
            ApplicationUtil.createLoadingDialog(this).show();
            QiNiuManager.getInstance().token(this, new QiNiuManager.TokenCallBack() {
                @Override
                public void tokenSuccess(String token) {
                    QiNiuManager.getInstance().uploadAudio(token, "chat", audioFilePath, new QiNiuManager.UploadCallBack() {
                        @Override
                        public void uploadFail(int errorCode, String message) {
                            ApplicationUtil.dismissLoadingDialog();
                            new StringBuilder().append("").append(errorCode).append(",").append(message);
                        }

                        @Override
                        public void uploadSuccess(String url) {
                            AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
                            params.put("audio_url", url);
                            // audio_len is the current recordSeconds, which preparePlayer sets to
                            // the clip length in whole seconds.
                            params.put("audio_len", "" + recordSeconds);
                            AppLog.e("aaa", "params:" + params);
                            AppAsyncHttpHelper.httpsPost("/app/paycall/upload_audio_greeting.php", params,
                                    new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                                        @Override
                                        public void onHttpListener(boolean isOk, JSONObject response) {
                                            ApplicationUtil.dismissLoadingDialog();
                                            AppLog.e("aaa", "UPLOAD_AUDIO_GREETING:" + response);
                                            // Success needs a top-level code of 200 and
                                            // data.result of 1; the screen then enters the same
                                            // review state as status "0" and hides upload.
                                            if (isOk && response.optInt("code") == 200) {
                                                JSONObject data = response.optJSONObject("data");
                                                int subCode = data.optInt("result", -1);
                                                if (subCode == 1) {
                                                    recordButton.setBackgroundResource(R.drawable.vnmk_ic_audio_record_normal);
                                                    recordButton.setEnTouch(false);
                                                    recordTipsText.setText("录音审核中...");
                                                    pressedLight.clearAni();
                                                    pressedLight.clearAnimation();
                                                    normalLight.setVisibility(View.VISIBLE);
                                                    uploadButton.setVisibility(View.GONE);
                                                    ApplicationUtil.showToast(LdpZAudioModelActivity.this, "提交成功");
                                                } else {
                                                    // A 200 response with any other result shows the
                                                    // server's desc with the result code, -1 when
                                                    // absent.
                                                    ApplicationUtil.showToast(LdpZAudioModelActivity.this, response.optString("desc") + ", result: " + data.optInt("result", -1));
                                                }
                                            } else {
                                                ApplicationUtil.showToast(LdpZAudioModelActivity.this, response.optString("desc"));
                                            }
                                        }
                                    });
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 再点击判断一下，是否有录音权限
     */
    public void requestAudioPermission() {
        if (hasStoragePermission() && hasRecordPermission()) {
            startRecordSession();
        } else {
            final String[] permissions = new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            // Confirming requests both permissions with request code 4.
            showPermissionRequestDialog("需要开启【麦克风】和【存储】权限才能正常使用哦",
                    permissions,
                    4);
        }
    }

    /**
     * 录音显示动画
     */
    private void startRecordSession() {
        // The player is released only after the recorder has started, so a failed start leaves the
        // current clip playable.
        if (startRecorder()) {
            releasePlayer();
            // 重设进度条 & 播放按钮
            resetProgressUi();

            //显示录音时相关布局
            showRecordingUi();

            //根据时间增长进度条
            startProgressAnimation();
        }
    }

    /**
     * Shows the given message; only action id 1 triggers the system permission request with the
     * given code.
     */
    private void showPermissionRequestDialog(String message,
                                             final String[] permissions,
                                             final int requestCode) {
        new ThemeDialog(this).setMessageTips(message)
                .setItems(new String[]{"忽略", "确定"})
                .setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
                    @Override
                    public void onActionClick(int actionId) {
                        switch (actionId) {
                            case 1:
                                ActivityCompat.requestPermissions(LdpZAudioModelActivity.this, permissions, requestCode);
                                break;
                        }
                    }
                })
                .show();
    }

    @Override
    public void onClick(View view) {
        // Only back, the progress area and upload are registered for clicks in initViews.
        switch (view.getId()) {
            case R.id.header_img_btn_back:
                // Closes the screen through AppSys.removeActivity rather than calling finish here.
                AppSys.getInstance().removeActivity(this);
                break;
            case R.id.rl_progress:
                togglePlayback();
                break;
            case R.id.tv_upload:
                this.uploadGreetingAudio();
                break;
        }
    }

    /**
     * 录音按键状态监听器
     */

    @Override
    public void onRecordStart() {
        // Every press of the record button checks permissions again before recording.
        requestAudioPermission();
    }

    @Override
    public void onRecordCancel() {
        // Stops the recorder if one was created; MediaRecorder.stop throws when no valid audio was
        // captured, so the error is caught and the screen still resets.
        try {
            if (mediaRecorder != null) {
                mediaRecorder.stop();
                mediaRecorder.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        resetRecordState();
        ApplicationUtil.showToast(this, "本次录音已取消");
    }

    @Override
    public void onRecordStop() {
        AppLog.e("aaa", "onRecordStop");
        if (voiceDialog != null) {
            voiceDialog.dismiss();
        }
        // Thumb and delete icon belong to the recording layout and are hidden first.
        hideProgressViews();
        try {
            if (mediaRecorder != null) {
                mediaRecorder.stop();
                mediaRecorder.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        long recordTime = System.currentTimeMillis() - recordStartTime;
        long recordTimeSet = recordTime / 1000;
        // Length is judged by the tick-driven counter, not the wall clock; under 3 seconds the
        // previous clip is restored and the too-short panel shows for 800 ms.
        if (recordSeconds < 3) {
            resetRecordState();
            voiceTooShortWarn.setVisibility(View.VISIBLE);
            voiceCancel.setVisibility(View.INVISIBLE);
            voiceDialog.show();
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (voiceDialog != null) {
                                voiceDialog.dismiss();
                            }
                        }
                    }, 800);
            return;
        }
        // A cancel gesture discards the new file and clears the flag for the next session.
        if (cancelRecord) {
            cancelRecord = false;
            new File(audioFilePath).delete();
        } else {
            // A null recorder means startRecorder failed and already showed its dialog, so nothing
            // more is shown.
            if (mediaRecorder == null) {
                // 防止录音异常时，无法正常录音提示
            } else {
                preparePlayer();
                uploadButton.setVisibility(View.VISIBLE);
                recordTipsText.setText("长按重新录制");
                // Kept so resetRecordState can restore this clip after a later cancelled or short
                // recording; its difference from greetingUrl keeps the upload button offered.
                recordedAudioPath = audioFilePath;
                ApplicationUtil.showToast(this, "录音成功");
            }
        }
        if (voiceDialog != null) {
            voiceDialog.dismiss();
        }
        // Stops the recording bar and counter chains.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRecordCancelTip(boolean cancel) {
        if (cancelRecord == cancel) {
            return;
        }
        cancelRecord = cancel;
        if (cancel) {
            voiceCancel.setVisibility(View.VISIBLE);
            voiceTooShortWarn.setVisibility(View.INVISIBLE);
            voiceDialog.show();
        } else {
            voiceCancel.setVisibility(View.INVISIBLE);
            voiceTooShortWarn.setVisibility(View.INVISIBLE);
            voiceDialog.dismiss();
        }
    }

    /**
     * Fetches the greeting on a background thread and hands the resulting path to the UI thread;
     * an empty result leaves an empty recording bar, otherwise the clip is loaded for playback.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {
        private String downloadFile(String url) {
            // A path already under the voice folder is used as it is.
            if (isLocalPath(url)) {
                return url;
            }
            // All three fields take the cache path, which is how resetRecordState later recognises
            // the downloaded greeting.
            audioFilePath = buildLocalAudioPath(url);
            recordedAudioPath = buildLocalAudioPath(url);
            greetingUrl = buildLocalAudioPath(url);
            File checkFile = new File(audioFilePath);
            // A cached non-empty file is reused with no network access.
            if (checkFile.exists() && checkFile.length() > 0) {
                return audioFilePath;
            }
            InputStream downloadStream = null;
            OutputStream fileStream = null;
            HttpURLConnection connection = null;
            boolean exception = false;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Timeouts are in milliseconds: 200 s to connect and 1000 s per read.
                connection.setConnectTimeout(200000);
                connection.setReadTimeout(1000000);
                connection.setAllowUserInteraction(true);
                downloadStream = connection.getInputStream();
                fileStream = new FileOutputStream(audioFilePath);
                byte[] buffer = new byte[10240];
                // Copies in 10240-byte chunks; at end of stream the path is returned, with the
                // finally block closing the streams first.
                while (true) {
                    int byteCount = downloadStream.read(buffer);
                    if (byteCount == -1) {
                        return audioFilePath;
                    } else {
                        fileStream.write(buffer, 0, byteCount);
                    }
                }
            } catch (Exception exp) {
                exp.printStackTrace();
                exception = true;
            } finally {
                try {
                    if (downloadStream != null) {
                        downloadStream.close();
                    }
                    if (fileStream != null) {
                        fileStream.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    new StringBuilder().append("DownloadTaskIOException: ").append(e.getMessage());
                    e.printStackTrace();
                }
                // A failed download deletes the partial file, so the length check above won't
                // reuse it next time.
                if (exception) {
                    AppLog.e("***", "download Exception checkFile.delete(): " + checkFile.delete());
                }
            }
            // Reached only after an exception, giving onPostExecute an empty result.
            return null;
        }

        private boolean isLocalPath(String path) {
            return path.startsWith(Constants.LOCAL_VOICE_PREFIX);
        }

        @Override
        protected String doInBackground(String... params) {
            return downloadFile(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Closes the loading dialog opened in initData.
            ApplicationUtil.dismissLoadingDialog();
            if (TextUtils.isEmpty(result)) {
                resetProgressUi();
            } else {
                preparePlayer();
            }
        }
    }

    /**
     * 沉浸式状态栏
     */
    public void setCustomStatusBar() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            this.statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.statusBarView.getLayoutParams();
            layoutParams.height = statusBarHeight;
            this.statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0f);
        }
    }
}
