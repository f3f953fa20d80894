package com.telvadex.asmoonlivecom.util;

import android.text.TextUtils;

import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.config.PayConfig;

import org.json.JSONObject;

/**
 * The app's request facade: static forms of AsyncHttpHelper's requests on the one shared
 * instance (its host mBaseUrl, its HttpClient, its JSON callbacks), with the common parameters
 * added to every call on the app's own server. Listeners run on the main thread.
 */
public class AppAsyncHttpHelper {

    /**
     * The device-id check. The app's code names no path for it, so this one sits beside the other
     * /app/user endpoints. Its reply is
     * {"code":200,"data":{"result":..,"imei":..}}, result 3 meaning "not ready, ask again".
     */
    static final String CHECK_IMEI_PATH = "/app/user/check_imei.php";

    private AppAsyncHttpHelper() {
    }

    /**
     * Adds the common parameters (uid, session_id, version_code, channel, imei) to params, or to a
     * new RequestParams when params is null. A key the caller already put is kept as it is, and a
     * value the app does not have yet (no login, no session) is left out.
     */
    public static AsyncHttpHelper.RequestParams FormatRequestParams(AsyncHttpHelper.RequestParams params) {
        params = AsyncHttpHelper.FormatRequestParams(params);
        User user = AppUser.getInstance().getUser();
        if (user.getId() > 0) {
            putIfAbsent(params, "uid", String.valueOf(user.getId()));
        }
        String sessionId = PayConfig.getSESSION_ID();
        putIfAbsent(params, "session_id", TextUtils.isEmpty(sessionId) ? user.getSessionId() : sessionId);
        putIfAbsent(params, "version_code", Properties.VERSION_CODE);
        putIfAbsent(params, "channel", Properties.CN);
        String imei = PreferenceHelper.getInstance().getSysImei();
        putIfAbsent(params, "imei", TextUtils.isEmpty(imei) ? Properties.IMEI : imei);
        return params;
    }

    private static void putIfAbsent(AsyncHttpHelper.RequestParams params, String key, String value) {
        if (!TextUtils.isEmpty(value) && !params.getWrapperParams().containsKey(key)) {
            params.put(key, value);
        }
    }

    /**
     * GET https://mBaseUrl + path with the given and the common parameters; the reply's JSON
     * object, or an {"error":..} object on failure, goes to the listener.
     */
    public static void httpsGet(String path, AsyncHttpHelper.RequestParams params,
                                AsyncHttpHelper.OnHttpListener<JSONObject> listener) {
        AsyncHttpHelper.getInstance().httpsGet(path, FormatRequestParams(params), listener);
    }

    /**
     * POST https://mBaseUrl + path as a multipart form of the given and the common parameters.
     */
    public static void httpsPost(String path, AsyncHttpHelper.RequestParams params,
                                 AsyncHttpHelper.OnHttpListener<JSONObject> listener) {
        AsyncHttpHelper.getInstance().httpsPost(path, FormatRequestParams(params), listener);
    }

    /**
     * GET an absolute URL (another host) with only the given parameters appended.
     */
    public static void getByAbsoluteUrl(String url, AsyncHttpHelper.RequestParams params,
                                        AsyncHttpHelper.OnHttpListener<JSONObject> listener) {
        AsyncHttpHelper.getInstance().getByAbsoluteUrl(url, params, listener);
    }

    /**
     * GET an absolute URL exactly as given (the domain list at start-up).
     */
    public static void getByAbsoluteUrlForNullParams(String url,
                                                     AsyncHttpHelper.OnHttpListener<JSONObject> listener) {
        AsyncHttpHelper.getInstance().getByAbsoluteUrlNoParams(url, listener);
    }

    /**
     * Asks the server for this device's id, sending the hardware id and the generated device id.
     */
    public static void checkIMEI(AsyncHttpHelper.OnHttpListener<JSONObject> listener) {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("imei", Properties.IMEI);
        params.put("device_id", generateDeviceId());
        httpsGet(CHECK_IMEI_PATH, params, listener);
    }

    /**
     * The device id shown on the about screen: SHA-1 of the phone's ids (DeviceIdUtil).
     */
    public static String generateDeviceId() {
        return DeviceIdUtil.getDeviceId(AppSys.getInstance());
    }

    /**
     * Cancels every request in flight and drops the shared helper; the next request makes a new
     * one.
     */
    public static void destroy() {
        AsyncHttpHelper.destroy();
    }
}
