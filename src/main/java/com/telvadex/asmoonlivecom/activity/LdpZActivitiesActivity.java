/*
 * Shows an activities page in a WebView, loading the configured URL with formatted request
 * parameters added as a query string. When started with the "is_need_check" extra, a back press
 * from the hardware key or the header button fetches the sign-in calendar and opens SignInDialog
 * instead of leaving. Taking a reward in that dialog first checks phone binding. Bound users post
 * a phone-bill application, and PhoneBillApplyListener later calls showResultDialog; unbound users
 * get a prompt that leads to phone binding. signInMsg holds the calendar reply and is patched
 * whenever the dialog calls refreshCache.
 */
package com.telvadex.asmoonlivecom.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.dialog.SignInDialog;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.dravifen.lib.app.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LdpZActivitiesActivity extends LdpZBaseActivity {
    private WebView webView;
    private ImageView backButton;
    private TextView titleView;
    /**
     * Static, so every instance shares it. onCreate resets it from the intent, and
     * the calendar reply clears it, so back requests the sign-in calendar only until the first
     * reply after a fresh start.
     */
    private static boolean isNeedCheck;

    /**
     * Holds the "msg" object of the last successful calendar reply. It is turned into the dialog
     * arguments and gets month_list written into it by refreshCache.
     */
    private JSONObject signInMsg;

    /**
     * 申请签到奖励后提示信息
     */
    private String getRewardTipText() {
        // The longer text, which points to the rules page, is returned when there is no config
        // manager or isActivityTips is false; otherwise the shorter text is returned.
        if (null == AppSys.getInstance().getUserConfigManager()
                || !AppSys.getInstance().getUserConfigManager().isActivityTips()) {
            return "您的请求已接受，话费将在1~2个工作日内到账，请注意查收！"
                    + "详细活动规则请查看“活动相关”";
        } else {
            return "您的请求已接受，话费将在1~2个工作日内到账，请注意查收！";
        }
    }

    @Override
    public void onBackPressed() {
        // While a check is pending, back loads the sign-in calendar instead of leaving. Once the
        // calendar request has answered the flag is false, so the next back press exits normally.
        if (isNeedCheck) {
            loadSignInList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read on every create, so both back paths use this launch's value; when the extra is
        // missing it defaults to false and back leaves at once.
        isNeedCheck = getIntent().getBooleanExtra("is_need_check", false);
        AppLog.i("ActivitiesActivity", "isNeedCheck-------------->" + isNeedCheck);
        // Adds FLAG_SECURE to the window before the layout is set, so this screen cannot be
        // captured.
        disableScreenCapture();
        setContentView(R.layout.activity_activities);
        pageName = "活动相关";
        backButton = (ImageView) findViewById(R.id.header_img_btn_back);
        titleView = (TextView) findViewById(R.id.header_tv_title);
        titleView.setText("活动相关");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same check as onBackPressed, but when leaving it goes through
                // AppSys.removeActivity rather than the default back handling.
                if (isNeedCheck) {
                    loadSignInList();
                } else {
                    AppSys.getInstance().removeActivity(LdpZActivitiesActivity.this);
                }
            }
        });
        loadActivityPage();
    }

    /**
     * 请求签到日历数据
     */
    private void loadSignInList() {
        AppAsyncHttpHelper.httpsGet("/app/user/sign_in_list.php", null, new AsyncHttpHelper.OnHttpListener<JSONObject>() {

            @Override
            public void onHttpListener(boolean isSuccess, JSONObject json) {
                ApplicationUtil.dismissLoadingDialog();
                // Cleared before any parsing, so even a failed request or a JSONException leaves
                // the flag false and the next back press exits.
                isNeedCheck = false;
                try {
                    if (isSuccess) {
                        // getInt and getJSONObject throw JSONException when a key is missing. That
                        // is caught below and only printed, so no toast appears in that case.
                        if (json.getInt("code") == 200) {
                            JSONObject data = json.getJSONObject("data");
                            if (data != null) {
                                signInMsg = data.getJSONObject("msg");
                                showSignInDialog();
                            } else {
                                ApplicationUtil.showToast(LdpZActivitiesActivity.this, "获取签到日历失败");
                            }
                        } else {
                            // A reply whose code is not 200 shows the server's desc text.
                            ApplicationUtil.showToast(LdpZActivitiesActivity.this, json.getString("desc"));
                        }
                    } else {
                        ApplicationUtil.showToast(LdpZActivitiesActivity.this, json.getString("desc"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 展示活动界面
     */
    private void loadActivityPage() {
        webView = (WebView) findViewById(R.id.wb_about_activities);
        WebSettings settings = webView.getSettings();
        // JavaScript is turned on so the loaded page's scripts can run.
        settings.setJavaScriptEnabled(true);
        String url = AppSys.getInstance().getUserConfigManager().getActivityUrl();
        if (!TextUtils.isEmpty(url)) {
            AsyncHttpHelper.RequestParams params = AppAsyncHttpHelper.FormatRequestParams(null);
            String httpUrl = AsyncHttpHelper.getParamFormatString(params);
            url += "?" + httpUrl;
            // 动态入参
            webView.loadUrl(url);
        }
    }

    /**
     * 打开签到界面
     */
    private void showSignInDialog() {
        SignInDialog dialog = new SignInDialog();
        Bundle args = new Bundle();
        // The calendar is passed as a JSON string when the dialog opens, so later refreshCache
        // edits reach only dialogs opened after them.
        args.putString("calendar_list_msg", signInMsg.toString());
        dialog.setArguments(args);
        dialog.setListener(new SignInDialog.PriorityListener() {
            @Override
            public void takeReward() {
                // Rewards taken from the sign-in dialog always pass true, so the result dialog
                // shows the reward tip text.
                checkBindAndApply(true);
            }

            @Override
            public void refreshCache(String monthList) {
                try {
                    // A null or empty month list is ignored and the cached value is kept;
                    // otherwise put replaces any earlier month_list.
                    if (signInMsg != null && monthList != null && !"".equals(monthList)) {
                        signInMsg.put("month_list", monthList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "SIGN");
    }

    /**
     * 申请话费
     *
     * @param isShow 是否显示签到领取的额外提示
     */
    private void applyPhoneBill(boolean isShow) {
        // This loading dialog is dismissed either by PhoneBillApplyListener on failure or by
        // DelayedResultTask after success.
        ApplicationUtil.createLoadingDialog(this).show();
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        // The number sent is the user's stored phone, which is why checkBindAndApply requires
        // binding first.
        params.put("phone", AppUser.getInstance().getUser().getPhone());
        AppAsyncHttpHelper.httpsPost("/app/user/phonebill_apply.php", params, new PhoneBillApplyListener(this, isShow));
    }

    /**
     * 弹出输入手机号码的对话框
     */
    private void showBindPhoneDialog() {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_input_phone_number2);
        TextView tvMsgBot = (TextView) dialog.findViewById(R.id.tv_single_msg_bottom);
        tvMsgBot.setText("需要先绑定手机号，话费才能返还到此号码");
        dialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only opens the binding screen; nothing here resumes the application
                // afterwards.
                ApplicationUtil.jumpToActivity(LdpZActivitiesActivity.this, LdpZBindPhoneActivity.class, null);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 验证绑定并申请话费
     *
     * @param isShow 是否显示签到领取的额外提示
     */
    private void checkBindAndApply(boolean isShow) {
        // Binding is compared as the string "1"; any other value opens the bind prompt instead of
        // applying.
        if (AppUser.getInstance().getUser().getIsBinding().equals("1")) {
            applyPhoneBill(isShow);
        } else {
            showBindPhoneDialog();
        }
    }

    /**
     * Package-private so DelayedResultTask can call it. It reuses the phone-input layout, so when
     * isShow is false the layout's own bottom text stays.
     */
    final void showResultDialog(boolean isShow) {
        final Dialog result_dialog = new Dialog(this, R.style.DialogTheme);
        result_dialog.setContentView(R.layout.dialog_input_phone_number2);
        if (isShow) {
            TextView textView = (TextView) result_dialog.findViewById(R.id.tv_single_msg_bottom);
            textView.setText(getRewardTipText());
        }
        result_dialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result_dialog.dismiss();
            }
        });
        result_dialog.show();
    }

    private void disableScreenCapture() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }
}
