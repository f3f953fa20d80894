/*
 * Plays a local video, given by the "video_path" extra, full screen and on loop, and uploads it
 * when the upload button is tapped. The upload runs as a chain of callbacks: a QiNiuManager token,
 * then the file upload, then submitVideoUrl posts the returned URL to the app server, and
 * handleUploadResponse reads the reply. A loading dialog shown at the start is dismissed when the
 * upload fails or when the server replies. If the "is_compress" extra marked the video as a
 * temporary compressed file, onDestroy deletes it.
 */
package com.telvadex.asmoonlivecom.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.FileUtils;
import com.telvadex.asmoonlivecom.util.QiNiuManager;
import com.pili.pldroid.player.widget.PLVideoView;

import org.json.JSONObject;

/**
 * 视频上传
 */

public class LdpZVideoUploadActivity extends LdpZBaseActivity implements View.OnClickListener {
    private PLVideoView playView;//播放view
    private String videoPath;//视频本地路径
    private boolean compressed;//是否是压缩完成的视频

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // IMMERSIVE_STICKY exists only from KitKat on, so older devices keep their system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 屏幕常亮
        // 防止锁屏

        setContentView(R.layout.activity_video_upload);
        // initViews must run first, since initData uses playView.
        initViews();
        initData();
    }

    //绑定控件
    private void initViews() {
        playView = (PLVideoView) findViewById(R.id.mPlayView);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_upload).setOnClickListener(this);
    }

    //上传视频
    private void startUpload() {
        ApplicationUtil.createLoadingDialog(this).show();
        QiNiuManager.getInstance().token(this, new QiNiuManager.TokenCallBack() {
            @Override
            public void tokenSuccess(String token) {
                // Nested inside the token callback, so the upload starts only after a token is
                // received.
                QiNiuManager.getInstance().uploadVideo(token, "video", videoPath, new QiNiuManager.UploadCallBack() {
                    @Override
                    public void uploadSuccess(String url) {
                        // On a successful upload the dialog stays up; handleUploadResponse
                        // dismisses it after the server replies.
                        submitVideoUrl(url);
                    }

                    @Override
                    public void uploadFail(int statusCode, String error) {
                        ApplicationUtil.dismissLoadingDialog();
                        ApplicationUtil.showToast(LdpZVideoUploadActivity.this, "获取视频失败");
                    }
                });
            }
        });
    }

    //提交链接
    private void submitVideoUrl(String videoUrl) {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("video_url", videoUrl);
        AppAsyncHttpHelper.httpsPost("/app/mailbox/video_upload.php",
                params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                    @Override
                    public void onHttpListener(boolean success, JSONObject jsonObject) {
                        handleUploadResponse(success, jsonObject);
                    }
                });
    }

    private void handleUploadResponse(boolean isSuccess, JSONObject jsonObject) {
        // Dismissed first, so every branch below leaves no dialog on screen.
        ApplicationUtil.dismissLoadingDialog();
        // jsonObject is read only after a successful request.
        if (!isSuccess) {
            ApplicationUtil.showToast(this, getResources().getString(R.string
                    .network_err));
            return;
        }

        // optInt gives 0 when "code" is missing, so a reply without a code is treated as a
        // failure.
        int code = jsonObject.optInt("code");
        if (code != 200) {
            // Shows the server's "desc" text, or the network error string when the reply has none.
            ApplicationUtil.showToast(this, jsonObject.optString("desc", getResources()
                    .getString(R.string.network_err)));
            return;
        }
        ApplicationUtil.showToast(this, "上传成功");
        // The same call the back button uses, made only after the server accepts the URL.
        AppSys.getInstance().removeActivity(this);
    }

    //初始化视频并播放
    private void initData() {
        videoPath = getIntent().getStringExtra("video_path");
        // Defaults to false, so the file is deleted only when the caller explicitly sets the flag.
        compressed = getIntent().getBooleanExtra("is_compress", false);

        playView.setVideoPath(videoPath);
        playView.start();
        playView.setDisplayAspectRatio(2);
        // Looping keeps the preview running for as long as the screen is open.
        playView.setLooping(true);//循环播放
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回
                AppSys.getInstance().removeActivity(this);
                break;
            case R.id.tv_upload://上传视频
                startUpload();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != playView) {
            // Playback is stopped before the file below is deleted.
            playView.stopPlayback();
        }
        if (compressed) {
            // Runs only for compressed temporary files; an uncompressed video at videoPath is not
            // deleted.
            FileUtils.deleteFile(videoPath);//删除临时文件
        }
    }
}
