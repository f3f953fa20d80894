/*
 * Handles one picture's upload result. A success appends the URL and a comma to the shared buffer
 * and increments the activity's counter, and the success that reaches the expected total publishes
 * the joined URLs. A failure leaves the count short and only closes the loading dialog.
 */
package com.telvadex.asmoonlivecom.activity;

import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.QiNiuManager;

class UploadResultCallBack implements QiNiuManager.UploadCallBack {
    final ImageUploadTokenCallBack tokenCallBack;

    UploadResultCallBack(ImageUploadTokenCallBack tokenCallBack) {
        this.tokenCallBack = tokenCallBack;
    }

    @Override
    public void uploadSuccess(String url) {
        tokenCallBack.buffer.append(url);
        tokenCallBack.buffer.append(",");
        tokenCallBack.activity.uploadedCount++;
        if (tokenCallBack.activity.uploadedCount  == tokenCallBack.totalCount) {
            tokenCallBack.activity.publishTopic(tokenCallBack.buffer.toString());
        }
    }

    @Override
    public void uploadFail(int stateCode, String message) {
        ApplicationUtil.dismissLoadingDialog();
    }
}
