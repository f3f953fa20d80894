/*
 * Receives an upload token for one identity photo and starts the upload of the file at the URI's
 * path, passing "identityImg" along. It hands itself to ImageUploadCallback so that the activity,
 * URI and request code it carries can be used when the upload finishes.
 */
package com.telvadex.asmoonlivecom.activity;

import android.net.Uri;

import com.telvadex.asmoonlivecom.util.QiNiuManager;

class ImageTokenCallback implements QiNiuManager.TokenCallBack {
    final LdpZFemaleVerifyActivity activity;
    final Uri uri;
    final int requestCode;

    ImageTokenCallback(LdpZFemaleVerifyActivity activity, Uri uri, int requestCode) {
        this.activity = activity;
        this.uri = uri;
        this.requestCode = requestCode;
    }

    @Override
    public void tokenSuccess(String token) {
        QiNiuManager.getInstance().uploadPic(token, "identityImg", uri.getPath(), new ImageUploadCallback(this));
    }
}
