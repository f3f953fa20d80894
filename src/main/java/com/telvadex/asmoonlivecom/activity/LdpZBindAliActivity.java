/*
 * Binds an Alipay account to the logged-in user in two stages. In the first, the user reads a
 * captcha image fetched with their uid and session, types it in, and sendVerifyCode asks the
 * server to text an SMS code to the stored phone; a server result of 1 starts the send button's
 * countdown. In the second, the bind button checks that the account looks like a mobile number or
 * an email and that an SMS code was entered, then asks for confirmation. Only after confirmation
 * does bindAlipay post the account and code. On a result of 1, onBindResult saves the account on
 * the user and offers to go straight to withdrawal. alipayId, authCode and captchaCode are
 * captured in onClick and later read by the request methods.
 */
package com.telvadex.asmoonlivecom.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.dialog.ThemeDialog;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper.RequestParams;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.InputCheckUtil;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.telvadex.asmoonlivecom.widget.TimerButton;
import com.dravifen.lib.app.Constants;
import com.dravifen.lib.app.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LdpZBindAliActivity extends LdpZBaseActivity implements View.OnClickListener {

    private EditText accountInput, codeInput, smsCodeInput;
    private TimerButton sendCodeButton;
    private TextView bindButton, phoneHintView;
    private ImageView captchaImage;
    /**
     * Filled in onClick just before each request and read by the request builders and
     * onBindResult, so they always hold the values from the latest button press.
     */
    private String alipayId = "", authCode = "", captchaCode = "";

    private TextView titleView;
    private ImageView backButton;
    private View statusBarView;

    /**
     * Builds the captcha image address with uid and session_id in the query string; the result is
     * used both on first load and on every tap of the image to fetch a new captcha.
     */
    private String buildCaptchaUrl() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        requestParams.put("session_id", AppUser.getInstance().getUser().getSessionId());

        String params = AsyncHttpHelper.getParamFormatString(requestParams);
        String baseUrl = "https://" + AsyncHttpHelper.mBaseUrl +
                "/app/paycall/captch_code.php";
        String url = baseUrl + "?" + params;
        // 只记录不含会话参数的地址
        AppLog.e("BindAliActivityCaptchaCodeUrl------------->", baseUrl);
        return url;
    }

    /**
     * Shows an error at three levels: a transport failure gives the network message, a code other
     * than 200 (or none, via the -1 default) shows the server desc, and a data.result other than 1
     * shows desc too. Only result 1 hides the keyboard and starts the countdown. A missing data
     * object or result field only prints the JSONException.
     */
    private void onSendCodeResult(boolean success, JSONObject jsonObject) {
        ApplicationUtil.dismissLoadingDialog();
        if (!success) {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }

        if (jsonObject.optInt("code", -1) != 200) {
            ApplicationUtil.showToast(this, jsonObject.optString("desc",
                    getResources().getString(R.string.network_err)));
            return;
        }

        try {
            JSONObject object = jsonObject.getJSONObject("data");
            if (object.getInt("result") == 1) {
                ApplicationUtil.hideKeyboard(this, sendCodeButton.getWindowToken());
                sendCodeButton.startCountDown();
            } else {
                ApplicationUtil.showToast(this, jsonObject.optString("desc",
                        getResources().getString(R.string.network_err)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the stored phone together with the typed captcha; the loading dialog opened here is
     * dismissed on every path of onSendCodeResult.
     */
    private void sendVerifyCode() {
        RequestParams params = new RequestParams();
        params.put("app_name", AppSys.getInstance().getAppNameDesc());
        params.put("phone", AppUser.getInstance().getUser().getPhone());
        params.put("type", "5");
        params.put("send_type", "weiwebs");
        params.put("captch_code", captchaCode);
        AppLog.i("c", params.toString());

        ApplicationUtil.createLoadingDialog(this).show();

        AppAsyncHttpHelper.httpsPost("/app/user/send_sms.php", params,
                new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                    @Override
                    public void onHttpListener(boolean success, JSONObject jsonObject) {
                        AppLog.i("requestVerifyCode", jsonObject.toString());
                        onSendCodeResult(success, jsonObject);
                    }
                });
    }

    /**
     * The second button (index 1) opens the withdraw screen and drops this one from AppSys; the
     * first just closes this screen.
     */
    private void showBindSuccessDialog(String desc) {
        new ThemeDialog(LdpZBindAliActivity.this).setMessageTips(desc)
                .setItems(new String[]{"先等等", "马上提现"})
                .setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
                    @Override
                    public void onActionClick(int index) {
                        if (index == 1) {
                            ApplicationUtil.jumpToActivity(LdpZBindAliActivity.this,
                                    LdpZWithdrawActivity.class, null);
                            AppSys.getInstance().removeActivity(LdpZBindAliActivity.this);
                        } else {
                            finish();
                        }
                    }
                }).show();
    }

    /**
     * desc falls back to a generic failure text when empty, and a missing code reads as 0 and
     * fails. Result 1 stores alipayId on the user; result 2 shows the AppSys account dialog; any
     * other result shows nothing.
     */
    private void onBindResult(boolean success, JSONObject jsonObject) {
        ApplicationUtil.dismissLoadingDialog();

        if (!success) {
            ApplicationUtil.showToast(this, "网络错误，请检查网络", Toast.LENGTH_SHORT);
            return;
        }

        String desc = jsonObject.optString("desc");
        desc = TextUtils.isEmpty(desc) ? "请求失败，请稍后再试" : desc;
        int code = jsonObject.optInt("code");
        if (code != 200) {
            ApplicationUtil.showToast(this, desc, Toast.LENGTH_SHORT);
            return;
        }

        JSONObject object = jsonObject.optJSONObject("data");
        if (object == null) {
            ApplicationUtil.showToast(this, desc, Toast.LENGTH_SHORT);
            return;
        }

        int result = object.optInt("result");
        if (result == 1) {
            AppUser.getInstance().getUser().setAliPayId(alipayId);
            showBindSuccessDialog(desc);
        } else if (result == 2) {
            AppSys.getInstance().showAccountDialog();
        }
    }

    /**
     * Sends the account and SMS code captured at the last bind click, along with the user's uid
     * and session.
     */
    private void bindAlipay() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        requestParams.put("session_id", AppUser.getInstance().getUser().getSessionId());
        requestParams.put("alipay_id", alipayId);
        requestParams.put("auth_code", authCode);

        ApplicationUtil.createLoadingDialog(this).show();

        AppAsyncHttpHelper.httpsPost("/app/paycall/bind_alipay.php",
                requestParams, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                    @Override
                    public void onHttpListener(boolean success, JSONObject jsonObject) {
                        AppLog.i("bindAli", jsonObject.toString());
                        onBindResult(success, jsonObject);
                    }
                });


    }

    private void initViews() {
        statusBarView = findViewById(R.id.status_bar_view);
        accountInput = findViewById(R.id.et_bind_ali_account);
        bindButton = findViewById(R.id.tv_bind_ali_bind);
        codeInput = findViewById(R.id.et_bind_ali_code);
        smsCodeInput = findViewById(R.id.et_bind_ali_code_get);
        captchaImage = findViewById(R.id.imgv_bind_ali_code);
        sendCodeButton = findViewById(R.id.btn_bind_ali_send);
        phoneHintView = findViewById(R.id.tv_bind_ali_user_phone);

        titleView = findViewById(R.id.header_tv_title);
        titleView.setText("绑定支付宝");
        backButton = (ImageView) findViewById(R.id.header_img_btn_back);
        backButton.setOnClickListener(this);

        bindButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        // Sets the send button's countdown duration in milliseconds (120 s) and the text around
        // its count.
        sendCodeButton.setDuration(120 * 1000);
        sendCodeButton.setTextAfter("(秒)");
        sendCodeButton.setTextBefore("发送");

        String phone = AppUser.getInstance().getUser().getPhone();
        if (TextUtils.isEmpty(phone)) {
            phoneHintView.setText("您还未绑定手机信息，请前往资料页绑定");
        } else {
            // Masks characters 3 to 6 of the phone: 13812345678 is shown as 138****5678.
            String text = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
            phoneHintView.setText("将向你的手机：" + text + "发送验证码");
        }

        // Loads the first captcha as soon as the views exist; tapping the image reloads it.
        ImageHelper.loadCodeImage(buildCaptchaUrl(), captchaImage, 0);
        captchaImage.setOnClickListener(this);
    }

    private void showConfirmDialog() {
        new ThemeDialog(this).setTitle("敬告")
                .setMessageTips(Html.fromHtml(getString(R.string.text_bind_ali_dialog_tips) + alipayId))
                .setItems(new String[]{"返回", "确认"})
                .setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
                    @Override
                    public void onActionClick(int index) {
                        if (index == 1) {
                            bindAlipay();
                        }
                    }
                }).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_img_btn_back:
                AppSys.getInstance().removeActivity(this);
                break;
            case R.id.tv_bind_ali_bind:
                alipayId = accountInput.getText().toString();
                authCode = smsCodeInput.getText().toString();
                // The account is rejected only when it matches neither the mobile-number nor the
                // email pattern.
                if (!InputCheckUtil.regexMobileNum(alipayId) &&
                        !InputCheckUtil.regexEmail(alipayId)) {
                    Toast.makeText(LdpZBindAliActivity.this, "请输入正确格式的账号", Toast.LENGTH_LONG).show();
                    return;
                }

                // The SMS code is checked only for being non-empty; its correctness is left to the
                // server.
                if (TextUtils.isEmpty(authCode)) {
                    Toast.makeText(LdpZBindAliActivity.this, "请输入短信验证码", Toast.LENGTH_LONG).show();
                    return;
                }

                // Validation only opens the confirmation dialog; the bind request is sent only if
                // the user picks "确认".
                showConfirmDialog();
                break;

            case R.id.btn_bind_ali_send:
                // The send button needs a typed captcha, which is then sent with the SMS request.
                captchaCode = codeInput.getText().toString();
                if (TextUtils.isEmpty(captchaCode)) {
                    Toast.makeText(this, "请输入图片中的验证码", Toast.LENGTH_LONG).show();
                    return;
                }
                sendVerifyCode();
                break;
            case R.id.imgv_bind_ali_code:
                ImageHelper.loadCodeImage(buildCaptchaUrl(), captchaImage, 0);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bind_ali);
        // initViews must run before the status bar branch, because setCustomStatusBar uses
        // statusBarView found there.
        initViews();

        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        // Dark status-bar mode is applied whichever branch ran.
        StatusBarUtil.setStatusBarDarkMode(this);
    }

    public void setCustomStatusBar() {
        // Runs only above KitKat; on older versions the status bar view is left as the layout
        // defines it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int height = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            // The cast requires statusBarView's parent to be a LinearLayout; the height is changed
            // in place, so requestLayout is needed to apply it.
            LinearLayout.LayoutParams statusBarParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            statusBarParams.height = height;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0.0f);
        }
    }

    /**
     * 状态栏颜色
     * @return 0表示使用自定义沉浸式状态栏，其他值表示用该颜色着色状态栏
     */
    public int initStatusBarColor() {
        return 0;
    }
}
