/*
 * Runs the sign-up screen where the user picks a gender and registers, either by phone or through
 * a WeChat login whose details arrive in the launching intent. A click on the register button
 * shows a loading dialog. For WeChat users it first downloads the remote avatar, uploads it
 * through QiNiuManager and swaps in the uploaded path. Gender 1 then fetches a server timestamp,
 * posts a signed register request, stores the returned id, password and session on a background
 * executor, and calls the session endpoint before leaving for the next screen. Gender 2 skips the
 * server calls and hands the collected fields to the female verification screen.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.telvadex.asmoonlivecom.util.QiNiuManager;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.fm.openinstall.OpenInstall;
import com.dravifen.lib.app.util.AppLog;
import com.dravifen.lib.app.util.AppUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Handles its own clicks; bindViews registers this activity as the listener for the gender,
 * protocol, back and register views.
 */
public class LdpZRegisterActivity extends LdpZBaseActivity implements View.OnClickListener {

    private LinearLayout maleLayout, femaleLayout;//性别选择
    private ImageView backButton;
    private TextView registerButton, protocolText;
    private TextView girlText1, girlText2, boyText1, boyText2;
    private ImageView boyHeadImage, girlHeadImage;
    //头部
    private View statusBarView;

    /**
     * Holds 1 for the male choice and 2 for the female choice, as set in onClick; 1 is the
     * default, so a user who never taps a gender registers as male.
     */
    private int gender = 1;
    /**
     * Never reassigned in this class, so every register request sends this fixed birthday.
     */
    private String birthday = "1991-01-01";
    private String phone;
    private String headImageUrl;
    private String weixinId;
    /**
     * Read from the "isWX" extra; it decides whether the avatar is uploaded before registering and
     * whether weixin_id is sent.
     */
    private boolean isWeixin;

    /**
     * Takes the server-issued timestamp from continueRegister and sends it unchanged as the
     * timestamp parameter, so it pairs with the signature built from that same value.
     */
    private void submitRegister(long timestamp) {
        String signature = ApplicationUtil.getRegisterSignature(timestamp);
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("birthday", birthday);
        params.put("sex", "" + gender);
        params.put("head_img", headImageUrl);
        params.put("phone", phone);
        params.put("timestamp", "" + timestamp);
        params.put("signature", signature);
        params.put("inviteUid", ChannelUtil.getInstance().getInviteUid());
        // imei_md5 is sent only when the device returns a non-empty IMEI; otherwise the key is
        // left out of the request.
        String imei = AppUtil.getIMEI(this);
        if (!TextUtils.isEmpty(imei)) {
            String imei_md5 = AppUtil.md5(imei);
            params.put("imei_md5", imei_md5);
        }

        // weixinId is only loaded for WeChat sign-ups, so this keeps a null id out of phone
        // registrations.
        if (isWeixin) {
            params.put("weixin_id", weixinId);
        }

        AppLog.e("aaa", "REGISTER -->params:" + params);
        // The reply goes to handleRegisterResponse, which runs the next stage only when the server
        // reports result 1.
        AppAsyncHttpHelper.httpsPost("/app/user/register.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject object) {
                handleRegisterResponse(isSuccess, object);
            }
        });
    }

    /**
     * Must run before any register click, because submitRegister and continueRegister read phone,
     * headImageUrl and weixinId. headUrl and openId are read only when isWX is true, so a phone
     * sign-up keeps both as null.
     */
    private void loadIntentData() {
        isWeixin = getIntent().getBooleanExtra("isWX", false);
        if (isWeixin) {
            headImageUrl = getIntent().getStringExtra("headUrl");
            weixinId = getIntent().getStringExtra("openId");
        }
        phone = getIntent().getStringExtra("phone");
    }


    /**
     * Last stage of the male flow, reached from requestSession. Network failure or a code other
     * than 200 dismisses the dialog and shows a toast. A missing data or login object throws into
     * the catch, which only dismisses the dialog.
     */
    private void handleSessionResponse(boolean isSuccess, JSONObject object) {
        AppLog.d("aaa", "SESSION:" + object);
        if (!isSuccess) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }
        int code = object.optInt("code");
        if (code != 200) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(this, object.optString("desc", getResources().getString(R.string.network_err)));
            return;
        }
        try {
            final JSONObject data = object.getJSONObject("data");
            final JSONObject login = data.getJSONObject("login");
            int result = login.optInt("result");

            AppLog.d("aaa", "register --- SESSION --- result:" + result);
            // Parsing, saving and navigation run on the shared executor, after this method has
            // checked the response.
            ApplicationUtil.executorService.execute(new Runnable() {
                @Override
                public void run() {
                    AppUser.getInstance().parseUser(login);
                    AppUser.getInstance().saveUser();
                    AppUser.getInstance().setLogin(true);
                    // 保存是否弹出免费引导提示标致
                    JSONObject call = data.optJSONObject("call");
                    // The free-call guide flag is written only when the server switch and the
                    // user's own flag both equal 1. With user id 1024, the key becomes
                    // "1024_IS_GUIDE_FREE_CALL".
                    if (call != null && call.optInt("free_video_switch", 0) == 1
                            && AppUser.getInstance().getUser().getGetFreeVideo() == 1) {
                        SharedPreferences.Editor editor = AppUser.getInstance().getSettings().edit();
                        editor.putBoolean(AppUser.getInstance().getUser().getId() + "_IS_GUIDE_FREE_CALL", true);
                        editor.apply();
                    }

                    // 保存session接口返回的后台配置数据
                    AppSys.getInstance().getUserConfigManager().parseConfig(data);

                    // 配置导航页面是否返回
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isBack2Nav", true);
                    // Gender 1 goes to label selection. Any other value opens the main screen;
                    // both carry isBack2Nav.
                    if (gender == 1) {
                        ApplicationUtil.jumpToActivity(LdpZRegisterActivity.this, LdpZSelectLabelActivity.class, bundle);
                    } else {
                        ApplicationUtil.jumpToActivity(LdpZRegisterActivity.this, LdpZMainActivity.class, bundle);
                    }
                    // Removes this screen from the AppSys activity list once the next screen has
                    // been started.
                    AppSys.getInstance().removeActivity(LdpZRegisterActivity.this);
                }
            });

        } catch (Exception e) {
            ApplicationUtil.dismissLoadingDialog();
            e.printStackTrace();
        }
    }

    /**
     * Checks the transport result, then the code field, then data.result. Only result 1 goes on to
     * saveRegisteredUser; any other result closes the dialog with no toast.
     */
    private void handleRegisterResponse(boolean isSuccess, JSONObject object) {
        // 响应中含密码和session_id，不写入日志
        AppLog.d("aaa", "REGISTER:" + isSuccess);
        if (!isSuccess) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }
        int code = object.optInt("code");
        if (code != 200) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(this, object.optString("desc", getResources().getString(R.string.network_err)));
            return;
        }
        try {
            JSONObject data = object.getJSONObject("data");
            JSONObject msg = data.getJSONObject("msg");
            int result = data.optInt("result");

            if (result == 1) {
                saveRegisteredUser(msg);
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
     * Wires the views from activity_register and then sets up the status bar. initStatusBarColor
     * decides between tinting and the custom status-bar view.
     */
    private void bindViews() {
        statusBarView = findViewById(R.id.status_bar_view);
        maleLayout = findViewById(R.id.ll_register_male);
        femaleLayout = findViewById(R.id.ll_register_female);
        backButton = findViewById(R.id.header_img_btn_back);
        registerButton = findViewById(R.id.tv_register);
        protocolText = findViewById(R.id.tv_register_protocol);
        girlText1 = findViewById(R.id.tv_girl1);
        girlText2 = findViewById(R.id.tv_girl2);
        boyText1 = findViewById(R.id.tv_boy1);
        boyText2 = findViewById(R.id.tv_boy2);
        girlHeadImage = findViewById(R.id.iv_head_girl);
        boyHeadImage = findViewById(R.id.iv_head_boy);
        maleLayout.setOnClickListener(this);
        femaleLayout.setOnClickListener(this);
        protocolText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        /**沉浸式状态栏*/
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        /**状态栏字体颜色 黑色字*/
        StatusBarUtil.setStatusBarDarkMode(this);
    }

    /**
     * 保存注册用户信息
     */
    private void saveRegisteredUser(final JSONObject msg) {
        // SDK注册统计
        OpenInstall.reportRegister();
        // The JSON fields are read inside the background task, so a missing id, password or
        // session_id ends in the catch there and only dismisses the dialog.
        ApplicationUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int id = msg.getInt("id");
                    String password = msg.getString("password");
                    String sessionId = msg.getString("session_id");
                    AppUser.getInstance().getUser().setId(id);
                    AppUser.getInstance().getUser().setSessionId(sessionId);
                    AppUser.getInstance().getUser().setPassword(password);
                    AppUser.getInstance().getUser().setSex(gender);
                    AppUser.getInstance().saveUser();
                    // PayConfig also receives the session id, so payment code can read it without
                    // going through AppUser.
                    PayConfig.setSESSION_ID(sessionId);
                    if (!TextUtils.isEmpty(phone)) { // 手机号不为空时保存
                        saveLoginPhone(phone);
                    }
                    // Called only after saveUser, so the session request goes out once the new id
                    // and session are stored locally.
                    requestSession(id);
                } catch (Exception e) {
                    ApplicationUtil.dismissLoadingDialog();
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Sends the new uid with the network type and Build.MODEL to the session endpoint, and hands
     * the reply to handleSessionResponse.
     */
    private void requestSession(int uid) {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", "" + uid);
        params.put("network_state", "" + AppUtil.getNetWorkType(LdpZRegisterActivity.this));
        params.put("phone_brand", "" + Build.MODEL);
        AppLog.e("aaa", "session.params: " + params.toString());
        AppAsyncHttpHelper.httpsGet("/app/user/session.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject object) {
                AppLog.d("aaa", "session.onHttpListener: " + object);
                handleSessionResponse(isSuccess, object);
            }
        });
    }


    /**
     * Does not call super. It opens the navigation screen and removes this activity from the
     * AppSys list; the header back button uses the same path.
     */
    @Override
    public void onBackPressed() {
        // 跳转到页面导航
        ApplicationUtil.jumpToActivity(this, LdpZNavActivity.class, null);
        AppSys.getInstance().removeActivity(this);
    }


    /**
     * Splits the flow by gender. Only gender 1 talks to the register endpoint from this screen.
     */
    private void continueRegister() {

        if (gender == 1) {
            // The timestamp comes from the server, so the signature in submitRegister is built
            // from server time rather than device time.
            AppAsyncHttpHelper.httpsGet("/app/user/timestamp.php", null, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                @Override
                public void onHttpListener(boolean isSuccess, JSONObject object) {
                    if (!isSuccess) {
                        ApplicationUtil.dismissLoadingDialog();
                        ApplicationUtil.showToast(LdpZRegisterActivity.this, getResources().getString(R.string.network_err));
                        return;
                    }
                    int code = object.optInt("code");
                    if (code != 200) {
                        ApplicationUtil.dismissLoadingDialog();
                        ApplicationUtil.showToast(LdpZRegisterActivity.this, object.optString("desc", getResources().getString(R.string.network_err)) );
                        return;
                    } else {
                        // A code-200 reply without a data object would throw a
                        // NullPointerException here.
                        JSONObject data = object.optJSONObject("data");
                        submitRegister(data.optLong("timestamp"));
                    }
                }
            });

        } else {//女生
            // Passes every collected field on with is_register true, so the verification screen
            // can finish the registration for female users.
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_register", true);
            bundle.putString("head_img", headImageUrl);
            bundle.putString("weixin_id", weixinId);
            bundle.putInt("gender", gender);
            bundle.putString("phone", phone);
            bundle.putBoolean("isBack2Nav", true);
            ApplicationUtil.jumpToActivity(LdpZRegisterActivity.this, LdpZFemaleVerifyActivity.class, bundle);
            AppSys.getInstance().removeActivity(LdpZRegisterActivity.this);
        }
    }

    /**
     * commit writes synchronously. Its only caller, saveRegisteredUser, runs it on the executor
     * thread.
     */
    private void saveLoginPhone(String phone) {
        SharedPreferences.Editor editor = AppUser.getInstance().getSettings().edit();
        editor.putString("login_phone", phone);
        editor.commit();
    }

    /**
     * Gender taps only change the gender field and swap backgrounds, icons and text colours.
     * Nothing is sent until tv_register is tapped.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_btn_back:
                onBackPressed();
                break;
            case R.id.tv_register_protocol:
                Bundle bundle = new Bundle();
                bundle.putString("PROTOCO_TITLE", "用户协议");
                bundle.putInt("PROTOCO_TYPE", 1);
                ApplicationUtil.jumpToActivity(LdpZRegisterActivity.this, LdpZProtocolActivity.class, bundle);
                break;
            case R.id.ll_register_female:
                // Each gender case resets the other side's drawables and colours, so exactly one
                // option appears selected at a time.
                gender = 2;
                femaleLayout.setBackgroundResource(R.drawable.vnmk_bf_girl);
                maleLayout.setBackgroundResource(R.drawable.sy_bg_register_normal);
                boyHeadImage.setImageResource(R.drawable.sy_ico_nan);
                girlHeadImage.setImageResource(R.drawable.cjk_ic_register_female);
                girlText1.setTextColor(getResources().getColor(R.color.text_20));
                girlText2.setTextColor(getResources().getColor(R.color.text_20));
                boyText1.setTextColor(getResources().getColor(R.color.white));
                boyText2.setTextColor(getResources().getColor(R.color.white));
                break;
            case R.id.ll_register_male:
                gender = 1;
                maleLayout.setBackgroundResource(R.drawable.vnmk_bf_boy);
                femaleLayout.setBackgroundResource(R.drawable.sy_bg_register_normal);
                boyHeadImage.setImageResource(R.drawable.cjk_ic_register_male);
                girlHeadImage.setImageResource(R.drawable.sy_ico_nv);
                girlText1.setTextColor(getResources().getColor(R.color.white));
                girlText2.setTextColor(getResources().getColor(R.color.white));
                boyText1.setTextColor(getResources().getColor(R.color.text_20));
                boyText2.setTextColor(getResources().getColor(R.color.text_20));
                break;

            case R.id.tv_register:
                // The dialog stays up until a failure path or the next screen dismisses it. Each
                // error branch in this class calls dismissLoadingDialog for that reason.
                ApplicationUtil.createLoadingDialog(this).show();
                if (isWeixin) {
                    // For WeChat sign-ups the avatar is downloaded and re-uploaded first.
                    // continueRegister then runs from the upload callback, with headImageUrl
                    // replaced by the uploaded path.
                    new ImageFetchTask().execute(headImageUrl);
                } else {
                    continueRegister();//获取时间戳
                }
                break;
        }
    }

    /**
     * Downloads the bytes at the URL given to execute off the main thread. onPostExecute hands
     * them to uploadHeadImage on the main thread.
     */
    private class ImageFetchTask extends AsyncTask<String, Void, byte[]> {

        @Override
        protected byte[] doInBackground(String... strings) {
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            try {
                URL url = new URL(strings[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // Only the connect timeout is set, to 4000 ms.
                connection.setConnectTimeout(4000);
                inputStream = connection.getInputStream();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] tmp = new byte[2048];
                int length = 0;
                // Copies the body in 2048-byte chunks until read returns -1. A 5000-byte image
                // takes three reads: 2048, 2048 and 904.
                while ((length = inputStream.read(tmp)) != -1) {
                    outputStream.write(tmp, 0, length);
                }
                return outputStream.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception ignored) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Any exception in doInBackground returns null, and that null is still passed to
         * uploadHeadImage.
         */
        @Override
        protected void onPostExecute(byte[] bytes) {
            uploadHeadImage(bytes);
        }
    }

    /**
     * Fetches an upload token, then uploads the bytes under "headImg". Only an upload failure is
     * reported to the user, with the generic network-error toast.
     */
    private void uploadHeadImage(final byte[] bytes) {
        QiNiuManager.getInstance().token(LdpZRegisterActivity.this, new QiNiuManager.TokenCallBack() {
            @Override
            public void tokenSuccess(String token) {
                QiNiuManager.getInstance().uploadHead(token, "headImg", bytes, new QiNiuManager.UploadCallBack() {
                    @Override
                    public void uploadFail(int errorCode, String errorMessage) {
                        AppLog.e("aaa", "errorCode:" + errorCode + ",errorMessage:" + errorMessage);
                        ApplicationUtil.dismissLoadingDialog();
                        ApplicationUtil.showToast(LdpZRegisterActivity.this, getResources().getString(R.string.network_err));
                    }

                    @Override
                    public void uploadSuccess(String path) {
                        // The uploaded path replaces the original remote avatar URL. That path is
                        // the value later sent as head_img or passed to the verification screen.
                        headImageUrl = path;
                        //获取时间戳
                        continueRegister();
                    }
                });
            }
        });
    }

    /**
     * setContentView must come before bindViews, because bindViews looks up views from
     * activity_register.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        this.pageName = "注册页";
        bindViews();
        loadIntentData();

    }

    /**
     * Only on versions above KitKat, this shows status_bar_view at the system status-bar height
     * and then makes the bar immersive.
     */
    public void setCustomStatusBar() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            // The cast assumes status_bar_view sits inside a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBarView.requestLayout();
            /**沉浸式状态栏*/
            StatusBarUtil.immersiveStatusBar(this, 0f);
        }
    }


    /**
     * Returning 0 sends bindViews to setCustomStatusBar. An override that returns a nonzero colour
     * makes bindViews tint the status bar with that colour instead.
     */
    public int initStatusBarColor() {
        return 0;
    }

}
