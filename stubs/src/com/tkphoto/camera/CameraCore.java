// Stand-in for tkphoto's CameraCore: the camera and gallery picker. There is no camera device or
// gallery here, so every request reports on the main thread that no picture could be had.
package com.tkphoto.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Takes photos for an activity and hands the result to its CameraReceiver.
 */
public class CameraCore {

    /**
     * Receives the picture of a request, or why there is none.
     */
    public interface CameraReceiver {
        void onSuccess(Uri uri, int requestCode);

        void onFail(String msg);
    }

    private static final String NO_CAMERA = "无法打开相机";
    private static final String NO_GALLERY = "无法打开相册";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CameraReceiver receiver;

    public CameraCore(CameraReceiver receiver, Activity activity) {
        this.receiver = receiver;
    }

    public void takeCameraPhoto(Uri uri) {
        fail(NO_CAMERA);
    }

    public void takeCameraPhoto(Uri uri, int requestCode) {
        fail(NO_CAMERA);
    }

    public void takeCameraCropAvatar(Uri uri) {
        fail(NO_CAMERA);
    }

    public void takeGalleryPhoto() {
        fail(NO_GALLERY);
    }

    public void takeGalleryPhoto(int requestCode) {
        fail(NO_GALLERY);
    }

    public void takeGalleryCropAvatar(Uri uri) {
        fail(NO_GALLERY);
    }

    /**
     * No request is ever started, so no result belongs to this picker.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Nothing is pending, so there is no state to keep. */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    private void fail(final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                receiver.onFail(msg);
            }
        });
    }
}
