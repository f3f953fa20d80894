/*
 * Runs the app's entry screen, which logs the user in by one of several routes and then opens the
 * next screen. On creation it starts the carrier one-key login (PhoneNumberAuthHelper). A token
 * from that SDK is swapped for a phone number, which is posted to the login endpoint. The "fast"
 * button starts a chain of steps: timestamp, then signed register, then saving the user on the
 * executor, then session, then completeLogin on the executor. The routes share state through the
 * AppUser singleton and the global loading dialog in ApplicationUtil, which each failure branch
 * dismisses.
 */
package com.telvadex.asmoonlivecom.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.ali.BaseUIConfig;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.config.PayConfig;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ChannelUtil;
import com.telvadex.asmoonlivecom.util.Constants;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.telvadex.asmoonlivecom.util.UserBehaviorScriptManager;
import com.telvadex.asmoonlivecom.util.UserScriptManager;
import com.telvadex.asmoonlivecom.util.WxAPIUtil;
import com.fm.openinstall.OpenInstall;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.dravifen.lib.app.util.AppLog;
import com.dravifen.lib.app.util.AppUtil;

import org.json.JSONObject;

/**
 * Handles clicks for the login buttons, the protocol text and the welcome text through the single
 * onClick switch.
 */
public class LdpZNavActivity extends LdpZBaseActivity implements View.OnClickListener {
    /**
     * Set from the "isLogout" intent extra once the views are bound; false when the extra is
     * absent.
     */
    private boolean isLogout = false;
    private ImageView backgroundImage, wechatLoginButton, phoneLoginButton, fastLoginButton;
    private TextView protocolText, welcomeText;
    private RelativeLayout rootLayout;
    private View statusBarView;
    private String tag = getClass().getSimpleName();
    /**
     * Created in oneKeyLogin, which onCreate calls before any click can arrive; hideLoadingDialog
     * and the token callbacks dereference it.
     */
    private PhoneNumberAuthHelper authHelper;
    private TokenResultListener tokenListener;
    private BaseUIConfig uiConfig;
    ProgressDialog loadingDialog;
    /**
     * Any pending callbacks on this handler are removed in onDestroy.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav);
        pageName = "导航页";
        String sdkInfo = "YOUR_AUTH_SDK_INFO";
        oneKeyLogin(sdkInfo);
        initViews();
        isLogout = getIntent().getBooleanExtra("isLogout", false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending handler posts are dropped so none run against a destroyed activity, and the
        // shared WeChat user info is cleared.
        handler.removeCallbacksAndMessages(null);
        Constants.wxUserInfo = null;
    }

    public void oneKeyLogin(String sdkInfo) {
        // Dispatches on TokenRet codes: "600001" is only logged (the code's log calls it an
        // auth-page success), "600000" carries the token used for the phone lookup, and "700000"
        // does nothing here.
        tokenListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                hideLoadingDialog();
                try {
                    final TokenRet tokenRet = TokenRet.fromJson(s);
                    if ("600001".equals(tokenRet.getCode())) {
                        AppLog.e(tag, "唤起授权页成功：" + s);
                    }
                    if ("600000".equals(tokenRet.getCode())) {
                        AppLog.e(tag, "获取token成功：" + s);
                        // Detaching the listener once the token is in hand keeps later SDK
                        // callbacks from running this flow a second time.
                        authHelper.setAuthListener(null);
                        hideLoadingDialog();
                        fetchPhoneNumber(tokenRet.getToken());
                    }
                    if ("700000".equals(tokenRet.getCode())) {

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onTokenFailed(String s) {
                AppLog.e(tag, "获取token失败：" + s);
                hideLoadingDialog();
                authHelper.hideLoginLoading();
                try {
                    TokenRet tr = TokenRet.fromJson(s);
                    // The layout root is made visible for every failure code except "700000", so
                    // the user can pick another way to log in.
                    if (!"700000".equals(tr.getCode())) {
                        rootLayout.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This sits outside the try, so the listener is detached even when the failure
                // JSON cannot be parsed.
                authHelper.setAuthListener(null);
            }
        };
        authHelper = PhoneNumberAuthHelper.getInstance(getApplicationContext(), tokenListener);
        // The SDK info must be set before the environment check and the auth page setup; the token
        // request is then made with a timeout argument of 8000.
        authHelper.setAuthSDKInfo(sdkInfo);
        uiConfig = BaseUIConfig.init(this, authHelper);
        authHelper.checkEnvAvailable();
        uiConfig.configAuthPage();
        authHelper.getLoginToken(this, 8000);
    }

    /**
     * Acts only when loadingDialog is non-null; it then also hides the SDK's own login loading.
     */
    public void hideLoadingDialog() {
        ProgressDialog dialog = loadingDialog;
        if (dialog != null) {
            dialog.dismiss();
            authHelper.hideLoginLoading();
        }
    }


    /**
     * Sizes the placeholder view to the system status bar height so content starts below it. The
     * cast requires the view's parent to be a LinearLayout.
     */
    public void setCustomStatusBar() {
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        statusBarView.setVisibility(View.VISIBLE);
        ((LinearLayout.LayoutParams) statusBarView.getLayoutParams()).height = statusBarHeight;
        statusBarView.requestLayout();
        StatusBarUtil.immersiveStatusBar(this, 0.0F);
    }

    /**
     * initViews tints the status bar only when this value is non-zero; a fully transparent ARGB
     * value of 0 takes the custom placeholder path.
     */
    public int initStatusBarColor() {
        return getResources().getColor(R.color.transparent);
    }

    /**
     * Dismisses the global loading dialog and finishes every activity tracked by AppSys, then
     * starts target with bundle.
     */
    public void jump(Class<? extends Activity> target, Bundle bundle) {
        ApplicationUtil.dismissLoadingDialog();
        AppSys.getInstance().finishAllActivity();
        ApplicationUtil.jumpToActivity(this, target, bundle);
    }

    @Override
    public void onBackPressed() {
        // Back does not just close this screen: it finishes every activity that AppSys tracks.
        AppSys.getInstance().finishAllActivity();
    }


    /**
     * The result comes back through the callback, and the method itself returns "" straight away.
     * The user id is reset to 0 first, so the later loginWithPhone call sends uid "0". A response
     * without a "data" object is ignored without any message to the user.
     */
    private String fetchPhoneNumber(String token) {
        final AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("access_token", token);
        AppUser.getInstance().getUser().setId(0);
        AppAsyncHttpHelper.httpsGet("/app/user/get_phone.php", params, (success, data) -> {
            AppLog.e("One_key", data.toString());
            JSONObject info = data.optJSONObject("data");
            if (info != null) {
                String phone = info.optString("phone");
                String phoneCode = info.optString("rand");
                AppUser.getInstance().updatePhone(phone);
                loginWithPhone(phone, phoneCode);
            }
        });
        return "";
    }


    private void initViews() {
        // 状态栏占位View设置
        statusBarView = findViewById(R.id.status_bar_view);

        // UI控件初始化
        backgroundImage = findViewById(R.id.iv_bg);
        wechatLoginButton = findViewById(R.id.iv_wechat_login);  // 微信登录按钮
        fastLoginButton = findViewById(R.id.iv_fast_login);     // 快速体验按钮
        phoneLoginButton = findViewById(R.id.iv_phone_login);   // 手机号登录按钮
        welcomeText = findViewById(R.id.tv_welcome);            // 欢迎文字
        protocolText = findViewById(R.id.tv_protocol);          // 用户协议文字
        rootLayout = findViewById(R.id.rl_root);                // 根布局

        // 设置点击监听
        wechatLoginButton.setOnClickListener(this);
        fastLoginButton.setOnClickListener(this);
        phoneLoginButton.setOnClickListener(this);
        protocolText.setOnClickListener(this);
        // onClick has no case for the welcome text, so tapping it only runs the login-state reset
        // at the top of onClick.
        findViewById(R.id.tv_welcome).setOnClickListener(this);  // 欢迎区域也添加点击事件

        // 设置动态欢迎文字
        welcomeText.setText("—欢迎来到" + getResources().getString(R.string.app_name) + "—");


        // 设置背景图片
        backgroundImage.setImageResource(R.drawable.vnmk_bg_nav);

        // 沉浸式状态栏设置
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        StatusBarUtil.setStatusBarDarkMode(this);
    }

    /**
     * Second step of the fast route. For example, {"code":200,"data":{"timestamp":T}} calls
     * register(T). A network failure or a non-200 code dismisses the dialog and shows a toast,
     * using "desc" when present and the network error text otherwise.
     */
    private void handleTimestampResponse(boolean success, JSONObject jsonObject) {
        if (!success) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(LdpZNavActivity.this, getString(R.string.network_err));
        } else if (jsonObject.optInt("code") != 200) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(LdpZNavActivity.this, jsonObject.optString("desc", getString(R.string.network_err)));
        } else {
            register(jsonObject.optJSONObject("data").optLong("timestamp"));
        }
    }

    private void handleSessionCallback(boolean success, JSONObject data) {
        AppLog.e("aaa", "session.onHttpListener: " + data);
        handleLoginResponse(success, data);
    }

    /**
     * A fixed birthday sent with every fast registration.
     */
    private String birthday = "1991-01-01";

    /**
     * The signature is derived from the server timestamp, so register must run only after the
     * timestamp response. The MD5 of the IMEI is added only when getIMEI returns a non-empty
     * value.
     */
    private void register(long timestamp) {
        String signature = ApplicationUtil.getRegisterSignature(timestamp);
        final AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("birthday", birthday);
        params.put("sex", "1");
        params.put("timestamp", "" + timestamp);
        params.put("signature", signature);
        params.put("inviteUid", ChannelUtil.getInstance().getInviteUid());
        // When IMEI is empty, the request is sent without "imei_md5".
        String IMEI = AppUtil.getIMEI(this);
        if (!TextUtils.isEmpty(IMEI)) {
            params.put("imei_md5", AppUtil.md5(IMEI));
        }
        AppLog.e("aaa", "REGISTER -->params:" + params);
        AppAsyncHttpHelper.httpsPost("/app/user/login.php", params, (isSuccess, data) -> {
            handleRegisterResponse(isSuccess, data);
        });
    }

    /**
     * Receives the session response. On code 200 it takes data.login as the user JSON and the
     * whole "data" object as the config source, then hands both to completeLogin on the executor.
     * A missing "data" or "login" object ends in the catch, which only dismisses the dialog.
     */
    private void handleLoginResponse(boolean success, JSONObject data) {
        AppLog.e("aaa", "SESSION:" + data);
        if (success) {
            if (data.optInt("code") != 200) {
                ApplicationUtil.dismissLoadingDialog();
                ApplicationUtil.showToast(LdpZNavActivity.this, data.optString("desc", getResources().getString(R.string.network_err)));
                return;
            }
            try {
                JSONObject j = data.getJSONObject("data");
                j = j.getJSONObject("login");
                final JSONObject finalJSON = j;
                AppLog.e("aaa", "register --- SESSION --- result:" + j.optInt("result"));
                final JSONObject data0 = data.getJSONObject("data");
                ApplicationUtil.executorService.execute(() -> {
                    completeLogin(finalJSON, data0);
                });
            } catch (Exception e) {
                ApplicationUtil.dismissLoadingDialog();
                e.printStackTrace();
            }
        } else {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(LdpZNavActivity.this, getResources().getString(R.string.network_err));
        }
    }

    /**
     * Last step of the fast route, running on the executor thread. It saves the user and marks
     * them logged in, then optionally sets the free-call guide flag. It then parses the user
     * config, opens the label screen with isBack2Nav true and removes this activity from AppSys's
     * list.
     */
    private void completeLogin(JSONObject j, JSONObject data0) {
        AppUser.getInstance().parseUser(j);
        AppUser.getInstance().saveUser();
        AppUser.getInstance().setLogin(true);
        JSONObject cstmCfgJson = data0.optJSONObject("call");
        int freeVideoSwitch = cstmCfgJson != null ? cstmCfgJson.optInt("free_video_switch", 0) : 0;
        // The flag is written only when call.free_video_switch is 1 and the user's free-video
        // value is 1. For example, user id 42 gets the key "42_IS_GUIDE_FREE_CALL" set to true.
        if (freeVideoSwitch == 1) {
            if (AppUser.getInstance().getUser().getGetFreeVideo() == 1) {
                SharedPreferences.Editor editor = AppUser.getInstance().getSettings().edit();
                editor.putBoolean(AppUser.getInstance().getUser().getId() + "_IS_GUIDE_FREE_CALL", true);
                // commit writes synchronously, which is acceptable here because completeLogin runs
                // on the executor thread.
                editor.commit();
            }
        }
        AppSys.getInstance().getUserConfigManager().parseConfig(data0);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isBack2Nav", true);
        ApplicationUtil.jumpToActivity(LdpZNavActivity.this, LdpZSelectLabelActivity.class, bundle);
        AppSys.getInstance().removeActivity(LdpZNavActivity.this);
    }

    /**
     * Register endpoint reply: the reply needs a "data" object with a "msg" object inside it. A
     * result of 1 continues the chain with msg. Any other result only dismisses the dialog and
     * logs, and the user sees no toast.
     */
    private void handleRegisterResponse(boolean success, JSONObject jsonObject) {
        AppLog.e("aaa", "REGISTER:" + jsonObject);
        if (!success) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(LdpZNavActivity.this, getResources().getString(R.string.network_err));
        } else if (jsonObject.optInt("code") != 200) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(LdpZNavActivity.this, jsonObject.optString("desc", getResources().getString(R.string.network_err)));
        } else {
            try {
                JSONObject data = jsonObject.getJSONObject("data");
                JSONObject msg = data.getJSONObject("msg");
                int result = data.optInt("result");
                if (result == 1) {//注册并登陆成功
                    onRegisterSuccess(msg);
                } else {
                    ApplicationUtil.dismissLoadingDialog();
                    AppLog.e("****", "handleRegisterResponse.result" + result);
                }
            } catch (Exception e) {
                ApplicationUtil.dismissLoadingDialog();
                e.printStackTrace();
            }
        }
    }

    /**
     * First step of the fast route: it gets a server timestamp, and register needs this to build
     * its signature.
     */
    public void fastRegister() {
        AppAsyncHttpHelper.httpsGet("/app/user/timestamp.php", null, (success, jsonObject) -> {
            handleTimestampResponse(success, jsonObject);
        });
    }

    @Override
    public void onClick(View v) {
        // Every click, the protocol link included, first clears the login state and the script
        // managers, and only then dispatches.
        AppUser.getInstance().setLogin(false);
        UserScriptManager.getInstance().setHasInit(false);
        UserBehaviorScriptManager.getInstance().clearDataBeforeLogin();
        switch (v.getId()) {
            case R.id.iv_wechat_login:
                WxAPIUtil.initWx(this);
                WxAPIUtil.longinWx(this);
                break;
            case R.id.iv_fast_login:
                fastRegister();
                break;
            case R.id.iv_phone_login:
                ApplicationUtil.jumpToActivity(LdpZNavActivity.this,
                        LdpZPhoneLoginActivity.class, null);  // 跳转至手机号登录页
                break;
            case R.id.tv_protocol:  // 处理协议点击
                Bundle bundle = new Bundle();
                bundle.putString("PROTOCO_TITLE", "隐私政策");
                bundle.putInt("PROTOCO_TYPE", 2);  // 2表示隐私政策
                ApplicationUtil.jumpToActivity(LdpZNavActivity.this, LdpZProtocolActivity.class, bundle);
                break;
        }
    }

    /**
     * Shows the global loading dialog, which handlePhoneLoginResponse dismisses. It posts login
     * type "2" with the phone, the server's "rand" code and the current user id (0 on the one-key
     * route).
     */
    private void loginWithPhone(String phone, String phoneCode) {
        ApplicationUtil.createLoadingDialog(this).show();
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("version_code", "" + AppUtil.getVersionCode(LdpZNavActivity.this));
        params.put("type", "2");
        params.put("uid", "" + AppUser.getInstance().getUser().getId());
        params.put("phone", phone);
        params.put("phone_code", phoneCode);
        AppAsyncHttpHelper.httpsPost("/app/user/login.php", params, (success, data) -> {
            handlePhoneLoginResponse(phone, success, data);
        });
    }

    /**
     * The dialog is dismissed first so every branch leaves it closed. A missing "code" defaults to
     * -1 and is treated as a failure.
     */
    private void handlePhoneLoginResponse(String phone, boolean success, JSONObject data) {
        AppLog.e("aaa", "PHONE_LOGIN:" + data);
        ApplicationUtil.dismissLoadingDialog();
        if (success) {
            if (data.optInt("code", -1) != 200) {
                ApplicationUtil.showToast(LdpZNavActivity.this, data.optString("desc", getResources().getString(R.string.network_err)));
                return;
            }
            try {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isBack2Nav", true);
                JSONObject dataJson = data.getJSONObject("data");
                int result = dataJson.optInt("result");
                // Results 1, 5, 7 and 8 save the user and mark them logged in before jumping. For
                // example, result 8 opens the label screen with isBack2Nav true, result 7 opens
                // the female verification screen, and results 1 and 5 open the main screen with no
                // bundle.
                if (result == 1 || result == 5 || result == 7 || result == 8) {
                    AppUser.getInstance().parseUser(dataJson);
                    AppUser.getInstance().saveUser();
                    AppUser.getInstance().setLogin(true);
                    if (result == 7) {
                        jump(LdpZFemaleVerifyActivity.class, bundle);
                    } else if (result == 8) {
                        jump(LdpZSelectLabelActivity.class, bundle);
                    } else {
                        jump(LdpZMainActivity.class, null);
                    }
                } else if (result == 6) {//填写基本信息
                    // Result 6 means the account needs basic information, so the phone number is
                    // passed on to the information screen.
                    LdpZPerfectInformationActivity.start(LdpZNavActivity.this, phone);
                } else {
                    AppLog.e("****", "handleRegisterResponse.result: " + result);
                    // When "desc" is absent the generic network error text is shown instead.
                    ApplicationUtil.showToast(LdpZNavActivity.this, data.optString("desc", getResources().getString(R.string.network_err)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ApplicationUtil.showToast(LdpZNavActivity.this, getResources().getString(R.string.network_err));
        }
    }

    /**
     * Runs on the executor thread and needs "id", "password" and "session_id" in msg. Any missing
     * key throws, which dismisses the dialog and ends the chain. Otherwise it stores the
     * credentials with sex 1, sets the payment session id and continues with loadSession.
     */
    private void saveRegisteredUser(JSONObject jsonObject) {
        try {
            int id = jsonObject.getInt("id");
            String password = jsonObject.getString("password");
            String sessionId = jsonObject.getString("session_id");
            AppUser.getInstance().getUser().setId(id);
            AppUser.getInstance().getUser().setSessionId(sessionId);
            AppUser.getInstance().getUser().setPassword(password);
            AppUser.getInstance().getUser().setSex(1);
            AppUser.getInstance().saveUser();
            PayConfig.setSESSION_ID(sessionId);
            loadSession(id);
        } catch (Exception e) {
            ApplicationUtil.dismissLoadingDialog();
            e.printStackTrace();
        }
    }

    /**
     * Reports the registration to OpenInstall on the calling thread, then moves saving the user
     * onto the executor.
     */
    private void onRegisterSuccess(JSONObject jsonObject) {
        OpenInstall.reportRegister();
        ApplicationUtil.executorService.execute(() -> {
            saveRegisteredUser(jsonObject);
        });
    }

    /**
     * Asks the session endpoint for the new uid, sending the network type and the device model.
     * The reply goes through handleSessionCallback to handleLoginResponse.
     */
    private void loadSession(int uid) {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", "" + uid);
        params.put("network_state", AppUtil.getNetWorkType(this) + "");
        params.put("phone_brand", "" + Build.MODEL);
        AppLog.e("aaa", "session.params: " + params);
        AppAsyncHttpHelper.httpsGet("/app/user/session.php", params, (success, data) -> handleSessionCallback(success, data));
    }
}
