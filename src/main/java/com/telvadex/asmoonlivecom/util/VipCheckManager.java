/*
 * Fetches the current user's info from the my_info endpoint, refreshes and saves the shared
 * AppUser profile from the reply, and tells an OnVipListener when it succeeds. The activity and
 * listener are held only weakly, so a pending HTTP callback does not keep a finished screen alive.
 * checkUserVipStatus also spots a newly granted VIP: it saves the profile, starts the app
 * promotion, shows a welcome dialog worded from the configured VIP consume list, and may turn on
 * auto-pay.
 */
package com.telvadex.asmoonlivecom.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZActivitiesActivity;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.Consume;
import com.telvadex.asmoonlivecom.dialog.CircleLoadingDialog;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class VipCheckManager {
    /**
     * Either referent can be cleared or finished before a response arrives, so every reader checks
     * get() before use.
     */
    private WeakReference<Activity> activityRef;
    private WeakReference<OnVipListener> listenerRef;

    public interface OnVipListener {
        void onVip();
    }

    public VipCheckManager(Activity activity, OnVipListener listener) {
        this.activityRef = new WeakReference<>(activity);
        this.listenerRef = new WeakReference<>(listener);
    }

    /**
     * True only while the activity is still referenced and not finishing; UI work such as dialogs
     * is gated on this.
     */
    private boolean isActivityAlive() {
        return activityRef.get() != null && !activityRef.get().isFinishing();
    }

    // 在需要安全显示 Toast 的地方使用
    private void showToast(String message) {
        Activity activity = activityRef.get(); // 局部变量
        if (activity == null) return;
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * checkUserGoldAndInfo
     * 获得用户金币信息
     */
    public void checkUserGoldAndInfo() {
        // The user id is sent as uid; failures below fall back to a generic network-failure text
        // when the reply has no desc.
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));

        AppAsyncHttpHelper.httpsGet("/app/user/my_info.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {

            @Override
            public void onHttpListener(boolean success, JSONObject data) {
                // desc is read before the success check because it is the toast text for every
                // failure branch: transport failure, any code other than 200, and a missing data
                // object.
                String msgDesc = data.optString("desc");
                if (TextUtils.isEmpty(msgDesc)) {
                    msgDesc = "获取信息失败，请检查网络";
                }
                if (!success) {
                    showToast(msgDesc);
                    return;
                }
                int code = data.optInt("code");
                if (code != 200) {
                    showToast(msgDesc);
                    return;
                }
                JSONObject dataObj = data.optJSONObject("data");
                if (dataObj == null) {
                    showToast(msgDesc);
                    return;
                }
                // The profile is parsed and the listener notified before gift_count is applied, so
                // the listener still sees the old count; saveUser runs last and so stores it.
                AppUser.getInstance().parseUser(dataObj);
                if (null != listenerRef.get()) {
                    listenerRef.get().onVip();
                }
                JSONObject msgJson = dataObj.optJSONObject("msg");
                // A missing msg object or a non-numeric gift_count throws here; the exception is
                // caught and the profile is still saved.
                try {
                    AppUser.getInstance().getUser().setGiftCount(Integer.parseInt(msgJson.optString("gift_count")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppUser.getInstance().saveUser();
            }
        });
    }


    public void checkUserVipStatus() {
        // Users already marked VIP skip the request entirely.
        if (AppUser.getInstance().getUser().isVip()) return;

        new StringBuilder().append("checkUserVipStatus start at context: ").append(activityRef);

        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));

        AppAsyncHttpHelper.httpsGet("/app/user/my_info.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject data) {
                // 每次回调都检查 Activity 是否还存活
                if (!isActivityAlive()) {
                    return;
                }
                // 此处局部变量 activity 不可能为 null，因为 isActivityAlive() 保证了非空
                Activity activity = activityRef.get();

                String msgDesc = data.optString("desc");
                // Default toast text here is a payment-failure message rather than a network one.
                if (TextUtils.isEmpty(msgDesc)) msgDesc = "支付失败";

                if (!success) {
                    showToast(msgDesc);
                    return;
                }
                int code = data.optInt("code");
                if (code != 200) {
                    showToast(msgDesc);
                    return;
                }
                JSONObject dataObj = data.optJSONObject("data");
                if (dataObj == null) {
                    showToast(msgDesc);
                    return;
                }
                JSONObject msgJson = dataObj.optJSONObject("msg");
                if (msgJson == null) {
                    showToast(msgDesc);
                    return;
                }
                // Checked again after the round trip: if the local profile already reports VIP by
                // now, nothing is shown, so the welcome does not appear twice.
                if (AppUser.getInstance().getUser().isVip()) {
                    new StringBuilder()
                            .append("checkUserVipStatus AppUser.getInstance().getUser().isVip() at context: ")
                            .append(activity);
                    return;
                }
                // optInt gives 0 for a missing vip field, so missing, zero or negative all mean
                // not yet VIP and leave the profile untouched.
                if (msgJson.optInt("vip") <= 0) {
                    new StringBuilder().append("checkUserVipStatus server vip <= 0 at context: ").append(activity);
                    return;
                }

                // Only after both checks pass is the stored profile overwritten and saved.
                AppUser.getInstance().parseUser(dataObj);
                AppUser.getInstance().saveUser();
                ApkDownloadManager.startAppPromotion(activity);
                // Buy type 2 maps to consume index 0, type 1 to index 1, and any other value to
                // index 2.
                if (AppUser.getInstance().getUser().getVipBuyType() == 2) {
                    showVipWelcome(0);
                } else if (AppUser.getInstance().getUser().getVipBuyType() == 1) {
                    showVipWelcome(1);
                } else {
                    showVipWelcome(2);
                }

                if (null != listenerRef.get()) {
                    listenerRef.get().onVip();
                }
                // Auto-pay is turned on only when the stored pay type is "ali".
                if ("ali".equals(AppUser.getInstance().getPayType())) {
                    AppUser.getInstance().setAutoPay();
                }
            }
        });
    }

    /**
     * The sub_title at typeIndex is used only when the list is long enough; for example, typeIndex
     * 2 with two entries uses the generic text. A message without "金币" (gold coins) is then
     * replaced by a fixed VIP greeting, so a sub_title survives only if it mentions coins.
     */
    private void showVipWelcome(int typeIndex) {
        String vipMsg;
        if (AppSys.getInstance().getUserConfigManager().getVipConsumeArray().size() > typeIndex) {
            vipMsg = "恭喜开通"
                    + ((Consume) AppSys.getInstance().getUserConfigManager().getVipConsumeArray().get(typeIndex)).getSub_title()
                    + "！赶快寻爱吧！";
        } else {
            vipMsg = "恭喜开通VIP！赶快寻爱吧！";
        }
        if (!vipMsg.matches(".*金币.*")) {
            vipMsg = "恭喜您成为尊贵的VIP用户，赶快寻爱吧！";
        }
        showVipSuccessDialog(vipMsg);
    }

    private void showVipSuccessDialog(String message) {
        // If the activity is gone, no dialog is shown.
        if (!isActivityAlive()) return;
        Activity activity = activityRef.get();
        final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
        // Back and outside taps cannot close the dialog; only its two buttons dismiss it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_buy_vip_successfully);
        TextView tvMsg = dialog.findViewById(R.id.tv_single_msg_bottom);
        tvMsg.setText(message);
        dialog.findViewById(R.id.tv_about_acitvities).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // The target screen receives the current doCheck() result under is_need_check.
            bundle.putBoolean("is_need_check", AppSys.getInstance().doCheck());
            ApplicationUtil.jumpToActivity(activityRef.get(), LdpZActivitiesActivity.class, bundle);
            // The dialog is dismissed only while the activity is still alive.
            if (isActivityAlive()) dialog.dismiss();
        });
        dialog.findViewById(R.id.tv_dialog_confirm).setOnClickListener(v -> {
            if (isActivityAlive()) dialog.dismiss();
        });
        dialog.show();
    }

    private void dismissLoadingDialog() {
        if (!isActivityAlive()) return;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // The field is cleared so a repeated destroy() does nothing.
            loadingDialog = null;
        }
    }

    private CircleLoadingDialog loadingDialog;

    public void destroy() {
        dismissLoadingDialog();
    }
}
