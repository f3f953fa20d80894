/*
 * Handles the server reply to the file-message post made by UploadListener, the last step of the
 * photo send chain. It reaches the chat activity and the local uri through the UploadListener and
 * TokenListener it holds. Every branch adds the file message to the chat, and only success updates
 * the user's balances.
 */
package com.telvadex.asmoonlivecom.activity;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.dravifen.lib.app.util.AppLog;

import org.json.JSONObject;

class SendFileListener implements AsyncHttpHelper.OnHttpListener<JSONObject> {

    final UploadListener uploadListener;

    SendFileListener(UploadListener listener) {
        this.uploadListener = listener;
    }

    @Override
    public void onHttpListener(boolean success, JSONObject response) {
        AppLog.e("aaa", "SEND_FILE_MESSAGE:" + response);
        // The loading dialog is dismissed before any branch, so it closes on success and failure
        // alike.
        ApplicationUtil.dismissLoadingDialog();

        TokenListener tokenListener = uploadListener.tokenListener;

        if (success) {
            if (response.optInt("code") == 200) {
                JSONObject data = response.optJSONObject("data");
                // A missing result defaults to -1, which takes the failure branch.
                int result = data.optInt("result", -1);
                if (result == 1) {
                    // The last argument of addFileMessage is false only here and true in each
                    // failure branch.
                    tokenListener.activity.addFileMessage(3,
                            tokenListener.uri.toString(), 0, false);
                    JSONObject jsMsg = data.optJSONObject("msg");
                    if (jsMsg != null) {
                        AppUser.getInstance().getUser().setGiftCount(jsMsg.optInt("gift_count"));
                        // chat_key feeds the stamp count, and the updated user is saved before the
                        // chat coin is shown.
                        AppUser.getInstance().getUser().setStampCount(jsMsg.optInt("chat_key"));
                        AppUser.getInstance().saveUser();
                        int chatCoin = jsMsg.optInt("chat_coin");
                        tokenListener.activity.showChatCoin(chatCoin);
                    }
                    tokenListener.activity.refreshGiftBalance();
                } else {
                    tokenListener.activity.addFileMessage(3,
                            tokenListener.uri.toString(), 0, true);
                    ApplicationUtil.showToast(tokenListener.activity, tokenListener.activity.getResources().getString(R.string.network_err));
                }
            } else {
                tokenListener.activity.addFileMessage(3,
                        tokenListener.uri.toString(), 0, true);
                // A non-200 code passes the whole response to handleSendError instead of showing a
                // generic toast.
                tokenListener.activity.handleSendError(response);
            }
        } else {
            tokenListener.activity.addFileMessage(3,
                    tokenListener.uri.toString(), 0, true);
            ApplicationUtil.showToast(tokenListener.activity, tokenListener.activity.getResources().getString(R.string.network_err));
        }
    }
}
