package com.telvadex.asmoonlivecom.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.PostLogImgAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.Image;
import com.telvadex.asmoonlivecom.dialog.PhotoDialog;
import com.telvadex.asmoonlivecom.support.OnRecyclerItemClickListener;
import com.telvadex.asmoonlivecom.support.SelectImageItemTouchCallBack;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.QiNiuManager;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.telvadex.asmoonlivecom.widget.ScrollEditText;
import com.telvadex.asmoonlivecom.widget.SpaceGridItemDecoration;
import com.dravifen.lib.app.util.AppLog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class LdpZLogActivity extends LdpZBaseActivity implements View.OnClickListener {

    /**
     * Cap on list entries. If fewer than 9 remain after a change, the placeholder is appended. So
     * 8 pictures show 8 plus the placeholder, and 9 pictures show no placeholder.
     */
    public static final int IMAGE_SIZE = 9;
    private View statusBarView;
    private TextView publishButton;
    private EditText titleEditText;

    private ScrollEditText contentEditText;

    private RecyclerView imageRecyclerView;
    private TextView deleteImgView;
    private PostLogImgAdapter imageAdapter;
    /**
     * Same list object the adapter and drag callback hold, so it is only changed in place.
     */
    private ArrayList<Image> imageList = new ArrayList<>();
    /**
     * Package-private so UploadResultCallBack can increment it. uploadImages resets it to 0 before
     * each batch.
     */
    int uploadedCount = 0;
    private int titleMaxLength = 16;
    private int contentMaxLength = 1000;
    /**
     * True while the last entry of imageList is the placeholder. The code uses this to tell real
     * pictures from the placeholder when counting.
     */
    private boolean canAddImage = true;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Set by openCamera and read back in onActivityResult for request code 34, because the camera
     * writes to this file rather than returning the image.
     */
    private File cameraImageFile;
    private Uri cameraImageUri;

    /**
     * Counts real pictures by leaving out the placeholder when present. For example, 3 pictures
     * plus the placeholder is size 4, giving 3; 9 pictures with no placeholder gives 9. Each
     * picture requests its own token, and all of them share one buffer.
     */
    private void uploadImage(StringBuffer buffer,String filePath) {
        int size = canAddImage ? imageList.size() - 1 : imageList.size();
        QiNiuManager.getInstance().token(this, new ImageUploadTokenCallBack(this,filePath,buffer,size));
    }

    /**
     * Enabled when the trimmed text is non-empty or at least one picture exists (more than the
     * lone placeholder). The title plays no part here.
     */
    private void updatePublishButtonState() {
        String contentStr = contentEditText.getText().toString().trim();
        if (contentStr.length() > 0 || imageList.size() > 1) {
            publishButton.setAlpha(1f);
            publishButton.setEnabled(true);
        } else {
            publishButton.setAlpha(0.5f);
            publishButton.setEnabled(false);
        }
    }

    /**
     * A transport failure or a code other than 200 only shows a toast. Otherwise the server's desc
     * is shown, and data.result decides the next step: 1 closes the screen and 2 opens the account
     * dialog.
     */
    private void handlePublishResult(boolean success,JSONObject result) {
        AppLog.e("aaa", "INSERT_TOPIC:" + result);
        if(!success){
            ApplicationUtil.showToast(LdpZLogActivity.this, getResources().getString(R.string.network_err));
            return;
        }
        int code = result.optInt("code");
        if (code != 200) {
            ApplicationUtil.showToast(LdpZLogActivity.this,
                    result.optString("desc", getResources().getString(R.string.network_err)));
            return;
        }
        JSONObject data = result.optJSONObject("data");
        final int resultCode = data.optInt("result");
        ApplicationUtil.showToast(LdpZLogActivity.this,
                result.optString("desc", getResources().getString(R.string.network_err)));
        if (resultCode == 1) {//发布成功
            AppSys.getInstance().removeActivity(LdpZLogActivity.this);
        } else if (resultCode == 2) {
            AppSys.getInstance().showAccountDialog();
        }
    }

    /**
     * Must run before initData, which uses imageRecyclerView, deleteImgView and publishButton
     * found here. The publish button starts disabled until updatePublishButtonState enables it.
     */
    private void initViews() {
        statusBarView = findViewById(R.id.status_bar_view);
        publishButton = (TextView) findViewById(R.id.tv_publish);
        publishButton.setAlpha(0.5f);
        publishButton.setEnabled(false);
        titleEditText = (EditText) findViewById(R.id.et_title);
        titleEditText.setFilters(new
                InputFilter[]{new InputFilter.LengthFilter(titleMaxLength)});//标题文字最多16个
        contentEditText = (ScrollEditText) findViewById(R.id.et_log);
        contentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(contentMaxLength)});//内容最多可输入1000
        imageRecyclerView = (RecyclerView) findViewById(R.id.rcv_img);
        deleteImgView = (TextView) findViewById(R.id.tv_delete_img);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        publishButton.setOnClickListener(this);
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Compares the trimmed length. Text that hits the 1000-character filter but has
                // leading or trailing whitespace trims shorter and does not show the toast.
                if (contentEditText.getText().toString().trim().length() == contentMaxLength) {
                    ApplicationUtil.showToast(LdpZLogActivity.this, "最多可输入1000字");
                }
                updatePublishButtonState();
            }
        });

        // initStatusBarColor returns 0 in this class, so setCustomStatusBar runs unless a subclass
        // returns a colour.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }

        StatusBarUtil.setStatusBarDarkMode(this);
    }

    /**
     * Returns without action if no camera app resolves the intent or ImageHelper cannot create a
     * file. Only a missing SD card shows a message.
     */
    private void openCamera() {
        if (ApplicationUtil.hasSDCard()) {
            Intent takeImageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takeImageIntent.resolveActivity(getPackageManager()) != null) {
                cameraImageFile = ImageHelper.createSystemImageFile();
                if (cameraImageFile != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //兼容android7.0 使用共享文件的形式
                        cameraImageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraImageFile);
                    } else {
                        cameraImageUri = Uri.fromFile(cameraImageFile);
                    }
                    // With EXTRA_OUTPUT set, the photo goes straight into cameraImageFile, so
                    // onActivityResult reads that file and ignores the result intent's data.
                    takeImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                    startActivityForResult(takeImageIntent, 34);
                }
            }
        } else {
            ApplicationUtil.showToast(this, "请检查SD卡是否可用");
        }
    }

    /**
     * Passes the current list, placeholder included. The picker's choice comes back under
     * "EXTRA_RESULT" with request code 17.
     */
    private void openImageSelector() {
        Intent intent = new Intent(LdpZLogActivity.this, LdpZSelectImageActivity.class);
        intent.putParcelableArrayListExtra("selected_images", imageList);
        startActivityForResult(intent, 17);
    }

    /**
     * Takes the comma-terminated URL string built by UploadResultCallBack and removes the final
     * comma, so "u1,u2," becomes "u1,u2". A null argument means there are no pictures, and no
     * photo parameter is sent.
     */
    final void publishTopic(String url) {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        if(url!=null)
        {
            url=url.substring(0,url.lastIndexOf(","));
            if(!TextUtils.isEmpty(url))
            {
                params.put("photo", url);
            }
        }
        // Both fields are trimmed before sending. An empty title is sent as an empty string.
        final String title = titleEditText.getText().toString().trim();
        final String content = contentEditText.getText().toString().trim();
        params.put("title", title);
        params.put("content", content);
        AppAsyncHttpHelper.httpsPost(
                "/app/topic/insert_topic.php",
                params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {

                    @Override
                    public void onHttpListener(boolean success, JSONObject jsonObject) {
                        // Closes the loading dialog that onClick opened, before the reply is
                        // handled.
                        ApplicationUtil.dismissLoadingDialog();
                        handlePublishResult(success,jsonObject);
                    }
                });
    }

    /**
     * Starts a fresh buffer and counter for each publish, and skips the placeholder. URLs are
     * appended in the order their success callbacks arrive.
     */
    private void uploadImages() {
        uploadedCount = 0;
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < imageList.size(); i++) {
            Image image = imageList.get(i);
            String filePath = image.getPath();
            if (!filePath.contains("android.resource://")) {/* 添加的照片图标 */
                uploadImage(buffer,filePath);
            }
        }
    }

    private void initData() {
        String resPath = "android.resource://" + getPackageName() + "/drawable-xxhdpi/2131231549";
        imageList.add(new Image(resPath));
        canAddImage = true;
        imageAdapter = new PostLogImgAdapter<>(LdpZLogActivity.this, imageList);
        // Three-column grid. Layout and nested scrolling are fixed because the grid sits inside
        // the page's own scroll.
        imageRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3,
                StaggeredGridLayoutManager.VERTICAL));
        imageRecyclerView.addItemDecoration(new SpaceGridItemDecoration(ApplicationUtil
                .dip2px(3.0f)));
        imageRecyclerView.setHasFixedSize(true);
        imageRecyclerView.setNestedScrollingEnabled(false); //内容固定，以取消Gridview中的滑动
        imageRecyclerView.setAdapter(imageAdapter);


        // The callback receives the same list, so drag reordering or deletion changes imageList
        // directly.
        SelectImageItemTouchCallBack callBack = new SelectImageItemTouchCallBack(LdpZLogActivity.this, imageAdapter, imageList);
        itemTouchHelper = new ItemTouchHelper(callBack);
        itemTouchHelper.attachToRecyclerView(imageRecyclerView);

        //点击事件
        OnRecyclerItemClickListener listener = new OnRecyclerItemClickListener(imageRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // Tapping the placeholder offers a choice: 0 opens the camera and any other choice
                // opens the album picker.
                if (imageList.get(vh.getAdapterPosition()).getPath().contains("android.resource://")) {
                    PhotoDialog photoDialog = new PhotoDialog(LdpZLogActivity.this);
                    photoDialog.setTitle("选择图片")
                            .setItems(new String[]{"拍照", "相册"})
                            .setOnActionClickListener(new PhotoDialog.OnActionClickListener() {
                                @Override
                                public void onActionClick(int which) {
                                    if (which == 0) {
                                        onCameraClick();
                                    } else {
                                        openImageSelector();
                                    }
                                }
                            }).show();
                } else {
                    // Uses request code 17 like the picker, so the list returned from the detail
                    // screen replaces imageList by the same path.
                    Intent intent = new Intent(LdpZLogActivity.this, LdpZTopicImgDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", vh.getAdapterPosition());
                    bundle.putParcelableArrayList("img_list", imageList);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 17);
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                // The placeholder cannot be dragged, which keeps it at the end of the list.
                if (!imageList.get(vh.getAdapterPosition()).getPath().contains("android.resource://")) {
                    itemTouchHelper.startDrag(vh);
                }
            }
        };
        imageRecyclerView.addOnItemTouchListener(listener);

        callBack.setDragListener(new SelectImageItemTouchCallBack.DragListener() {
            @Override
            public void dragState(boolean isStart) {
                // The delete target shows only while a drag is in progress.
                if (isStart) {
                    deleteImgView.setVisibility(View.VISIBLE);
                } else {
                    deleteImgView.setVisibility(View.GONE);
                }
            }

            @Override
            public void deleteState(boolean isDelete) {
                if (isDelete) {
                    deleteImgView.setText(getResources().getString(R.string.loosen_delete));
                    deleteImgView.setBackgroundResource(R.color.red_f8);
                } else {
                    deleteImgView.setText(getResources().getString(R.string.move_to_here));
                    deleteImgView.setBackgroundResource(R.color.bg_delete_log_img);
                }
            }

            // Runs when a drag ends, possibly after a delete. If the placeholder was absent and
            // there is now room, it is restored. For example, with 9 pictures and one deleted, the
            // size is 8, which is below 9, so the placeholder is added.
            @Override
            public void clearView() {
                updatePublishButtonState();
                // canAddImage is checked first so that a second placeholder is never added.
                if (!canAddImage && imageList.size() < IMAGE_SIZE) {
                    String resPath = "android.resource://" + getPackageName()
                            + "/drawable-xxhdpi/2131231549";
                    imageList.add(new Image(resPath));
                    canAddImage = true;
                    imageAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 17 && data != null) {
                // The field is cleared and refilled in place, not reassigned, because the adapter
                // and the drag callback hold that same list.
                ArrayList<Image> resultImages = data.getParcelableArrayListExtra("EXTRA_RESULT");
                this.imageList.clear();
                this.imageList.addAll(resultImages);
                // Picked pictures never include the placeholder, so it is added again here when
                // there is room.
                if (this.imageList.size() < IMAGE_SIZE) {
                    String resPath = "android.resource://" + getPackageName()
                            + "/drawable-xxhdpi/2131231549";
                    this.imageList.add(new Image(resPath));
                    canAddImage = true;
                }else {
                    canAddImage = false;
                }
                updatePublishButtonState();
                imageAdapter.notifyDataSetChanged();
            } else if (requestCode == 34) {
                try {
                    // Asks the media scanner to index the new photo so it appears in the device
                    // gallery.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(cameraImageFile)));
                    if (cameraImageFile.exists()) {
                        long size = cameraImageFile.length();
                        Image image = new Image();
                        image.setPath(cameraImageFile.getPath());
                        image.setSize(size);
                        // The camera is only reachable by tapping the placeholder, so the last
                        // entry is the placeholder. It is swapped for the photo.
                        imageList.remove(imageList.size() - 1);
                        imageList.add(image);
                        // Same room check as for the picker result. With 8 pictures before, the
                        // photo makes 9 and no placeholder returns.
                        if (imageList.size() < IMAGE_SIZE) {
                            String resPath = "android.resource://" + getPackageName()
                                    + "/drawable-xxhdpi/2131231549";
                            imageList.add(new Image(resPath));
                            canAddImage = true;
                        } else {
                            canAddImage = false;
                        }
                        updatePublishButtonState();
                        imageAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Opens the camera only if permission is already granted. Otherwise it requests CAMERA with
     * request code 0 and returns without opening it.
     */
    public void onCameraClick() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                AppSys.getInstance().removeActivity(LdpZLogActivity.this);
                break;
            case R.id.tv_publish:
                // The dialog is closed in publishTopic's HTTP callback, or in UploadResultCallBack
                // when an upload fails.
                ApplicationUtil.createLoadingDialog(LdpZLogActivity.this).show();
                if (imageList.size() > 1) {//说明在imageList中一定包含图片
                    uploadImages();
                } else {
                    publishTopic(null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        initViews();
        initData();
    }

    /**
     * Only above KitKat does this size the status bar spacer view to the status bar height and
     * make the bar immersive. The cast requires the view's parent to be a LinearLayout.
     */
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

    /**
     * 0 means no tint colour, which leads initViews to call setCustomStatusBar.
     */
    public int initStatusBarColor() {
        return 0;
    }
}
