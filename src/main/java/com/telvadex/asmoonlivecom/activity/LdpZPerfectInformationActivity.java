/*
 * Collects a new user's profile (avatar, nickname, birthday, city and sex) and registers the
 * account through a chain of three requests. On creation it fills the nickname and region from a
 * nickname request and seeds the birthday with year 2000 plus today's month and day. Text watchers
 * keep submit enabled only while the nickname, birthday and city text are all filled. Submitting
 * fetches a server timestamp, signs the register request with it, and stores the returned id,
 * password and session on the AppUser singleton. It then requests the session, caches the login
 * data and config, and moves on to LdpZSelectLabelActivity. Avatar images come from the camera or
 * gallery through onActivityResult, are compressed and uploaded through QiNiuManager, and the
 * returned URL becomes headUrl.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.config.PayConfig;
import com.telvadex.asmoonlivecom.dialog.AreaPickerDialog;
import com.telvadex.asmoonlivecom.dialog.PhotoDialog;
import com.telvadex.asmoonlivecom.dialog.RegisterWarningDialog;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ChannelUtil;
import com.telvadex.asmoonlivecom.util.GlideUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.QiNiuManager;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.telvadex.asmoonlivecom.widget.ImageCircleView;
import com.fm.openinstall.OpenInstall;
import com.dravifen.lib.app.util.AppLog;
import com.dravifen.lib.app.util.AppUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.FileProvider;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click and text-watcher callbacks itself, so one onClick switch and one
 * afterTextChanged serve every view wired in bindListeners.
 */
public class LdpZPerfectInformationActivity extends LdpZBaseActivity implements View.OnClickListener, TextWatcher {

    private RelativeLayout headerLayout;
    private View statusBarView;
    private ImageCircleView headImage;
    private EditText nicknameInput;
    private TextView birthdayText;
    private TextView cityText;
    private RadioGroup sexGroup;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private Button submitButton;
    private String nickname;
    /**
     * Region sent with registration; filled from the nickname response, overwritten by the city
     * picker, and set to an empty string when the picker's 不限 choice is taken.
     */
    private String province;
    private String city;
    /**
     * Avatar URL used both for display and as head_img in registration; it starts from the WeChat
     * extra and is replaced after each successful upload.
     */
    private String headUrl;
    /**
     * Set from the isWX extra; when true, registration adds type 3 and sends openId as token, and
     * the nickname comes from the intent instead of the server.
     */
    private boolean isWeChat;
    private String openId;
    /**
     * Null when the activity is started without the phone extra; in that case saveLoginPhone is
     * skipped after registration.
     */
    private String phone;

    /**
     * Holds 1 or 2 from the radio group; the default of 1 matches the male radio. It picks the
     * placeholder avatar and is saved as the fake sex after registration.
     */
    private int sex = 1;
    /**
     * One yyyy-MM-dd format both parses the current birthday text and writes the picked date, so
     * text written by the picker can always be parsed back.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private File photoFile;  //相机拍照的时候照片存储的文件
    private Uri photoUri;  //相机拍照的时候照片存储的Uri

    /**
     * Starts without a phone extra, so phone stays null and no login phone is saved later.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, LdpZPerfectInformationActivity.class));
    }

    /**
     * Passes the phone used to log in; once registration succeeds it is saved under login_phone.
     */
    public static void start(Context context, String phone) {
        Intent intent = new Intent(context, LdpZPerfectInformationActivity.class);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    /**
     * android.R.color.transparent has the value 0, so setupStatusBar takes the setCustomStatusBar
     * branch rather than tinting.
     */
    public int initStatusBarColor() {
        return getResources().getColor(android.R.color.transparent);
    }

    /**
     * Must run after setContentView, since every lookup here reads the inflated layout, and the
     * status-bar sizing and listener wiring below use these fields.
     */
    private void initViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
        statusBarView = findViewById(R.id.status_bar_view);
        headImage = (ImageCircleView) findViewById(R.id.iv_head);
        nicknameInput = (EditText) findViewById(R.id.et_nickname);
        birthdayText = (TextView) findViewById(R.id.tv_birthday);
        cityText = (TextView) findViewById(R.id.tv_city);
        sexGroup = (RadioGroup) findViewById(R.id.rg_sex);
        maleRadio = (RadioButton) findViewById(R.id.rb_male);
        femaleRadio = (RadioButton) findViewById(R.id.rb_female);
        submitButton = (Button) findViewById(R.id.btn_submit);

        //设置状态栏
        setupStatusBar();
        //设置监听
        bindListeners();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_perfect_information);
        initViews();
        // Runs after initViews because it writes into birthdayText, nicknameInput and headImage.
        initData();
    }

    /**
     * The seeded birthday keeps today's month and day with year 2000. For example, on 5 March the
     * text becomes 2000-03-05, and setting it also fires the birthday text watcher.
     */
    private void initData() {
        //初始化意图数据
        readIntentExtras();
        //加载昵称
        loadNickname();
        //设置生日
        birthdayText.setText("2000-" + new SimpleDateFormat("MM-dd").format(System.currentTimeMillis()));
    }

    /**
     * 读取意图中的数据
     */
    private void readIntentExtras() {
        // Only the WeChat path supplies the avatar URL and openId; on other paths both stay null
        // until an upload sets headUrl.
        isWeChat = getIntent().getBooleanExtra("isWX", false);
        if (isWeChat) {
            headUrl = getIntent().getStringExtra("headUrl");
            GlideUtil.loadCircleImage(headImage, headUrl, R.drawable.sy_ic_head_male);
            openId = getIntent().getStringExtra("openId");
        }
        //手机号登录时传入手机号
        phone = getIntent().getStringExtra("phone");
    }

    /**
     * 设置状态栏
     */
    private void setupStatusBar() {
        //设置状态栏颜色
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            // Reached because initStatusBarColor returns 0.
            setCustomStatusBar();
        }
        //设置黑色模式
        StatusBarUtil.setStatusBarDarkMode(this);

        //调整视图
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        // The header grows by the status bar height, and matching top padding pushes its content
        // below the bar. On a 3x screen with a 72px bar, 46dp gives 138px, so the height is 210px.
        layoutParams.height = ApplicationUtil.dip2px(46.0F) + statusBarHeight;
        headerLayout.setPadding(0, statusBarHeight, 0, 0);
        headerLayout.setLayoutParams(layoutParams);
    }

    private void bindListeners() {
        headImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        submitButton.setTextColor(getResources().getColorStateList(R.color.sy_text_btn_selector));
        findViewById(R.id.iv_change_head).setOnClickListener(this);
        findViewById(R.id.rl_birthday).setOnClickListener(this);
        findViewById(R.id.rl_city).setOnClickListener(this);
        // All three watchers end in updateSubmitState, so any edit to a required field
        // re-evaluates the submit button.
        nicknameInput.addTextChangedListener(this);
        birthdayText.addTextChangedListener(this);
        cityText.addTextChangedListener(this);
        sexGroup.setOnCheckedChangeListener((radioGroup, id) -> onSexChanged(radioGroup, id));
    }

    /**
     * Choosing female sets sex to 2, swaps the placeholder and shows a warning dialog. The
     * dialog's click handler rechecks the male radio, which re-enters this method with the male id
     * and restores sex 1 and the male placeholder.
     */
    private void onSexChanged(RadioGroup radioGroup, int id) {
        switch (id) {
            case R.id.rb_male:
                sex = 1;
                GlideUtil.loadCircleImage(headImage, headUrl, R.drawable.sy_ic_head_male);
                break;
            case R.id.rb_female:
                sex = 2;
                GlideUtil.loadCircleImage(headImage, headUrl, R.drawable.sy_ic_head_female);
                RegisterWarningDialog dialog = new RegisterWarningDialog(LdpZPerfectInformationActivity.this);
                dialog.setOnDialogClickListener(() -> checkMaleRadio());
                dialog.show();
                break;
            default:
                break;
        }
    }

    private void checkMaleRadio() {
        maleRadio.setChecked(true);
    }

    /**
     * Back presses are swallowed; the page is left through the jump to the label page after the
     * session loads.
     */
    @Override
    public void onBackPressed() {
        //禁用后退
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The avatar and the change-avatar icon both open the same photo dialog.
            case R.id.iv_head:
            case R.id.iv_change_head:
                showPhotoDialog();
                break;
            case R.id.rl_birthday:
                showBirthdayPicker();
                break;
            case R.id.rl_city:
                showCityPicker();
                break;
            case R.id.btn_submit:
                onSubmitClick();
                break;
            default:
                break;
        }
    }

    /**
     * Disables submit and shows the loading dialog before the first request; the network-failure
     * and non-200 branches of the later callbacks re-enable the button and dismiss the dialog.
     */
    private void onSubmitClick() {
        submitButton.setEnabled(false);
        ApplicationUtil.createLoadingDialog(this).show();
        AppAsyncHttpHelper.httpsGet("/app/user/timestamp.php", null, (success, result) -> onTimestampResponse(success, result));
    }

    private void onTimestampResponse(boolean success, JSONObject result) {
        if (!success) {
            submitButton.setEnabled(true);
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(LdpZPerfectInformationActivity.this, getString(R.string.network_err));
            return;
        }
        // A successful call with any code other than 200 shows the server's desc, or the generic
        // network error when desc is absent.
        int code = result.optInt("code");
        if (code != 200) {
            submitButton.setEnabled(true);
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(LdpZPerfectInformationActivity.this, result.optString("desc", getString(R.string.network_err)));
            return;
        }

        // The server timestamp feeds both the signature and the timestamp parameter, so the two
        // values sent always agree.
        registerUser(result.optJSONObject("data").optLong("timestamp"));
    }

    private void registerUser(long timestamp) {
        String signature = ApplicationUtil.getRegisterSignature(timestamp);

        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("nickname", nicknameInput.getText().toString().trim());
        params.put("birthday", birthdayText.getText().toString().trim());
        params.put("sex", "1");
        params.put("head_img", headUrl);
        params.put("phone", phone);
        params.put("province", province);
        params.put("city", city);
        params.put("timestamp", timestamp + "");
        params.put("signature", signature);
        params.put("inviteUid", ChannelUtil.getInstance().getInviteUid());
        if (isWeChat) {
            params.put("type", "3");
            params.put("token", openId);
        }

        // The device IMEI is sent only as an MD5 hash, and only when it is non-empty.
        String imei = AppUtil.getIMEI(LdpZPerfectInformationActivity.this);
        if (!TextUtils.isEmpty(imei)) {
            params.put("imei_md5", AppUtil.md5(imei));
        }

        // 注册
        AppLog.e("aaa", "REGISTER -->params:" + params);
        AppAsyncHttpHelper.httpsPost("/app/user/register.php", params, (success, result) -> onRegisterResponse(success, result));
    }

    /**
     * A 200 code still needs data.result equal to 1. Any other result re-enables submit without a
     * toast, and a missing data or msg object throws into the catch, which only dismisses the
     * dialog.
     */
    private void onRegisterResponse(boolean success, JSONObject result) {
        // 响应中含有密码和session_id，只记录返回码
        AppLog.e("aaa", "REGISTER code:" + (result == null ? "null" : String.valueOf(result.optInt("code"))));

        if (!success) {
            submitButton.setEnabled(true);
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(LdpZPerfectInformationActivity.this, getString(R.string.network_err));
            return;
        }
        int code = result.optInt("code");
        if (code != 200) {
            submitButton.setEnabled(true);
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(LdpZPerfectInformationActivity.this, result.optString("desc", getResources().getString(R.string.network_err)));
            return;
        }

        try {
            final JSONObject dataObject = result.getJSONObject("data");
            final JSONObject msgObject = dataObject.getJSONObject("msg");
            int resultCode = dataObject.optInt("result");
            if (resultCode == 1) {
                reportRegisterAndSave(msgObject);
            } else {
                submitButton.setEnabled(true);
                ApplicationUtil.dismissLoadingDialog();
                AppLog.e("****", "handleRegisterResponse.result" + resultCode);
            }

        } catch (Exception e) {
            ApplicationUtil.dismissLoadingDialog();
            e.printStackTrace();
        }
    }

    /**
     * Reports the registration to OpenInstall on the calling thread, then runs saveLoginInfo on
     * the shared ApplicationUtil executor.
     */
    private void reportRegisterAndSave(JSONObject msgObject) {
        OpenInstall.reportRegister();
        ApplicationUtil.executorService.execute(() -> saveLoginInfo(msgObject));
    }

    /**
     * Runs on the executor thread. It copies id, password and session_id into the AppUser
     * singleton and saves it, storing sex as 1 and the radio choice as the fake sex. It then hands
     * the session id to PayConfig, saves the login phone if one was given, and issues the session
     * request last, after all of these are stored.
     */
    private void saveLoginInfo(JSONObject msgObject) {
        try {
            int uid = msgObject.getInt("id");
            String password = msgObject.getString("password");
            String session_id = msgObject.getString("session_id");

            AppUser.getInstance().getUser().setId(uid);
            AppUser.getInstance().getUser().setSessionId(session_id);
            AppUser.getInstance().getUser().setPassword(password);
            AppUser.getInstance().getUser().setSex(1);
            AppUser.getInstance().getUser().setFakeSex(sex);
            AppUser.getInstance().saveUser();

            PayConfig.setSESSION_ID(session_id);
            //保存手机号登录信息
            if (!TextUtils.isEmpty(phone)) {
                saveLoginPhone(phone);
            }
            //请求session接口，获取用户相关配置
            requestSession(uid);
        } catch (Exception e) {
            ApplicationUtil.dismissLoadingDialog();
            e.printStackTrace();
        }
    }

    /**
     * The session request identifies the new user by uid and adds the network type and
     * Build.MODEL, each turned into a string by prefixing an empty string.
     */
    private void requestSession(int uid) {
        final AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        //uid
        params.put("uid", "" + uid);
        //组装网络参数
        params.put("network_state", "" + AppUtil.getNetWorkType(this));
        //设置手机型号
        params.put("phone_brand", "" + Build.MODEL);
        AppLog.e("aaa", "session.params: " + params.toString());
        AppAsyncHttpHelper.httpsGet("/app/user/session.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean b, JSONObject jsonObject) {
                AppLog.e("aaa", "session.onHttpListener: " + jsonObject);
                onSessionResponse(b, jsonObject);
            }
        });
    }

    /**
     * data and login are parsed here, so a malformed response lands in the catch before anything
     * is stored. The remaining work runs on the executor: it fills and saves AppUser, marks the
     * user logged in, caches the config and then jumps.
     */
    private void onSessionResponse(boolean success, JSONObject result) {
        AppLog.e("aaa", "SESSION:" + result);
        if (!success) {
            submitButton.setEnabled(true);
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(LdpZPerfectInformationActivity.this, getResources().getString(R.string.network_err));
            return;
        }
        int code = result.optInt("code");
        if (code != 200) {
            submitButton.setEnabled(true);
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(LdpZPerfectInformationActivity.this, result.optString("desc", getResources().getString(R.string.network_err)));
            return;
        }

        try {
            final JSONObject data = result.getJSONObject("data");
            final JSONObject login = data.getJSONObject("login");
            int loginResult = login.optInt("result");
            AppLog.e("aaa", "register --- SESSION --- result:" + loginResult);
            //正常结果下数据存储
            ApplicationUtil.executorService.execute(new Runnable() {
                @Override
                public void run() {
                    //初始化用户
                    AppUser.getInstance().parseUser(login);
                    AppUser.getInstance().saveUser();
                    AppUser.getInstance().setLogin(true);

                    JSONObject callObject = data.optJSONObject("call");
                    // A missing call object counts as switch off. The guide flag is written under
                    // a user-id-prefixed key, such as 1234_IS_GUIDE_FREE_CALL for id 1234, only
                    // when both the server switch and the user's free-video flag equal 1.
                    int freeVideoSwitch = callObject == null ? 0 : callObject.optInt("free_video_switch", 0);
                    if (freeVideoSwitch == 1 && AppUser.getInstance().getUser().getGetFreeVideo() == 1) {
                        SharedPreferences.Editor editor = AppUser.getInstance().getSettings().edit();
                        editor.putBoolean(AppUser.getInstance().getUser().getId() + "_IS_GUIDE_FREE_CALL",
                                true);
                        editor.commit();
                    }

                    //缓存用户配置
                    AppSys.getInstance().getUserConfigManager().parseConfig(data);

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isBack2Nav", true);
                    // Runs after parseConfig in the same task, so the config is cached before the
                    // label page is launched with isBack2Nav set.
                    ApplicationUtil.jumpToActivity(LdpZPerfectInformationActivity.this, LdpZSelectLabelActivity.class, bundle);
                }
            });
        } catch (Exception e) {
            submitButton.setEnabled(true);
            ApplicationUtil.dismissLoadingDialog();
            e.printStackTrace();
        }
    }

    private void showPhotoDialog() {
        new PhotoDialog(this)
                .setTitle("选择图片")
                .setItems(new String[]{"拍照", "相册"})
                .setOnActionClickListener(index -> onPhotoOptionSelected(index))
                .show();
    }

    /**
     * Index 0 matches the first item of the array shown in the dialog; every other index is
     * treated as the gallery.
     */
    private void onPhotoOptionSelected(int index) {
        if (index == 0) {
            //申请相机权限
            requestCameraPermissionForCameraPicMsg();
        } else {
            //申请相册读写权限
            requestWritePermissionForGalleryPicMsg();
        }
    }

    /**
     * The wheel opens on the current birthday text. Empty or unparsable text falls back to
     * getDefaultBirthday, so with the seeded 2000-03-05 the picker starts on that date.
     */
    private void showBirthdayPicker() {
        TimePickerView timePickerView = new TimePickerView.Builder(this, (date, view) -> onBirthdaySelected(date, view))
                .setType(TimePickerView.Type.YEAR_MONTH_DAY)
                .setCancelText("取消")
                .setSubmitText("确定")
                .setTitleText("生日")
                .setContentSize(18)
                .setTitleSize(18)
                .setOutSideCancelable(true)
                .isCyclic(true)
                .setTextColorCenter(Color.BLACK)
                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.BLUE)
                .setCancelColor(R.color.text_ca)
                .isCenterLabel(false)
                .build();

        try {
            String birthday = birthdayText.getText().toString().trim();
            if (!TextUtils.isEmpty(birthday)) {
                Date date = dateFormat.parse(birthday);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                timePickerView.setDate(calendar);
            } else {
                timePickerView.setDate(getDefaultBirthday());
            }
        } catch (ParseException e) {
            e.printStackTrace();
            timePickerView.setDate(getDefaultBirthday());
        }

        timePickerView.show();
    }

    /**
     * Keeps today's month, day and time of day but moves the year to 2000, matching the seeded
     * birthday text.
     */
    private Calendar getDefaultBirthday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 2000);
        return calendar;
    }

    /**
     * Written with the same dateFormat the picker parses, so reopening shows the picked date; the
     * text watcher then rechecks submit.
     */
    private void onBirthdaySelected(Date date, View view) {
        birthdayText.setText(dateFormat.format(date));
    }

    private void showCityPicker() {
        AreaPickerDialog areaPickerDialog = new AreaPickerDialog(this, true);
        areaPickerDialog.attachTargetLabel(cityText);
        areaPickerDialog.setOnActionClickListener((success, province, city) -> onCitySelected(success, province, city));
        areaPickerDialog.show();
    }

    /**
     * Nothing changes when success is false. A specific province with a specific city shows
     * Province|City and sets both fields. A 不限 city leaves city empty and shows only the province.
     */
    private void onCitySelected(boolean success, String provinceStr, String cityStr) {
        if (success) {
            if ("不限".equals(provinceStr)) { //城市不限
                province = "";
                // Emptying the label also disables submit through the text watcher, since city
                // text is required.
                cityText.setText("");
            } else {
                //省
                province = provinceStr;
                city = "";
                cityText.setText(provinceStr);

                //市
                if (!"不限".equals(cityStr)) { //若不是不限，设置为市
                    city = cityStr;
                    cityText.append("|" + cityStr);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These codes must equal the ones passed to startActivityForResult in openCamera and
        // pickImageFromGallery, or the results fall through to default.
        final int REQUEST_CAMERA = 41;
        final int REQUEST_GALLERY = 48;

        switch (requestCode) {
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    if (photoUri != null) {
                        // The camera wrote into photoFile through photoUri; the file's absolute
                        // path, not the shared URI, is what gets compressed.
                        startHeadUpload(ImageHelper.compressOriginalImage(Uri.parse(photoFile.getAbsolutePath())));
                    }
                }
                break;
            case REQUEST_GALLERY:
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getData() != null) {
                        // The picked URI is turned into a file path through MediaStore's DATA
                        // column; a null or empty path aborts with a retry toast.
                        String pathResult = getImagePath(ApplicationUtil.getUri(this, data));
                        if (pathResult == null || "".equals(pathResult)) {
                            ApplicationUtil.showToast(this, "获取图片失败,请重试");
                            return;
                        }
                        startHeadUpload(ImageHelper.compressOriginalImage(Uri.parse(pathResult)));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * A null result from compressOriginalImage shows the retry toast. Otherwise the loading dialog
     * stays up until the upload callback dismisses it.
     */
    private void startHeadUpload(Uri imgUri) {
        if (imgUri == null) {
            ApplicationUtil.showToast(this, "获取图片失败,请重试");
            return;
        }
        try {
            ApplicationUtil.createLoadingDialog(this).show();
            QiNiuManager.getInstance().token(this, (token) -> uploadHeadImage(imgUri, token));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the compressed file by its path under the headImg key. On success the returned URL
     * replaces headUrl, the avatar reloads with the placeholder for the current sex, and submit is
     * re-evaluated. Failure is posted to the UI thread before the dialog and toast are touched.
     */
    private void uploadHeadImage(Uri imgUri, String token) {
        QiNiuManager.getInstance().uploadHead(token, "headImg", imgUri.getPath(), new QiNiuManager.UploadCallBack() {
            @Override
            public void uploadSuccess(String imgUrl) {
                ApplicationUtil.dismissLoadingDialog();
                headUrl = imgUrl;
                int headRes = sex == 1 ? R.drawable.sy_ic_head_male : R.drawable.sy_ic_head_female;
                GlideUtil.loadCircleImage(headImage, headUrl, headRes);
                updateSubmitState();
            }

            @Override
            public void uploadFail(int code, String msg) {
                AppLog.e("aaa", "errorCode:" + code);
                AppLog.e("aaa", "errorMessage:" + msg);
                // this::showUploadFailure refers to the anonymous callback's own helper below, not
                // to an activity method.
                runOnUiThread(this::showUploadFailure);
            }

            private void showUploadFailure() {
                ApplicationUtil.dismissLoadingDialog();
                ApplicationUtil.showToast(LdpZPerfectInformationActivity.this, "获取图片失败,请重试");
            }
        });
    }

    /**
     * Returns an empty string when the cursor or the DATA column is missing, which the caller
     * treats like null. Only the first row is read.
     */
    private String getImagePath(Uri imageUri) {
        String imagePath = "";
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        @SuppressWarnings("deprecation")
        Cursor cursor = managedQuery(imageUri, filePathColumn, null, null, null);
        if (null == cursor) return imagePath;
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index == -1) return imagePath;
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * The loading dialog shown here is dismissed at the start of onNicknameResponse, whatever the
     * outcome.
     */
    private void loadNickname() {
        ApplicationUtil.createLoadingDialog(this).show();
        AppAsyncHttpHelper.httpsGet("/app/user/nickname.php", null, (success, result) -> onNicknameResponse(success, result));
    }

    private void onNicknameResponse(boolean success, JSONObject result) {
        AppLog.e("aaa", "NICKNAME:" + result);
        ApplicationUtil.dismissLoadingDialog();
        if (!success) {
            ApplicationUtil.showToast(LdpZPerfectInformationActivity.this, getString(R.string.network_err));
            return;
        }
        //服务器有响应，那么数据有异常吗？
        int code = result.optInt("code", -1);
        if (code != 200) {
            ApplicationUtil.showToast(LdpZPerfectInformationActivity.this, result.optString("desc", getString(R.string.network_err)));
            return;
        }

        //数据都正常，解析
        try {
            JSONObject dataJsonObject = result.getJSONObject("data");
            JSONObject msgJsonObject = dataJsonObject.getJSONObject("msg");
            int resultCode = dataJsonObject.getInt("result");
            if (resultCode == 1) {
                //请求成功赋值
                if (isWeChat) {
                    nickname = getIntent().getStringExtra("nickname");
                } else {
                    nickname = msgJsonObject.optString("nickname");
                }

                province = msgJsonObject.optString("province");
                city = msgJsonObject.optString("city");

                nicknameInput.setText(nickname);
                // Moves the cursor to the end of the filled nickname; setting the text has already
                // fired the watcher.
                nicknameInput.setSelection(nicknameInput.getText().toString().length());

                //设置完善页面信息
                if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
                    cityText.setText(province + "|" + city);
                }
            } else {
                ApplicationUtil.showToast(LdpZPerfectInformationActivity.this, result.optString("desc", getString(R.string.network_err)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Disables first, then returns at the first blank required field, so submit ends enabled only
     * when nickname, birthday and city text are all non-empty after trimming. The avatar is not
     * part of this check.
     */
    private void updateSubmitState() {
        submitButton.setEnabled(false);
        if (TextUtils.isEmpty(nicknameInput.getText().toString().trim())) return;
        if (TextUtils.isEmpty(birthdayText.getText().toString().trim())) return;
        if (TextUtils.isEmpty(cityText.getText().toString().trim())) return;
        submitButton.setEnabled(true);
    }

    // 保存手机号登录信息
    private void saveLoginPhone(String phone) {
        // Stored under login_phone in the AppUser settings; commit writes synchronously on the
        // executor thread that calls this.
        SharedPreferences.Editor editor = AppUser.getInstance().getSettings().edit();
        editor.putString("login_phone", phone);
        editor.commit();
    }

    /**
     * Only afterTextChanged does any work; this method and onTextChanged are required by
     * TextWatcher.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable edit) {
        updateSubmitState();
    }

    /**
     * Shows a spacer view sized to the status bar height, then makes the bar immersive with 0
     * alpha. The cast means statusBarView must sit inside a LinearLayout.
     */
    public void setCustomStatusBar() {
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        statusBarView.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
        layoutParams.height = statusBarHeight;
        statusBarView.requestLayout();

        // 设置沉浸状态栏
        StatusBarUtil.immersiveStatusBar(this, 0f);
    }

    /**
     * 申请相册图片的写入权限
     */
    public void requestWritePermissionForGalleryPicMsg() {
        AndPermission.with(this).runtime()
                .permission("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .onGranted(permissions -> onGalleryPermissionGranted(permissions))
                .onDenied(permissions -> onGalleryPermissionDenied(permissions))
                .start();
    }

    /**
     * Both the granted and the denied callbacks lead to pickImageFromGallery.
     */
    private void onGalleryPermissionGranted(List<String> permissions) {
        //打开相册
        pickImageFromGallery();
    }

    private void onGalleryPermissionDenied(List<String> permissions) {
        //打开相册
        pickImageFromGallery();
    }

    private void pickImageFromGallery() {
        final int REQUEST_GALLERY = 48;

        final Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * 申请相机拍照权限
     */
    public void requestCameraPermissionForCameraPicMsg() {
        AndPermission.with(this).runtime()
                .permission("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")
                .onGranted(permissions -> onCameraPermissionGranted(permissions))
                .onDenied(permissions -> onCameraPermissionDenied(permissions))
                .start();
    }

    /**
     * Both the granted and the denied callbacks lead to openCamera.
     */
    private void onCameraPermissionGranted(List<String> permissions) {
        openCamera();
    }

    private void onCameraPermissionDenied(List<String> permissions) {
        openCamera();
    }

    /**
     * Does nothing when no app handles image capture or the file cannot be created. From Android N
     * the file is shared through the packageName.fileprovider authority, because file URIs cannot
     * cross apps there; older versions use a plain file URI. photoFile is kept in a field for
     * onActivityResult.
     */
    private void openCamera() {
        final int REQUEST_CAMERA = 41;

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            photoFile = ImageHelper.createOriginalImageFile();
            if (photoFile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
                } else {
                    photoUri = Uri.fromFile(photoFile);
                }

                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(cameraIntent, REQUEST_CAMERA);
            }
        }
    }
}
