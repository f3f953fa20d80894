/*
 * Runs the profile-completion screen shown after registration, where the user picks career,
 * education, income, height and marital status from config-driven pickers and may upload an
 * avatar. The avatar path runs from the photo dialog to the camera (after the permission check) or
 * the gallery. CameraCore crops the image into imageUri and calls onSuccess, which starts
 * uploadAvatar: it gets a token, uploads the file, then posts the returned key to the app server,
 * and handleUploadResponse sets avatarUploaded. The submit path is checkAndSubmit, then the config
 * fetch, then submitInfo, then handlePerfectInfoResponse. It is gated by isLimitRegister, which
 * reads avatarUploaded, and it keeps one loading dialog up from the first request until a failure
 * or the final result.
 */
package com.telvadex.asmoonlivecom.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.config.PayConfig;
import com.telvadex.asmoonlivecom.dialog.PhotoDialog;
import com.telvadex.asmoonlivecom.dialog.PickerDialog;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.QiNiuManager;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.tkphoto.camera.CameraCore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善资料页
 */

public class LdpZRegisterPerfectInformationActivity extends LdpZBaseActivity implements View.OnClickListener,
        CameraCore.CameraReceiver {
    /**
     * Each row is a click target that opens the picker for its field; the matching TextView holds
     * the chosen label that submitInfo later reads.
     */
    private RelativeLayout careerLayout, marriedLayout, degreeLayout, earningLayout, heightLayout;
    private TextView careerText, degreeText, earningText, marriedText, heightText, titleView,registerInfoTip;
    private ImageView backButton, photoView;
    /**
     * Created in initViews with this activity as receiver, so capture and crop results come back
     * through onSuccess and onFail.
     */
    private CameraCore cameraCore;
    /**
     * File location for the picked or captured image. A fresh one is made before each capture, it
     * is kept across recreation through the instance-state bundle, and the upload reads it instead
     * of the callback's uri.
     */
    private Uri imageUri;
    private View statusBarView;
    private Handler handler = new Handler();
    /**
     * Becomes true only when the server reports result 1 for an avatar upload; isLimitRegister
     * reads it. It is not written to the saved instance state.
     */
    private boolean avatarUploaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, which looks up views from this layout.
        setContentView(R.layout.activity_register_perfect_infomation);

        pageName = "完善资料页";

        this.initViews();

        // Returns 0 in this class, so the custom transparent status bar branch is taken unless a
        // subclass supplies a nonzero color; the method is called twice here.
        if (this.initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, this.initStatusBarColor());
        }else{
            // Uses statusBarView, so it must run after initViews has assigned it.
            this.setCustomStatusBar();
        }

        //状态栏深色模式
        StatusBarUtil.setStatusBarDarkMode(this);
    }

    /**
     * 上传头像
     *
     * @param localUrl
     */
    private void uploadAvatar(final Uri localUrl) {
        // The uploader needs a file path, so a missing uri stops here before any loading dialog
        // appears.
        if (localUrl == null) {
            ApplicationUtil.showToast(this, "系统发生了未知错误");
            return;
        }
        try {
            // This dialog is closed either in uploadFail or at the start of handleUploadResponse.
            ApplicationUtil.createLoadingDialog(LdpZRegisterPerfectInformationActivity.this).show();
            QiNiuManager.getInstance().token(LdpZRegisterPerfectInformationActivity.this, new QiNiuManager.TokenCallBack() {
                @Override
                public void tokenSuccess(String token) {
                    // Uploads the local file at the uri's path; on success the storage key, not a
                    // URL, is passed on.
                    QiNiuManager.getInstance().uploadHead(token, "headImg", localUrl.getPath(), new QiNiuManager.UploadCallBack() {
                        @Override
                        public void uploadSuccess(String key) {
                            AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
                            params.put("uid", "" + AppUser.getInstance().getUser().getId());
                            params.put("session_id", PayConfig.getSESSION_ID());
                            params.put("image_url", key);

                            // Registers the uploaded key with the user's account; the reply is
                            // handled on handleUploadResponse's path.
                            AppAsyncHttpHelper.httpsPost("/app/user/upload.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                                @Override
                                public void onHttpListener(boolean success, JSONObject response) {
                                    handleUploadResponse(success, response);
                                }
                            });
                        }

                        @Override
                        public void uploadFail(int errorCode, String errorMsg) {
                            ApplicationUtil.dismissLoadingDialog();
                            ApplicationUtil.showToast(LdpZRegisterPerfectInformationActivity.this, "上传头像失败，请重新上传");
                        }
                    });
                }
            });

        } catch (Exception e) {
            // Only catches exceptions thrown while starting the token request; failures inside the
            // later callbacks are not caught here.
            e.printStackTrace();
        }
    }

    /***处理上传结果**/
    private void handleUploadResponse(boolean success, JSONObject response) {
        // Dismissed first so that every branch below, including a parse failure, leaves no loading
        // dialog open.
        ApplicationUtil.dismissLoadingDialog();
        if (!success) {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }

        // optInt yields 0 when "code" is absent, so a reply without a code counts as a failure.
        int code = response.optInt("code"); //200：成功
        if (code != 200) {
            // Shows the server's "desc" text, or the generic network error string when it is
            // missing.
            ApplicationUtil.showToast(this, response.optString("desc", getResources().getString(R.string.network_err)));
            return;
        }

        try {
            // getJSONObject and getInt throw when a key is absent; that lands in the catch with no
            // message to the user.
            JSONObject data = response.getJSONObject("data");
            if (data.getInt("result") == 1){
                JSONObject msg = data.getJSONObject("msg");
                // The new avatar URL from the reply; an empty string is used when the field is
                // missing.
                final String avatarUrl = msg.optString("head_image_new", "");
                avatarUploaded = true;
                // Saving the user and deleting the cropped file run on the shared executor rather
                // than the current thread, while the view update and toast run right away.
                ApplicationUtil.executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        AppUser.getInstance().getUser().setAvatarUrl(avatarUrl);
                        AppUser.getInstance().saveUser();

                        //删除裁剪后的图片
                        ImageHelper.deleteCropImageByUri(imageUri);
                    }
                });
                // Shows the remote avatar cropped to a circle, with the upload icon as
                // placeholder.
                ImageHelper.loadCircleImage(avatarUrl, photoView, R.drawable.sy_ic_photo_upload); //显示头像
                ApplicationUtil.showToast(this, "头像上传成功");
            }else {
                ApplicationUtil.showToast(this, "上传头像失败，请重新上传");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Status bar tint hook; 0 means no tint and selects setCustomStatusBar in onCreate.
     */
    public int initStatusBarColor() {
        return 0;
    }

    public void setCustomStatusBar() {
        // Only above KitKat (API 19); on older versions statusBarView keeps whatever visibility
        // the layout gives it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) statusBarView.getLayoutParams()).height = statusBarHeight;
            statusBarView.requestLayout();
            //透明状态栏
            StatusBarUtil.immersiveStatusBar(this, 0.0F);
        }
    }

    @Override
    public void onSuccess(Uri uri, int requestCode) {
        // The uri argument is ignored; the field set before capture, or restored after recreation,
        // is uploaded.
        uploadAvatar(imageUri);
    }

    @Override
    public void onFail(String message) {
        // Shows CameraCore's failure message as is; no upload starts.
        ApplicationUtil.showToast(this, message);
    }

    private void initViews() {
        statusBarView = findViewById(R.id.status_bar_view);
        careerLayout = (RelativeLayout) findViewById(R.id.rl_career);
        degreeLayout = (RelativeLayout) findViewById(R.id.rl_degree);
        marriedLayout = (RelativeLayout) findViewById(R.id.rl_married);
        heightLayout = (RelativeLayout) findViewById(R.id.rl_height);
        earningLayout = (RelativeLayout) findViewById(R.id.rl_earning);

        backButton = (ImageView) findViewById(R.id.header_img_btn_back);
        titleView = (TextView) findViewById(R.id.header_tv_title);
        careerText = (TextView) findViewById(R.id.tv_career_text);
        degreeText = (TextView) findViewById(R.id.tv_degree_text);
        earningText = (TextView) findViewById(R.id.tv_earning_text);
        heightText = (TextView) findViewById(R.id.tv_height_text);
        marriedText = (TextView) findViewById(R.id.tv_married_text);
        registerInfoTip = (TextView) findViewById(R.id.tv_register_info_tip);
        // The confirm button is only wired to onClick and not kept in a field.
        findViewById(R.id.footer_btn_confirm).setOnClickListener(this);

        photoView = (ImageView) findViewById(R.id.img_photo);

        titleView.setText(getResources().getText(R.string.title_user_perfect_info));

        backButton.setOnClickListener(this);
        careerLayout.setOnClickListener(this);
        degreeLayout.setOnClickListener(this);
        earningLayout.setOnClickListener(this);
        heightLayout.setOnClickListener(this);
        marriedLayout.setOnClickListener(this);

        photoView.setOnClickListener(this);

        // Must exist before any capture and before onRestoreInstanceState or onActivityResult
        // forward to it.
        cameraCore = new CameraCore(this, this);

        // INVISIBLE hides the tip for male users but keeps its space in the layout.
        if(AppUser.getInstance().getUser().getSex() == User.MALE){
            registerInfoTip.setVisibility(View.INVISIBLE);
        }
    }

    /******判断是否需要先上传头像*****/
    private boolean isLimitRegister() {
        // Picks the per-sex column of the "limit_register" config. For example, with the value "1"
        // and no upload yet this returns true; "0", or any upload success, returns false.
        String tag = AppUser.getInstance().getUser().getSex() == User.MALE?"man":"woman";
        String limit = AppSys.getInstance().getUserConfigManager().getConfigValue("limit_register", tag);
        // The config value must be an integer string. Only 1 blocks submission, until an avatar
        // has been uploaded on this screen.
        if (!avatarUploaded && Integer.valueOf(limit) == 1) {
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_btn_back:
                // Drops this activity from AppSys's tracked list and opens the navigation screen;
                // finish() is not called here.
                AppSys.getInstance().removeActivity(this);
                ApplicationUtil.jumpToActivity(LdpZRegisterPerfectInformationActivity.this, LdpZNavActivity.class, null);
                break;
            // Avatar, picker rows and confirm each start a separate flow; the ids match the ones
            // wired in initViews.
            case R.id.img_photo: showPhotoDialog(); break;
            case R.id.rl_career: showCareerPicker(); break;
            case R.id.rl_degree: showDegreePicker(); break;
            case R.id.rl_earning: showEarningPicker(); break;
            case R.id.rl_height: showHeightPicker(); break;
            case R.id.rl_married:showMarriedPicker();break;
            case R.id.footer_btn_confirm: checkAndSubmit(); break;

        }
    }

    /**
     * 1.检查头像
     * 2.从服务器获取配置项
     * 3.向服务器提交数据
     */
    private void checkAndSubmit() {
        //检查头像
        if (this.isLimitRegister()) {
            // Submission stops before any request or loading dialog is started.
            ApplicationUtil.showToast(this, "请先上传头像!");
            return;
        }

        // This dialog stays up through both the config fetch and the profile post; each failure
        // branch and the final success dismiss it.
        ApplicationUtil.createLoadingDialog(this).show();
        // Fetches the config fresh so that submitInfo maps the picked labels with current values.
        AppAsyncHttpHelper.httpsGet("/app/misc/config.php", null, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject response) {
                handleConfigResponse(success, response);
            }
        });
    }

    private void handleConfigResponse(boolean success, JSONObject response) {
        if (!success) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }

        int code = response.optInt("code"); //200：成功
        if (code != 200) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(this, response.optString("desc", getResources().getString(R.string.network_err)));
            return;
        }

        try {
            JSONObject data = response.getJSONObject("data");
            // Must come before submitInfo, which converts the displayed labels through this same
            // config manager.
            AppSys.getInstance().getUserConfigManager().parseConfig(data);
            submitInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向服务器提交数据
     */
    private void submitInfo() {
        String uid = "" + AppUser.getInstance().getUser().getId();
        // Reads whatever text each field shows; a field the user never picked sends the layout's
        // default text into the mapping below.
        String job = careerText.getText() == null ? "" : careerText.getText().toString();
        String education = degreeText.getText() == null ? "" : degreeText.getText().toString();
        String income = earningText.getText() == null ? "" : earningText.getText().toString();
        String height = heightText.getText() == null ? "" : heightText.getText().toString();
        String marry = marriedText.getText() == null ? "" : marriedText.getText().toString();
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", uid);
        // Each displayed label is turned back into its config value for the given key. Height uses
        // the arrange variant, matching the array its picker was filled from.
        params.put("job", AppSys.getInstance().getUserConfigManager().getConfigValue("job", job));
        params.put("education", AppSys.getInstance().getUserConfigManager().getConfigValue("education", education));
        params.put("income", AppSys.getInstance().getUserConfigManager().getConfigValue("income", income));
        params.put("height", AppSys.getInstance().getUserConfigManager().getArrangeConfigValue("height", height));
        params.put("marry", AppSys.getInstance().getUserConfigManager().getConfigValue("marry", marry));
        params.put("sex", "" + AppUser.getInstance().getUser().getSex());
        // Sent empty because the avatar goes through the separate upload endpoint.
        params.put("image", "");

        AppAsyncHttpHelper.httpsPost("/app/user/perfectInfo.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject response) {
                handlePerfectInfoResponse(success, response);
            }
        });
    }

    /**
     * 处理提交信息的结果
     *
     * @param success
     * @param response
     */
    private void handlePerfectInfoResponse(boolean success, JSONObject response) {
        if (!success) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }

        int code = response.optInt("code"); //200：成功
        if (code != 200) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(this, response.optString("desc", getResources().getString(R.string.network_err)));
            return;
        }

        try {
            JSONObject data = response.getJSONObject("data");
            // Replaces the local user with the server's data, persists it, and only then marks the
            // session as logged in.
            AppUser.getInstance().parseUser(data);
            AppUser.getInstance().saveUser();
            AppUser.getInstance().setLogin(true); //设置用户为登录状态
            ApplicationUtil.dismissLoadingDialog();
            //女性用户跳转到手机绑定页面，其他用户跳转到主页
            if(AppUser.getInstance().getUser().getSex()==User.FEMALE) {
                ApplicationUtil.jumpToActivity(LdpZRegisterPerfectInformationActivity.this, LdpZBindPhoneActivity.class, null);
            }else{
                ApplicationUtil.jumpToActivity(LdpZRegisterPerfectInformationActivity.this, LdpZMainActivity.class, null);
            }
            // Clears AppSys's tracked activities only after the next screen has been launched.
            AppSys.getInstance().finishAllActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestCameraPermission() {
        // With permission already granted the camera opens at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, the system prompt is shown only if the user taps Allow;
            // Cancel ends the flow silently.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                new AlertDialog.Builder(this)
                        .setMessage("You need to allow access to Camera")
                        .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Request code 2 must match the check in
                                // onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(LdpZRegisterPerfectInformationActivity.this, new String[]{Manifest.permission.CAMERA}, 2);
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .create()
                        .show();
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
        } else {
            takePhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 2 is handled here and not passed to super. A denial or empty result returns without
        // any message.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
                return;
            }
            return;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so CameraCore can finish its capture and crop chain and call onSuccess or
        // onFail.
        this.cameraCore.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores both the camera state and the target uri so that a capture finishing after
        // recreation still uploads the right file.
        cameraCore.onRestoreInstanceState(savedInstanceState);
        // The key must match the one written in onSaveInstanceState.
        imageUri = savedInstanceState.getParcelable("imageUri");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        cameraCore.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

        // This overload saves only the camera state, not imageUri.
        cameraCore.onSaveInstanceState(outState);
    }

    /**
     * 从相册取图片
     */
    private void pickFromGallery() {
        // Both capture paths require external storage for the new image file.
        if (ApplicationUtil.hasSDCard()) {
            // A new uri for each pick, so a later crop never overwrites the file from an earlier
            // one.
            imageUri = ImageHelper.createOriginalImageUri();
             cameraCore.takeGalleryCropAvatar(imageUri);
        } else {
            ApplicationUtil.showToast(this, "请检查SD卡是否可用");
        }
    }

    /**
     * 调用系统相机拍照
     */
    private void takePhoto() {
        if (ApplicationUtil.hasSDCard()) {
            imageUri = ImageHelper.createOriginalImageUri();
            cameraCore.takeCameraCropAvatar(imageUri);
        } else {
            ApplicationUtil.showToast(this, "请检查SD卡是否可用");
        }
    }

    /**
     * 选择头像对话框
     */
    private void showPhotoDialog() {
        new PhotoDialog(LdpZRegisterPerfectInformationActivity.this)
                .setTitle("选择图片")
                .setItems(new String[]{"拍照", "相册"})
                .setOnActionClickListener(new PhotoDialog.OnActionClickListener() {
                    @Override
                    public void onActionClick(int index) {
                        // Index 0 is the first item, "拍照", which goes through the camera
                        // permission check; any other index opens the gallery.
                        if (index == 0) {
                            requestCameraPermission();
                        } else {
                            pickFromGallery();
                        }
                    }
                })
                .show();
    }

    private void showDegreePicker() {
        PickerDialog dialog = new PickerDialog(LdpZRegisterPerfectInformationActivity.this);
        // The label passed here is the same TextView that submitInfo reads for "education", so the
        // picker options and the submit mapping share one config key.
        dialog.attachTargetLabel(degreeText);
        dialog.initData(AppSys.getInstance().getUserConfigManager().getConfigArray("education"));
        dialog.setTitle(getResources().getString(R.string.degree_picker_dialog_title));
        dialog.show();
    }

    private void showCareerPicker() {
        PickerDialog dialog = new PickerDialog(LdpZRegisterPerfectInformationActivity.this);
        dialog.attachTargetLabel(careerText);
        // Options come from the "job" array, the key submitInfo uses to map this label back.
        dialog.initData(AppSys.getInstance().getUserConfigManager().getConfigArray("job"));
        dialog.setTitle(getResources().getString(R.string.career_picker_dialog_title));
        dialog.show();
    }

    private void showEarningPicker() {
        PickerDialog dialog = new PickerDialog(LdpZRegisterPerfectInformationActivity.this);
        dialog.attachTargetLabel(earningText);
        // Options come from the "income" array, matching the key used in submitInfo.
        dialog.initData(AppSys.getInstance().getUserConfigManager().getConfigArray("income"));
        dialog.setTitle(getResources().getString(R.string.earning_picker_dialog_title));
        dialog.show();
    }

    private void showMarriedPicker() {
        PickerDialog dialog = new PickerDialog(LdpZRegisterPerfectInformationActivity.this);
        dialog.attachTargetLabel(marriedText);
        // Options come from the "marry" array, matching the key used in submitInfo.
        dialog.initData(AppSys.getInstance().getUserConfigManager().getConfigArray("marry"));
        dialog.setTitle(getResources().getString(R.string.married_picker_dialog_title));
        dialog.show();
    }

    private void showHeightPicker() {
        PickerDialog dialog = new PickerDialog(LdpZRegisterPerfectInformationActivity.this);
        dialog.attachTargetLabel(heightText);
        // Height uses the arrange array, paired with getArrangeConfigValue in submitInfo.
        dialog.initData(AppSys.getInstance().getUserConfigManager().getArrangeConfigArray("height"));
        dialog.setTitle(getResources().getString(R.string.height_picker_dialog_title));
        dialog.show();
    }

    /**
     * 对应事件 返回按钮
     */
    @Override
    public void onBackPressed() {
        // After the default back handling, this does the same as the header back button: it
        // untracks the activity and opens the navigation screen.
        super.onBackPressed();
        AppSys.getInstance().removeActivity(this);
        ApplicationUtil.jumpToActivity(LdpZRegisterPerfectInformationActivity.this, LdpZNavActivity.class, null);
    }
}
