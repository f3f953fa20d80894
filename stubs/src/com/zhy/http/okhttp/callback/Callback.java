// Replacement of okhttputils' Callback: parses a response and receives the result or the error
// of a request.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Result callback of a RequestCall; onResponse / onError run on the main thread.
 */
public abstract class Callback<T> {

    /** Turns the response into the result (runs on the network thread). */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
