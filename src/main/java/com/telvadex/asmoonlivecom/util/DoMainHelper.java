/*
 * Holds a domain URL that init reads from RsaHelper.doMainURL, and requestTargetOBJ fetches that
 * URL with a GET without parameters, so init must run first.
 */
package com.telvadex.asmoonlivecom.util;

import android.content.Context;

public class DoMainHelper {
    private static DoMainHelper instance;
    private static String domainUrl = "";
    public static final String TAG = "DoMainHelper";

    public static DoMainHelper getInstance() {
        if (instance == null) {
            instance = new DoMainHelper();
        }
        return instance;
    }

    public DoMainHelper init(Context context) {
        domainUrl = RsaHelper.doMainURL(context);
        // Returns the static instance field, so call init on the object obtained from
        // getInstance().
        return instance;
    }

    public void requestTargetOBJ(AsyncHttpHelper.OnHttpListener listener) {
        AppAsyncHttpHelper.getByAbsoluteUrlForNullParams(domainUrl, listener);
    }
}
