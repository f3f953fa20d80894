/*
 * Screen for creating, viewing, resubmitting and deleting an earning plan made of up to five
 * pictures, a text and a chosen present. onCreate reads the PID extra: "-1" opens the empty
 * editor, and any other id loads the plan from the server, after which handlePlanInfoResult shows
 * either a read-only layout (status 0 or 1) or the editable layout prefilled with a rejected plan
 * (status 2). Pictures arrive through CameraCore's onSuccess callback and are kept in picPaths,
 * whose strings also tag their views so deletion and preview can find them. Submit picks addPlan
 * or editPlan by the button's label, and each server call shows the shared loading dialog until
 * its callback dismisses it.
 */
package com.telvadex.asmoonlivecom.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alice.widget.ImageWatcher;
import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.dialog.CircleLoadingDialog;
import com.telvadex.asmoonlivecom.dialog.PhotoDialog;
import com.telvadex.asmoonlivecom.dialog.SingleThemeDialog;
import com.telvadex.asmoonlivecom.dialog.ThemeDialog;
import com.telvadex.asmoonlivecom.present.adapter.PresentAdapter;
import com.telvadex.asmoonlivecom.present.bean.Present;
import com.telvadex.asmoonlivecom.present.widget.PresentPanel;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.tkphoto.camera.CameraCore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener, present-panel listener and camera receiver, so the panel,
 * CameraCore and every view registered with "this" call back into this same instance.
 */
public class LdpZThanksSubActivity extends LdpZBaseActivity implements View.OnClickListener,
        PresentPanel.onActionListener, CameraCore.CameraReceiver {

    // 没有方案或方案被拒理
    private View addOrRefuseLayout;
    /**
     * Hidden once five pictures are held and shown again by deletePicListener when one is removed.
     */
    private ImageView addPicButton;
    private ImageView addPresentButton;
    /**
     * Its label doubles as the mode switch: onClick sends "提交" to addPlan and "重新提交" to editPlan,
     * and showRejectedPlan sets the second label.
     */
    private TextView submitText;
    private EditText contentEdit;
    private TextView refuseReasonText;
    /**
     * Hidden only when a rejected plan is loaded.
     */
    private View tipsLayout;

    // 方案审核中或审核通过
    private View checkingOrPassLayout;
    /**
     * Receives the status message passed to showCheckingOrPassedPlan.
     */
    private TextView statusText;
    private TextView contentText;
    private ImageView presentImage2;
    private TextView numText2;

    // 图片
    private LinearLayout picContainer;
    private LinearLayout picContainer2;
    /**
     * Ordered picture sources, either local URI strings or server URLs starting with "http"; each
     * string is also the tag of its view, so equal strings resolve to the same view in
     * findViewWithTag.
     */
    private List<String> picPaths;

    private CameraCore cameraCore;
    /**
     * Target URI handed to the camera; a new one is made on every takeCameraPhoto call.
     */
    private Uri originalImageUri;
    private PresentAdapter presentAdapter;
    private PresentPanel presentPanel;
    private PhotoDialog photoDialog;
    /**
     * Null until a present is picked in the panel or a rejected plan is loaded; validateInput
     * refuses submission while it is null.
     */
    private Present selectedPresent;
    private CircleLoadingDialog loadingDialog;
    /**
     * From the PID extra, "-1" for a new plan; showRejectedPlan overwrites it with the id from the
     * response, and editPlan and deletePlan send it as pid.
     */
    private String planId;
    private ImageWatcher imageWatcher;
    /**
     * Refilled by collectPreviewViews before each preview so its order follows picPaths.
     */
    private List<ImageView> picViews = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thanks_sub);

        findViewById(R.id.header_img_btn_back).setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.header_tv_title);
        titleText.setText("赚钱方案");
        addOrRefuseLayout = findViewById(R.id.layout_add_or_refuse);

        refuseReasonText = (TextView) findViewById(R.id.tv_refuse_reason);
        tipsLayout = findViewById(R.id.layout_tips);
        picContainer = (LinearLayout) findViewById(R.id.layout_pics);

        addPicButton = (ImageView) findViewById(R.id.iv_add);
        addPresentButton = (ImageView) findViewById(R.id.iv_add_present);
        submitText = (TextView) findViewById(R.id.tv_submit);
        contentEdit = (EditText) findViewById(R.id.et_content);
        presentPanel = (PresentPanel) findViewById(R.id.panel);

        addPicButton.setOnClickListener(this);
        addPresentButton.setOnClickListener(this);
        findViewById(R.id.tv_reset).setOnClickListener(this);

        checkingOrPassLayout = findViewById(R.id.layout_checking_or_pass);
        statusText = (TextView) findViewById(R.id.tv_status);
        contentText = (TextView) findViewById(R.id.tv_content);
        picContainer2 = (LinearLayout) findViewById(R.id.layout_pics_2);
        presentImage2 = (ImageView) findViewById(R.id.iv_present_2);
        numText2 = (TextView) findViewById(R.id.tv_num_2);

        submitText.setOnClickListener(this);

        picPaths = new ArrayList<>();
        // Created once here; onBackPressed asks it about the back press before leaving the screen.
        imageWatcher = ImageWatcher.Helper.with(this).create();

        // 查看方案或发布新方案
        Intent intent = getIntent();
        planId = intent.getStringExtra("PID");

        // With no PID extra neither layout is switched and cameraCore stays null, which is why the
        // lifecycle forwards below check it for null.
        if (planId != null) {
            if (planId.equals("-1")) {  // 新建方案
                addOrRefuseLayout.setVisibility(View.VISIBLE);
                checkingOrPassLayout.setVisibility(View.GONE);
            } else {    // 查看方案
                // The loading dialog is not cancelable, so the screen is blocked until the plan
                // request answers.
                showLoading();
                AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
                params.put("pid", planId);
                AppAsyncHttpHelper.httpsGet("/app/earn/plan.php", params, new AsyncHttpHelper
                        .OnHttpListener<JSONObject>() {
                    @Override
                    public void onHttpListener(boolean result, JSONObject response) {
                        dismissLoading();
                        handlePlanInfoResult(result, response);
                    }
                });
            }

            // Created for both new and existing plans once the request has been started; its
            // results come back through onSuccess and onFail.
            cameraCore = new CameraCore(this, this);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Hands the saved state back to CameraCore after the activity is recreated, so a capture
        // started before recreation can still be completed.
        if (cameraCore != null) {
            cameraCore.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery results are passed on to CameraCore, which reports back through
        // onSuccess or onFail.
        if (cameraCore != null) {
            cameraCore.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_btn_back:
                finish();
                break;

            // This header view gets this listener only from showDeleteButton, that is, for
            // approved or rejected plans.
            case R.id.header_tv_confirm:    // 删除方案
                showDeleteConfirm();
                break;

            case R.id.iv_add:   // 添加图片
                showPhotoDialog();
                break;

            case R.id.iv_add_present: // 选择礼物
            // The reset link reopens the present panel so another present can replace the chosen
            // one.
            case R.id.tv_reset:
                showPresentPanel();
                break;

            case R.id.tv_submit:
                // The action is chosen from the visible label; any other label makes the tap do
                // nothing.
                String text = submitText.getText().toString().trim();
                if ("提交".equals(text)) {
                    addPlan();
                } else if ("重新提交".equals(text)) {
                    editPlan();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open present panel, then gives the image viewer a chance, and
        // reaches super only when handleBackPressed returns false.
        if (presentPanel != null && presentPanel.getVisibility() == View.VISIBLE) {
            presentPanel.hidePanel();
        } else if (!imageWatcher.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onSuccess(Uri uri, int requestCode) {
        // The URI returned by compressOriginalImage is stored as its string form, which later goes
        // back through Uri.parse when the file is uploaded.
        addPicture(ImageHelper.compressOriginalImage(uri).toString());
    }

    /**
     * Appends the path to picPaths and adds a matching thumbnail item to picContainer; used for
     * newly captured local images and for server URLs of a rejected plan alike.
     */
    private void addPicture(String path) {
        picPaths.add(path);

        View picItem = LayoutInflater.from(this).inflate(R.layout.activity_thanks_sub_picture_item,
                picContainer, false);
        // deletePicListener reads this tag from the delete icon's parent view, and
        // collectPreviewViews finds the item by it.
        picItem.setTag(path);

        View deleteView = picItem.findViewById(R.id.iv_del);
        deleteView.setOnClickListener(deletePicListener);

        ImageView picView = (ImageView) picItem.findViewById(R.id.iv_pic);
        picView.setOnClickListener(previewListener);
        ImageHelper.loadRoundImage(path, picView, 8, R.drawable.sy_ic_album_default_small);

        picContainer.addView(picItem);

        // The fifth call hides the add button, e.g. sizes 1 to 4 keep it visible; a rejected plan
        // with more URLs still adds all of them, since the check only hides the button.
        if (picPaths.size() >= 5) {
            addPicButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFail(String error) {
        ApplicationUtil.showToast(this, error);
    }

    @Override
    public void onPresent(Present present) {
        // A null pick leaves the panel open and the previous selection unchanged.
        if (present != null) {
            selectedPresent = present;
            if (addPresentButton.getVisibility() != View.GONE) {
                addPresentButton.setVisibility(View.GONE);
            }

            ImageHelper.loadImage(present.getImg(),
                    (ImageView) findViewById(R.id.iv_present),
                    R.drawable.sy_ic_present_placehold);
            ((TextView) findViewById(R.id.tv_num)).setText("x" + present.getCount());
            findViewById(R.id.layout_present).setVisibility(View.VISIBLE);

            presentPanel.hidePanel();
        }
    }

    @Override
    public void onCharge() {
        // not implements
    }

    @Override
    public void onHideEnd() {
        // not implements
    }

    @Override
    public void onShowStart() {
        // The balance is set to 0 every time the panel starts showing.
        presentPanel.setBalance(0);
    }

    private void showPhotoDialog() {
        // The dialog and its listener are built on first use and reused afterwards.
        if (photoDialog == null) {
            photoDialog = new PhotoDialog(this);
            photoDialog.setTitle("选择图片")
                    .setItems(new String[]{"拍照", "相册"})
                    .setOnActionClickListener(new PhotoDialog.OnActionClickListener() {
                        @Override
                        public void onActionClick(int pos) {
                            // Position 0 is the camera item; any other position opens the gallery.
                            if (pos == 0) {
                                checkCameraPermission();
                            } else {
                                pickGalleryPhoto();
                            }
                        }
                    });
        }

        photoDialog.show();
    }

    private void pickGalleryPhoto() {
        if (ApplicationUtil.hasSDCard()) {
            // Relies on cameraCore having been created in onCreate, which happens only when a PID
            // extra was present.
            cameraCore.takeGalleryPhoto();
        } else {
            ApplicationUtil.showToast(this, "请检查SD卡是否可用");
        }
    }

    private void checkCameraPermission() {
        // If the permission is already granted the camera opens at once; if the system asks for a
        // rationale a dialog explains first and requests on "Allow"; otherwise it requests
        // directly. Request code 2 ties the answer to onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                new AlertDialog.Builder(this)
                        .setMessage("You need to allow access to Camera")
                        .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(LdpZThanksSubActivity.this,
                                        new String[]{Manifest.permission.CAMERA}, 2);
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA}, 2);
            }
        } else {
            takeCameraPhoto();
        }
    }

    private void takeCameraPhoto() {
        if (ApplicationUtil.hasSDCard()) {
            // A fresh target URI per shot keeps earlier pictures from being overwritten by the
            // camera.
            originalImageUri = ImageHelper.createOriginalImageUri();
            cameraCore.takeCameraPhoto(originalImageUri);
        } else {
            ApplicationUtil.showToast(this, "请检查SD卡是否可用");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
            int[] grantResults) {
        // Only a grant for request code 2 opens the camera; a denial or empty result does nothing
        // further, and other codes go to super.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takeCameraPhoto();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraCore != null) {
            cameraCore.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        if (cameraCore != null) {
            // Same forwarding as the one-argument overload, so CameraCore's state is saved on
            // either path.
            cameraCore.onSaveInstanceState(outState);
        }
    }

    private void showPresentPanel() {
        // The adapter doubles as a loaded flag: the first open fetches the list, later opens only
        // show the panel.
        if (presentAdapter == null) {
            loadPresentList();
        } else {
            presentPanel.showPanel();
        }
    }

    private void loadPresentList() {
        showLoading();
        AppAsyncHttpHelper.httpsGet("/app/paycall/gift_list.php", null,
                new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                    @Override
                    public void onHttpListener(boolean result, JSONObject response) {
                        dismissLoading();
                        if (!result) {
                            ApplicationUtil.showToast(LdpZThanksSubActivity.this,
                                    getResources().getString(R.string.network_err));
                            return;
                        }

                        // Success needs code 200, data.result 1 and a non-empty msg array; every
                        // other case falls through to the toast below, which shows the server's
                        // desc or the network error text when desc is missing.
                        if (response.optInt("code") == 200) {
                            JSONObject data = response.optJSONObject("data");
                            if (data != null) {
                                int flag = data.optInt("result");
                                if (flag == 1) {
                                    JSONArray msg = data.optJSONArray("msg");
                                    if (msg != null) {
                                        List<Present> presentList = parsePresents(msg);
                                        if (presentList != null && presentList.size() > 0) {
                                            presentAdapter = new PresentAdapter(LdpZThanksSubActivity.this, presentList);
                                            // The panel is configured with the ratio from the user
                                            // config and the label "确定", and this activity
                                            // receives its picks through onPresent.
                                            presentPanel.setAdapter(presentAdapter, PresentPanel.UserMode.FEMALE, AppSys
                                                    .getInstance().getUserConfigManager().getRatio(), "确定");
                                            presentPanel.setOnItemClickListener(LdpZThanksSubActivity.this);
                                            presentPanel.showPanel();
                                            // Returning here skips the fallback toast after a
                                            // successful load.
                                            return;
                                        }
                                    }
                                }
                            }
                        }

                        ApplicationUtil.showToast(LdpZThanksSubActivity.this, response.optString("desc", getResources().getString(R.string.network_err)));
                    }
                });
    }

    /**
     * Maps each JSON object in the array to a Present with id, name, price and image, skipping
     * entries that are not objects; a null array gives null. The count is not read here and is set
     * later by the panel.
     */
    private List<Present> parsePresents(JSONArray array) {
        if (array != null) {
            List<Present> presentList = new ArrayList<>();
            Present present = null;
            JSONObject item = null;
            int len = array.length();
            for (int i = 0; i < len; i++) {
                item = array.optJSONObject(i);
                if (item != null) {
                    present = new Present();
                    present.setId(item.optInt("id"));
                    present.setName(item.optString("name"));
                    present.setPrice(item.optInt("price"));
                    present.setImg(item.optString("img"));
                    presentList.add(present);
                }
            }

            return presentList;
        }

        return null;
    }

    private void addPlan() {
        if (!validateInput()) {
            return;
        }

        int picCount = picPaths.size();
        // validateInput has already ensured at least one picture, non-empty text and a non-null
        // selectedPresent.
        int presentId = selectedPresent.getId();
        int presentNum = selectedPresent.getCount();

        try {
            showLoading();
            String content = contentEdit.getText().toString().trim();
            AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
            params.put("content", content);
            params.put("gid", "" + presentId);
            params.put("num", "" + presentNum);
            // Each picture is sent as a file under photo_0, photo_1, and so on in list order,
            // using the path part of the stored URI string.
            for (int i = 0; i < picCount; i++) {
                String uriPath = picPaths.get(i);
                File file = new File(Uri.parse(uriPath).getPath());
                params.put("photo_" + i, file);
            }

            AppAsyncHttpHelper.httpsPost("/app/earn/add_plan.php", params, new AsyncHttpHelper
                    .OnHttpListener<JSONObject>() {
                @Override
                public void onHttpListener(boolean result, JSONObject response) {
                    dismissLoading();
                    handleAddPlanResult(result, response);
                }
            });

        } catch (Exception e) {
            // A failure while building the request dismisses the loading dialog, prints the trace
            // and shows a message.
            dismissLoading();
            e.printStackTrace();
            ApplicationUtil.showToast(this, "图片读取失败，请重新选择");
        }
    }

    private void editPlan() {
        if (!validateInput()) {
            return;
        }

        int picCount = picPaths.size();
        int presentId = selectedPresent.getId();
        int presentNum = selectedPresent.getCount();

        try {
            showLoading();
            String content = contentEdit.getText().toString().trim();
            AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
            // Unlike addPlan, edit sends the plan id so the server updates that plan.
            params.put("pid", planId);
            params.put("content", content);
            params.put("gid", "" + presentId);
            params.put("num", "" + presentNum);

            StringBuilder builder = new StringBuilder("");

            // 已上传的图片以逗号拼接，本地图片作为文件上传
            for (int i = 0; i < picCount; i++) {
                String uriPath = picPaths.get(i);
                if (uriPath.startsWith("http")) {
                    builder.append(uriPath).append(",");
                } else {
                    File file = new File(Uri.parse(uriPath).getPath());
                    params.put("photo_" + i, file);
                }
            }

            // The trailing comma is dropped: URLs a and b give "a,b"; with no URLs the field is
            // sent as an empty string.
            params.put("photo_uri", "".equals(builder.toString()) ? "" : builder.substring(0, builder.length() -
                    1));

            AppAsyncHttpHelper.httpsPost("/app/earn/edit_plan.php", params, new AsyncHttpHelper
                    .OnHttpListener<JSONObject>() {
                @Override
                public void onHttpListener(boolean result, JSONObject response) {
                    dismissLoading();
                    handleEditPlanResult(result, response);
                }
            });

        } catch (Exception e) {
            dismissLoading();
            e.printStackTrace();
            ApplicationUtil.showToast(this, "图片读取失败，请重新选择");
        }
    }

    private void deletePlan() {
        showLoading();
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        // Uses the current planId, which for a rejected plan is the id taken from the response.
        params.put("pid", planId);
        AppAsyncHttpHelper.httpsGet("/app/earn/delete_plan.php", params, new AsyncHttpHelper
                .OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean result, JSONObject response) {
                dismissLoading();
                handleDeletePlanResult(result, response);
            }
        });
    }

    /**
     * One non-cancelable dialog is shared by every request and created on first use.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new CircleLoadingDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    private void dismissLoading() {
        // Checking isShowing makes a dismiss with nothing on screen a no-op.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Checks pictures, then text, then present, and shows a toast for the first one missing.
     */
    private boolean validateInput() {
        if (picPaths.size() == 0) {
            ApplicationUtil.showToast(this, "至少需要添加一张相片");
            return false;
        }

        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ApplicationUtil.showToast(this, "请添加消息内容");
            return false;
        }

        if (selectedPresent == null) {
            ApplicationUtil.showToast(this, "请选择礼物");
            return false;
        }

        return true;
    }

    /**
     * Status 0 and 1 show the read-only layout, and 1 also adds the delete button; status 2 shows
     * the editable rejected plan with delete. Any other status returns without a UI change or
     * toast, while a failed code or result shows the server's desc.
     */
    private void handlePlanInfoResult(boolean success, JSONObject response) {
        if (!success) {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }

        if (response.optInt("code") == 200) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                int flag = data.optInt("result");
                if (flag == 1) {    // 查询成功

                    JSONObject msg = data.optJSONObject("msg");
                    if (msg != null) {
                        // A missing status counts as 0, the under-review case.
                        int status = msg.optInt("status", 0);
                        if (status == 0) {  // 方案审核中
                            showCheckingOrPassedPlan(msg, "方案审核中，不可修改");
                        } else if (status == 1) {   // 方案审核通过
                            showCheckingOrPassedPlan(msg, "方案已过审，不可修改");
                            showDeleteButton();
                        } else if (status == 2) {   // 方案被拒理
                            showRejectedPlan(msg);
                            showDeleteButton();
                        }

                        return;
                    }
                }
            }
        }

        ApplicationUtil.showToast(this, response.optString("desc"));
    }

    // {"photos":["http://img.example/a.jpg", "http://img.example/b.jpg"], "content": "Content", "img":
    // "http://img.example/c.jpg", "num": 1, "reason": "Reason",
    // "status": "2", "gid":3, "id": "plan_id"}
    private void showRejectedPlan(JSONObject json) {
        // Switches to the editable layout and refills it from the rejected plan so the user can
        // change it and resubmit.
        checkingOrPassLayout.setVisibility(View.GONE);
        addOrRefuseLayout.setVisibility(View.VISIBLE);

        tipsLayout.setVisibility(View.GONE);
        JSONArray photos = json.optJSONArray("photos");
        if (photos != null) {
            int len = photos.length();
            if (len > 0) {
                String uriPath = null;
                for (int i = 0; i < len; i++) {
                    // Each URL goes through addPicture, so it gets a delete icon and counts toward
                    // the five-picture limit; editPlan later sends these http entries back in
                    // photo_uri instead of as files.
                    uriPath = photos.optString(i, "");
                    addPicture(uriPath);
                }
            }
        }

        // Overwrites the PID extra with the id from the response; editPlan and deletePlan send
        // this value.
        planId = json.optString("id");
        String content = json.optString("content");
        String presentImageUrl = json.optString("img", "");
        String reason = "方案被拒理由：\n" + json.optString("reason");
        int gid = json.optInt("gid");
        // num defaults to 1 when the field is absent, e.g. a missing num shows "x1".
        int num = json.optInt("num", 1);

        refuseReasonText.setVisibility(View.VISIBLE);
        refuseReasonText.setText(reason);
        contentEdit.setText(content);
        // Changing the label routes the next submit to editPlan.
        submitText.setText("重新提交");

        if (addPresentButton.getVisibility() != View.GONE) {
            addPresentButton.setVisibility(View.GONE);
        }

        ImageHelper.loadImage(presentImageUrl, (ImageView) findViewById(R.id.iv_present),
                R.drawable.sy_ic_present_placehold);

        ((TextView) findViewById(R.id.tv_num)).setText("x" + num);
        findViewById(R.id.layout_present).setVisibility(View.VISIBLE);

        // The rebuilt present holds only id, image and count, which is what editPlan reads;
        // picking another present in the panel replaces it.
        selectedPresent = new Present();
        selectedPresent.setId(gid);
        selectedPresent.setImg(presentImageUrl);
        selectedPresent.setCount(num);
    }

    // 方案已过审 or 审核中
    private void showCheckingOrPassedPlan(JSONObject json, String status) {
        // Read-only display: pictures become plain 81 dp ImageViews in picContainer2, tagged with
        // their URL so collectPreviewViews can find them.
        addOrRefuseLayout.setVisibility(View.GONE);
        checkingOrPassLayout.setVisibility(View.VISIBLE);

        // A single LayoutParams instance is shared by all pictures in this layout.
        int size = ApplicationUtil.dip2px(81.0F);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);

        JSONArray photos = json.optJSONArray("photos");
        if (photos != null) {
            int len = photos.length();
            if (len > 0) {
                String uriPath = null;
                ImageView picView = null;
                for (int i = 0; i < len; i++) {
                    uriPath = photos.optString(i, "");
                    picView = new ImageView(this);
                    picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    picView.setLayoutParams(params);
                    picView.setTag(uriPath);
                    picView.setOnClickListener(previewListener);
                    ImageHelper.loadRoundImage(uriPath, picView, 8, R.drawable.sy_ic_album_default_small);
                    picContainer2.addView(picView);

                    // picPaths is filled here as well so the preview can page through every
                    // picture.
                    picPaths.add(uriPath);
                }
            }
        }

        String content = json.optString("content");
        String presentImageUrl = json.optString("img", "");
        // num is read as a string and defaults to "0", e.g. num 2 shows "x2".
        String numText = "x" + json.optString("num", "0");

        statusText.setText(status);
        contentText.setText(content);
        ImageHelper.loadImage(presentImageUrl, presentImage2, R.drawable.sy_ic_present_placehold);
        numText2.setText(numText);
    }

    /**
     * On code 200 with result 1 the success dialog opens; the desc toast below is shown for every
     * response that reached the server.
     */
    private void handleAddPlanResult(boolean success, JSONObject response) {
        if (!success) {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }

        if (response.optInt("code") == 200) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                int flag = data.optInt("result");
                if (flag == 1) {
                    // The dialog's button is what finishes the screen and returns the result.
                    showSuccessDialog("您的方案已提交审核");
                }
            }
        }

        ApplicationUtil.showToast(this, response.optString("desc", getResources().getString(R.string.network_err)));
    }

    private void handleEditPlanResult(boolean success, JSONObject response) {
        if (!success) {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }

        if (response.optInt("code") == 200) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                int flag = data.optInt("result");
                if (flag == 1) {
                    showSuccessDialog("您的方案已重新提交审核");
                }
            }
        }

        ApplicationUtil.showToast(this, response.optString("desc", getResources().getString(R.string.network_err)));
    }

    private void handleDeletePlanResult(boolean success, JSONObject response) {
        if (!success) {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }

        if (response.optInt("code") == 200) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                int flag = data.optInt("result");
                if (flag == 1) {
                    showSuccessDialog("您的方案已成功删除");
                }
            }
        }

        ApplicationUtil.showToast(this, response.optString("desc", getResources().getString(R.string.network_err)));
    }

    /**
     * Turns the header confirm text into a delete action; onClick routes its taps to
     * showDeleteConfirm.
     */
    private void showDeleteButton() {
        TextView textView = (TextView) findViewById(R.id.header_tv_confirm);
        textView.setText("删除");
        textView.setOnClickListener(this);
        textView.setTextColor(Color.parseColor("#ff562f"));
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Shown after add, edit and delete succeed; its single action returns RESULT_OK and finishes.
     */
    private void showSuccessDialog(String message) {
        SingleThemeDialog dialog = new SingleThemeDialog(this);
        dialog.setMsg(message);
        dialog.setOnActionClickListener(new SingleThemeDialog.OnActionClickListener() {
            @Override
            public void onActionClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("ACTION", "MODIFY");
                // The caller receives ACTION=MODIFY for add, edit and delete alike.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Deletion runs only for position 1, the second item; position 0 just closes the dialog.
     */
    private void showDeleteConfirm() {
        ThemeDialog dialog = new ThemeDialog(this);
        dialog.setMessageTips("确定删除该方案吗？")
                .setItems(new String[]{"取消", "删除"})
                .setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
                    @Override
                    public void onActionClick(int pos) {
                        if (pos == 1) {
                            deletePlan();
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Rebuilds picViews with one ImageView per path in picPaths order, taken from whichever layout
     * is visible: the iv_pic child of each item in the editable layout, or the tagged ImageView
     * itself in the read-only one. Paths without a view are skipped, and the result tells whether
     * any view was found.
     */
    private boolean collectPreviewViews() {
        picViews.clear();

        if (addOrRefuseLayout.getVisibility() == View.VISIBLE) {
            View picItem = null;
            for (String picPath : picPaths) {
                picItem = picContainer.findViewWithTag(picPath);
                if (picItem != null) {
                    picViews.add((ImageView) picItem.findViewById(R.id.iv_pic));
                }
            }
        } else if (checkingOrPassLayout.getVisibility() == View.VISIBLE) {
            View picItem = null;
            for (String picPath : picPaths) {
                picItem = picContainer2.findViewWithTag(picPath);
                if (picItem != null) {
                    picViews.add((ImageView) picItem);
                }
            }
        }

        return picViews.size() > 0;
    }

    /**
     * Removes the tapped picture's item and path, then shows the add button again; exceptions such
     * as a failed cast are printed and otherwise ignored.
     */
    private View.OnClickListener deletePicListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The delete icon sits inside the item whose tag holds the path; a parent without
                // a tag ends the handler.
                String uriPath = (String) ((View) v.getParent()).getTag();
                if (uriPath == null) {
                    return;
                }

                View delItem = picContainer.findViewWithTag(uriPath);
                if (delItem != null) {
                    // Both the view and the list entry must exist before anything is removed,
                    // keeping picContainer and picPaths in step.
                    if (picPaths.contains(uriPath)) {
                        picContainer.removeView(delItem);
                        // remove(Object) drops only the first equal string.
                        picPaths.remove(uriPath);

                        if (addPicButton.getVisibility() != View.VISIBLE) {
                            addPicButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens the image viewer on the tapped view with all picture views and paths, which
     * collectPreviewViews keeps aligned by index as long as every path has a view.
     */
    private View.OnClickListener previewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (collectPreviewViews()) {
                imageWatcher.show((ImageView) v, picViews, picPaths);

            }

        }
    };

}
