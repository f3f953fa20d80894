/*
 * First step of sending a chat photo: with the received upload token it uploads the file at the
 * uri's path under "photos". UploadListener then continues, using this object's activity and uri.
 */
package com.telvadex.asmoonlivecom.activity;

import android.net.Uri;

import com.telvadex.asmoonlivecom.util.QiNiuManager;

class TokenListener implements QiNiuManager.TokenCallBack {
    final LdpZChatActivity activity;
    final Uri uri;

    TokenListener(LdpZChatActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void tokenSuccess(String token) {
        //拿到token后上传图片到七牛云
        QiNiuManager.getInstance().uploadPic(token, "photos", uri.getPath(),
                new UploadListener(this));
    }
}
