/*
 * Runs on ApplicationUtil's executor after an identity photo uploads, and deletes the local image
 * file at the activity's current photoUri through ImageHelper.
 */
package com.telvadex.asmoonlivecom.activity;

import com.telvadex.asmoonlivecom.util.ImageHelper;

class CropCleanupRunnable implements Runnable {
    final ImageUploadCallback uploadCallback;

    CropCleanupRunnable(ImageUploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    @Override
    public void run() {
        ImageHelper.deleteCropImageByUri(uploadCallback.tokenCallback.activity.photoUri);
    }
}
