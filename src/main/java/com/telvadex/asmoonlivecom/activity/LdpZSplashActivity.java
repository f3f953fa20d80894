/*
 * Runs the startup chain for the splash screen. onCreate sets up the status bar and calls
 * fetchDomain, which posts DO_MAIN to messageHandler. The handler gets a host list, sets the HTTP
 * base URL, then calls requestInit. requestInit asks for the phone-state permission and fetches
 * the push-verify flag. Either permission outcome requests the session, whose reply decides
 * between the main screen and jumpAfterLogin. jumpAfterLogin may log in again by phone code or
 * token, and jump clears the activity stack before each navigation.
 */
package com.telvadex.asmoonlivecom.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.fragment.PrivacyPolicyFragment;
import com.telvadex.asmoonlivecom.register.pro.AppRegister;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ChannelUtil;
import com.telvadex.asmoonlivecom.util.DoMainHelper;
import com.telvadex.asmoonlivecom.util.FirstChatGiftManager;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.dravifen.lib.app.util.AppLog;
import com.dravifen.lib.app.util.AppUtil;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class LdpZSplashActivity extends LdpZBaseActivity implements PrivacyPolicyFragment.OnPrivacyCheckListener {

    /**
     * Message codes for messageHandler: DO_MAIN starts the domain lookup and CHECK_ID repeats the
     * IMEI check.
     */
    public static final int DO_MAIN = 0;
    public static final int CHECK_ID = 2;

    /**
     * Upper bound for retryCount; once it is reached, further CHECK_ID messages do nothing and the
     * IMEI check stops.
     */
    public static final int MAX_REQUEST_ID_COUNT = 5;

    int retryCount = 0;

    private View statusBarView;

    /**
     * A Handler built without a Looper argument binds to the looper of the thread creating the
     * activity, which is the main thread here. Delayed retries and the domain callback therefore
     * reach the UI thread.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case DO_MAIN:
                    // The lookup result is passed to parseDomainList, which continues the startup
                    // chain.
                    DoMainHelper.getInstance().init(LdpZSplashActivity.this).requestTargetOBJ(((isSuccess, o) -> parseDomainList(isSuccess, o)));
                    break;

                case CHECK_ID:
                    // Each CHECK_ID sends one IMEI request and counts it, so at most
                    // MAX_REQUEST_ID_COUNT requests are made.
                    if (retryCount < MAX_REQUEST_ID_COUNT) {
                        requestImei();
                        retryCount++;
                    }
                    break;
            }
        }

        // Picks one host at random from the "url" array; with three entries, nextInt(3) yields an
        // index from 0 to 2. A null response, a missing array or an empty array (nextInt(0)
        // throws) lands in the catch, and url keeps its empty initial value.
        private void parseDomainList(boolean isSuccess, Object o) {
            String url = "";
            try {
                JSONObject jsonObject = new JSONObject(o.toString());
                JSONArray jsonArray = jsonObject.optJSONArray("url");
                int index = new Random().nextInt(jsonArray.length());
                String target = jsonArray.optString(index);
                url = target;
                // The chosen host is also stored under KEY_HOST_URL_REAL, beside the in-memory
                // base URL.
                PreferenceHelper.getInstance().putString("KEY_HOST_URL_REAL", target);
                AppLog.e("DoMainHelper", "阿里云动态域名获取 --->>>>  使用动态域名:" + target);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This assignment sits outside the try, so requestInit always runs, even when parsing
            // failed.
            AsyncHttpHelper.mBaseUrl = url;
            //初始化
            requestInit();
        }
    };

    /**
     * Called only when a CHECK_ID message arrives; the reply goes to handleImeiResponse, which may
     * schedule the next CHECK_ID.
     */
    private void requestImei() {
        AppAsyncHttpHelper.checkIMEI((isSuccess, o) -> handleImeiResponse(isSuccess, o));
    }

    private void jumpAfterLogin() {
        User user = AppUser.getInstance().loadUser();
        boolean isLogin = AppUser.getInstance().isLogin();
        // A missing stored user, a logged-out state, or sex 0 sends the user straight to the nav
        // screen with no login attempt.
        if (user == null || isLogin == false || user.getSex() == 0) {
            jump(LdpZNavActivity.class, null);
            finish();
            return;
        }
        // A stored phone number leads to a fresh code from getPhoneRand followed by login type 2;
        // otherwise the WeChat id field is sent as the type-3 token.
        if (!TextUtils.isEmpty(user.getPhone())) {
            getPhoneRand(user.getPhone());
        } else {
            login(3, user.getmWeixinId());
        }
        // Navigation happens without waiting for the asynchronous login. Its reply calls jump
        // again later, which replaces this screen with the final target.
        jump(LdpZNavActivity.class, null);
        finish();
    }


    /**
     * The IMEI values are read only for logging; the real work starts when DO_MAIN is posted to
     * the handler.
     */
    private void fetchDomain() {
        PreferenceHelper.getInstance().getString("KEY_HOST_URL_REAL");
        String localImei = ApplicationUtil.getImeiFromLocal();
        String localSpImei = PreferenceHelper.getInstance().getSysImei();
        AppLog.e("App Imei", "Local imei（SD）:" + localImei);
        AppLog.e("App Imei", "Local imei（SP）:" + localSpImei);
        messageHandler.sendEmptyMessage(DO_MAIN);
    }

    /**
     * Granted and denied both lead to the same follow-up calls, so a refusal does not block
     * startup.
     */
    private void requestPhonePermission() {
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.READ_PHONE_STATE)
                .onGranted(permissions -> onPermissionGranted(permissions))
                .onDenied(permissions -> onPermissionDenied(permissions)
                ).start();
    }

    private void handleImeiResponse(boolean isSuccess, JSONObject o) {
        // On a failed call or a non-200 code, only a network toast is shown and the chain stops
        // here.
        if (!isSuccess || o == null || o.optInt("code") != 200) {
            Toast.makeText(LdpZSplashActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject data = o.optJSONObject("data");
        // Result 3 schedules another check in 2000 ms through CHECK_ID. Any other result stores
        // the returned imei and proceeds to requestInit.
        if (data.optInt("result") == 3) {
            messageHandler.sendEmptyMessageDelayed(CHECK_ID, 2000L);
        } else {
            String imei = data.optString("imei");
            ApplicationUtil.saveIMEI(imei);
            requestInit();
        }
    }

    /**
     * Applies the session reply: it saves the label list and user config, routes by login state,
     * then stores tab defaults and customer-service info.
     */
    private void handleSessionResponse(boolean isSuccess, JSONObject result) {
        AppLog.d("aaa", "SESSION:" + result);
        if (!isSuccess) {
            return;
        }
        int code = result.optInt("code");
        // A non-200 code shows the server's "desc" text, or the default message when it is absent,
        // and nothing is stored.
        if (code != 200) {
            ApplicationUtil.showToast(LdpZSplashActivity.this, result.optString("desc", "服务器君开小差啦"));
            return;
        }
        try {
            // getJSONObject throws when a key is absent. A missing data, login, info_config, other
            // or customer section jumps to the catch below and skips all later steps.
            JSONObject data = result.getJSONObject("data");
            JSONObject loginRsp = data.getJSONObject("login");
            JSONArray evaluate = data.optJSONArray("evaluate");
            if (evaluate != null) {
                SharedPreferences.Editor edit = AppUser.getInstance().getSettings().edit();
                edit.putString("label_list", evaluate.toString());
                edit.apply();
            }
            JSONObject infoConfig = data.getJSONObject("info_config");
            AppSys.getInstance().getUserConfigManager().parseConfig(infoConfig);
            //登陆状态：1已登录
            int statusLogin = loginRsp.optInt("result");
            // Only result 1 loads the user into AppUser, marks it logged in and opens the main
            // screen, forwarding bundleFromMembershipActivity when present. Result 0 and every
            // other value go through jumpAfterLogin.
            if (statusLogin == 0) {
                jumpAfterLogin();
            } else if (statusLogin == 1) {
                Bundle intentData = new Bundle();
                if (getIntent().hasExtra("bundleFromMembershipActivity")) {
                    intentData.putParcelable("bundleFromMembershipActivity", (Bundle) getIntent().getParcelableExtra("bundleFromMembershipActivity"));
                }
                AppUser.getInstance().parseUser(loginRsp);
                AppUser.getInstance().saveUser();
                AppUser.getInstance().setLogin(true);
                ApplicationUtil.jumpToActivity(LdpZSplashActivity.this, LdpZMainActivity.class, intentData);
            } else {
                jumpAfterLogin();
            }
            // This runs after navigation has already been started above; each setting falls back
            // to its given default when its key is missing.
            JSONObject other = data.getJSONObject("other");
            AppLog.d("aaa", "other:" + other);
            if (other != null) {
                PreferenceHelper.getInstance().saveDefaultTab(other.optInt("default_tab", 1));
                PreferenceHelper.getInstance().saveBottomDefaultTab(other.optInt("bottom_default_tab", 0));
                PreferenceHelper.getInstance().saveMatchSwitch(other.optInt("match_switch", 0));
                PreferenceHelper.getInstance().saveAgreementURL(other.optString("agreement_url", ""));
                // Stored as a boolean that is true only when the switch value is exactly 1.
                PreferenceHelper.getInstance().saveHomeDynamicSwitch(other.optInt("dynamic_video_list_switch") == 1);
            }
            //客服信息
            JSONObject customer = data.getJSONObject("customer");
            if (customer != null) {
                PreferenceHelper.getInstance().saveCustomerInfo(customer.toString());
                String customerURL = customer.optString("customer_url");
                if (!TextUtils.isEmpty(customerURL)) {
                    int indexDiv = customerURL.indexOf("//");
                    if (indexDiv > -1) {
                        //截取到域名部分
                        String domain = customerURL.substring(indexDiv + 2);
                        PreferenceHelper.getInstance().saveCustomerDomain(domain);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Stores whether "verify" equals 1; it is static because it touches no activity state.
     */
    private static void handleVerifyResponse(boolean isSuccess, JSONObject result) {
        AppLog.d("vvv", "VERIFY: " + result);
        if (isSuccess && result.optInt("code") == 200) {
            try {
                JSONObject data = result.optJSONObject("data");
                PreferenceHelper.getInstance().saveIsVerifying(data.optInt("verify") == 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void checkPushVerify() {
        AppAsyncHttpHelper.httpsGet("/app/push/verify.php", null, (isSuccess, response) -> handleVerifyResponse(isSuccess, response));
    }

    /**
     * The uid comes from AppUser's in-memory user, together with the network type and device
     * model.
     */
    private void requestSession() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", AppUser.getInstance().getUser().getId() + "");
        params.put("network_state", AppUtil.getNetWorkType(this) + "");
        params.put("phone_brand", Build.MODEL + "");
        AppAsyncHttpHelper.httpsGet("/app/user/session.php", params, (isSuccess, o) -> handleSessionResponse(isSuccess, o));
    }

    /**
     * Runs when READ_PHONE_STATE is granted and performs the same steps as onPermissionDenied:
     * session request, register service, channel setup and clearing the first-chat gift list.
     */
    private void onPermissionGranted(List<String> permissions) {
        requestSession();
        AppRegister.startRegisterService(AppSys.getInstance());
        ChannelUtil.getInstance().initOpenInstallChannel();

        FirstChatGiftManager.getInstance().clearList();
    }

    private void onPermissionDenied(List<String> permissions) {
        requestSession();
        AppRegister.startRegisterService(AppSys.getInstance());
        ChannelUtil.getInstance().initOpenInstallChannel();
        FirstChatGiftManager.getInstance().clearList();
    }


    /**
     * 登录步骤
     *
     * @param type    2：手机号登录 3：token登录
     * @param credentials type为2时为手机号和验证码，type为3时为token
     */
    public void login(final int type, final String... credentials) {
        // The loading dialog is shown only while the activity is not finishing;
        // handleFastLoginResponse or jump dismisses it. A type other than 2 or 3 sends only
        // version_code and package.
        if (!this.isFinishing()) {
            ApplicationUtil.createLoadingDialog(this).show();
        }
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("version_code", AppUtil.getVersionCode(this) + "");
        params.put("package", getPackageName());
        if (type == 2) {
            params.put("type", "2");
            params.put("phone", credentials[0]);
            params.put("phone_code", credentials[1]);
        } else if (type == 3) {
            params.put("type", "3");
            params.put("token", credentials[0]);
        }
        AppAsyncHttpHelper.httpsPost("/app/user/login.php", params, (isSuccess, o) -> handleFastLoginResponse(isSuccess, o));
    }


    /**
     * Failure dismisses the dialog and shows the server's "desc" text or the network_err string.
     * On success, result 1 with sex 0 opens profile completion with isBack2Nav set, result 1 with
     * any other sex opens the main screen, and every other result opens the nav screen.
     */
    private void handleFastLoginResponse(boolean isSuccess, JSONObject result) {
        if (!isSuccess || result.optInt("code") != 200) {
            //返回失败
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(LdpZSplashActivity.this, result.optString("desc", this.getResources().getString(R.string.network_err)));
            return;
        }

        ApplicationUtil.dismissLoadingDialog();
        JSONObject data = result.optJSONObject("data");
        Bundle bundle = new Bundle();
        bundle.putBoolean("isBack2Nav", true);
        //状态：1已存在（登入）
        int resultType = data.optInt("result");
        if (resultType == 1) {
            JSONObject msg = data.optJSONObject("msg");
            int sex = msg.optInt("sex");
            if (sex == 0) {
                jump(LdpZRegisterPerfectInformationActivity.class, bundle);
            } else {
                jump(LdpZMainActivity.class, null);
            }
        } else {
            jump(LdpZNavActivity.class, null);
        }

    }

    /**
     * Requests a one-time value for the phone number; handlePhoneRandResponse passes it as the
     * code for login type 2.
     */
    public void getPhoneRand(final String phoneNo) {
        if (!this.isFinishing()) {
            ApplicationUtil.createLoadingDialog(this).show();
        }
        AsyncHttpHelper.RequestParams requestParams = new AsyncHttpHelper.RequestParams();
        requestParams.put("phone", phoneNo);
        AppAsyncHttpHelper.httpsPost("/app/user/phone_rand.php", requestParams, (isSuccess, o) -> handlePhoneRandResponse(phoneNo, isSuccess, o));
    }

    private void handlePhoneRandResponse(final String phoneNo, boolean isSuccess, JSONObject result) {

        // Login is attempted only when both the response and its data object are present;
        // otherwise nothing further happens here.
        if (result != null) {
            JSONObject data = result.optJSONObject("data");
            if (data != null) {
                login(2, phoneNo, data.optString("phone_rand"));
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        this.pageName = "闪屏页";
        statusBarView = findViewById(R.id.status_bar_view);
        // A nonzero resolved colour tints the status bar; otherwise the placeholder view is sized
        // and the bar made immersive.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        // Starts the startup chain described for this class.
        fetchDomain();
    }

    public int initStatusBarColor() {
        return this.getResources().getColor(R.color.transparent);
    }

    /**
     * Records that the privacy notice was shown, then enters the same permission step used by
     * requestInit.
     */
    @Override
    public void onPrivacyCheck() {
        PreferenceHelper.getInstance().setHasShowPrivacy(true);
        requestPhonePermission();
    }

    public void requestInit() {
        //初始化服务
        requestPhonePermission();
        //从服务端获取推送开关状态
        checkPushVerify();
    }

    /**
     * Dismisses any loading dialog and finishes every activity AppSys tracks, so the target opens
     * on a cleared stack.
     */
    public void jump(Class<? extends Activity> cls, Bundle data) {
        ApplicationUtil.dismissLoadingDialog();
        AppSys.getInstance().finishAllActivity();
        ApplicationUtil.jumpToActivity(LdpZSplashActivity.this, cls, data);
    }

    public void setCustomStatusBar() {
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        statusBarView.setVisibility(View.VISIBLE);
        // The cast requires status_bar_view to sit in a LinearLayout; its height is then set to
        // the system status-bar height.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
        params.height = statusBarHeight;
        statusBarView.requestLayout();
        StatusBarUtil.immersiveStatusBar(this, 0f);
    }
}
