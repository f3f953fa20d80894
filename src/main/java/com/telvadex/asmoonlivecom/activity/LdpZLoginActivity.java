/*
 * Login screen: checks that account and password are filled in, posts them to the login endpoint,
 * and on success stores the user, fetches the user config and then opens the main,
 * profile-completion or phone-binding screen. Control runs doLogin, then handleLoginResponse, then
 * saveUserAndFetchConfig, then handleConfigResponse. Every failing step dismisses the loading
 * dialog and shows a toast. The passwordChanged flag, set by initViews and the text watcher,
 * decides whether the typed password is written into the user record before it is saved. A popup
 * built from the stored account history lets the user refill both fields.
 */
package com.telvadex.asmoonlivecom.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.PopupWindowCompat;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.AccountHistoryAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.dravifen.lib.app.util.AppLog;
import com.dravifen.lib.app.util.AppUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LdpZLoginActivity extends LdpZBaseActivity
        implements View.OnClickListener {
    private TextView loginButton;
    private TextView registerButton;

    private View historyButton;
    private ImageView backButton;
    private EditText accountInput;
    private EditText passwordInput;
    private PopupWindow historyPopupWindow;
    /**
     * True when the password field no longer holds the stored password. It starts true, is cleared
     * only when initViews prefills a saved password, and is set again by any edit that differs
     * from that password.
     */
    private boolean passwordChanged;

    private View statusBarView;
    /**
     * Created with the activity, so posted runnables run on the main thread; handleConfigResponse
     * uses it to run the final navigation there instead of in the HTTP callback.
     */
    private Handler handler = new Handler();


    /**
     * Builds the history popup once; toggleHistoryPopup calls this only while historyPopupWindow
     * is still null.
     */
    private void initAccountHistoryPopup() {
        SharedPreferences settings = AppUser.getInstance().getSettings();
        // Keyed by uid in insertion order, so rows follow the stored order; a repeated uid keeps
        // its first position but takes the later password.
        final Map<Integer, String> accountMap = new LinkedHashMap();
        // 加载登录历史列表
        try {
            // History is a JSON array of objects holding uid and password. A missing key yields an
            // empty array, and any parse failure stops the loop, keeping the entries read so far.
            String str = settings.getString("account_history", "[]");
            JSONArray accountsArr = new JSONArray(str);
            for (int i = 0, len = accountsArr.length(); i < len; i++) {
                JSONObject user = accountsArr.getJSONObject(i);
                accountMap.put(user.getInt("uid"), user.getString("password"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 加载登录记录弹窗
        View contentView = getLayoutInflater()
                .inflate(R.layout.login_history_popwin, null, false);
        //设置列表
        ListView lv = contentView.findViewById(R.id.lv_login_history);
        // The adapter gets the map's key set, so its rows are built from uids only.
        AccountHistoryAdapter adapter = new AccountHistoryAdapter(accountMap.keySet());
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click treats the row id as the uid, both for the account text and as the key
                // for the password lookup.
                accountInput.setText(id + "");
                String password = accountMap.get((int) id);
                passwordInput.setText(password);
                // This does not reset passwordChanged. The text watcher compares against the
                // password captured in initViews, so picking a different account marks the
                // password as changed.
                AppUser.getInstance().getUser().setPassword(password);
                historyPopupWindow.dismiss();
            }
        });
        //设置弹窗
        historyPopupWindow = new PopupWindow(contentView,
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // A background drawable is set together with setOutsideTouchable so that a touch outside
        // the popup dismisses it.
        historyPopupWindow.setBackgroundDrawable(
                new BitmapDrawable(getResources(), (Bitmap) null));
        historyPopupWindow.setOutsideTouchable(true);
        historyPopupWindow.setTouchable(true);
        historyPopupWindow.setFocusable(true);
        historyPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
    }

    private void initViews() {
        statusBarView = findViewById(R.id.status_bar_view);
        backButton = findViewById(R.id.header_img_btn_back);
        accountInput =  findViewById(R.id.et_login_account);
        passwordInput = findViewById(R.id.et_login_password);
        historyButton =  findViewById(R.id.btn_recent_login_history);
        loginButton =  findViewById(R.id.tv_login);
        registerButton = findViewById(R.id.tv_register);

        backButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);

        // Defaults to true so that a password typed into an empty form is saved with the user.
        passwordChanged = true;
        final int lastLoginId = AppUser.getInstance().getUser().getId();
        final String password = AppUser.getInstance().getUser().getPassword();

        // Only a positive id is shown; zero or a negative id leaves the account field empty.
        if (lastLoginId > 0) {
            accountInput.setText(lastLoginId + "");
        }

        if (!TextUtils.isEmpty(password)) {
            passwordInput.setText(password);
            passwordChanged = false;
        }

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once set to true the flag is never cleared here, so retyping the original
                // password still counts as changed.
                if (!password.equals(s.toString())) {
                    passwordChanged = true;
                }
            }
        });

        passwordInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doLogin();
                }
                // Returning false lets the default Done handling continue after the login starts.
                return false;
            }
        });
    }

    /**
     * The first call builds the popup; later calls show it or hide it.
     */
    private void toggleHistoryPopup() {
        if (historyPopupWindow == null) {
            initAccountHistoryPopup();
        }
        if (historyPopupWindow.isShowing()) {
            historyPopupWindow.dismiss();
        } else {
            // 展示弹窗 做动画
            final View anchor = findViewById(R.id.ll_pop_win_anchor);
            // Drops the popup below the anchor with a 20dp vertical offset, converted to pixels
            // for the screen density.
            PopupWindowCompat.showAsDropDown(historyPopupWindow,
                    anchor,
                    0,
                    ApplicationUtil.dip2px(20.0F),
                    Gravity.NO_GRAVITY);
        }
    }

    /**
     * Saves the login result as the current user, then requests the config. Navigation to clazz
     * with bundle happens only after the config call succeeds.
     */
    private void saveUserAndFetchConfig(JSONObject result, Class<? extends Activity> clazz, Bundle bundle) {
        try {
            // When passwordChanged is set, the typed text is put into msg so that parseUser picks
            // it up. If msg is missing, a JSONException is thrown and the network error toast is
            // shown.
            if (passwordChanged) {
                JSONObject resultMsg = result.getJSONObject("msg");
                resultMsg.put("password", passwordInput.getText().toString());
                result.put("msg", resultMsg);
            }
            // The order is parse, save, then mark logged in, so the saved user already holds the
            // merged password.
            AppUser.getInstance().parseUser(result);
            AppUser.getInstance().saveUser();
            AppUser.getInstance().setLogin(true);

            // 拉取配置
            AppAsyncHttpHelper.httpsGet("/app/misc/config.php", null, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                @Override
                public void onHttpListener(boolean ret, JSONObject obj) {
                    handleConfigResponse(ret, obj, clazz, bundle);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
        }
    }

    /**
     * Runs from the config callback. A false ret and a code other than 200 both show the generic
     * network error; optInt returns 0 when code is absent, which also fails the check.
     */
    private void handleConfigResponse(boolean ret, JSONObject result, final Class<? extends Activity> clazz, final Bundle bundle) {
        if (!ret) {
            //配置请求错误 提示
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }

        if (result.optInt("code") != 200) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }

        try {
            JSONObject data = result.getJSONObject("data");
            // The config is parsed before the post, so it is already stored when the target
            // activity starts.
            AppSys.getInstance().getUserConfigManager().parseConfig(data);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the handler's thread: it dismisses the dialog, finishes the tracked
                    // activities, then jumps to clazz with bundle.
                    ApplicationUtil.dismissLoadingDialog();
                    AppSys.getInstance().finishAllActivity();
                    ApplicationUtil.jumpToActivity(LdpZLoginActivity.this, clazz, bundle);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
        }
    }

    /**
     * Both fields must be non-empty; each empty field shows its own toast and nothing is sent.
     */
    private void doLogin() {
        // 检查账户和密码 输入不能为空
        String account = accountInput.getText() == null ? "" : accountInput.getText().toString();
        String password = passwordInput.getText() == null ? "" : passwordInput.getText().toString();

        if (TextUtils.isEmpty(account)) {
            ApplicationUtil.showToast(this, "账户不能为空");
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ApplicationUtil.showToast(this, "密码不能为空");
            return;
        }

        // 构造登录请求数据
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", account);
        params.put("password", password);
        // Network type and device model are sent as strings by concatenating them with an empty
        // string.
        params.put("network_state", "" + AppUtil.getNetWorkType(this));
        params.put("phone_brand", "" + android.os.Build.MODEL);

        // 日志中不输出密码
        AppLog.e("doLogin.params", "uid=" + account);

        // 请求登录服务
        ApplicationUtil.createLoadingDialog(this).show();

        // The loading dialog stays up until handleLoginResponse, or a later step, dismisses it.
        AppAsyncHttpHelper.httpsPost("/app/user/login.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean ret, JSONObject obj) {
                AppLog.e("aaa", "doLogin.onHttpListener: " + obj.toString());
                handleLoginResponse(ret, obj);
            }
        });
    }

    /**
     * Routes on data.result: 1 opens the main screen, 4 opens profile completion, and 5 opens
     * phone binding with isBack2Nav set. Any other value shows the server's desc. A non-200 code
     * also shows desc, falling back to the network error text when desc is absent.
     */
    private void handleLoginResponse(boolean success, JSONObject response) {
        if (!success) {
            //请求错误 提示
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }

        if (response.optInt("code") != 200) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(this, response.optString("desc", getResources().getString(R.string.network_err)));
            return;
        }
        try {
            JSONObject result = response.getJSONObject("data");
            int res = result.optInt("result");
            if (res == 1) {
                //  登录成功
                saveUserAndFetchConfig(result, LdpZMainActivity.class, null);
            } else if (res == 4) {
                //需要完善资料
                passwordChanged = true;
                // For results 4 and 5 the flag is forced to true, so the typed password is always
                // written into the saved user.
                saveUserAndFetchConfig(result, LdpZRegisterPerfectInformationActivity.class, null);
            } else if (res == 5){
                //没有绑定手机号
                passwordChanged = true;
                Bundle bundle = new Bundle();
                bundle.putBoolean("isBack2Nav", true);
                saveUserAndFetchConfig(result, LdpZBindPhoneActivity.class, bundle);
            } else {
                AppLog.e("****", "handleRegisterResponse.result: " + res);
                ApplicationUtil.dismissLoadingDialog();
                // getString throws if desc is missing; the catch below then shows the network
                // error instead.
                ApplicationUtil.showToast(this, response.getString("desc"));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_btn_back://返回键
                // Back hands this activity to AppSys for removal instead of calling finish here.
                AppSys.getInstance().removeActivity(this);
                break;
            case R.id.tv_login://登录
                // 检测登录
                doLogin();
                break;
            case R.id.btn_recent_login_history://显示登陆历史
                toggleHistoryPopup();
                break;
            case R.id.tv_register://注册新用户
                ApplicationUtil.jumpToActivity(this, LdpZRegisterActivity.class, null);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        pageName = "登录页";
        // 初始化 视图
        initViews();

        // The status bar is tinted only when the color resolves to a non-zero value; a zero value
        // takes the spacer path in setCustomStatusBar.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        StatusBarUtil.setStatusBarDarkMode(this);
    }

    public int initStatusBarColor() {
        return  getResources().getColor(R.color.transparent);
    }

    /**
     * Above KitKat, sizes the spacer view to the status bar height and makes the bar transparent
     * so content starts below it. The cast requires the spacer's layout params to be LinearLayout
     * params.
     */
    public void setCustomStatusBar(){
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBarView.requestLayout();
            //将状态栏设置成透明
            StatusBarUtil.immersiveStatusBar(this, 0.0F);

        }
    }


}
