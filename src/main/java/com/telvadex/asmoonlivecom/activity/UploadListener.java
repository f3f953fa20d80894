/*
 * Second step of the photo send chain. A failed upload closes the loading dialog and shows an
 * error toast. A successful upload posts the file URL as a chat message and hands the reply to
 * SendFileListener.
 */
package com.telvadex.asmoonlivecom.activity;

import com.telvadex.asmoonlivecom.config.PayConfig;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.QiNiuManager;

class UploadListener implements QiNiuManager.UploadCallBack {
    final TokenListener tokenListener;

    UploadListener(TokenListener listener) {
        this.tokenListener = listener;
    }

    @Override
    public void uploadFail(int statusCode, String errorMsg) {
        new StringBuilder().append("").append(statusCode).append(",").append(errorMsg);
        ApplicationUtil.dismissLoadingDialog();
        ApplicationUtil.showToast(tokenListener.activity, "获取图片失败");
    }

    @Override
    public void uploadSuccess(String url) {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        // Numeric ids are sent as strings by appending an empty string.
        params.put("uid", AppUser.getInstance().getUser().getId() + "");
        params.put("user_id", tokenListener.activity.chatUser.mId + "");
        params.put("session_id", PayConfig.getSESSION_ID());
        // content_type 3 is the same 3 that SendFileListener passes to addFileMessage.
        // charge_photo comes from the activity's photoType.
        params.put("content_type", "3");
        params.put("charge_photo", tokenListener.activity.photoType + "");
        params.put("file_url", url);
        AppAsyncHttpHelper.httpsPost("/app/mailbox/send_file_msg.php", params, new SendFileListener(this));
    }
}
