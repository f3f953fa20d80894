/*
 * Parses the response to a getRemoteServerUrl request as a JSONArray and, for a 2xx status, posts
 * it to the listener on the main thread with success=true. Both callback methods first let the
 * superclass remove the call from the helper's tracked set.
 */
package com.telvadex.asmoonlivecom.util;

import com.dravifen.lib.app.util.AppLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;

class JsonArrayCallback extends AsyncHttpHelper.CallRemovingCallback {
    final AsyncHttpHelper helper;
    final AsyncHttpHelper.OnHttpListener listener;

    JsonArrayCallback(AsyncHttpHelper helper, AsyncHttpHelper.OnHttpListener listener) {
        // Binds the inner superclass to helper for untrackCall.
        helper.super();
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        super.onFailure(call, e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        super.onResponse(call, response);
        if (response.isSuccessful()) {
            // The body is read directly, not through readBody, so an IOException here propagates
            // out of onResponse.
            String responseBody = response.body().string();
            AppLog.e(AsyncHttpHelper.LOG_TAG, "response ----->" + AsyncHttpHelper.unicodeToUtf8(responseBody));
            try {
                JSONArray json = new JSONArray(responseBody);
                helper.postSuccess(json, listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            response.close(); // On response body should be closed.
        }
    }
}
