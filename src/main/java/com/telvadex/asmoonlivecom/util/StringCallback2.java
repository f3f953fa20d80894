/*
 * Passes the raw response text of httpsPostReturnString to an OnHttpListener<String> on the main
 * thread without parsing it. Failures are posted as plain message Strings, not errorJson objects,
 * so the listener always receives a String and tells the two cases apart by the success flag.
 */
package com.telvadex.asmoonlivecom.util;

import com.dravifen.lib.app.util.AppLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

class StringCallback2 extends AsyncHttpHelper.CallRemovingCallback {
    final AsyncHttpHelper helper;
    final AsyncHttpHelper.OnHttpListener listener;

    StringCallback2(AsyncHttpHelper helper, AsyncHttpHelper.OnHttpListener listener) {
        // Binds the inner superclass to helper for untrackCall.
        helper.super();
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        super.onFailure(call, e);
        helper.postFailure("网络异常: " + e.toString(), listener);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        super.onResponse(call, response);
        if (response.isSuccessful()) {
            String responseBody = readBody(call, response);
            if (responseBody == null) {
                // The read error was already posted through onFailure.
                return;
            }
            AppLog.e(AsyncHttpHelper.LOG_TAG, "response ----->" + AsyncHttpHelper.unicodeToUtf8(responseBody));
            // The log shows the escape-decoded text, but the listener receives the body exactly as
            // received.
            helper.postSuccess(responseBody, listener);
        } else {
            helper.postFailure("http状态错误, http code: " + response.code(), listener);
            response.close();
        }
    }
}
