/*
 * Shows the signed-in user's photo album as a grid and lets them add photos from the camera or the
 * system gallery. loadAlbum fetches the list, and handleAlbumList rebuilds albumUsers with an
 * empty placeholder at index 0, which the grid uses as the add tile. Tapping the placeholder picks
 * a source, checks runtime permissions and launches the camera or picker. onActivityResult then
 * compresses the image, and uploadImage sends it to Qiniu storage and registers the returned URL
 * with the server. Other tiles open LdpZGalleryActivity, and the album is reloaded when that
 * screen returns.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.AlbumAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.AlbumUser;
import com.telvadex.asmoonlivecom.config.PayConfig;
import com.telvadex.asmoonlivecom.dialog.PhotoDialog;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.QiNiuManager;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LdpZAlbumActivity extends LdpZBaseActivity implements View.OnClickListener{

    private View                    statusBarView;
    private RelativeLayout          headerLayout;
    private ImageView               backButton;
    private TextView                titleView;
    private GridView                gridView;

    private AlbumAdapter            adapter;
    /**
     * Index 0 always holds an empty AlbumUser placeholder, so real photos start at index 1; it is
     * null until the first successful album load.
     */
    private List<AlbumUser>         albumUsers;

    /**
     * Set by openCamera for the capture output, then overwritten in onActivityResult with a plain
     * path URI for compression.
     */
    private Uri photoUri;
    /**
     * Kept between openCamera and the request-41 result so the captured file can be found again
     * once the camera returns.
     */
    private File photoFile;
    /**
     * Maximum photo count read from the album response; it is 0 until a load succeeds.
     */
    private int limitCount;

    /**
     * Values for the "action" parameter of the shared photos endpoint: one lists the album and the
     * other registers an uploaded image.
     */
    private final String actionView = "view";
    private final String actionInsert = "insert";


    /**
     * 处理图片上传到后台后的返回结果
     * @param success   请求是否成功
     * @param data      后台返回的数据
     */
    private void handleUploadResult(boolean success,JSONObject data){
        // Dismissed first so the loading dialog shown by uploadImage closes on every outcome that
        // reaches this method.
        ApplicationUtil.dismissLoadingDialog();
        if(!success){
            ApplicationUtil.showToast(LdpZAlbumActivity.this,getResources().getString(R.string.network_err));
        }else if(data.optInt("code") != 200){
            ApplicationUtil.showToast(this,data.optString("desc",
                    getResources().getString(R.string.network_err)));
        }else{
            try {
                JSONObject dataObj = data.getJSONObject("data");
                int result = dataObj.optInt("result",-1);
                if(result != 1){
                    ApplicationUtil.showToast(this,"图片上传失败");
                }else{
                    JSONObject msg = dataObj.getJSONObject("msg");
                    AlbumUser mix = new AlbumUser();
                    mix.setUid(String.valueOf(AppUser.getInstance().getUser().getId()));
                    mix.setStatus("1");
                    mix.setId(msg.optString("id",""));
                    mix.setThumb(msg.optString("thumb",""));
                    mix.setPath(msg.optString("path",""));
                    // Inserted at index 1, just after the add placeholder, so the newest photo
                    // shows first. This relies on albumUsers and adapter having been set by a
                    // successful handleAlbumList.
                    albumUsers.add(1,mix);
                    adapter.notifyDataSetChanged();
                }
            }catch(JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void openCamera(){
        if(ApplicationUtil.hasSDCard()){
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(getPackageManager()) != null) {
                photoFile = ImageHelper.createSystemImageFile();
                if (photoFile != null) {
                    if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N) {
                        photoUri = FileProvider.getUriForFile(this,getPackageName()+".fileprovider", photoFile);
                    } else {
                        photoUri = Uri.fromFile(photoFile);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    // Request code 41 is matched in onActivityResult; the camera writes the image
                    // to photoUri and returns no data URI.
                    startActivityForResult(intent, 41);
                }
            }
        }else{
            ApplicationUtil.showToast(this,"请检查SD卡是否可用");
        }
    }

    private void openGallery(){
        Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
        // Request code 48 is matched in onActivityResult, which reads the picked URI from the
        // result intent.
        startActivityForResult(intent,48);
    }

    /**
     * Resolves a content URI to a filesystem path through the MediaStore DATA column. It returns
     * an empty string when the query yields no cursor or the column is absent, and the caller
     * treats empty or null as failure.
     */
    private String getImagePath(Uri uri){
        String path = "";
        Cursor cursor = managedQuery(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        if(cursor == null) {
            return path;
        }
        int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if(index == -1) {
            return path;
        }
        cursor.moveToFirst();
        path = cursor.getString(index);
        return path;
    }

    /**
     * Runs three asynchronous steps in a chain: fetch an upload token, upload the file at
     * imageUri's path to the "photos" location, then POST the resulting URL with action "insert".
     * The try/catch covers only the synchronous setup, not errors inside the callbacks.
     */
    private void uploadImage(final Uri imageUri){
        try {
            ApplicationUtil.createLoadingDialog(this).show();
            QiNiuManager.getInstance().token(LdpZAlbumActivity.this, new QiNiuManager.TokenCallBack() {
                @Override
                public void tokenSuccess(String token) {
                    QiNiuManager.getInstance().uploadPic(token,"photos", imageUri.getPath(), new QiNiuManager.UploadCallBack() {
                        @Override
                        public void uploadFail(int code, String msg) {
                            // The chain stops on upload failure, so the dialog is closed here
                            // because handleUploadResult will not run.
                            ApplicationUtil.dismissLoadingDialog();
                            ApplicationUtil.showToast(LdpZAlbumActivity.this,"获取图片失败,请重试");
                        }

                        @Override
                        public void uploadSuccess(String url) {
                            AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
                            params.put("uid",AppUser.getInstance().getUser().getId() + "");
                            params.put("session_id",PayConfig.getSESSION_ID());
                            params.put("action",actionInsert);
                            params.put("image_url",url);
                            AppAsyncHttpHelper.httpsPost("/app/user/photos.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>(){
                                @Override
                                public void onHttpListener(boolean result, JSONObject data) {
                                    handleUploadResult(result,data);
                                }
                            });
                        }
                    });
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the list from scratch on every load, so local inserts are replaced by server data.
     * Every entry must carry all eight string fields. If one is missing, getString throws before
     * the adapter is created, and the grid keeps whatever adapter it had before.
     */
    private void handleAlbumList(boolean success,JSONObject data){
        ApplicationUtil.dismissLoadingDialog();
        if(!success){
            ApplicationUtil.showToast(this,getResources().getString(R.string.network_err));
        }else if(data.optInt("code") != 200){
            ApplicationUtil.showToast(this,data.optString("desc",
                    getResources().getString(R.string.network_err)));
        }else{
            try {
                limitCount = data.getJSONObject("data").optInt("limit_count");
                JSONArray msgArray = data.getJSONObject("data").getJSONArray("msg");
                albumUsers = new ArrayList<>();
                AlbumUser albumUser = new AlbumUser();
                // The placeholder goes in before any server entries, so an empty album still shows
                // the add tile.
                albumUsers.add(0, albumUser);
                if (msgArray != null && msgArray.length() != 0) {
                    final int length = msgArray.length();
                    for (int i = 0; i < length; i++) {
                        AlbumUser mix = new AlbumUser();
                        JSONObject mode = msgArray.getJSONObject(i);
                        mix.setId(mode.getString("id"));
                        mix.setUid(String.valueOf(AppUser.getInstance().getUser().getId()));
                        mix.setName(mode.getString("name"));
                        mix.setPath(mode.getString("path"));
                        mix.setThumb(mode.getString("thumb"));
                        mix.setCtime(mode.getString("ctime"));
                        mix.setHits(mode.getString("hits"));
                        mix.setStatus(mode.getString("status"));
                        albumUsers.add(mix);
                    }
                    adapter = new AlbumAdapter(this, albumUsers);
                    gridView.setAdapter(adapter);
                } else {
                    adapter = new AlbumAdapter(this, albumUsers);
                    gridView.setAdapter(adapter);
                }
            }catch(JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode){
            case 41:{
                if(resultCode == RESULT_OK){
                    // The camera has written to photoFile, so its absolute path is wrapped in a
                    // URI for compressOriginalImage, which this call and the gallery branch both
                    // use.
                    photoUri = Uri.parse(photoFile.getAbsolutePath());
                    uploadImage(ImageHelper.compressOriginalImage(photoUri));
                }
                break;
            }
            case 48:{
                if(resultCode == RESULT_OK){
                    Uri uri = ApplicationUtil.getUri(this,intent);
                    String path = getImagePath(uri);
                    // Covers both a missing DATA column and a null value in that column, which
                    // cursor.getString can return.
                    if(path == null || "".equals(path)){
                        ApplicationUtil.showToast(LdpZAlbumActivity.this,"获取图片失败,请重试");
                        return;
                    }
                    uploadImage(ImageHelper.compressOriginalImage(Uri.parse(path)));
                }
                break;
            }
            // Result of LdpZGalleryActivity started from the item click; the album is refetched
            // whenever that screen finishes without RESULT_OK.
            case 20:{
                if(resultCode != RESULT_OK){
                    loadAlbum();
                }
                break;
            }
        }
    }

    private void loadAlbum() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("action",actionView);
        // The dialog is dismissed in handleAlbumList on every outcome it handles.
        ApplicationUtil.createLoadingDialog(LdpZAlbumActivity.this).show();
        AppAsyncHttpHelper.httpsGet("/app/user/photos.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean result, JSONObject data) {
                handleAlbumList(result,data);
            }
        });
    }

    /**
     * Returning 0 makes initViews take the custom transparent status bar branch instead of
     * tinting.
     */
    public int initStatusBarColor(){
        return 0;
    }

    /**
     * Above KitKat the placeholder view is sized to the real status bar height, so content below
     * it clears the immersive bar; on older versions nothing changes.
     */
    public void setCustomStatusBar(){
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(LdpZAlbumActivity.this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(LdpZAlbumActivity.this, 0f);
        }
    }

    private void initViews(){
        statusBarView = findViewById(R.id.status_bar_view);
        headerLayout  = (RelativeLayout) findViewById(R.id.rl_header);
        backButton    = (ImageView) findViewById(R.id.header_img_btn_back);
        titleView     = (TextView) findViewById(R.id.header_tv_title);
        titleView.setText("我的相册");
        gridView = (GridView) findViewById(R.id.grid_view_album);

        backButton.setOnClickListener(this);
        gridView.setOnItemClickListener(itemClickListener);

        if(initStatusBarColor() == 0){
            setCustomStatusBar();
        }else{
            StatusBarUtil.tintStatusBar(LdpZAlbumActivity.this, initStatusBarColor());
        }

        // The 20dp fallback applies when the platform's status_bar_height resource cannot be
        // found; getIdentifier returns 0 in that case.
        int statusHeight = ApplicationUtil.dip2px(20);
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            statusHeight = getResources().getDimensionPixelSize(id);
        }
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)headerLayout.getLayoutParams();
        // The header grows by the status bar height and is padded by the same amount, so its 46dp
        // content sits below the status bar. For example, a 24px bar on a 2x screen gives 24 + 92
        // = 116px.
        relativeParams.height = statusHeight + ApplicationUtil.dip2px(46);
        headerLayout.setPadding(0,statusHeight,0,0);
        headerLayout.setLayoutParams(relativeParams);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The first tile is the add placeholder. albumUsers.size() counts it, so with
            // limitCount 9 the picker is still offered at 8 photos (size 9) and refused at 9
            // photos (size 10).
            if(position == 0){
                if(albumUsers.size() > limitCount){
                    ApplicationUtil.showToast(LdpZAlbumActivity.this,"您上传的图片数量已到上限");
                }else{
                    final String[] items = new String[]{"拍照","相册"};
                    new PhotoDialog(LdpZAlbumActivity.this).setTitle("选择图片")
                            .setItems(items).setOnActionClickListener(new PhotoDialog.OnActionClickListener() {
                        @Override
                        public void onActionClick(int position) {
                            // Dialog item 0 is the camera and item 1 is the gallery, in the same
                            // order as the items array.
                            if(position == 0){
                                requestCameraPermissionForCameraPicMsg();
                            }else{
                                requestWritePermissionForGalleryPicMsg();
                            }
                        }
                    }).show();
                }
            }else{
                Intent intent = new Intent(LdpZAlbumActivity.this,LdpZGalleryActivity.class);
                // Subtracts one to skip the placeholder. The whole list, placeholder included, is
                // passed, so the receiving screen must apply the same offset.
                intent.putExtra("position",position - 1);
                // Passing the list through the intent requires it to be serializable.
                intent.putExtra("album",(Serializable) albumUsers);
                startActivityForResult(intent,20);
            }
        }
    };

    @Override
    public void onClick(View view){
        switch(view.getId()){
            case R.id.header_img_btn_back:{
                AppSys.getInstance().removeActivity(LdpZAlbumActivity.this);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before loadAlbum because handleAlbumList assigns the adapter to
        // gridView.
        setContentView(R.layout.activity_album);
        pageName = "相册";


        initViews();
        loadAlbum();
    }

    public void requestCameraPermissionForCameraPicMsg( ) {
        // Asks for camera and external storage write access at runtime; the capture flow continues
        // in openCamera after the request is answered.
        AndPermission.with(this)
                .runtime()
                .permission(android.Manifest.permission.CAMERA,android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        openCamera();

                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        //拒绝
                        openCamera();
                    }
                })
                .start();
    }

    public void requestWritePermissionForGalleryPicMsg( ) {
        // Asks for external storage read and write access before launching the picker; the flow
        // continues in openGallery.
        AndPermission.with(this)
                .runtime()
                .permission(android.Manifest.permission.READ_EXTERNAL_STORAGE,android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        openGallery();

                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        //拒绝
                        openGallery();
                    }
                })
                .start();
    }
}
