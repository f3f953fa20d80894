/*
 * Uploads local files or byte arrays to Qiniu cloud storage and reports the resulting public URL.
 * token() fetches an upload token and a host from the app server, keeps both, and hands the token
 * to the caller, who then passes it into one of the upload methods. Each upload builds a key from
 * the given prefix, the date, the type, the user id and the time, plus a type suffix. On success
 * the URL is host followed by that key, so a successful token() call on this shared instance must
 * come first. All uploads share the one UploadManager built in the private constructor.
 */
package com.telvadex.asmoonlivecom.util;

import android.content.Context;
import android.os.Build;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.config.PayConfig;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.dravifen.lib.app.util.AppLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class QiNiuManager {

    private final String headPrefix = "head";
    private final String picPrefix = "pic";
    private final String audioPrefix = "audio";

    public static final String HEADIMG = "headImg";//头像
    public static final String CHAT = "chat";//聊天图片
    public static final String IMAGES = "images";//照片墙

    public static final String AUDIO = "audio";//语音
    public static final String IDENTITYIMG = "identityImg";//身份验证图片
    public static final String TOPIC = "topic";//话题

    public static final String PAYCALL_SCREEN = "paycall_screen";//购买通话近屏

    public static final String EARNPHOTO = "earnPhoto";//赚钱接受私聊
    public static final String PHOTOS = "photos";
    public static final String BANNER = "banner";//banner
    public static final String OTHERS = "others";//默认
    public static final String VIDEO = "video";//视频
    public static final String GIFT = "gift";

    /**
     * Written by token() and only handed out through TokenCallBack; the upload methods use the
     * token they are given, not this field.
     */
    private static String upToken;
    private static QiNiuManager instance;
    private final UploadManager uploadManager;
    private String host;

    private QiNiuManager() {
        // Per the Qiniu SDK, uploads above the 512 KiB threshold are sent in 256 KiB chunks, both
        // timeouts are in seconds, and retryMax 0 means a failed request is not repeated.
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024)
                .putThreshhold(512 * 1024)
                .connectTimeout(10)
                .responseTimeout(10)
                .retryMax(0)
                .build();
        uploadManager = new UploadManager(config);
    }

    public static synchronized QiNiuManager getInstance() {
        if (instance == null)
            instance = new QiNiuManager();
        return instance;
    }


    /**
     * On any failure this dismisses the loading dialog and shows a toast, and tokenCallBack is
     * never called, so callers get no callback unless the token arrives.
     */
    public void token(Context context, final TokenCallBack tokenCallBack) {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", "" + AppUser.getInstance().getUser().getId());
        params.put("session_id", PayConfig.getSESSION_ID());
        params.put("version_code", PayConfig.VERSION_CODE);
        params.put("channel", ChannelUtil.getInstance().getChannel());
        params.put("from", "1");
        params.put("name_type", Build.MODEL);
        params.put("app_from", "1");
        AppAsyncHttpHelper.httpsGet("/app/qiniu/upload_tokens.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject object) {
                if (!success) {
                    ApplicationUtil.dismissLoadingDialog();
                    ApplicationUtil.showToast(context, context.getResources().getString(R.string.network_err));

                    return;
                }
                // optInt returns 0 when "code" is absent, so a reply without a code takes the
                // error path.
                int code = object.optInt("code");
                if (code != 200) {
                    ApplicationUtil.dismissLoadingDialog();
                    // The server's "desc" text is shown when present, otherwise the generic
                    // network error.
                    ApplicationUtil.showToast(context, object.optString("desc", context.getResources().getString(R.string.network_err)));
                    return;
                }
                try {
                    // Both values come from the "data" object; if "host" is missing, upToken is
                    // already replaced but host keeps its old value and the callback is skipped.
                    upToken = object.getJSONObject("data").getString("upToken");
                    host = object.getJSONObject("data").getString("host");
                    tokenCallBack.tokenSuccess(upToken);
                    AppLog.e("aaa", "qiniu---token received");

                } catch (JSONException e) {
                    e.printStackTrace();
                    ApplicationUtil.dismissLoadingDialog();
                    ApplicationUtil.showToast(context, context.getResources().getString(R.string.network_err));
                }
            }
        });
    }

    /**
     * The appUid argument becomes the first part of the object key, not a user lookup; the uid in
     * the key comes from AppUser.
     */
    public void uploadAudio(String token, String appUid, String filePath, UploadCallBack callBack) {
        uploadFileByPath(token, appUid, filePath, AUDIO, callBack);
    }

    /**
     * Head and picture uploads share the IMAGES type, so their keys and ".jpg" suffix are built
     * the same way.
     */
    public void uploadHead(String token, String appUid, String filePath, UploadCallBack callBack) {
        uploadFileByPath(token, appUid, filePath, IMAGES, callBack);
    }

    public void uploadPic(String token, String appUid, String filePath, UploadCallBack callBack) {
        uploadFileByPath(token, appUid, filePath, IMAGES, callBack);
    }

    public void uploadVideo(String token, String appUid, String filePath, UploadCallBack callBack) {
        uploadFileByPath(token, appUid, filePath, VIDEO, callBack);
    }


    public void uploadHead(String token, String appUid, byte[] data, UploadCallBack callBack) {
        uploadBytes(token, appUid, data, IMAGES, callBack);
    }


    private void uploadFileByPath(String token, String prefix, String filePath, final String type, final UploadCallBack callback) {
        int uid = AppUser.getInstance().getUser().getId();
        long timeMillis = System.currentTimeMillis();
        // The date uses the device's default time zone, so the date in the key follows the phone's
        // local day.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(timeMillis));

        // With prefix "p", type AUDIO, uid 42 and time T, the key is "p_" + date + "_audio_42_" +
        // T + ".amr"; two uploads by one user with the same prefix and type in the same
        // millisecond get the same key.
        String key = prefix + "_" + date + "_" + type + "_" + uid + "_" + timeMillis + getFileSuffix(type);
        uploadManager.put(filePath, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    // Plain concatenation, so any separator between host and key has to be part of
                    // host.
                    String qiniu_url = host + key;
                    if (callback != null) {
                        callback.uploadSuccess(qiniu_url);
                        AppLog.e("aaa", "qiniu_url:" + qiniu_url);
                    }
                } else {
                    if (callback != null) {
                        callback.uploadFail(info.statusCode, info.error);
                        AppLog.e("aaa", "statusCode:" + info.statusCode + ",error:" + info.error);
                    }
                }
            }
        }, null);
    }

    /**
     * Only IMAGES, AUDIO and VIDEO get an extension; any other type, such as CHAT or OTHERS,
     * yields an empty suffix.
     */
    private String getFileSuffix(String type) {
        String suffix = "";
        if (IMAGES.equals(type)) {
            suffix = ".jpg";
        } else if (AUDIO.equals(type)) {
            suffix = ".amr";
        } else if (VIDEO.equals(type)) {
            suffix = ".mp4";
        }
        return suffix;
    }

    private void uploadBytes(String token, String prefix, byte[] data, final String type,
                             final UploadCallBack callback) {
        int uid = AppUser.getInstance().getUser().getId();
        long timeMillis = System.currentTimeMillis();
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(timeMillis));

        String key = prefix + "_" + date + "_" + type + "_" + uid + "_" + timeMillis + getFileSuffix(type);
        // Same key scheme and completion handling as uploadFileByPath, except that failures here
        // are reported without a log line.
        uploadManager.put(data, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    String qiniu_url = host + key;
                    if (callback != null) {
                        callback.uploadSuccess(qiniu_url);
                        AppLog.e("aaa", "qiniu_url:" + qiniu_url);
                    }
                } else {
                    if (callback != null) {
                        callback.uploadFail(info.statusCode, info.error);
                    }
                }
            }
        }, null);
    }

    public interface TokenCallBack {
        void tokenSuccess(String token);
    }

    public interface UploadCallBack {
        void uploadSuccess(String qiniu_url);

        void uploadFail(int statusCode, String error);
    }
}
