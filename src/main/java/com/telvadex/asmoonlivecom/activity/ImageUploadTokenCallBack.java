/*
 * Holds one picture's upload context. When QiNiuManager delivers a token, it starts the upload and
 * passes itself to UploadResultCallBack so the result can reach the shared state.
 */
package com.telvadex.asmoonlivecom.activity;

import com.telvadex.asmoonlivecom.util.QiNiuManager;

class ImageUploadTokenCallBack implements QiNiuManager.TokenCallBack {
    final LdpZLogActivity activity;
    final String filePath;
    final StringBuffer buffer;
    /**
     * Number of real pictures in the batch, worked out when this upload was queued. The result
     * callback publishes once uploadedCount reaches it.
     */
    final int totalCount;

    ImageUploadTokenCallBack(LdpZLogActivity activity, String filePath, StringBuffer buffer, int totalCount) {
        this.activity = activity;
        this.filePath = filePath;
        this.buffer = buffer;
        this.totalCount = totalCount;
    }

    @Override
    public void tokenSuccess(String token) {
        QiNiuManager.getInstance().uploadPic(token, "topic", filePath, new UploadResultCallBack(this));
    }
}
