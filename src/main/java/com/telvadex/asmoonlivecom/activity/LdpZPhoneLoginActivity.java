/*
 * Phone-number login screen. The user enters an 11-digit number starting with 1, requests an SMS
 * code from send_sms.php, then posts the number and code to login.php. handleLoginResponse reads
 * data.result to decide between storing the user and opening the main, female-verify or label
 * screen, or opening profile completion. A separate registration chain runs fastRegister →
 * timestamp.php → registerUser → register.php → onRegisterSuccess → saveRegisteredUser →
 * requestSession → session.php → handleRegisterLogin → saveLoginAndJump, and each step starts only
 * from the previous step's successful callback. The last used number is kept in the AppUser
 * settings under login_phone and filled into the phone field on start.
 */
package com.telvadex.asmoonlivecom.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.config.PayConfig;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ChannelUtil;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.telvadex.asmoonlivecom.widget.TimerButton;
import com.fm.openinstall.OpenInstall;
import com.dravifen.lib.app.util.AppLog;
import com.dravifen.lib.app.util.AppUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LdpZPhoneLoginActivity extends LdpZBaseActivity implements View.OnClickListener {
    private EditText phoneEdit, codeEdit;
    //发送验证码
    private TimerButton sendCodeButton;
    //登录
    private TextView loginButton;
    private ImageView backButton;
    private Handler handler = new Handler();
    /**
     * Birthday sent with every fast registration; nothing in this class changes it.
     */
    private String birthday = "1991-01-01";
    private View statusBarView;

    /**
     * Callback for login.php. The loading dialog shown by login() is dismissed first, so every
     * exit path clears it, including status false and a non-200 code. A missing code defaults to
     * -1 and counts as an error.
     */
    private void handleLoginResponse(boolean status, JSONObject response) {
        AppLog.e("aaa", "PHONE_LOGIN:" + response);
        ApplicationUtil.dismissLoadingDialog();
        if (!status) {
            ApplicationUtil.showToast(LdpZPhoneLoginActivity.this, getResources().getString(R.string.network_err));
            return;
        }
        int code = response.optInt("code", -1);
        if (code != 200) {
            ApplicationUtil.showToast(LdpZPhoneLoginActivity.this, response.optString("desc", getResources().getString(R.string.network_err)));
            return;
        }
        try {
            Bundle bundle = new Bundle();
            // Only the verification and label screens receive this bundle; the main screen gets
            // null.
            bundle.putBoolean("isBack2Nav", true);
            JSONObject data = response.getJSONObject("data");
            int result = data.optInt("result");
            // Results 1, 5, 7 and 8 all mean logged in: the user is parsed from data, persisted
            // and flagged, and the number is remembered before navigating. Result 7 opens female
            // verification, 8 opens label selection, and 1 or 5 open the main screen.
            if (result == 1 || result == 5 || result == 7 || result == 8) {
                AppUser.getInstance().parseUser(data);
                AppUser.getInstance().saveUser();
                AppUser.getInstance().setLogin(true);
                savePhoneNumber(phoneEdit.getText().toString().trim());
                if (result == 7) {
                    //跳转到女性认证页面
                    jump(LdpZFemaleVerifyActivity.class, bundle);
                } else if (result == 8) {
                    //跳转到选择标签页面
                    jump(LdpZSelectLabelActivity.class, bundle);
                } else {
                    //首页
                    jump(LdpZMainActivity.class, null);
                }
            } else if (result == 6) {
                //去完善个人信息页面
                if (TextUtils.isEmpty(phoneEdit.getText())) {
                    // With result 6 and an empty phone field nothing further happens; otherwise
                    // the trimmed number is handed to the profile-completion screen.
                    return;
                }
                LdpZPerfectInformationActivity.start(this, phoneEdit.getText().toString().trim());
            } else {
                // Any other result is logged and its desc is shown; getString throws when desc is
                // absent, which lands in the catch below.
                AppLog.e("****", "handleRegisterResponse.result: " + result);
                ApplicationUtil.showToast(LdpZPhoneLoginActivity.this, response.getString("desc"));
            }
        } catch (Exception e) {
            // JSON errors such as a missing data object are only printed, and the dialog is
            // already gone by this point.
            e.printStackTrace();
        }
    }

    /**
     * Builds the register.php request around the server timestamp fetched by fastRegister. The
     * signature is derived from that same timestamp by getRegisterSignature, so the two are sent
     * together. Sex is fixed to "1" and the invite uid comes from ChannelUtil.
     */
    private void registerUser(long timestamp) {
        String signature = ApplicationUtil.getRegisterSignature(timestamp);
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("birthday", birthday);
        params.put("sex", "1");
        params.put("phone", phoneEdit.getText().toString().trim());
        params.put("timestamp", timestamp + "");
        params.put("signature", signature);
        params.put("inviteUid", ChannelUtil.getInstance().getInviteUid());
        // The IMEI is sent only as its MD5 hash, and the field is left out when no IMEI is
        // available.
        String imei = AppUtil.getIMEI(this);
        if (!TextUtils.isEmpty(imei)) {
            params.put("imei_md5", AppUtil.md5(imei));
        }
        AppLog.e("aaa", "REGISTER -->params:" + params);
        AppAsyncHttpHelper.httpsPost("/app/user/register.php", params, (status, response) -> handleRegisterResponse(status, response));
    }

    /**
     * Every failure branch dismisses the loading dialog itself. Only result 1 continues the
     * registration chain, carrying the data.msg object forward.
     */
    private void handleRegisterResponse(boolean status, JSONObject response) {
        AppLog.e("aaa", "REGISTER:" + response);
        if (!status) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(LdpZPhoneLoginActivity.this, getResources().getString(R.string.network_err));
            return;
        }

        // optInt without a fallback gives 0 when code is missing, which is also treated as
        // failure.
        if (response.optInt("code") != 200) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(LdpZPhoneLoginActivity.this, response.optString("desc", getResources().getString(R.string.network_err)));
            return;
        }

        try {
            JSONObject data = response.getJSONObject("data");
            // msg is read before result is checked, so a reply without msg throws and ends in the
            // catch, whatever its result.
            JSONObject msg = data.getJSONObject("msg");
            int result = data.optInt("result");
            if (result == 1) {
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

    /**
     * Handles the session.php reply after registration. data.login holds the user fields and data
     * holds the rest (call settings, user config). Both go to saveLoginAndJump on the shared
     * executor instead of being processed in this callback; result is only logged.
     */
    private void handleRegisterLogin(boolean status, JSONObject response) {
        AppLog.e("aaa", "SESSION:" + response);
        if (!status) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(LdpZPhoneLoginActivity.this, getResources().getString(R.string.network_err));
            return;
        }

        if (response.optInt("code") != 200) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(LdpZPhoneLoginActivity.this, response.optString("desc", getResources().getString(R.string.network_err)));
            return;
        }

        try {
            JSONObject data = response.getJSONObject("data");
            JSONObject login = data.getJSONObject("login");
            int result = login.optInt("result");
            AppLog.e("aaa", "register --- SESSION --- result:" + result);
            ApplicationUtil.executorService.execute(() -> saveLoginAndJump(login, data));
        } catch (Exception e) {
            ApplicationUtil.dismissLoadingDialog();
            e.printStackTrace();
        }
    }

    /**
     * On data.result 1 the keyboard is hidden and the send button counts down for 120000 ms, which
     * is two minutes. Any other result shows desc. A missing result throws a JSONException, which
     * is only printed.
     */
    private void handleSendSmsResponse(boolean status, JSONObject response) {
        ApplicationUtil.dismissLoadingDialog();
        if (!status) {
            ApplicationUtil.showToast(LdpZPhoneLoginActivity.this, getResources().getString(R.string.network_err));
            return;
        }

        int code = response.optInt("code", -1);
        if (code != 200) {
            ApplicationUtil.showToast(LdpZPhoneLoginActivity.this, response.optString("desc", getResources().getString(R.string.network_err)));
            return;
        }

        try {
            JSONObject data = response.getJSONObject("data");
            int result = data.getInt("result");
            if (result == 1) {
                ApplicationUtil.hideKeyboard(LdpZPhoneLoginActivity.this, sendCodeButton.getWindowToken());
                sendCodeButton.setDuration(120000L);
                sendCodeButton.startCountDown();
            } else {
                ApplicationUtil.showToast(LdpZPhoneLoginActivity.this, response.optString("desc", getResources().getString(R.string.network_err)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Step after fastRegister: on success, data.timestamp is passed to registerUser. optLong
     * yields 0 when the timestamp field is absent.
     */
    private void handleTimestampResponse(boolean status, JSONObject response) {

        if (!status) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(this, getString(R.string.network_err));
            return;
        }

        if (response.optInt("code") != 200) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(this, response.optString("desc", getString(R.string.network_err)));
            return;
        }
        JSONObject data = response.optJSONObject("data");
        registerUser(data.optLong("timestamp"));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        pageName = "手机登录";
        initViews();
    }

    /**
     * Binds the views and routes back, send-code and login taps to onClick. It then sets up the
     * status bar and fills the phone field from login_phone ("" if never saved), with the cursor
     * placed at the end.
     */
    private void initViews() {
        statusBarView = findViewById(R.id.status_bar_view);
        backButton = (ImageView) findViewById(R.id.header_img_btn_back);
        phoneEdit = (EditText) findViewById(R.id.edt_mobile_verify_num);
        codeEdit = (EditText) findViewById(R.id.edt_mobile_verify_code);
        sendCodeButton = (TimerButton) findViewById(R.id.btn_mobile_verify_begin);
        loginButton = (TextView) findViewById(R.id.tv_mobile_verify);
        backButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // A non-zero colour from initStatusBarColor tints the bar; zero switches to the
        // spacer-view layout in setCustomStatusBar.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        SharedPreferences sharedPreferences = AppUser.getInstance().getSettings();
        phoneEdit.setText(sharedPreferences.getString("login_phone", ""));
        phoneEdit.setSelection(phoneEdit.getText().length());
    }

    /**
     * Runs on ApplicationUtil.executorService and stores the session user. It sets the per-user
     * flag <id>_IS_GUIDE_FREE_CALL only when data.call.free_video_switch and the user's
     * getFreeVideo are both 1; a missing call object counts as 0. After parsing the user config
     * from data, it always opens label selection with isBack2Nav and removes this activity from
     * AppSys.
     */
    private void saveLoginAndJump(JSONObject login, JSONObject data) {
        AppUser.getInstance().parseUser(login);
        AppUser.getInstance().saveUser();
        AppUser.getInstance().setLogin(true);
        JSONObject call = data.optJSONObject("call");
        int switchResult = call != null ? call.optInt("free_video_switch", 0) : 0;
        if (switchResult == 1 && AppUser.getInstance().getUser().getGetFreeVideo() == 1) {
            SharedPreferences.Editor editor = AppUser.getInstance().getSettings().edit();
            editor.putBoolean(AppUser.getInstance().getUser().getId() + "_IS_GUIDE_FREE_CALL", true);
            // commit blocks until the write is done; this method runs on the executor thread.
            editor.commit();
        }
        AppSys.getInstance().getUserConfigManager().parseConfig(data);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isBack2Nav", true);
        ApplicationUtil.jumpToActivity(LdpZPhoneLoginActivity.this, LdpZSelectLabelActivity.class, bundle);
        AppSys.getInstance().removeActivity(this);
    }

    /**
     * Runs on the executor. Copies id, password and session_id from the register msg into the
     * current AppUser, fixes sex to 1, persists the user and gives the session id to PayConfig.
     * Then it remembers the non-empty phone and requests a session for the new uid. Any missing
     * field throws before requestSession, so the chain stops and the dialog is dismissed.
     */
    private void saveRegisteredUser(JSONObject msg) {
        try {
            int uid = msg.getInt("id");
            String password = msg.getString("password");
            String sessionId = msg.getString("session_id");

            AppUser.getInstance().getUser().setId(uid);
            AppUser.getInstance().getUser().setSessionId(sessionId);
            AppUser.getInstance().getUser().setPassword(password);
            AppUser.getInstance().getUser().setSex(1);
            AppUser.getInstance().saveUser();
            PayConfig.setSESSION_ID(sessionId);
            //保存登录手机号
            if (!TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                savePhoneNumber(phoneEdit.getText().toString().trim());
            }

            requestSession(uid);

        } catch (Exception e) {
            ApplicationUtil.dismissLoadingDialog();
            e.printStackTrace();
        }
    }

    /**
     * Reports the registration to OpenInstall before the user data is saved off the main thread.
     */
    private void onRegisterSuccess(JSONObject msg) {
        //注册成功时调用
        OpenInstall.reportRegister();
        ApplicationUtil.executorService.execute(() -> saveRegisteredUser(msg));
    }

    private void handleSessionHttpResponse(boolean status, JSONObject response) {
        AppLog.e("aaa", "session.onHttpListener: " + response);
        handleRegisterLogin(status, response);
    }

    /**
     * The number and a non-empty code are both checked before the loading dialog is shown, so a
     * validation failure never leaves a dialog up. Type "2", the stored user id and the app
     * version code go with the phone and code.
     */
    private void login() {
        if (isPhoneValid()) {
            String code = codeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                ApplicationUtil.showToast(this, "请输入验证码!");
                return;
            }
            ApplicationUtil.createLoadingDialog(this).show();
            AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
            params.put("version_code", AppUtil.getVersionCode(this) + "");
            params.put("type", "2");
            params.put("uid", AppUser.getInstance().getUser().getId() + "");
            params.put("phone", phoneEdit.getText().toString().trim());
            params.put("phone_code", code);
            AppAsyncHttpHelper.httpsPost("/app/user/login.php", params, (status, response) -> handleLoginResponse(status, response));
        } else {
            ApplicationUtil.showToast(this, "请输入正确的手机号码!");
        }
    }

    /**
     * GET to session.php with the new uid, the network type from AppUtil and the device model; the
     * reply passes through handleSessionHttpResponse.
     */
    private void requestSession(int uid) {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", uid + "");
        params.put("network_state", "" + AppUtil.getNetWorkType(this));
        params.put("phone_brand", Build.MODEL + "");
        AppLog.e("aaa", "session.params: " + params.toString());
        AppAsyncHttpHelper.httpsGet("/app/user/session.php", params, (status, response) -> handleSessionHttpResponse(status, response));
    }

    /**
     * Accepts exactly 11 digits starting with 1, after trimming: 12345678901 passes, while
     * 1234567890 (10 digits) and 22345678901 fail.
     */
    private boolean isPhoneValid() {
        String phone = phoneEdit.getText().toString().trim();
        Pattern p = Pattern.compile("^1\\d{10}$");
        Matcher m = p.matcher(phone);

        return m.matches();
    }

    /**
     * Uses the same number check as login. It shows the loading dialog and posts uid, phone, type
     * "2", the package name and send_type to send_sms.php; handleSendSmsResponse dismisses the
     * dialog first thing.
     */
    private void sendSmsCode() {
        if (isPhoneValid()) {
            AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
            params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
            params.put("phone", phoneEdit.getText().toString().trim());
            params.put("type", "2");
            params.put("package", getPackageName());
            params.put("send_type", "weiwebs");
            ApplicationUtil.createLoadingDialog(this).show();
            AppAsyncHttpHelper.httpsPost("/app/user/send_sms.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                @Override
                public void onHttpListener(boolean status, JSONObject response) {
                    handleSendSmsResponse(status, response);
                }
            });
        } else {
            ApplicationUtil.showToast(this, "请输入正确的手机号码!");
        }
    }

    /**
     * apply writes in the background; initViews reads this same key to fill the field on the next
     * visit.
     */
    private void savePhoneNumber(String phone) {
        SharedPreferences.Editor editor = AppUser.getInstance().getSettings().edit();
        editor.putString("login_phone", phone);
        editor.apply();
    }

    /**
     * The header back button opens LdpZNavActivity, the same as the system back key in
     * onBackPressed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_btn_back:
                ApplicationUtil.jumpToActivity(this, LdpZNavActivity.class, null);
                break;
            case R.id.btn_mobile_verify_begin:

                sendSmsCode();
                break;
            case R.id.tv_mobile_verify:
                login();
                break;
        }
    }

    /**
     * Public entry of the registration chain; the timestamp reply is handled by
     * handleTimestampResponse.
     */
    public void fastRegister() {
        //先获取注册时间戳
        AppAsyncHttpHelper.httpsGet("/app/user/timestamp.php", null, (status, response) -> handleTimestampResponse(status, response));
    }

    /**
     * Dismisses the loading dialog and asks AppSys to finish all tracked activities before
     * starting the target, so the target screen starts a fresh stack.
     */
    public void jump(Class<? extends Activity> clazz, Bundle bundle) {
        ApplicationUtil.dismissLoadingDialog();
        AppSys.getInstance().finishAllActivity();
        ApplicationUtil.jumpToActivity(this, clazz, bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending callbacks on handler so none run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * super is not called, so back does not just finish this screen; it opens the nav screen
     * instead.
     */
    @Override
    public void onBackPressed() {
        ApplicationUtil.jumpToActivity(this, LdpZNavActivity.class, null);
    }

    @Override
    public int initStatusBarColor() {
        return getResources().getColor(R.color.transparent);
    }

    /**
     * Above KitKat, the status_bar_view spacer is shown at the status-bar height so the content
     * sits below an immersive bar. On KitKat and lower nothing changes. The cast requires the
     * spacer's parent to be a LinearLayout.
     */
    @Override
    public void setCustomStatusBar() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0);
        }
    }
}
