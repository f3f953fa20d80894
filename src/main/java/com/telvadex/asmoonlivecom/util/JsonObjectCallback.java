/*
 * Handles the get() request built from mBaseUrl and a method path, and hands its listener a
 * JSONObject on the main thread. The superclass untracks the call first. A 2xx body then goes
 * through readBody, a decoded log line and JSON parsing, while each kind of failure becomes an
 * errorJson payload posted with success=false.
 */
package com.telvadex.asmoonlivecom.util;

import com.dravifen.lib.app.util.AppLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

class JsonObjectCallback extends AsyncHttpHelper.CallRemovingCallback {
    final AsyncHttpHelper helper;
    final AsyncHttpHelper.OnHttpListener listener;

    JsonObjectCallback(AsyncHttpHelper helper, AsyncHttpHelper.OnHttpListener listener) {
        // The qualified super call supplies the helper instance the inner superclass is bound to.
        helper.super();
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        super.onFailure(call, e);
        helper.postFailure(helper.errorJson("网络异常: " + e.toString()), listener);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        super.onResponse(call, response);
        if (response.isSuccessful()) {
            String responseBody = readBody(call, response);
            // A failed read was already reported through onFailure, so nothing more is posted.
            if (responseBody == null) {
                return;
            }
            AppLog.e(AsyncHttpHelper.LOG_TAG, "response ----->" + AsyncHttpHelper.unicodeToUtf8(responseBody));
            try {
                JSONObject json = new JSONObject(responseBody);
                helper.postSuccess(json, listener);
            } catch (Exception e) {
                // Any parse exception is turned into an error payload rather than escaping the
                // callback.
                e.printStackTrace();
                helper.postFailure(helper.errorJson("JSON解析异常: " + e.toString()), listener);
            }

        } else {
            helper.postFailure(helper.errorJson("http状态错误, http code: " + response.code()), listener);
            response.close(); // On response body should be closed.
        }
    }
}
