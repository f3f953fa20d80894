/*
 * Finishes one identity photo upload and first closes the loading dialog the activity opened in
 * uploadImage. On success the returned URL and the picked image go into whichever of the
 * activity's three ID slots the request code selects. The compressed local file is then deleted on
 * ApplicationUtil's executor. On failure a toast is shown and no slot changes.
 */
package com.telvadex.asmoonlivecom.activity;

import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.QiNiuManager;

class ImageUploadCallback implements QiNiuManager.UploadCallBack {
    final ImageTokenCallback tokenCallback;

    ImageUploadCallback(ImageTokenCallback tokenCallback) {
        this.tokenCallback = tokenCallback;
    }

    @Override
    public void uploadSuccess(String url) {
        ApplicationUtil.dismissLoadingDialog();

        // 17: 身份证正面, 18: 手持身份证, 24: 身份证反面
        if (tokenCallback.requestCode == 17) {

            tokenCallback.activity.idFrontUrl = url;
            tokenCallback.activity.idFrontImage.setImageURI(tokenCallback.uri);

        }else if (tokenCallback.requestCode == 18) {

            tokenCallback.activity.idHandheldUrl = url;
            tokenCallback.activity.idHandheldImage.setImageURI(tokenCallback.uri);

        }else if (tokenCallback.requestCode == 24) {

            tokenCallback.activity.idBackUrl = url;
            tokenCallback.activity.idBackImage.setImageURI(tokenCallback.uri);

        }

        // This runs for any request code, so an unmatched code still removes the file but leaves
        // all three slots untouched.
        ApplicationUtil.executorService.execute(new CropCleanupRunnable(this));
    }

    @Override
    public void uploadFail(int code, String msg) {
        ApplicationUtil.dismissLoadingDialog();
        ApplicationUtil.showToast(tokenCallback.activity, "上传失败");
    }
}
