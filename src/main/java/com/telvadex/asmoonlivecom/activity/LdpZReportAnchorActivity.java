/*
 * Lets a user report an anchor by choosing one of four categories, writing an explanation and
 * phone number, attaching photos and optionally blocking the anchor. Photos come from the camera
 * or gallery, are compressed, uploaded for a URL through QiNiuManager, and that URL is inserted
 * into photoPaths, which the grid adapter renders. Submitting posts the form; a result of 1
 * records the anchor locally (blacklist when the switch is on, whitelist always), then opens the
 * customer page and closes. The camera output file is saved across recreation so the capture
 * result can still be found.
 */
package com.telvadex.asmoonlivecom.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.ReportPhotoAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.Customer;
import com.telvadex.asmoonlivecom.db.utils.DaoUtils;
import com.telvadex.asmoonlivecom.dialog.PhotoDialog;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;
import com.telvadex.asmoonlivecom.util.QiNiuManager;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.google.gson.Gson;
import com.dravifen.lib.app.util.AppLog;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 主播举报页面
 */
public class LdpZReportAnchorActivity extends LdpZBaseActivity implements View.OnClickListener, ReportPhotoAdapter.DeleteAlbumItemListener {

    /**
     * File the camera writes into; its path is saved in onSaveInstanceState and restored in
     * onCreate so the 6041 result still finds it after the activity is recreated.
     */
    private File originalImageFile;
    private Uri imageUri;

    private View statusBarView, pornView, adView, cheatView, otherView;
    private EditText explainEdit, phoneEdit;
    private TextView numText;
    private GridView photoGrid;
    /**
     * Photo URLs shown by the grid; an empty string at index 0 is treated throughout as the
     * add-photo slot and is excluded from the count and from the submitted list.
     */
    private ArrayList<String> photoPaths;
    private ReportPhotoAdapter photoAdapter;
    private Switch blockSwitch;
    private TextView contactText;

    /**
     * Report category sent as sub_type, "1" to "4"; the default "1" matches pornView being
     * preselected in initViews.
     */
    private String subType = "1";

    private int anchorId;
    private String nickname;
    private String anchorHead;

    /**
     * The extra keys set here are the ones initData reads back into anchorId, nickname and
     * anchorHead.
     */
    public static void start(Context context, int anchorId, String nickname, String anchorHead) {
        Intent intent = new Intent(context, LdpZReportAnchorActivity.class);
        intent.putExtra("tag_anchor_id", anchorId);
        intent.putExtra("tag_nickname", nickname);
        intent.putExtra("tag_anchor_head", anchorHead);
        context.startActivity(intent);
    }

    /**
     * Passing 0 and 0 removes the closing transition animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Looks up the file path in the MediaStore DATA column; returns "" when the cursor is null or
     * the column is absent, which onActivityResult treats as failure.
     */
    private String getPathFromUri(Uri uri) {
        String path = "";
        String[] projection = {MediaStore.Images.Media.DATA};

        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (index != -1) {
                cursor.moveToFirst();
                path = cursor.getString(index);
                return path;
            }
        }

        return path;
    }

    /**
     * Dispatches on the request codes used by openCamera (6041), openGallery (6042) and the image
     * viewer (6043); results other than RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 6042:
                    if (data != null && data.getData() != null) {
                        // The picked item is turned into a file path so ImageHelper can compress
                        // it before upload.
                        String localPath = getPathFromUri(ApplicationUtil.getUri(this, data));
                        if (localPath == null || "".equals(localPath)) {
                            ApplicationUtil.showToast(this, "获取图片失败,请重试");
                            return;
                        }
                        requestUploadToken(ImageHelper.compressOriginalImage(Uri.parse(localPath)));
                    }
                    break;
                case 6041:
                    // Relies on originalImageFile, set in openCamera or restored in onCreate,
                    // because the capture intent writes to EXTRA_OUTPUT and returns no data.
                    requestUploadToken(ImageHelper.compressOriginalImage(Uri.parse(originalImageFile.getAbsolutePath())));
                    break;
                case 6043:
                    if (data != null) {
                        // The viewer was opened with isEdit, so the list it returns replaces
                        // photoPaths and the adapter is given the new list.
                        photoPaths = data.getStringArrayListExtra("photoList");
                        photoAdapter.setPhotoList(photoPaths);
                    }
                    photoAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Binds views, sets up the status bar, wires click listeners, shows the customer contact if
     * one is stored, and attaches the photo adapter to an initially empty list.
     */
    private void initViews() {

        statusBarView = findViewById(R.id.status_bar_view);
        pornView = findViewById(R.id.v_porn);
        adView = findViewById(R.id.v_ad);
        cheatView = findViewById(R.id.v_cheat);
        otherView = findViewById(R.id.v_other);
        explainEdit = findViewById(R.id.et_explain);
        phoneEdit = findViewById(R.id.et_phone);
        numText = findViewById(R.id.tv_num);
        photoGrid = findViewById(R.id.gv_photos);
        blockSwitch = findViewById(R.id.switch_block);
        contactText = findViewById(R.id.tv_cnc);

        // initStatusBarColor returns 0 here, so the custom status bar path runs unless a subclass
        // overrides it.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        StatusBarUtil.setStatusBarDarkMode(this);

        ((TextView) findViewById(R.id.header_tv_title)).setText(getString(R.string.report));
        findViewById(R.id.header_img_btn_back).setOnClickListener(this);
        findViewById(R.id.ll_porn).setOnClickListener(this);
        findViewById(R.id.ll_ad).setOnClickListener(this);
        findViewById(R.id.ll_cheat).setOnClickListener(this);
        findViewById(R.id.ll_other).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);

        pornView.setSelected(true);

        if (!TextUtils.isEmpty(PreferenceHelper.getInstance().getCustomerContact())) {
            contactText.setVisibility(View.VISIBLE);
            contactText.setText(PreferenceHelper.getInstance().getCustomerContact());
        }

        photoPaths = new ArrayList<>();
        photoAdapter = new ReportPhotoAdapter(this, photoPaths);
        photoAdapter.setOnDeleteAlbumItemListener(this);
        photoGrid.setAdapter(photoAdapter);
        photoAdapter.notifyDataSetChanged();
        // Sizes the grid to its rows so it does not scroll on its own inside the page.
        adjustGridHeight();

    }

    /**
     * Shows the loading dialog first; it is dismissed only by uploadImage's callbacks, so a token
     * failure that never calls back leaves it open.
     */
    private void requestUploadToken(Uri imageUri) {
        try {
            ApplicationUtil.createLoadingDialog(this).show();
            QiNiuManager.getInstance().token(this, token -> uploadImage(imageUri, token));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the compressed file under the "photos" prefix; either outcome dismisses the loading
     * dialog.
     */
    private void uploadImage(Uri imageUri, String token) {
        QiNiuManager.getInstance().uploadPic(token, "photos", imageUri.getPath(), new QiNiuManager.UploadCallBack() {
            @Override
            public void uploadFail(int code, String msg) {
                ApplicationUtil.dismissLoadingDialog();
                ApplicationUtil.showToast(LdpZReportAnchorActivity.this, "获取图片失败,请重试");
            }

            @Override
            public void uploadSuccess(String completeUrl) {
                ApplicationUtil.dismissLoadingDialog();
                // Inserting at index 1 keeps the new URL right after the first entry and needs
                // photoPaths to hold at least one entry.
                photoPaths.add(1, completeUrl);

                // The counter leaves out the placeholder: ["", a, b] shows "2/4", while [a, b]
                // shows "2/4" as well.
                if (photoPaths.get(0).equals("")) {
                    numText.setText(photoPaths.size() - 1 + "/4");
                } else {
                    numText.setText(photoPaths.size() + "/4");
                }

                // Adapter refresh and grid resize are posted to the UI thread because the grid may
                // gain a row.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        photoAdapter.notifyDataSetChanged();
                        adjustGridHeight();
                    }
                });

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_btn_back:
                finish();
                break;
            // Each category row sets subType and toggles its own view while clearing the other
            // three; subType keeps the tapped value even if the toggle turns its view off.
            case R.id.ll_porn:
                subType = "1";
                pornView.setSelected(!pornView.isSelected());
                adView.setSelected(false);
                cheatView.setSelected(false);
                otherView.setSelected(false);
                break;
            case R.id.ll_ad:
                subType = "2";
                adView.setSelected(!adView.isSelected());
                pornView.setSelected(false);
                cheatView.setSelected(false);
                otherView.setSelected(false);
                break;
            case R.id.ll_cheat:
                subType = "3";
                cheatView.setSelected(!cheatView.isSelected());
                pornView.setSelected(false);
                adView.setSelected(false);
                otherView.setSelected(false);
                break;
            case R.id.ll_other:
                subType = "4";
                otherView.setSelected(!otherView.isSelected());
                pornView.setSelected(false);
                adView.setSelected(false);
                cheatView.setSelected(false);
                break;
            case R.id.tv_submit:
                submitReport();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera file path before the views are built so a pending 6041 result can
        // use it.
        if (savedInstanceState != null && savedInstanceState.getString("original_image_path") != null) {
            originalImageFile = new File(savedInstanceState.getString("original_image_path"));
        }
        setContentView(R.layout.activity_anchor_user);
        initViews();
        // initData runs after initViews; the anchor fields it fills are only read at submit time.
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (originalImageFile != null) {
            outState.putString("original_image_path", originalImageFile.getAbsolutePath());
        }
    }

    /**
     * Both grant and denial route through handlers; the denial handler still opens the camera when
     * only storage was refused.
     */
    public void requestCameraPermissionForCameraPicMsg() {
        AndPermission.with(this).runtime().permission(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).onGranted(this::onCameraPermissionGranted).onDenied(this::onCameraPermissionDenied).start();
    }

    /**
     * The gallery opens whether or not storage permission is granted, since the denial handler
     * also calls openGallery.
     */
    public void requestWritePermissionForGalleryPicMsg() {
        AndPermission.with(this).runtime().permission(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).onGranted(this::onGalleryPermissionGranted).onDenied(this::onGalleryPermissionDenied).start();
    }

    /**
     * A nonzero return makes initViews tint the status bar with that color instead of using the
     * placeholder view.
     */
    public int initStatusBarColor() {
        return 0;
    }

    /**
     * Gives the placeholder view the status bar's height and makes the real bar transparent, so
     * content starts below it; the cast requires the view's parent to be a LinearLayout.
     */
    public void setCustomStatusBar() {
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        statusBarView.setVisibility(View.VISIBLE);
        ((LinearLayout.LayoutParams) statusBarView.getLayoutParams()).height = statusBarHeight;
        statusBarView.requestLayout();
        StatusBarUtil.immersiveStatusBar(this, 0f);
    }

    private void showImageSourceDialog() {
        new PhotoDialog(this).setTitle("选择图片").setItems(new String[]{"拍照", "相册"}).setOnActionClickListener(this::onImageSourceChosen).show();
    }

    /**
     * Index 0 is the "拍照" item and goes to the camera; any other index goes to the gallery.
     */
    private void onImageSourceChosen(int index) {
        if (index == 0) {
            requestCameraPermissionForCameraPicMsg();
        } else {
            requestWritePermissionForGalleryPicMsg();
        }
    }

    private void onCameraPermissionGranted(List<String> permissions) {
        openCamera();
    }

    private void onCameraPermissionDenied(List<String> permissions) {
        // Storage is never granted on newer systems and the capture does not need it; only a
        // refused camera stops here.
        if (permissions.contains(Manifest.permission.CAMERA)) {
            ApplicationUtil.showToast(this, "权限被拒绝");
        } else {
            openCamera();
        }
    }

    private void onGalleryPermissionGranted(List<String> permissions) {
        openGallery();
    }

    private void onGalleryPermissionDenied(List<String> permissions) {
        openGallery();
    }

    /**
     * Does nothing if no app can handle the capture intent.
     */
    private void openCamera() {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (captureIntent.resolveActivity(getPackageManager()) != null) {
            originalImageFile = ImageHelper.createOriginalImageFile();
            if (originalImageFile != null) { // Continue only if the File was successfully created
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", originalImageFile);
                } else {
                    imageUri = Uri.fromFile(originalImageFile);
                }
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(captureIntent, 6041);
            }
        }
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 6042);
    }

    /**
     * Rows are the item count divided by columns, rounded up: 5 items in 4 columns give 1 and then
     * 2 rows.
     */
    private void adjustGridHeight() {
        ListAdapter adapter = photoGrid.getAdapter();
        if (adapter == null) {
            return;
        }
        int columnNum = photoGrid.getNumColumns();
        int rowNum = adapter.getCount() / columnNum;
        if (adapter.getCount() % columnNum > 0) {
            ++rowNum;
        }
        ViewGroup.LayoutParams params = photoGrid.getLayoutParams();
        // Each row is a quarter of the screen width less 20dp and 12dp; if those convert to 60px
        // and 36px on a 1080px screen, a row is (1080 - 96) / 4 = 246px and two rows give 492px.
        params.height = rowNum * ((ApplicationUtil.getScreenWidth(this) - ApplicationUtil.dip2px(20) - ApplicationUtil.dip2px(12)) / 4);
        photoGrid.setLayoutParams(params);
    }

    @Override
    public void onAlbumItemClick(int position) {
        // Only a tap on the placeholder slot asks for a new image; any other tap opens the viewer
        // for editing.
        if (position == 0 && photoPaths.get(0).equals("")) {
            showImageSourceDialog();
        } else {
            Intent intent = new Intent(this, LdpZTopicImgDetailActivity.class);
            // The viewer gets the list without the placeholder, so the position shifts down by
            // one. For example, a tap at 2 in ["", a, b] becomes position 1 in [a, b]. The removal
            // is made on a copy, so photoPaths, the list the adapter holds, keeps the placeholder.
            ArrayList<String> viewList = new ArrayList<>(photoPaths);
            if (viewList.get(0).equals("")) {
                viewList.remove(0);
                position = position - 1;
            }
            intent.putExtra("position", position);
            intent.putStringArrayListExtra("str_list", viewList);
            intent.putExtra("isEdit", true);
            startActivityForResult(intent, 6043);
        }
    }

    /**
     * Called by the adapter with a position in photoPaths; get(0) afterwards needs at least one
     * entry left.
     */
    @Override
    public void deleteAlbumItem(int position) {
        photoPaths.remove(position);
        if (photoPaths.get(0).equals("")) {
            numText.setText(photoPaths.size() - 1 + "/4");
        } else {
            numText.setText(photoPaths.size() + "/4");
        }

        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Sends every field in one POST; the reply is handled by onReportResponse, which dismisses the
     * loading dialog on each path.
     */
    private void submitReport() {
        ApplicationUtil.createLoadingDialog(this).show();
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("nickname", nickname);
        params.put("sub_type", subType);
        params.put("user_id", anchorId + "");
        // The block choice is sent as "1" or "0" and is read again after success to decide on the
        // local blacklist entry.
        params.put("black", blockSwitch.isChecked() ? "1" : "0");
        params.put("user_reason", explainEdit.getText().toString().trim());
        params.put("phone", phoneEdit.getText().toString().trim());
        params.put("photo", buildPhotoPathString());

        AppAsyncHttpHelper.httpsPost("/app/report/tipoff.php", params, this::onReportResponse);
    }

    /**
     * Joins the non-empty paths with commas: for ["", a, b], index 0 is skipped, a gets a comma
     * since 1 < 2, and b ends it, giving "a,b".
     */
    private String buildPhotoPathString() {
        String pathListStr = "";
        // An empty photoPaths yields "".
        if (photoPaths.size() > 0) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < photoPaths.size(); i++) {
                String path = photoPaths.get(i);
                if (!path.equals("")) {
                    buffer.append(path);
                    if (i < photoPaths.size() - 1) {
                        buffer.append(",");
                    }
                }
            }
            pathListStr = buffer.toString();
            AppLog.e("aaa", "pathListStr:" + pathListStr);
        }

        return pathListStr;
    }

    /**
     * Handles three levels of failure in order: the request itself, a code other than 200, then
     * the data result.
     */
    private void onReportResponse(boolean success, JSONObject response) {
        AppLog.e("aaa", "TIPOFF:" + response);
        if (!success) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(this, R.string.network_err);
            return;
        }
        if (response.optInt("code") != 200) {
            ApplicationUtil.dismissLoadingDialog();
            // The server's desc is shown when present, otherwise the network error string.
            ApplicationUtil.showToast(this, response.optString("desc", getString(R.string.network_err)));
            return;
        }
        JSONObject dataObject = response.optJSONObject("data");

        // From here the dialog is closed once for all remaining branches.
        ApplicationUtil.dismissLoadingDialog();

        if (dataObject != null) {
            int result = dataObject.optInt("result");
            if (result == 1) {
                // The blacklist entry is built from the extras passed to start; a failure there is
                // printed and the flow continues.
                if (blockSwitch.isChecked()) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("headUrl", anchorHead);
                        object.put("id", anchorId);
                        object.put("name", nickname);
                        DaoUtils.getChatTargetManager().insertBlacklist(object);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The anchor is added to the whitelist whether or not blocking was chosen.
                DaoUtils.getChatTargetManager().insertWhiteList(anchorId);
                ApplicationUtil.showToastLong(this, dataObject.optString("msg", "举报成功"));
                openCustomerPage();
                finish();
            } else if (result == 2) {
                AppSys.getInstance().showAccountDialog();
            } else {
                ApplicationUtil.showToast(this, response.optString("desc"));
            }
        } else {
            ApplicationUtil.showToast(this, response.optString("desc"));
        }
    }

    /**
     * Parses the stored customer JSON with Gson and opens its URL; nothing happens when no info is
     * stored.
     */
    private void openCustomerPage() {
        String infoStr = PreferenceHelper.getInstance().getCustomerInfo();
        if (infoStr != null) {
            Customer customerInfo = new Gson().fromJson(infoStr, Customer.class);
            LdpZWebActivity.startCustomerPage(this, customerInfo.getCustomer_url());
        }
    }

    /**
     * Reads the extras written by start; with no extras the anchor fields keep their defaults.
     */
    private void initData() {
        Bundle parms = getIntent().getExtras();
        if (parms != null) {
            anchorId = parms.getInt("tag_anchor_id");
            nickname = parms.getString("tag_nickname");
            anchorHead = parms.getString("tag_anchor_head");
        }
    }
}
