/*
 * Records a short clip from a device camera into a temporary MP4, shows a frame from it, and on
 * request uploads it through QiNiuManager and returns the local and uploaded paths as the activity
 * result. The SurfaceView's holder callbacks drive the camera: surfaceCreated opens it for
 * preview, and surfaceDestroyed stops any recording and releases it. Starting a recording reopens
 * the camera, unlocks it for MediaRecorder and starts a one-second tick on RecordHandler that
 * updates the timer and stops the clip at the eleventh tick. The device orientation is sampled
 * only while not recording, and it decides the orientation hint written into the next file.
 */
package com.telvadex.asmoonlivecom.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.FileUtils;
import com.telvadex.asmoonlivecom.util.QiNiuManager;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Acts as its own surface callback and click listener; the live preview and the thumbnail of the
 * last clip alternate, so only one of them is visible at a time.
 */
public class LdpZRecordActivity extends LdpZBaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
    /**
     * Message code for the once-per-second recording tick; stopRecording removes pending ones so a
     * stopped clip stops counting.
     */
    private static final int MSG_TIME_TYPE = 257;

    private Camera camera;
    private MediaRecorder mediaRecorder;
    private ImageView videoThumbView;
    private SurfaceView recordSurfaceView;
    private SurfaceHolder surfaceHolder;
    private ProgressBar recordProgressBar;
    private ImageView recordControlButton;
    private ImageView cameraReverseButton;
    private TextView timeText;
    private TextView closeButton;
    private TextView uploadButton;
    private Bitmap thumbnailBitmap;

    /**
     * Holds 1 after switching to a back-facing camera and 0 after switching to a front-facing one,
     * and switchCamera reads it to pick the other facing. It starts at 0 (the value of
     * CAMERA_FACING_BACK), so the first switch looks for a back-facing camera.
     */
    private int usingBackCamera = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Passed to Camera.open as an id and also compared against CAMERA_FACING_FRONT (value 1) to
     * choose the preview rotation; starts as 1 and is replaced by reopenCamera with the index
     * switchCamera picked.
     */
    private int currentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /**
     * Seconds counted by RecordHandler since the current recording started; it also feeds the
     * progress bar, whose max is 10.
     */
    private int elapsedSeconds = 0;
    boolean isRecording = false;
    private View statusBarView;

    /**
     * Hint chosen by the orientation listener from how the device is held, 90 until the first
     * reading; startRecording maps it further for the front camera.
     */
    private int orientationHint = 90;
    /**
     * Records which of the listener's three bands was last applied, so the hint is rewritten only
     * when the band changes.
     */
    private int previewOrientation = 90;
    /**
     * Sensor mounting angle from CameraInfo.orientation, set by updateCameraOrientation and used
     * to derive the front camera's hint.
     */
    private int cameraOrientation;
    /**
     * Preview rotation computed by updateCameraOrientation and passed to setDisplayOrientation.
     */
    private int previewRotation;

    /**
     * Output file of the current clip, created by videoDir at each start; it keeps pointing at the
     * last clip after stopping, so upload and the result can use it.
     */
    private File videoFile;

    /**
     * Created in a field initializer, so it binds to the looper of the thread constructing the
     * activity, where its callbacks touch views.
     */
    private RecordHandler messageHandler = new RecordHandler(this);

    private OrientationEventListener orientationListener;
    private String uploadedVideoPath;
    /**
     * Set when a start is requested while no surface exists; surfaceCreated clears it and retries
     * the start.
     */
    private boolean startPending = false;

    /**
     * Stretches the preview to the screen size reported by ApplicationUtil; does nothing if the
     * view has no layout params yet.
     */
    private void fitSurfaceToScreen() {
        ViewGroup.LayoutParams lp = recordSurfaceView.getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.width = ApplicationUtil.getScreenWidth(LdpZRecordActivity.this);
        lp.height = ApplicationUtil.getScreenHeight(LdpZRecordActivity.this);
        recordSurfaceView.setLayoutParams(lp);
    }

    /**
     * Idle state: switching camera is allowed again and the button offers to start.
     */
    private void showRecordStartIcon() {
        cameraReverseButton.setVisibility(View.VISIBLE);
        recordControlButton.setImageResource(R.drawable.sy_ic_record_start);
    }

    /**
     * Ends the current clip and swaps the preview for its thumbnail. The isRecording guard makes
     * repeat calls return at once, which matters because the button, the tick handler and
     * surfaceDestroyed all call it.
     */
    private void stopRecording() {
        if (!isRecording) {
            return;
        }

        // Cleared first so the orientation listener and the tick handler see the stopped state
        // even if the teardown below throws.
        isRecording = false;
        try {
            if (mediaRecorder != null) {
                try {
                    // stop throws a RuntimeException when no valid data was recorded, for example
                    // when stopped right after starting; it is caught so reset and release still
                    // run.
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                mediaRecorder.reset();
                mediaRecorder.release();

                // Orientation sampling resumes so the next clip's hint follows the current hold.
                orientationListener.enable();
                mediaRecorder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showRecordStartIcon();
        messageHandler.removeMessages(MSG_TIME_TYPE);

        // Hiding the SurfaceView destroys its surface, which fires surfaceDestroyed and releases
        // the camera, so the next startRecording waits for surfaceCreated. A null thumbnail leaves
        // the image view empty.
        thumbnailBitmap = extractThumbnail(videoFile.getAbsolutePath());
        recordSurfaceView.setVisibility(View.GONE);
        videoThumbView.setImageBitmap(thumbnailBitmap);
        videoThumbView.setVisibility(View.VISIBLE);
    }

    /**
     * Computes the preview rotation for camera 1 from its sensor angle and the display rotation.
     * Front-facing: the sum mod 360 is negated to undo mirroring, e.g. sensor 270 and display 0
     * give 270, then (360 - 270) % 360 = 90. Back-facing: (sensor - display + 360) % 360, e.g. 90
     * and 0 give 90.
     */
    private void updateCameraOrientation() {
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        // camera id 1
        Camera.getCameraInfo(1, camInfo);

        int cameraRotationOffset = camInfo.orientation;

        int degrees = getDisplayRotationDegrees(LdpZRecordActivity.this);

        int result = 0;
        if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (cameraRotationOffset + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (cameraRotationOffset - degrees + 360) % 360;
        }
        this.cameraOrientation = cameraRotationOffset;
        this.previewRotation = result;
    }

    /**
     * Maps the display's Surface.ROTATION_* constant to degrees; any other value leaves 0.
     */
    private int getDisplayRotationDegrees(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        return degrees;
    }

    /**
     * Opens the camera with the given id for preview, releasing any camera already held first. The
     * camera is locked while it is configured and unlocked once previewing, so MediaRecorder can
     * take it over in startRecording; any exception releases it again.
     */
    private void openCamera(int cameraId, boolean recording) {
        if (null != camera) {
            releaseCamera();
        }
        try {
            camera = Camera.open(cameraId);
            if (null == camera) {
                ApplicationUtil.showToast(this, "没有相机权限");
                return;
            }
            camera.lock();

            if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                camera.cancelAutoFocus();
            }

            // Decides by currentCameraId, not by the cameraId argument: id 1, equal to
            // CAMERA_FACING_FRONT, gets the computed rotation, and anything else gets a fixed 90.
            if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                updateCameraOrientation();
                camera.setDisplayOrientation(previewRotation);
            } else {
                camera.setDisplayOrientation(90);
            }

            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            camera.unlock();
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
        }
    }

    /**
     * Reads a frame near 1000 microseconds (1 ms) into the clip, returns null if the file can't be
     * read, and releases the retriever in every case.
     */
    private Bitmap extractThumbnail(String path) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(path);
            return metadataRetriever.getFrameAtTime(1000);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                metadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the views, wires all four buttons to onClick and sets up the status bar; the
     * progress max of 10 matches the ten visible ticks counted by RecordHandler.
     */
    private void initViews() {
        statusBarView = findViewById(R.id.status_bar_view);
        recordSurfaceView = (SurfaceView) findViewById(R.id.sv_record);
        videoThumbView = (ImageView) findViewById(R.id.iv_video_thumb);

        closeButton = (TextView) findViewById(R.id.tv_close);
        uploadButton = (TextView) findViewById(R.id.tv_upload);
        cameraReverseButton = (ImageView) findViewById(R.id.iv_camera_reverse);

        recordControlButton = (ImageView) findViewById(R.id.iv_record_control);
        timeText = (TextView) findViewById(R.id.tv_time);
        recordProgressBar = (ProgressBar) findViewById(R.id.pb_record);
        recordProgressBar.setMax(10);
        closeButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        cameraReverseButton.setOnClickListener(this);
        recordControlButton.setOnClickListener(this);

        // With initStatusBarColor returning 0, the placeholder-based custom status bar is used.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        StatusBarUtil.setStatusBarDarkMode(this);
    }

    /**
     * Recording state: camera switch and upload are hidden so neither can run mid-clip.
     */
    private void showStopRecordIcon() {
        cameraReverseButton.setVisibility(View.GONE);
        uploadButton.setVisibility(View.GONE);
        recordControlButton.setImageResource(R.drawable.sy_ic_record_stop);
    }

    /**
     * Must run after uploadedVideoPath is set, since both paths go into the returned intent.
     */
    private void setUploadResult() {
        Intent data = new Intent();
        data.putExtra("video_local_path", videoFile.getAbsolutePath());
        data.putExtra("video_qiniu_path", uploadedVideoPath);
        setResult(RESULT_OK, data);
    }

    /**
     * Stops the preview and relocks the camera before releasing it, because openCamera and
     * reopenCamera leave it unlocked for MediaRecorder. Exceptions are logged, and camera is set
     * to null only if release got that far.
     */
    private void releaseCamera() {
        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.lock();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the 0–359 reading into three bands, each setting a hint/preview pair: 0–30 or 330 and
     * up gives hint 90, 230–310 gives hint 0, and 31–94 gives hint 180. Readings between the
     * bands, including -1 for unknown, keep the previous values; for example, a reading of 270
     * sets hint 0.
     */
    private void startOrientationListener() {

        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Ignored while recording so a running clip's hint cannot change; the listener is
                // also disabled then.
                if (isRecording) {
                    return;
                }

                if ((orientation >= 0 && orientation <= 30) || orientation >= 330) {

                    if (previewOrientation != 0) {
                        orientationHint = 90;
                        previewOrientation = 0;
                    }
                } else if (orientation >= 230 && orientation <= 310) {
                    if (previewOrientation != 90) {
                        orientationHint = 0;
                        previewOrientation = 90;
                    }
                } else if ((orientation > 30 && orientation < 95)) {

                    if (previewOrientation != 270) {
                        orientationHint = 180;
                        previewOrientation = 270;
                    }
                }

            }
        };
        orientationListener.enable();
    }

    /**
     * Returns false when the start is deferred for a missing surface, when permission or the
     * camera is missing, or when setup throws; the caller flips the button icon only on true.
     */
    private boolean startRecording() {
        recordSurfaceView.setVisibility(View.VISIBLE);
        videoThumbView.setVisibility(View.GONE);
        timeText.setText("0s");
        recordProgressBar.setProgress(0);
        elapsedSeconds = 0;

        // surfaceHolder is null while the surface is gone (it is destroyed when the view is hidden
        // after a recording); surfaceCreated then starts the recording.
        if (surfaceHolder == null) {
            startPending = true;
            return false;
        }

        // Reopens the camera even if a preview is already running, so it is freshly unlocked and,
        // for camera 1, cameraOrientation is recomputed before the hint is derived.
        openCamera(currentCameraId, true);
        if (mediaRecorder == null)
            mediaRecorder = new MediaRecorder();
        // Any failure here releases both the camera and the recorder, so the next attempt starts
        // from nothing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || camera == null
                || mediaRecorder == null) {
            releaseCamera();
            if (mediaRecorder != null) {
                mediaRecorder.release();
            }
            mediaRecorder = null;
            ApplicationUtil.showToast(this, "没有相机权限");
            return false;
        }

        try {
            // The order follows MediaRecorder's state rules: camera and sources come before the
            // output format; size, rate, encoders and bit rate come after it; then the output
            // file, prepare and start.
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

            mediaRecorder.setVideoFrameRate(15);
            mediaRecorder.setVideoSize(1920, 1080);

            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

            // 2 × 1024 × 1024 = 2,097,152 bits per second.
            mediaRecorder.setVideoEncodingBitRate(1024 * 1024 * 2);

            // 10,000 ms cap on the recorder itself; no info listener is set here, and the UI stop
            // comes from RecordHandler's eleventh tick.
            mediaRecorder.setMaxDuration(10000);

            // Front-camera mapping: 180 stays 180; 0 becomes 270 minus the sensor angle, e.g. 270
            // - 270 = 0; anything else (the listener's 90) becomes the sensor angle. Other cameras
            // get orientationHint unchanged.
            int hint = orientationHint;
            if (hint == 180) {
                hint = 180;
            } else if (hint == 0) {
                hint = 270 - cameraOrientation;
            } else {
                hint = cameraOrientation;
            }

            if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mediaRecorder.setOrientationHint(hint);
            } else {
                mediaRecorder.setOrientationHint(orientationHint);
            }

            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            // Creates a new temp file in videoFile before it is set as the output.
            videoDir();

            if (videoFile != null) {
                mediaRecorder.setOutputFile(videoFile.getPath());
                mediaRecorder.prepare();
                mediaRecorder.start();

                // First tick comes one second from now; the listener is disabled so the hint stays
                // fixed for this clip.
                messageHandler.sendEmptyMessageDelayed(MSG_TIME_TYPE, 1000);
                orientationListener.disable();
                isRecording = true;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            ApplicationUtil.showToast(this, "没有相机权限");
        }
        // Reached only after a failed setup, so the partial file is removed.
        if (videoFile != null) {
            FileUtils.deleteFile(videoFile.getPath());
        }

        return false;
    }

    /**
     * Fetches an upload token, then uploads the file. Success stores the returned path, sets the
     * activity result and closes the activity; failure dismisses the dialog and shows a toast,
     * leaving the upload button visible. Exceptions thrown synchronously are only logged.
     */
    private void uploadVideo(String videoPath) {
        try {
            // The dialog is dismissed on failure, and on success before the activity is removed.
            ApplicationUtil.createLoadingDialog(this).show();
            QiNiuManager.getInstance().token(LdpZRecordActivity.this, new QiNiuManager.TokenCallBack() {
                @Override
                public void tokenSuccess(String token) {
                    QiNiuManager.getInstance().uploadVideo(token, "video", videoPath, new QiNiuManager.UploadCallBack() {
                        @Override
                        public void uploadSuccess(String path) {
                            uploadedVideoPath = path;
                            setUploadResult();
                            ApplicationUtil.dismissLoadingDialog();
                            AppSys.getInstance().removeActivity(LdpZRecordActivity.this);
                        }

                        @Override
                        public void uploadFail(int errorCode, String msg) {
                            ApplicationUtil.dismissLoadingDialog();
                            ApplicationUtil.showToast(LdpZRecordActivity.this, "获取视频失败");
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Locks and releases the current camera, opens cameraId, applies the given display rotation
     * and surface, then records which facing and id are now active and unlocks it. Camera.open
     * sits outside the try, so its failures reach switchCamera's catch.
     */
    private void reopenCamera(int cameraId, int usingBackCamera, int previewOrientation) {
        if (camera != null) {
            camera.lock();
        }

        showRecordStartIcon();

        releaseCamera();

        camera = Camera.open(cameraId);
        try {
            camera.setDisplayOrientation(previewOrientation);
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.usingBackCamera = usingBackCamera;

        camera.startPreview();
        currentCameraId = cameraId;
        camera.unlock();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close:

                AppSys.getInstance().removeActivity(LdpZRecordActivity.this);
                break;

            case R.id.tv_upload:
                // The upload button is shown only after a clip is stopped, so videoFile holds the
                // finished recording.
                uploadVideo(videoFile.getAbsolutePath());
                break;
            case R.id.iv_camera_reverse:
                switchCamera();
                break;

            case R.id.iv_record_control:

                // The same button starts and stops; the icon flips to stop only when
                // startRecording reports success, and a deferred start flips it from
                // surfaceCreated.
                if (!isRecording) {
                    if (startRecording()) {
                        showStopRecordIcon();
                    }
                } else {
                    stopRecording();
                    // Upload is offered only after stopping; the tick handler does the same when
                    // time runs out.
                    uploadButton.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        initViews();
        fitSurfaceToScreen();
        SurfaceHolder sh = recordSurfaceView.getHolder();
        sh.addCallback(LdpZRecordActivity.this);
        // Deprecated setting that newer platform versions ignore and apply automatically; older
        // ones need it for a camera preview.
        sh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        startOrientationListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        orientationListener.disable();
        if (thumbnailBitmap != null) {
            thumbnailBitmap.recycle();
            thumbnailBitmap = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returning 0 makes initViews call setCustomStatusBar; a nonzero color would tint the status
     * bar instead.
     */
    public int initStatusBarColor() {
        return 0;
    }

    /**
     * Above KitKat, sizes the placeholder view to the status bar height and calls
     * immersiveStatusBar with 0; the cast requires the placeholder's parent to be a LinearLayout.
     */
    public void setCustomStatusBar() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            linearParams.height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, (float) 0.0);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.surfaceHolder = holder;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.surfaceHolder = holder;
        openCamera(currentCameraId, false);
        if (startPending) {
            startPending = false;
            if (startRecording()) {
                showStopRecordIcon();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopRecording();
        releaseCamera();
        surfaceHolder = null;
    }

    /**
     * Scans cameras in index order and reopens the first whose facing is opposite the current one,
     * as tracked by usingBackCamera. A front camera gets the rotation from updateCameraOrientation
     * and a back camera a fixed 90; if no matching camera exists nothing changes, and an exception
     * ends the scan.
     */
    public void switchCamera() {
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for (int i = 0; i < cameraCount; i++) {
            try {
                Camera.getCameraInfo(i, camInfo);
                if (usingBackCamera == 1) {
                    if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        updateCameraOrientation();
                        reopenCamera(i, 0, previewRotation);
                        return;
                    }
                } else if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    reopenCamera(i, 1, 90);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Creates the app directory if needed and a uniquely named "recording…mp4" file in it, stored
     * in videoFile; if creation fails, videoFile keeps its previous value.
     */
    public String videoDir() {
        String myVideoDir = null;
        File dir = new File(FileUtils.getAppPath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            videoFile = File.createTempFile("recording", ".mp4", dir);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return myVideoDir;
    }

    /**
     * Holds the activity weakly, so queued delayed ticks don't keep a finished activity alive;
     * ticks arriving after it is collected are dropped.
     */
    private static class RecordHandler extends Handler {
        private WeakReference<LdpZRecordActivity> activityRef;

        public RecordHandler(LdpZRecordActivity videoRecordActivity) {
            activityRef = new WeakReference<>(videoRecordActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LdpZRecordActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }
            switch (msg.what) {
                case MSG_TIME_TYPE:
                    activity.elapsedSeconds++;
                    // Ticks 1 to 10 update the label and progress and schedule the next tick; tick
                    // 11, about eleven seconds after the start, stops the clip and schedules
                    // nothing.
                    if (activity.elapsedSeconds == 11) {
                        if (activity.isRecording) {
                            activity.stopRecording();
                            activity.uploadButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        activity.timeText.setText(activity.elapsedSeconds + "s");
                        activity.recordProgressBar.setProgress(activity.elapsedSeconds);
                        sendEmptyMessageDelayed(MSG_TIME_TYPE, 1000);
                    }

                    break;
            }
        }
    }
}
