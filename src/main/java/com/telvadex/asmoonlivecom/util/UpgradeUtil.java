/*
 * Asks the server whether a newer app version exists. If one does, it shows an UpgradeDialog at
 * the bottom of the screen with the version, the change notes, the force flag and the download
 * URL. checkAppUpgrade reports the outcome through an optional OnUpgradeListener. Success comes
 * only after the dialog is shown; failure comes from a failed request, a code other than 200, an
 * empty data object or a missing field.
 */
package com.telvadex.asmoonlivecom.util;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.telvadex.asmoonlivecom.dialog.UpgradeDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeUtil {

    /*
     * 检查更新
     */
    public static void checkAppUpgrade(final Context context, final OnUpgradeListener listener) {
        AppAsyncHttpHelper.httpsGet("/app/init/check_version.php", new AsyncHttpHelper.RequestParams(),
                new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                    @Override
                    public void onHttpListener(boolean isOk, JSONObject result) {
                        if (!isOk) {
                            onFailureCall(listener);
                            return;
                        }
                        try {
                            // A missing code defaults to -1, so it fails like any other non-200
                            // value.
                            int code = result.optInt("code", -1);
                            if (code == 200) {
                                // getJSONObject, getString and getInt throw JSONException when a
                                // field is missing or has the wrong type, and the catch below
                                // turns that into onFailureCall.
                                JSONObject data = result.getJSONObject("data");
                                if (data == null || data.length() <= 0) {
                                    onFailureCall(listener);
                                    return;
                                }
                                // 1、用户最新版本
                                String new_version = data.getString("new_version");
                                // 2、新版本更新内容
                                String update_content = data.getString("update_content");
                                // 3、是否强制升级
                                int is_force = data.getInt("is_force");
                                // 4、APP下载地址
                                String down_url = data.getString("down_url");

                                final UpgradeDialog dialog = new UpgradeDialog(context, down_url);
                                Window window = dialog.getWindow();
                                // Clearing the decor padding and using MATCH_PARENT width lets the
                                // dialog span the full screen width at the bottom.
                                window.getDecorView().setPadding(0, 0, 0, 0);
                                window.setGravity(Gravity.BOTTOM);
                                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                dialog.setVersion(new_version);
                                dialog.setContent(update_content);
                                dialog.setUpgrade(is_force);
                                dialog.show();
                                // Success here means the dialog was shown, not that the user
                                // upgraded.
                                onSuccessCall(listener);
                            } else {
                                onFailureCall(listener);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailureCall(listener);
                        }
                    }
                });
    }

    /**
     * Both helpers accept a null listener and then do nothing.
     */
    public static void onFailureCall(OnUpgradeListener listener) {
        if (listener != null) {
            listener.onFailure();
        }
    }

    public static void onSuccessCall(OnUpgradeListener listener) {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public interface OnUpgradeListener {
        void onSuccess();

        void onFailure();
    }
}
