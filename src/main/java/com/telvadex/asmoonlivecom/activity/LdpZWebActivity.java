/*
 * Hosts a WebView that shows the URL passed in the "url" extra and lets page scripts call native
 * code through a JavaScript object named "android". A page message with key "img" opens a
 * camera/album chooser. After the needed permissions are granted, the captured or picked picture
 * is compressed, uploaded through QiNiuManager, and the resulting file URL is handed back to the
 * page through its putImgforAndroid function. A page can also ask to save a network image, which
 * Glide downloads and the code copies into the public Pictures folder. photoFile and photoUri
 * carry the camera target from openCamera to onActivityResult, and request codes 41 and 48 tie
 * each picker launch to its result branch.
 */
package com.telvadex.asmoonlivecom.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.dialog.PhotoDialog;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.QiNiuManager;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.yalantis.ucrop.util.FileUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

/**
 * 自定义webView
 */
public class LdpZWebActivity extends LdpZBaseActivity implements View.OnClickListener {
    /**
     * Loaded by initWebView; it is read from the "url" extra in initData, so it must be set before
     * initViews runs.
     */
    private String url;
    private WebView webView;
    private ImageView backButton;
    /**
     * Camera output file created in openCamera and read again in onActivityResult; photoUri is the
     * URI handed to the camera app, later replaced by the compressed image URI.
     */
    private File photoFile;
    private Uri photoUri;
    /**
     * Spacer view above the header that setCustomStatusBar sizes to the status bar height.
     */
    private View statusBarView;

    /**
     *  初始化View
     *  Initialize view
     */
    private void initViews() {
        statusBarView = findViewById(R.id.rl_status_bar);
        backButton = findViewById(R.id.header_img_btn_back);
        backButton.setOnClickListener(this);

        webView = findViewById(R.id.webview);
        // initStatusBarColor returns 0 here, so setCustomStatusBar runs unless a subclass returns
        // a color.
        if (initStatusBarColor() != 0) {
            //修改状态栏颜色
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        // 修改状态栏字体为黑色
        StatusBarUtil.setStatusBarDarkMode(this);
        // Needs webView found first, since it configures and then loads it.
        initWebView();
    }

    /**
     *  获取Uri路径
     *  uri路径转化为地址路径
     *
     *  @param contentUri 图片Uri
     *  @return String 文件路径，查询不到时为空字符串
     */
    private String getPathFromUri(Uri contentUri) {
        // The empty string is the "not found" result; onActivityResult treats both "" and null as
        // a failed pick.
        String res = "";
        String[] proj = { MediaStore.Images.Media.DATA };
        // managedQuery lets the activity manage the cursor's lifecycle; only the DATA column, the
        // image's file path, is requested.
        Cursor cursor = managedQuery( contentUri,
                proj, // Which columns to return
                null,
                null,
                null
        );
        if(cursor == null){
            return res;
        }
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index == -1)
            return  res;
        // Only the first row of the result is read.
        cursor.moveToFirst();
        res = cursor.getString(column_index);
        return res;
    }

    /**
     * 对WebView进行基本配置(打开JS权限, 绑定JS监听)
     *
     * Configure webView(open js permissions, bundle WebJsInterface)
     */
    private void initWebView() {
        // JavaScript must be on for the JsBridge calls and for the javascript: URL used by
        // sendDataToJs.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // 监听从Web界面传过来的数据
        webView.addJavascriptInterface(new JsBridge(), "android");

        // 防止加载Web资源时跳出浏览器
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Non-web schemes, such as tel: or an app deep link, go to another app as a
                // browsable VIEW intent; returning true stops the WebView from loading them
                // itself.
                if(!url.startsWith("http://")&&!url.startsWith("https://")){ //没有http头的，唤起外部app
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing component and selector keeps the intent implicit, so the target app
                    // is chosen only by action, category and data.
                    i.setComponent(null);
                    i.setSelector(null);
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // If no app handles the scheme, the error is logged and the link is still
                        // consumed.
                        e.printStackTrace();
                    }
                    return true;
                }
                // http and https links stay inside this WebView rather than opening a browser.
                webView.loadUrl(url);
                return false;
            }
        });

        // 加载需要显示的网页
        webView.setWebChromeClient(new WebChromeClient());
        // Initial page load; url is null if the activity was started without the "url" extra.
        webView.loadUrl(url);
    }

    /**
     *  <p>
     *  js 调用原生通道
     *  </p>
     */
    class JsBridge {

        /**
         * Expects a JSON string such as {"key":"img"}; any other key is ignored, and malformed
         * JSON is caught and logged. JavaScript interface methods run on a WebView background
         * thread, so the dialog is posted to the UI thread.
         */
        @JavascriptInterface
        public void JsCallSDK(String json) {
            try {
                JSONObject obj = new JSONObject(json);
                String key = obj.optString("key");
                if ("img".equals(key)) {
                    //点击上传图片
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showImagePickDialog();
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * 保存图片
         */
        @JavascriptInterface
        public void saveImage(String path) {
            // Only http and https URLs are accepted; anything else is silently ignored.
            if (!URLUtil.isNetworkUrl(path)) {
                return;
            }
            // The base context is used for both Glide and the result toasts.
            downloadImage(LdpZWebActivity.this.getBaseContext(), path);
        }

        /**
         * @param context
         * @param url     图片url地址
         */
        private void downloadImage(final Context context, final String url) {
            // downloadOnly().preload() fetches the file into Glide's cache without a view target.
            // The listener reports success or failure, and returning false leaves Glide's normal
            // handling in place.
            Glide.with(context).downloadOnly().load(url).listener(new RequestListener<File>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    return false;
                }

                // On success the cached file is copied into the gallery, and the toast reports
                // whether that copy worked.
                @Override
                public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                    //保存图片到系统相册
                    Toast.makeText(context, saveToGallery(context, resource.getAbsolutePath()) ? "下载成功" : "下载失败", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }).preload();
        }

        /**
         * 保存图片到本地相册
         */
        private boolean saveToGallery(Context context, String path) {

            // Saves into the public Pictures folder under a name like Cache_<current millis>.png,
            // always with a .png extension whatever the downloaded format.
            String galleryPath = Environment.getExternalStoragePublicDirectory
                    (Environment.DIRECTORY_PICTURES).getAbsolutePath();

            File file = new File(galleryPath, "Cache_" + System.currentTimeMillis() + ".png");
            try {
                FileUtils.copyFile(path, file.getAbsolutePath());
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                // A copy failure returns false, so the caller shows the failure toast.
                return false;
            }
        }


    }

    /**
     * 从相机获取
     */
    private void openCamera() {
        // Nothing happens if no camera app resolves the intent or the image file cannot be
        // created.
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断是否有可以处理拍照的应用
        if (i.resolveActivity(getPackageManager()) != null) {
            // 创建文件，用来保存相机拍摄的图片
            photoFile = ImageHelper.createOriginalImageFile();
            // 如果拍照存储的图片的文件不为空才继续下一步
            if (photoFile != null) {

                // 获取路径7.0 以前直接使用i.putExtra
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // android从文件夹中获取文件要利用Fileprovider
                    photoUri = FileProvider.getUriForFile(LdpZWebActivity.this, getPackageName() + ".fileprovider", photoFile);
                } else {
                    // Before Android 7.0 a plain file URI is passed. From 7.0 a FileProvider
                    // content URI under the "<package>.fileprovider" authority is used, because
                    // file URIs cannot be shared with other apps there.
                    photoUri = Uri.fromFile(photoFile);
                }
                // EXTRA_OUTPUT makes the camera write the full-size picture into photoFile instead
                // of returning a thumbnail.
                i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // Request code 41 routes the result to the camera branch of onActivityResult.
                startActivityForResult(i, 41);
            }
        }
    }

    /**
     * 从相册选择图片
     */
    private void openGallery() {
        // Picks from external images only; request code 48 routes the result to the gallery branch
        // of onActivityResult.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(i, 48);
    }

    /**
     * Shows a loading dialog, fetches an upload token, then uploads the file at path.getPath()
     * under "photos". On success sendDataToJs dismisses the dialog; on upload failure it is
     * dismissed here with a toast.
     */
    private void uploadImage(final Uri path) {
        ApplicationUtil.createLoadingDialog(this).show();
        QiNiuManager.getInstance().token(this, new QiNiuManager.TokenCallBack() {
            @Override
            public void tokenSuccess(String token) {
                //上传图片
                QiNiuManager.getInstance().uploadPic(token, "photos", path.getPath(), new QiNiuManager.UploadCallBack() {
                    @Override
                    public void uploadFail(int code, String message) {
                        ApplicationUtil.dismissLoadingDialog();
                        ApplicationUtil.showToast(LdpZWebActivity.this,"获取图片失败");
                    }

                    @Override
                    public void uploadSuccess(String fileUrl) {
                        //发送到js
                        sendDataToJs(fileUrl);
                    }
                });
            }
        });
    }

    /**
     * 再次加载html数据
     *
     * @param fileUrl 文件网络地址
     */
    private void sendDataToJs(String fileUrl) {
        // Calls the page's putImgforAndroid function with the uploaded file URL as a single-quoted
        // string argument.
        if (webView != null) {
            //重新加载html数据
            webView.loadUrl("javascript:putImgforAndroid('" + fileUrl + "')");
        }

        // Closes the dialog opened in uploadImage, even when webView is null.
        ApplicationUtil.dismissLoadingDialog();

    }

    /**
     * 初始化数据
     * initialize data
     */
    private void initData() {
        this.url = getIntent().getStringExtra("url");
    }

    /**
     * Entry point for other screens; initData reads the "url" extra set here.
     */
    public static void start(Context context, String url) {
        Intent starter = new Intent(context, LdpZWebActivity.class);
        starter.putExtra("url", url);
        context.startActivity(starter);
    }

    /**
     * Opens the customer service page at customerUrl with the current user as the visitor. The
     * visitor name is "nickname_id"; it and the avatar are encoded as query values.
     */
    public static void startCustomerPage(Context context, String customerUrl) {
        // For nickname "Amy" and id 7, visiter_name is Amy_7. The id is also sent unencoded as
        // visiter_id, and business_id, groupid and special are fixed values.
        String visitorName = AppUser.getInstance().getUser().getNickName() + "_" + AppUser.getInstance().getUser().getId();
        start(context, customerUrl + "/index/index/home?visiter_id=" + AppUser.getInstance().getUser().getId()
                + "&visiter_name=" + Uri.encode(visitorName)
                + "&avatar=" + Uri.encode(AppUser.getInstance().getUser().getHeadImageNew())
                + "&business_id=1&groupid=0&special=1");
    }


    /**
     * 回调函数
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 41 and 48 come from openCamera and openGallery; any other code does
        // nothing.
        switch (requestCode) {
            case 41:
                if (resultCode == RESULT_OK) {
                    // photoUri is set only when openCamera launched the camera; the image itself
                    // is read from photoFile's path, which was set in the same step.
                    if (photoUri != null) {
                        //用户从拍照获取的图片
                        Uri uri = ImageHelper.compressOriginalImage(Uri.parse(photoFile.getAbsolutePath()));
                        // Replaces the pre-capture URI with the compressed image URI.
                        photoUri=uri;
                        //上传到七牛云
                        uploadImage(uri);
                    }
                }
                break;
            case 48:
                // Cancelled picks, a null result intent, and an intent without data are all
                // ignored.
                if (resultCode != RESULT_OK) {
                    break;
                }
                if (data == null) {
                    break;
                } else if (data.getData() == null) {
                    break;
                }
                //传递从关联表中获取到的图片地址
                String imagePath;

                  // ApplicationUtil.getUri resolves the picked URI, and the MediaStore query turns
                  // it into a file path.
                  imagePath = getPathFromUri(ApplicationUtil.getUri(LdpZWebActivity.this, data));


                // Returning here skips the upload, so the user has to pick again.
                if (imagePath == null || "".equals(imagePath)) {//获取图片发生未知异常,请重新操作
                    ApplicationUtil.showToast(LdpZWebActivity.this, "图片获取发生未知异常,请重新操作!");
                    return;
                }
                // The path is parsed as a Uri, so compressOriginalImage receives the same kind of
                // argument as in the camera branch.
                Uri uri = ImageHelper.compressOriginalImage(Uri.parse(imagePath));

                //上传到七牛云
                uploadImage(uri);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The back button closes the activity; other clicks are ignored.
        if (v == backButton) {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // initData must run before initViews, because initViews ends by loading url.
        initData();
        initViews();
    }

    /**
     * An override returning a non-zero color would tint the status bar instead of using the spacer
     * view.
     */
    public int initStatusBarColor() {
        return 0;
    }


    public void setCustomStatusBar() {
        // Only above KitKat, the spacer is shown at the exact status bar height so the header sits
        // below the status bar. Its layout params are cast to LinearLayout.LayoutParams, so the
        // spacer must sit in a LinearLayout.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusHeight = StatusBarUtil.getStatusBarHeight(this);//获取状态栏高度
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = statusHeight;
            statusBarView.requestLayout();
            //activity全屏显示，但状态栏不会被隐藏覆盖，状态栏依然可见，但activity顶端布局部分会被状态遮住。
            StatusBarUtil.immersiveStatusBar(this, 0.0f);
        }
    }

    /**
     * 调用系统相机和图库 or 直接调用相机，或者直接调用图库
     */
    private void showImagePickDialog() {
        // Item 0 starts the camera path; any other index starts the album path.
        PhotoDialog dialog = new PhotoDialog(this);
        dialog.setTitle("选择图片")
                .setItems(new String[]{"拍照", "相册"})
                .setOnActionClickListener(new PhotoDialog.OnActionClickListener() {
                    @Override
                    public void onActionClick(int which) {
                        if (0 == which) {
                            //识别请求读取手机相机权限
                            requestCameraPermissionForCameraPicMsg();
                        } else {
                            //识别请求读取手机相册权限
                            requestWritePermissionForGalleryPicMsg();
                        }
                    }
                }).show();
    }

    /**
     * 请求相机权限，从相机获取图片
     */
    private void requestCameraPermissionForCameraPicMsg() {
        // Needs camera and write-storage permission; openCamera runs only if both are granted, and
        // a denial is ignored with no message.
        AndPermission.with(this).runtime().permission(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        openCamera();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {

                    }
                }).start();
    }

    /**
     * 请求相册权限
     */
    private void requestWritePermissionForGalleryPicMsg() {
        // Read- and write-storage permission gate openGallery in the same way.
        AndPermission.with(this).runtime().permission(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        openGallery();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {

                    }
                }).start();
    }


}
