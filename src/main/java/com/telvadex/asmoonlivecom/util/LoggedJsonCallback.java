/*
 * Callback for requestCustomerService, which delivers a JSONObject or an {"error": message} object
 * to the listener on the main thread after the superclass untracks the call. It logs the decoded
 * body with AppLog.d, and its error messages are in English.
 */
package com.telvadex.asmoonlivecom.util;

import com.dravifen.lib.app.util.AppLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

class LoggedJsonCallback extends AsyncHttpHelper.CallRemovingCallback {
    final AsyncHttpHelper helper;
    final AsyncHttpHelper.OnHttpListener listener;

    LoggedJsonCallback(AsyncHttpHelper helper, AsyncHttpHelper.OnHttpListener listener) {
        // Binds the inner superclass to helper so untrackCall runs on that instance.
        helper.super();
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        super.onFailure(call, e);
        // No separator is added, so the text is "network error" followed directly by the
        // exception's toString.
        helper.postFailure(helper.errorJson("network error" + e.toString()), listener);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        super.onResponse(call, response);
        if (response.isSuccessful()) {
            String responseBody = readBody(call, response);
            // readBody has already posted the failure through onFailure, so returning avoids a
            // second listener call.
            if (responseBody == null) {
                return;
            }
            AppLog.d(AsyncHttpHelper.LOG_TAG, "response ----->" + AsyncHttpHelper.unicodeToUtf8(responseBody));
            try {
                JSONObject json = new JSONObject(responseBody);
                helper.postSuccess(json, listener);
            } catch (Exception e) {
                e.printStackTrace();
                helper.postFailure(helper.errorJson("JSON Parese error" + e.toString()), listener);
            }
        } else {
            helper.postFailure(helper.errorJson("network state error, http code: " + response.code()), listener);
            // The body was not consumed on this branch, so it is closed explicitly.
            response.close();
        }
    }
}
