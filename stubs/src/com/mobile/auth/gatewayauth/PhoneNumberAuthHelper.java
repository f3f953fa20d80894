// Stand-in for Aliyun number auth's PhoneNumberAuthHelper: the one-click sign-in service. There
// is no carrier network here, so no number token can be had: the environment check says no and
// every token request reports a failure to the listener on the main thread, so the app's own
// sign-in buttons stay.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the number token of the phone's SIM and shows the sign-in page.
 */
public class PhoneNumberAuthHelper {

    /** The stand-in's failure code: no number token can be had. */
    public static final String CODE_NO_TOKEN = "600011";

    private static PhoneNumberAuthHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TokenResultListener listener;

    private PhoneNumberAuthHelper() {
    }

    /**
     * The one helper of the process, now reporting to the given listener.
     */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setAuthSDKInfo(String info) {
    }

    /**
     * False: no carrier network can give a number token here.
     */
    public boolean checkEnvAvailable() {
        return false;
    }

    /**
     * Reports onTokenFailed with CODE_NO_TOKEN to the listener set when it runs.
     */
    public void getLoginToken(Context context, int timeout) {
        final String ret = failure("无法获取本机号码");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onTokenFailed(ret);
                }
            }
        });
    }

    public void hideLoginLoading() {
    }

    public void closeAuthPageReturnBack(boolean returnBack) {
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    private static String failure(String msg) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", CODE_NO_TOKEN);
            obj.put("msg", msg);
        } catch (JSONException e) {
            // keys and values are plain strings
        }
        return obj.toString();
    }
}
