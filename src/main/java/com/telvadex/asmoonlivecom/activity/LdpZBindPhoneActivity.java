/*
 * Lets the signed-in user bind or change a phone number by first requesting an SMS code and then
 * submitting the number with that code. Both the send path and the submit path check the number
 * with isPhoneValid, show a loading dialog and post with the user's id. Each hands the JSON reply
 * to a handler that dismisses the dialog before anything else. The backToNav flag from the
 * launching intent decides three things: the page title, where leaving the page goes, and whether
 * a successful bind restarts the app at the main activity.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.telvadex.asmoonlivecom.widget.TimerButton;
import com.dravifen.lib.app.util.AppLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LdpZBindPhoneActivity extends LdpZBaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleView;
    private TextView submitView;
    private EditText phoneEdit;
    private EditText codeEdit;
    private TimerButton sendCodeButton;
    /**
     * Read from the isBack2Nav intent extra. When true, leaving opens LdpZNavActivity and a
     * successful bind clears all activities and opens LdpZMainActivity. Otherwise leaving returns
     * a result to the caller.
     */
    private boolean backToNav;

    private View statusBarView;
    private RelativeLayout headerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        pageName = "绑定手机";
        // initViews must run first because initData writes text into titleView and submitView,
        // which are only found there.
        initViews();
        initData();
    }

    private void initViews() {
        headerLayout = findViewById(R.id.rl_header);
        statusBarView = findViewById(R.id.status_bar_view);
        backButton = findViewById(R.id.header_img_btn_back);
        titleView = findViewById(R.id.header_tv_title);
        phoneEdit = findViewById(R.id.edt_mobile_verify_num);
        codeEdit = findViewById(R.id.edt_mobile_verify_code);
        sendCodeButton = findViewById(R.id.btn_mobile_verify_begin);
        submitView = findViewById(R.id.tv_mobile_verify);

        backButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        submitView.setOnClickListener(this);


        // initStatusBarColor resolves the transparent color resource. Only when that value is 0 is
        // the placeholder-view path used; any other value tints the bar instead.
        if (initStatusBarColor() == 0) {
            setCustomStatusBar();
        } else {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        }

        // dip2px(20) is the fallback used when getIdentifier returns 0, meaning the platform
        // status_bar_height dimension was not found.
        int statusBarHeight = ApplicationUtil.dip2px(20);
        int resourceId =
                getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        // The header grows by the status bar height and pads its top by the same amount, so its
        // 46dp content sits below the bar. For example, a 63 px bar with dip2px(46) returning 138
        // gives a 201 px header with 63 px of top padding.
        layoutParams.height = statusBarHeight + ApplicationUtil.dip2px(46);
        headerLayout.setPadding(0, statusBarHeight, 0, 0);
        headerLayout.setLayoutParams(layoutParams);
    }

    private void initData() {
        backToNav = getIntent().getBooleanExtra("isBack2Nav",false);
        // A first-time binding (isBinding of "0") or a launch from navigation shows the bind title
        // and relabels the submit button as login. Any other case keeps the layout's button text
        // and shows the change-phone title.
        if (backToNav || "0".equals(AppUser.getInstance().getUser().getIsBinding())) {
            titleView.setText("绑定手机");
            submitView.setText("登录");
        } else {
            titleView.setText("更换手机");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_btn_back:
                exitPage();
                break;
            case R.id.btn_mobile_verify_begin:
                sendCode();
                break;
            case R.id.tv_mobile_verify:
                submitBind();
                break;
            default:
                break;
        }
    }

    /**
     * Both the header back button and the system back key go through here, so they leave the same
     * way. The page is closed through AppSys.removeActivity, not by a direct finish call.
     */
    private void exitPage() {
        if (backToNav) {
            ApplicationUtil.jumpToActivity(this, LdpZNavActivity.class, null);
        } else {
            Intent intent = new Intent();
            // The caller receives RESULT_OK with mobile_verify set to true whether or not a bind
            // succeeded on this page.
            intent.putExtra("mobile_verify", true);
            setResult(RESULT_OK, intent);
        }
        AppSys.getInstance().removeActivity(this);
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    private void sendCode() {
        // For a number that fails the 11-digit check, no request is sent and no dialog is shown;
        // only a toast appears.
        if (isPhoneValid()) {
            AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
            params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
            params.put("phone", phoneEdit.getText().toString().trim());
            // type and send_type are fixed values passed to send_sms.php as they stand.
            params.put("type", "1");
            params.put("send_type", "weiwebs");

            ApplicationUtil.createLoadingDialog(this).show();
            AppAsyncHttpHelper.httpsPost("/app/user/send_sms.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                @Override
                public void onHttpListener(boolean success, JSONObject result) {
                    handleSendCodeResponse(success, result);
                }
            });
        } else {
            ApplicationUtil.showToast(LdpZBindPhoneActivity.this, "请输入正确的手机号码!");
        }
    }

    private void handleSendCodeResponse(boolean success, JSONObject json) {
        // The dialog is dismissed before any check, so the one opened in sendCode closes on every
        // outcome, including a failed request.
        ApplicationUtil.dismissLoadingDialog();
        if (!success) {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }
        // A missing code counts as -1, so such a reply is treated as a server error. The reply's
        // desc is shown, or the network error text if desc is absent.
        if (json.optInt("code", -1) != 200) {
            ApplicationUtil.showToast(this, json.optString("desc", getResources().getString(R.string.network_err)));
            return;
        }
        try {
            // getJSONObject and getInt throw when data or result is absent. The catch only prints
            // the trace, so the user sees no message and the countdown does not start.
            JSONObject data = json.getJSONObject("data");
            if (data.getInt("result") == 1) {
                ApplicationUtil.hideKeyboard(this, sendCodeButton.getWindowToken());
                // The countdown starts only once the server reports result 1 for the send request.
                sendCodeButton.startCountDown();
            } else {
                ApplicationUtil.showToast(this, json.optString("desc", getResources().getString(R.string.network_err)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void submitBind() {
        if (isPhoneValid()) {
            String code = codeEdit.getText().toString().trim();
            // The phone check runs first, so an invalid number is reported even when the code is
            // also empty.
            if (TextUtils.isEmpty(code)) {
                ApplicationUtil.showToast(this, "请输入验证码!");
                return;
            }
            // The dialog is shown only after both checks pass; handleBindResponse dismisses it.
            ApplicationUtil.createLoadingDialog(this).show();
            AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
            params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
            params.put("phone", phoneEdit.getText().toString().trim());
            params.put("authcode", code);
            AppAsyncHttpHelper.httpsPost("/app/user/phone_verify.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                @Override
                public void onHttpListener(boolean success, JSONObject result) {
                    handleBindResponse(success, result);
                }
            });
        } else {
            ApplicationUtil.showToast(LdpZBindPhoneActivity.this, "请输入正确的手机号码!");
        }
    }

    private void handleBindResponse(boolean success, JSONObject json) {
        // This log runs before the success check, so on a failed request it logs whatever object
        // the listener passed.
        AppLog.e("aaa", "bindPhone:" + json);
        ApplicationUtil.dismissLoadingDialog();
        if (!success) {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }
        if (json.optInt("code", -1) != 200) {
            ApplicationUtil.showToast(this, json.optString("desc", getResources().getString(R.string.network_err)));
            return;
        }
        try {
            JSONObject data = json.getJSONObject("data");
            // optInt with a default of -1 makes a missing result count as a failure instead of
            // throwing. Only a missing data object reaches the catch.
            if (data.optInt("result", -1) != 1) {
                ApplicationUtil.showToast(this, json.optString("desc", "验证失败"));
            } else {
                // The reply's data object is parsed as the user record and saved. Later reads,
                // such as initData's isBinding check, then see the new binding state.
                AppUser.getInstance().parseUser(data);
                AppUser.getInstance().saveUser();
                ApplicationUtil.showToast(this, "绑定成功");
                // Without backToNav the page stays open after a successful bind, and the user
                // leaves through exitPage.
                if (backToNav) {
                    AppSys.getInstance().finishAllActivity();
                    ApplicationUtil.jumpToActivity(this, LdpZMainActivity.class, null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean isPhoneValid() {
        String mobile = phoneEdit.getText().toString().trim();
        // Accepts exactly 11 digits starting with 1, after trimming. A 1 followed by ten digits
        // matches; ten or twelve digits, inner spaces, or a leading +86 do not.
        Pattern regex = Pattern.compile("^1\\d{10}$");
        Matcher matcher = regex.matcher(mobile);
        return matcher.matches();
    }

    public void setCustomStatusBar() {
        // This only runs above KITKAT (API 19). On older versions, when the color is 0, the status
        // bar is left unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            // The cast requires statusBarView's parent in the layout to be a LinearLayout;
            // otherwise it throws ClassCastException.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0);
        }
    }

    public int initStatusBarColor() {
        // Returning the transparent resource means initViews takes the custom path only when that
        // color's value is 0.
        return getResources().getColor(R.color.transparent);
    }

}
