/*
 * Drives the identity verification screen for female users in two modes chosen by the is_register
 * extra. In registration the ID photos and video are uploaded as they are picked, and album photos
 * are only collected locally. Submit then chains fetchTimestamp, registerIdentity,
 * saveLoginSession, loadSession and onSessionResponse; the last step uploads the album and moves
 * on. Otherwise the earlier submission is loaded from the server, applyStatus locks or unlocks the
 * form from its status, album edits go straight to the server, and submit calls
 * submitIdentityAuth. Image picks go through cameraCore and return in onSuccess, and recorded
 * videos return in onActivityResult.
 */
package com.telvadex.asmoonlivecom.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.VerifyAlbumAdapter;
import com.telvadex.asmoonlivecom.adatper.VerifyVideoAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.AlbumUser;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.config.PayConfig;
import com.telvadex.asmoonlivecom.dialog.PhotoDialog;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.InputCheckUtil;
import com.telvadex.asmoonlivecom.util.QiNiuManager;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.fm.openinstall.OpenInstall;
import com.tkphoto.camera.CameraCore;
import com.dravifen.lib.app.util.AppLog;
import com.dravifen.lib.app.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as cameraCore's receiver through onSuccess and onFail, and as the delete listener for both
 * grid adapters.
 */
public class LdpZFemaleVerifyActivity extends LdpZBaseActivity implements View.OnClickListener, CameraCore.CameraReceiver, VerifyAlbumAdapter.DeleteAlbumItemListener,
        VerifyVideoAdapter.DeleteVideoItemListener {
    /**
     * Request codes for the three ID slots and the album. showPhotoSourceDialog passes them to the
     * picker launchers, and onSuccess maps picker results back to them. ImageUploadCallback
     * compares against the literal values 17, 18 and 24, so changing one needs a matching change
     * there.
     */
    private final int requestFront = 17;
    private final int requestHold = 18;
    private final int requestBack = 24;
    private final int requestAlbum = 49;
    /**
     * Values sent as "action" to the photos endpoint for listing, adding and removing album
     * entries.
     */
    private final String actionView = "view";
    private final String actionInsert = "insert";
    private final String actionDelete = "delete";
    /**
     * Picker codes handed to cameraCore, one per ID slot for the camera and one for the gallery.
     * onSuccess switches on them, so each must differ from the others, from 4105 and from
     * REQUEST_VIDEO_RECORD.
     */
    public static final int PHOTO_ACTION_CAMERA_ADD1 = 20;
    public static final int PHOTO_ACTION_CAMERA_ADD2 = 21;
    public static final int PHOTO_ACTION_CAMERA_ADD3 = 32;
    public static final int PHOTO_ACTION_GALLERY_ADD1 = 22;
    public static final int PHOTO_ACTION_GALLERY_ADD2 = 23;
    public static final int PHOTO_ACTION_GALLERY_ADD3 = 25;
    /**
     * onActivityResult handles this request code itself and does not forward it to cameraCore.
     */
    public static final int REQUEST_VIDEO_RECORD = 64;
    /**
     * Gates the add tiles of both grids. Only applyStatus sets it: true for status -1 and 2, false
     * for 0 and 1.
     */
    private boolean editable = false;
    private View statusBarView;
    /**
     * Stays -1 unless loadIdentityInfo reads a status from the server. It is passed to both
     * adapters and to applyStatus.
     */
    private int status = -1;
    private boolean isRegister = false;
    private String nickname;
    private String headImg;
    private String weixinId;
    private String phone;
    /**
     * Never reassigned in this class, so registerIdentity always sends this initial value.
     */
    private String birthday = "1991-01-01";
    private EditText nameInput;
    private EditText idNumberInput;
    private EditText alipayInput;
    ImageView idFrontImage;
    ImageView idHandheldImage;
    ImageView idBackImage;
    private GridView photosGrid;
    /**
     * Remote URLs of the three ID photos. ImageUploadCallback or loadIdentityInfo sets them, and
     * validateAndSubmit requires all three to be non-empty.
     */
    String idFrontUrl;
    String idHandheldUrl;
    String idBackUrl;
    /**
     * Most recent local image. launchCamera first sets it to the camera target, and onSuccess then
     * replaces it with the compressed copy. The cleanup tasks delete whatever file it points to at
     * the moment they run.
     */
    Uri photoUri;
    /**
     * Index 0 holds an empty AlbumUser that serves as the add tile, and real photos start at index
     * 1. A size of 7 therefore means six photos.
     */
    private List<AlbumUser> albumUsers;
    private VerifyAlbumAdapter albumAdapter;
    private GridView videoGrid;
    /**
     * Index 0 holds null as the add tile. A bitmap at index 1 marks a recorded or loaded video.
     */
    private List<Bitmap> videoFrames;
    private VerifyVideoAdapter videoAdapter;
    /**
     * Upload URL of the video, taken from the recorder result or from the server, and sent on
     * submit.
     */
    private String videoUrl;
    private TextView submitText;
    private TextView statementText;
    private CheckBox statementCheck;
    private CameraCore cameraCore;

    /**
     * Grabs the frame at 1000 microseconds of a video, called by VideoFrameTask off the main
     * thread with a remote URL. Passing a header map selects the setDataSource overload that takes
     * a URL. An IllegalArgumentException from a bad source is logged and yields null, which
     * onPostExecute treats as no frame. release runs in every case.
     */
    private Bitmap loadVideoFrame(String path) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path, new HashMap<String, String>());
                // 获取指定时间（单位微秒）的缩略图
                return retriever.getFrameAtTime(1000L);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } finally {
                retriever.release(); // 确保释放资源
            }
            return null;
        } catch (Throwable t) {
            // release() 可能抛出受检异常，原样抛出
            throw LdpZFemaleVerifyActivity.<RuntimeException>sneakyThrow(t);
        }
    }

    /**
     * Rethrows any Throwable unchanged without declaring it, because the cast to T is unchecked.
     * The RuntimeException return type lets callers write throw sneakyThrow(t), so their method
     * needs nothing after it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Asks the server to remove one album entry by its id under the current uid. The local list is
     * not edited here: onAlbumDeleted closes the dialog shown below and, on success, reloads the
     * whole album.
     */
    private void deleteAlbumPhoto(int photoPosition) {
        if (albumUsers.size() == 0 || albumUsers == null){
            ApplicationUtil.showToast(this, "没有可删除的图片");
            return;
        }
        ApplicationUtil.createLoadingDialog(this).show();
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("action", actionDelete);
        // photoPosition is used directly as an index into albumUsers, so it counts the placeholder
        // at 0.
        params.put("id", "" + albumUsers.get(photoPosition).getId());
        AppAsyncHttpHelper.httpsPost("/app/user/photos.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {

            @Override
            public void onHttpListener(boolean isOk, JSONObject data) {
                onAlbumDeleted(isOk, data);
            }
        });
    }

    /**
     * Sends the whole registration in one request: the form fields, the three ID photo URLs, the
     * video URL, the profile extras from the intent, sex fixed to "2", and the timestamp with the
     * signature ApplicationUtil derives from it. Only fetchTimestamp calls this, so the timestamp
     * comes from the server.
     */
    private void registerIdentity(long timestamp) {
        String sign = ApplicationUtil.getRegisterSignature(timestamp);

        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("real_name", nameInput.getText().toString());
        params.put("ID_number", idNumberInput.getText().toString());
        params.put("alipay_id", alipayInput.getText().toString());
        params.put("image_url_1", idFrontUrl);
        params.put("image_url_2", idHandheldUrl);
        params.put("image_url_3", idBackUrl);
        params.put("video_url", videoUrl);
        params.put("nickname", nickname);
        params.put("birthday", birthday);
        params.put("sex", "2");
        params.put("head_img", headImg);
        params.put("phone", phone);
        params.put("timestamp", "" + timestamp);
        params.put("signature", sign);
        params.put("weixin_id", weixinId);
        AppLog.e("aaa", "USER_REGISTER_IDENTITY -->" + "timestamp:" + timestamp);
        AppAsyncHttpHelper.httpsPost("/app/paycall/user_register_identity.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {

            @Override
            public void onHttpListener(boolean isOk, JSONObject data) {
                onRegisterResponse(isOk, data);
            }
        });
    }

    /**
     * First step of the registration submit: fetches a timestamp from the server and passes it to
     * registerIdentity. On a transport failure or a non-200 code it closes the loading dialog and
     * shows the server's desc or the generic network error, and no registration is sent.
     */
    private void fetchTimestamp() {
        AppAsyncHttpHelper.httpsGet("/app/user/timestamp.php", null, new AsyncHttpHelper.OnHttpListener<JSONObject>() {

            @Override
            public void onHttpListener(boolean isOk, JSONObject data) {
                if (!isOk) {
                    ApplicationUtil.dismissLoadingDialog();
                    ApplicationUtil.showToast(LdpZFemaleVerifyActivity.this,
                            getResources().getString(R.string.network_err));
                    return;
                }
                if (data.optInt("code") != 200) {
                    ApplicationUtil.dismissLoadingDialog();
                    ApplicationUtil.showToast(LdpZFemaleVerifyActivity.this,
                            data.optString("desc",
                                    getResources().getString(R.string.network_err)));
                } else {
                    JSONObject dataObj = data.optJSONObject("data");
                    // optLong yields 0 when the key is absent, and that 0 is then signed and sent
                    // like any other value.
                    long timestamp = dataObj.optLong("timestamp");
                    registerIdentity(timestamp);
                }
            }
        });
    }

    /**
     * Rebuilds albumUsers from the server list. The placeholder goes first, then each entry in
     * server order with its uid set to the current user. A new adapter is built with the current
     * status each time. A missing key in any entry throws a JSONException, which is caught after
     * albumUsers has been replaced but before the grid gets the new adapter.
     */
    private void onAlbumLoaded(boolean isOk, JSONObject data) {
        AppLog.e("aaa", "USER_PHOTOS:" + data);

        if (!isOk) {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
        } else {
            if (data.optInt("code") != 200) {
                ApplicationUtil.showToast(this,
                        data.optString("desc", getResources().getString(R.string.network_err)));
            } else {
                try {
                    JSONObject object = data.getJSONObject("data");
                    JSONArray msgArray = object.getJSONArray("msg");
                    albumUsers = new ArrayList<>();
                    AlbumUser addUser = new AlbumUser();
                    albumUsers.add(0, addUser);
                    //列表为空加载当前，刷新
                    if (msgArray == null || msgArray.length() == 0) {
                        albumAdapter = new VerifyAlbumAdapter(LdpZFemaleVerifyActivity.this, albumUsers,
                                status);
                        albumAdapter.setOnDeleteAlbumItemListener(LdpZFemaleVerifyActivity.this);
                        photosGrid.setAdapter(albumAdapter);
                    } else {
                        //列表有值加载
                        int length = msgArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject msgObj = msgArray.getJSONObject(i);
                            AlbumUser albumUser = new AlbumUser();
                            albumUser.setId(msgObj.getString("id"));
                            albumUser.setUid(String.valueOf(AppUser.getInstance().getUser().getId()));
                            albumUser.setName(msgObj.getString("name"));
                            albumUser.setPath(msgObj.getString("path"));
                            albumUser.setThumb(msgObj.getString("thumb"));
                            albumUser.setCtime(msgObj.getString("ctime"));
                            albumUser.setHits(msgObj.getString("hits"));
                            albumUser.setStatus(msgObj.getString("status"));
                            albumUsers.add(albumUser);
                        }
                        albumAdapter = new VerifyAlbumAdapter(LdpZFemaleVerifyActivity.this, albumUsers,
                                status);
                        albumAdapter.setOnDeleteAlbumItemListener(LdpZFemaleVerifyActivity.this);
                        photosGrid.setAdapter(albumAdapter);
                        adjustGridHeight(photosGrid);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Closes the dialog opened in deleteAlbumPhoto on every outcome. On success it refetches
     * through loadAlbum, so the grid matches the server rather than a local removal.
     */
    private void onAlbumDeleted(boolean isOk, JSONObject data) {
        AppLog.e("aaa", "delete_" + "USER_PHOTOS:" + data);

        if (!isOk) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
        } else {
            if (data.optInt("code") != 200) {
                ApplicationUtil.dismissLoadingDialog();
                ApplicationUtil.showToast(this,
                        data.optString("desc", getResources().getString(R.string.network_err)));
            } else {
                ApplicationUtil.dismissLoadingDialog();
                loadAlbum();
            }
        }
    }

    /**
     * Continues registration only when data.result is 1, passing data.msg to saveLoginSession. Any
     * other result is logged and the flow stops. msg is read before result, so a reply without msg
     * ends in the catch whatever its result.
     */
    private void onRegisterResponse(boolean isOk, JSONObject data) {
        // 响应中含密码和 session_id，只记录返回码
        AppLog.e("aaa", "REGISTER code:" + (data != null ? data.optInt("code") : null));

        if (!isOk) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
        } else {
            if (data.optInt("code") != 200) {
                ApplicationUtil.dismissLoadingDialog();
                ApplicationUtil.showToast(this,
                        data.optString("desc", getResources().getString(R.string.network_err)));
            } else {
                try {
                    JSONObject object = data.getJSONObject("data");
                    JSONObject msgObj = object.getJSONObject("msg");
                    int result = object.optInt("result");
                    if (result == 1) {
                        saveLoginSession(msgObj);
                    } else {
                        AppLog.e("****", "handleRegisterResponse.result" + result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles the server reply to an album insert outside registration, after closing the dialog
     * from uploadAlbumPhoto. A result other than 1, or -1 when the key is missing, shows an
     * upload-failed toast. On success a new entry is built from msg's id, thumb and path with
     * status "1".
     */
    private void onPhotoUploaded(boolean isOk, JSONObject data) {
        AppLog.e("aaa", "USER_PHOTOS:" + data);
        ApplicationUtil.dismissLoadingDialog();
        if (!isOk) {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
        } else {
            if (data.optInt("code") != 200) {
                ApplicationUtil.showToast(this,
                        data.optString("desc", getResources().getString(R.string.network_err)));
            } else {
                try {
                    JSONObject object = data.getJSONObject("data");
                    int result = object.optInt("result", -1);
                    if (result != 1) {
                        ApplicationUtil.showToast(this, "图片上传失败");
                    } else {
                        JSONObject msgObj = object.getJSONObject("msg");

                        AlbumUser albumUser = new AlbumUser();
                        albumUser.setUid(String.valueOf(AppUser.getInstance().getUser().getId()));
                        albumUser.setStatus("1");
                        albumUser.setId(msgObj.optString("id", ""));
                        albumUser.setThumb(msgObj.optString("thumb", ""));
                        albumUser.setPath(msgObj.optString("path", ""));
                        // Index 1 sits right after the add tile, so the newest photo shows first.
                        albumUsers.add(1, albumUser);
                        albumAdapter.notifyDataSetChanged();
                        photosGrid.setAdapter(albumAdapter);
                        adjustGridHeight(photosGrid);
                        // 删除图片缓存
                        ApplicationUtil.executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                ImageHelper.deleteCropImageByUri(photoUri);
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Final step of registration, and the work runs on the executor. The login object is stored as
     * the current user and marked logged in before uploadAlbumPhotos runs, because that upload
     * reads the user id and session id. With a phone from the intent, it saves the phone and opens
     * LdpZMainActivity; without one, it opens LdpZBindPhoneActivity with isBack2Nav set. In both
     * cases this activity is then removed from AppSys.
     */
    private void onSessionResponse(boolean isOk, JSONObject data) {
        AppLog.e("aaa", "SESSION:" + data);
        if (!isOk) {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
        } else {
            if (data.optInt("code") != 200) {
                ApplicationUtil.showToast(this,
                        data.optString("desc", getResources().getString(R.string.network_err)));
            } else {
                try {
                    JSONObject dataObj = data.getJSONObject("data");
                    final JSONObject loginJson = dataObj.getJSONObject("login");

                    ApplicationUtil.executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            AppUser.getInstance().parseUser(loginJson);
                            // 保存登录状态和个人信息
                            AppUser.getInstance().saveUser();
                            AppUser.getInstance().setLogin(true);

                            uploadAlbumPhotos();

                            if (!TextUtils.isEmpty(phone)) {
                                savePhone(phone);
                                ApplicationUtil.jumpToActivity(LdpZFemaleVerifyActivity.this, LdpZMainActivity.class, null);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isBack2Nav", true);
                                ApplicationUtil.jumpToActivity(LdpZFemaleVerifyActivity.this, LdpZBindPhoneActivity.class, bundle);
                            }
                            AppSys.getInstance().removeActivity(LdpZFemaleVerifyActivity.this);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Binds the views and click listeners. It must run before initData, which sets adapters on the
     * grids found here.
     */
    private void initViews() {
        statusBarView = findViewById(R.id.status_bar_view);
        ((TextView) findViewById(R.id.header_tv_title)).setText("资料认证");
        nameInput = findViewById(R.id.et_name);
        idNumberInput = findViewById(R.id.et_id_number);
        alipayInput = findViewById(R.id.et_aliplay_id);
        idFrontImage = findViewById(R.id.img_1);
        idHandheldImage = findViewById(R.id.img_2);
        idBackImage = findViewById(R.id.img_3);
        photosGrid = findViewById(R.id.gv_photos);
        videoGrid = findViewById(R.id.gv_video);
        submitText = findViewById(R.id.tv_submit);
        statementText = findViewById(R.id.tv_statement);
        statementCheck = findViewById(R.id.cb_statement);

        idFrontImage.setOnClickListener(this);
        idHandheldImage.setOnClickListener(this);
        idBackImage.setOnClickListener(this);
        statementText.setOnClickListener(this);
        submitText.setOnClickListener(this);

        photosGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the add tile at position 0 reacts, and only while editable. A size above 6
                // means the placeholder plus six photos, which is the album limit.
                if (position == 0 && editable == true) {
                    AppLog.e("aaa", "mAlbumUserList:" + albumUsers.size());
                    if (albumUsers.size() > 6) {
                        ApplicationUtil.showToast(LdpZFemaleVerifyActivity.this, "已经上传够6张图片");
                    } else {
                        showPhotoSourceDialog(requestAlbum);
                    }
                }
            }
        });

        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The video grid accepts one recording: a size above 1 means a frame already sits
                // after the null placeholder. Otherwise the recorder starts, and its result
                // returns through onActivityResult.
                if (position == 0 && editable == true) {
                    AppLog.e("aaa", "mAlbumUserList:" + videoFrames.size());

                    if (videoFrames.size() > 1) {
                        ApplicationUtil.showToast(LdpZFemaleVerifyActivity.this, "视频已上传");
                    } else {
                        Intent intent = new Intent(LdpZFemaleVerifyActivity.this, LdpZRecordActivity.class);
                        startActivityForResult(intent, REQUEST_VIDEO_RECORD);
                    }
                }
            }
        });

        findViewById(R.id.header_img_btn_back).setOnClickListener(this);
        // initStatusBarColor returns 0 in this class, so setCustomStatusBar runs unless a subclass
        // overrides it.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        //设置透明栏字体色
        StatusBarUtil.setStatusBarDarkMode(this);
    }

    /**
     * Checks the form in a fixed order, stops at the first failure with a toast that names it, and
     * only then submits.
     */
    private void validateAndSubmit() {
        String name = nameInput.getText().toString().trim();
        // The name must be at least two characters after trimming; a single character fails as an
        // empty one does.
        if (TextUtils.isEmpty(name) || name.length() < 2) {
            ApplicationUtil.showToast(this, "姓名格式不正确");
            return;
        }

        String idNumber = idNumberInput.getText().toString().trim();
        if (TextUtils.isEmpty(idNumber) || !InputCheckUtil.regexId(idNumber)) {
            ApplicationUtil.showToast(this, "身份证格式不正确");
            return;
        }

        String alipay = alipayInput.getText().toString().trim();
        if (TextUtils.isEmpty(alipay)) {
            ApplicationUtil.showToast(this, "请输入支付宝账号");
            return;
        }

        // Each ID slot needs both an uploaded URL and a drawable in its ImageView; a URL alone
        // does not pass.
        if (TextUtils.isEmpty(idFrontUrl) || idFrontImage.getDrawable() == null) {
            ApplicationUtil.showToast(this, "请添加身份证正面照片");
            return;
        }

        if (TextUtils.isEmpty(idHandheldUrl) || idHandheldImage.getDrawable() == null) {
            ApplicationUtil.showToast(this, "请添加手持身份证照片");
            return;
        }

        if (TextUtils.isEmpty(idBackUrl) || idBackImage.getDrawable() == null) {
            ApplicationUtil.showToast(this, "请添加身份证反面照片");
            return;
        }

        // 7 entries means the placeholder plus six photos.
        if (albumUsers.size() < 7) {
            ApplicationUtil.showToast(this, "请上传6张相册图片");
            return;
        }

        // 2 entries means the null placeholder plus one video frame.
        if (videoFrames.size() < 2) {
            ApplicationUtil.showToast(this, "请上传一个10秒视频");
            return;
        }

        if (!statementCheck.isChecked()) {
            ApplicationUtil.showToast(this, "请勾选免责声明");
            return;
        }

        // Registration goes through the timestamp and signature chain; an existing user resubmits
        // through submitIdentityAuth.
        if (isRegister) {
            fetchTimestamp();
        } else {
            submitIdentityAuth();
        }
    }

    /**
     * Gives each slot a fresh file URI in photoUri as the camera target, plus its own picker code,
     * so onSuccess can tell which slot the photo belongs to. Album photos use 4105, the code
     * onSuccess routes to uploadAlbumPhoto. An unknown requestCode does nothing.
     */
    private void launchCamera(int requestCode) {
        if (ApplicationUtil.hasSDCard()) {
            switch (requestCode) {
                case requestFront:
                    photoUri = ImageHelper.createOriginalImageUri();
                    cameraCore.takeCameraPhoto(photoUri, PHOTO_ACTION_CAMERA_ADD1);
                    break;
                case requestHold:
                    photoUri = ImageHelper.createOriginalImageUri();
                    cameraCore.takeCameraPhoto(photoUri, PHOTO_ACTION_CAMERA_ADD2);
                    break;
                case requestBack:
                    photoUri = ImageHelper.createOriginalImageUri();
                    cameraCore.takeCameraPhoto(photoUri, PHOTO_ACTION_CAMERA_ADD3);
                    break;
                case requestAlbum:
                    photoUri = ImageHelper.createOriginalImageUri();
                    // 相册图片的回调码
                    cameraCore.takeCameraPhoto(photoUri, 4105);
                    break;
            }
        } else {
            ApplicationUtil.showToast(this, "请检查SD卡是否可用");
        }
    }

    /**
     * Launches the camera at once if the CAMERA permission is granted. Otherwise it requests the
     * permission with request code 19, first showing a rationale dialog when the platform reports
     * one is due. On that path this method does not launch the camera itself.
     */
    private void checkCameraPermission(int requestCode) {
        int check = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (check != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                new AlertDialog.Builder(this).setMessage("需要您允许获取相机权限").setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(LdpZFemaleVerifyActivity.this,
                                new String[]{Manifest.permission.CAMERA}, 19);
                    }
                }).setNegativeButton("取消", null).create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 19);
            }
        } else {
            launchCamera(requestCode);
        }
    }

    /**
     * Position 0 picks the camera path and any other position the gallery path, and both receive
     * the slot's request code.
     */
    private void showPhotoSourceDialog(final int requestCode) {
        PhotoDialog photoDialog = new PhotoDialog(this);
        photoDialog.setTitle("选择图片").setItems(new String[]{"拍照", "相册"}).setOnActionClickListener(new PhotoDialog.OnActionClickListener() {
            @Override
            public void onActionClick(int position) {
                if (position == 0) {
                    checkCameraPermission(requestCode);
                } else {
                    launchGallery(requestCode);
                }
            }
        }).show();
    }

    /**
     * Gallery counterpart of launchCamera. No target URI is created here; onSuccess sets photoUri
     * from the returned image.
     */
    private void launchGallery(int requestCode) {
        if (ApplicationUtil.hasSDCard()) {
            switch (requestCode) {
                case requestFront:
                    cameraCore.takeGalleryPhoto(PHOTO_ACTION_GALLERY_ADD1);
                    break;
                case requestHold:
                    cameraCore.takeGalleryPhoto(PHOTO_ACTION_GALLERY_ADD2);
                    break;
                case requestBack:
                    cameraCore.takeGalleryPhoto(PHOTO_ACTION_GALLERY_ADD3);
                    break;
                case requestAlbum:
                    cameraCore.takeGalleryPhoto(4105);
                    break;
            }
        } else {
            ApplicationUtil.showToast(this, "请检查SD卡是否可用");
        }
    }

    /**
     * Fetches the current user's album with the view action. onAlbumLoaded replaces albumUsers and
     * the grid adapter.
     */
    private void loadAlbum() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("action", actionView);
        AppAsyncHttpHelper.httpsGet("/app/user/photos.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {

            @Override
            public void onHttpListener(boolean isOk, JSONObject data) {
                onAlbumLoaded(isOk, data);
            }

        });
    }

    /**
     * Reports the registration through OpenInstall. Then, on the executor, it stores the returned
     * id, session_id and password in the current user with sex FEMALE, saves the user and requests
     * the session through loadSession. A missing key ends the task in the catch before
     * loadSession, so registration stops there.
     */
    private void saveLoginSession(JSONObject msgObj) {
        //注册上报
        OpenInstall.reportRegister();
        final JSONObject loginData = msgObj;
        ApplicationUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int uid = loginData.getInt("id");
                    String pwd = loginData.getString("password");
                    String sessionId = loginData.getString("session_id");
                    AppUser.getInstance().getUser().setId(uid);
                    AppUser.getInstance().getUser().setSessionId(sessionId);
                    AppUser.getInstance().getUser().setPassword(pwd);
                    AppUser.getInstance().getUser().setSex(User.FEMALE);
                    AppUser.getInstance().saveUser();

                    // PayConfig must hold the session id before onSessionResponse calls
                    // uploadAlbumPhotos, which sends it with each insert.
                    PayConfig.setSESSION_ID(sessionId);
                    loadSession(uid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the logged-in user's earlier submission. When result is 4, the form stays empty and
     * status keeps its initial -1, so applyStatus makes it editable. Any other result fills the
     * fields, status, the three ID photos and the video from msg. The dialog shown here is closed
     * by loadVideo: directly when the video URL is empty, or by VideoFrameTask after it fetches
     * the frame.
     */
    private void loadIdentityInfo() {
        ApplicationUtil.createLoadingDialog(this).show();
        AppAsyncHttpHelper.httpsGet("/app/paycall/user_identity.php", null, new AsyncHttpHelper.OnHttpListener<JSONObject>() {

            @Override
            public void onHttpListener(boolean isOk, JSONObject data) {
                AppLog.e("aaa", "USER_IDENTITY code:" + (data != null ? data.optInt("code") : null));
                if (!isOk) {
                    ApplicationUtil.dismissLoadingDialog();
                    ApplicationUtil.showToast(LdpZFemaleVerifyActivity.this,
                            getResources().getString(R.string.network_err));
                    return;
                }

                if (data.optInt("code") != 200) {
                    ApplicationUtil.dismissLoadingDialog();
                    ApplicationUtil.showToast(LdpZFemaleVerifyActivity.this,
                            data.optString("desc", getResources().getString(R.string.network_err)));
                    return;
                } else {
                    try {
                        JSONObject dataObj = data.getJSONObject("data");
                        int result = dataObj.optInt("result");
                        if (result == 4) {
                            ApplicationUtil.dismissLoadingDialog();
                            applyStatus(status);
                            loadAlbum();
                            loadVideo("");
                        } else {
                            JSONObject msgObj = dataObj.getJSONObject("msg");
                            nameInput.setText(msgObj.optString("real_name"));
                            idNumberInput.setText(msgObj.optString("ID_number"));
                            alipayInput.setText(msgObj.optString("alipay_id"));
                            // status is set before applyStatus, loadAlbum and loadVideo, because
                            // each of them uses it.
                            status = msgObj.optInt("status");
                            applyStatus(status);
                            loadAlbum();
                            idFrontUrl = msgObj.optString("ID_photo_1");
                            idHandheldUrl = msgObj.optString("ID_photo_2");
                            idBackUrl = msgObj.optString("ID_photo_3");
                            ImageHelper.loadRoundImage(idFrontUrl, idFrontImage, 0, R.drawable.sy_ic_album_default_small);
                            ImageHelper.loadRoundImage(idHandheldUrl, idHandheldImage, 0, R.drawable.sy_ic_album_default_small);
                            ImageHelper.loadRoundImage(idBackUrl, idBackImage, 0, R.drawable.sy_ic_album_default_small);
                            videoUrl = msgObj.optString("video_url");
                            loadVideo(videoUrl);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * In register mode it reads the profile extras from the intent and sets up both grids with
     * only their placeholders, using status -1 so the form is editable; nothing is fetched.
     * Otherwise the existing submission is loaded from the server.
     */
    private void initData() {
        if (isRegister) {
            nickname = getIntent().getStringExtra("nickname");
            headImg = getIntent().getStringExtra("head_img");
            weixinId = getIntent().getStringExtra("weixin_id");
            phone = getIntent().getStringExtra("phone");
            albumUsers = new ArrayList<>();
            AlbumUser addUser = new AlbumUser();
            albumUsers.add(0, addUser);
            albumAdapter = new VerifyAlbumAdapter(this, albumUsers, status);
            albumAdapter.setOnDeleteAlbumItemListener(this);
            photosGrid.setAdapter(albumAdapter);
            videoFrames = new ArrayList<>();
            videoFrames.add(0, null);
            videoAdapter = new VerifyVideoAdapter(this, videoFrames, status);
            videoAdapter.setOnDeleteVideoItemListener(this);
            videoGrid.setAdapter(videoAdapter);
            adjustGridHeight(videoGrid);
            applyStatus(-1);
        } else {
            loadIdentityInfo();
        }
    }

    /**
     * Synchronous frame grab for the recorder's local file, called from onActivityResult on the
     * main thread. Unlike loadVideoFrame it does not catch IllegalArgumentException, so a bad path
     * reaches the caller. A failure in release is rethrown unchecked through sneakyThrow.
     */
    private Bitmap extractVideoFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(1000L);
        } finally {
            try {
                retriever.release();
            } catch (Throwable t) {
                throw LdpZFemaleVerifyActivity.<RuntimeException>sneakyThrow(t);
            }
        }
    }

    /**
     * Shared by the header back button and the system back key. With the isBack2Nav extra it opens
     * LdpZNavActivity; otherwise it removes this activity through AppSys.
     */
    private void navigateBack() {
        if (getIntent().getBooleanExtra("isBack2Nav", false)) {
            ApplicationUtil.jumpToActivity(this, LdpZNavActivity.class, null);
        } else {
            AppSys.getInstance().removeActivity(this);
        }
    }

    /**
     * Stores the phone under login_phone in AppUser's settings. commit writes synchronously;
     * onSessionResponse calls this from the executor.
     */
    private void savePhone(String phone) {
        SharedPreferences.Editor editor = AppUser.getInstance().getSettings().edit();
        editor.putString("login_phone", phone);
        editor.commit();
    }

    /**
     * Sizes a GridView so every row shows without scrolling. rows is the item count divided by the
     * column count, rounded up. Each row is a quarter of the screen width after subtracting 30dp.
     * For example, 7 items in 4 columns give 1 row plus a remainder of 3, so 2 rows. On a 1080 px
     * screen where 30dp is 90 px, each row is 247 px and the grid is 494 px tall. Without an
     * adapter it does nothing.
     */
    private void adjustGridHeight(GridView gridView) {
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int numColumns = gridView.getNumColumns();
        int rows = listAdapter.getCount() / numColumns;
        int rowDiff = listAdapter.getCount() % numColumns;
        if (rowDiff > 0) {
            rows += 1;
        }
        int width = (ApplicationUtil.getScreenWidth(this) - ApplicationUtil.dip2px(30)) / 4;
        ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
        layoutParams.height = width * rows;
        gridView.setLayoutParams(layoutParams);
    }

    /**
     * Status -1 and 2 leave the inputs enabled and set editable, and 2 also moves each text cursor
     * to the end of its field. Status 0 and 1 disable every input and the submit button and clear
     * editable; they differ only in the button text. Any other value changes nothing.
     */
    private void applyStatus(int status) {
        switch (status) {
            case -1:
                submitText.setText("提交认证");
                editable = true;
                break;
            case 0:
                nameInput.setEnabled(false);
                idNumberInput.setEnabled(false);
                alipayInput.setEnabled(false);
                idFrontImage.setEnabled(false);
                idHandheldImage.setEnabled(false);
                idBackImage.setEnabled(false);
                submitText.setEnabled(false);
                submitText.setText("提交完成，等待审核");
                editable = false;
                break;
            case 1:
                nameInput.setEnabled(false);
                idNumberInput.setEnabled(false);
                alipayInput.setEnabled(false);
                idFrontImage.setEnabled(false);
                idHandheldImage.setEnabled(false);
                idBackImage.setEnabled(false);
                submitText.setEnabled(false);
                submitText.setText("审核通过");
                editable = false;
                break;
            case 2:
                nameInput.setSelection(nameInput.getText().length());
                idNumberInput.setSelection(idNumberInput.getText().length());
                alipayInput.setSelection(alipayInput.getText().length());
                submitText.setText("审核不通过，重新提交");
                editable = true;
                break;
        }
    }

    /**
     * Handles the video recorder result here and forwards every other request code to cameraCore,
     * which reports back through onSuccess or onFail. A null Intent leaves the video grid
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_VIDEO_RECORD) {
            if (data != null) {
                String videoLocalPath = data.getStringExtra("video_local_path");
                videoUrl = data.getStringExtra("video_qiniu_path");
                // The local file supplies the preview frame, while the upload URL from the
                // recorder is what gets submitted.
                Bitmap videoFrame = extractVideoFrame(videoLocalPath);
                // Index 1 goes after the null placeholder, bringing the size to 2 as
                // validateAndSubmit requires.
                videoFrames.add(1, videoFrame);
                videoAdapter.notifyDataSetChanged();
                videoGrid.setAdapter(videoAdapter);
            }
        } else {
            cameraCore.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Starts an identity photo upload in two steps. ImageTokenCallback uploads the file once a
     * token arrives, and ImageUploadCallback then fills the slot named by requestCode and closes
     * the dialog shown here.
     */
    private void uploadImage(Uri uri, final int requestCode) {
        try {
            ApplicationUtil.createLoadingDialog(this).show();
            QiNiuManager.getInstance().token(this, new ImageTokenCallback(this, uri, requestCode));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only after registration completes. It sends an insert for each album photo collected
     * while registering, skipping the placeholder at 0. thumb is used as image_url because
     * uploadAlbumPhoto stored the uploaded URL there. No listener is passed, so the replies are
     * not handled.
     */
    private void uploadAlbumPhotos() {
        for (AlbumUser user : albumUsers.subList(1, albumUsers.size())) {
            AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
            params.put("uid", "" + AppUser.getInstance().getUser().getId());
            params.put("session_id", PayConfig.getSESSION_ID());
            params.put("action", "insert");
            params.put("image_url", user.getThumb());
            AppAsyncHttpHelper.httpsPost("/app/user/photos.php", params, null);
        }
    }

    /**
     * Resubmit path outside registration: sends the form fields, the photo URLs and the video URL.
     * On success it shows the pending-review toast, opens LdpZMainActivity when launched with
     * isBack2Nav, and removes this activity.
     */
    private void submitIdentityAuth() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("real_name", nameInput.getText().toString());
        params.put("ID_number", idNumberInput.getText().toString());
        params.put("alipay_id", alipayInput.getText().toString());
        params.put("image_url_1", idFrontUrl);
        params.put("image_url_2", idHandheldUrl);
        params.put("image_url_3", idBackUrl);
        params.put("video_url", videoUrl);
        ApplicationUtil.createLoadingDialog(this).show();
        AppAsyncHttpHelper.httpsPost("/app/paycall/user_identity_auth.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {

            @Override
            public void onHttpListener(boolean isOk, JSONObject data) {
                AppLog.e("aaa", "USER_IDENTITY_AUTH:" + data);
                ApplicationUtil.dismissLoadingDialog();
                if (!isOk) {
                    ApplicationUtil.showToast(LdpZFemaleVerifyActivity.this,
                            getResources().getString(R.string.network_err));
                    return;
                }

                if (data.optInt("code") != 200) {
                    ApplicationUtil.showToast(LdpZFemaleVerifyActivity.this,
                            data.optString("desc", getResources().getString(R.string.network_err)));
                    return;
                } else {
                    ApplicationUtil.showToast(LdpZFemaleVerifyActivity.this, "您的资料已提交,请耐心等待审核");
                    if (getIntent().getBooleanExtra("isBack2Nav", false)) {
                        ApplicationUtil.jumpToActivity(LdpZFemaleVerifyActivity.this, LdpZMainActivity.class, null);
                    }
                    AppSys.getInstance().removeActivity(LdpZFemaleVerifyActivity.this);
                }
            }
        });
    }

    /**
     * Requests the session for the newly registered uid, sending the network type and device
     * model. saveLoginSession calls this from the executor, and onSessionResponse completes the
     * login.
     */
    private void loadSession(int uid) {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", "" + uid);
        params.put("network_state", "" + AppUtil.getNetWorkType(this));
        params.put("phone_brand", "" + android.os.Build.MODEL);
        AppLog.e("aaa", "session.params: " + params);
        AppAsyncHttpHelper.httpsGet("/app/user/session.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {

            @Override
            public void onHttpListener(boolean isOk, JSONObject data) {
                AppLog.e("aaa", "session.onHttpListener: " + data);
                onSessionResponse(isOk, data);
            }
        });
    }

    /**
     * Uploads one album image, passing "photos" along. In register mode the URL becomes a local
     * AlbumUser at index 1, and uploadAlbumPhotos sends it to the server later. Otherwise the URL
     * is inserted on the server right away, and onPhotoUploaded updates the list. In register mode
     * the dialog closes here; otherwise onPhotoUploaded closes it.
     */
    private void uploadAlbumPhoto(final Uri uri) {
        try {
            ApplicationUtil.createLoadingDialog(this).show();
            QiNiuManager.getInstance().token(this, new QiNiuManager.TokenCallBack() {
                @Override
                public void tokenSuccess(String token) {
                    QiNiuManager.getInstance().uploadPic(token, "photos", uri.getPath(), new QiNiuManager.UploadCallBack() {
                        @Override
                        public void uploadSuccess(String url) {
                            //注册时，可以先不上传到服务器
                            if (isRegister) {
                                ApplicationUtil.dismissLoadingDialog();
                                AlbumUser albumUser = new AlbumUser();
                                albumUser.setUid(String.valueOf(AppUser.getInstance().getUser().getId()));
                                albumUser.setStatus("1");
                                albumUser.setThumb(url);
                                albumUser.setPath(url);
                                albumUsers.add(1, albumUser);
                                albumAdapter.notifyDataSetChanged();
                                photosGrid.setAdapter(albumAdapter);
                                adjustGridHeight(photosGrid);
                            } else {
                                AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
                                params.put("uid", "" + AppUser.getInstance().getUser().getId());
                                params.put("session_id", PayConfig.getSESSION_ID());
                                params.put("action", actionInsert);
                                params.put("image_url", url);
                                AppAsyncHttpHelper.httpsPost("/app/user/photos.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                                    @Override
                                    public void onHttpListener(boolean isOk, JSONObject data) {
                                        onPhotoUploaded(isOk, data);
                                    }
                                });
                            }
                        }

                        @Override
                        public void uploadFail(int code, String msg) {
                            ApplicationUtil.dismissLoadingDialog();
                            ApplicationUtil.showToast(LdpZFemaleVerifyActivity.this, "获取图片失败,请重试");
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the video grid to just the null placeholder. For a non-empty URL it then fetches the
     * first frame off the main thread through VideoFrameTask. Either path closes the loading
     * dialog.
     */
    private void loadVideo(String videoUrl) {
        videoFrames = new ArrayList<>();
        videoFrames.add(0, null);
        videoAdapter = new VerifyVideoAdapter(this, videoFrames, status);
        videoAdapter.setOnDeleteVideoItemListener(this);
        videoGrid.setAdapter(videoAdapter);
        adjustGridHeight(videoGrid);

        if (!TextUtils.isEmpty(videoUrl)) {
            new VideoFrameTask().execute(videoUrl);
        } else {
            ApplicationUtil.dismissLoadingDialog();
        }
    }

    /**
     * In register mode the photos exist only in albumUsers, so the entry is removed there and a
     * new adapter is built. Otherwise deletion goes through the server, followed by a reload.
     */
    @Override
    public void deleteAlbumItem(int position) {
        if (isRegister) {
            albumUsers.remove(position);
            albumAdapter = new VerifyAlbumAdapter(this, albumUsers, status);
            albumAdapter.setOnDeleteAlbumItemListener(this);
            photosGrid.setAdapter(albumAdapter);
        } else {
            deleteAlbumPhoto(position);
        }
    }

    /**
     * Local only: no server call is made. Once only the placeholder remains, the add tile opens
     * the recorder again.
     */
    @Override
    public void deleteVideoItem(int position) {
        videoFrames.remove(position);
        videoAdapter.notifyDataSetChanged();
        videoGrid.setAdapter(videoAdapter);
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_btn_back:
                navigateBack();
                break;
            case R.id.img_1:
                showPhotoSourceDialog(requestFront);
                break;
            case R.id.img_2:
                showPhotoSourceDialog(requestHold);
                break;
            case R.id.img_3:
                showPhotoSourceDialog(requestBack);
                break;
            case R.id.tv_submit:
                validateAndSubmit();
                break;
            // Opens the disclaimer in LdpZProtocolActivity with type 6.
            case R.id.tv_statement:
                Bundle bundle = new Bundle();
                bundle.putString("PROTOCO_TITLE", "免责声明");
                bundle.putInt("PROTOCO_TYPE", 6);
                ApplicationUtil.jumpToActivity(this, LdpZProtocolActivity.class, bundle);
                break;
        }
    }

    /**
     * is_register is read before initData, which branches on it. For a male user outside
     * registration, finish() only schedules closing, so the views and data are still set up.
     * cameraCore is created before any picker can be opened from a click.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_female_verify);
        isRegister = getIntent().getBooleanExtra("is_register", false);
        if (!isRegister) {
            if (AppUser.getInstance().getUser().getSex() == User.MALE) {
                finish();
            }
        }

        cameraCore = new CameraCore(this, this);
        initViews();
        initData();
    }

    @Override
    public void onFail(String msg) {
        ApplicationUtil.showToast(this, msg);
    }

    /**
     * Receives each captured or picked image from cameraCore and compresses it into photoUri. The
     * camera and gallery codes of one slot both map to that slot's request code for uploadImage,
     * while 4105 goes to uploadAlbumPhoto. Unknown codes are ignored.
     */
    @Override
    public void onSuccess(Uri uri, int requestCode) {
        switch (requestCode) {
            case PHOTO_ACTION_CAMERA_ADD1:
            case PHOTO_ACTION_GALLERY_ADD1:
                photoUri = ImageHelper.compressOriginalImage(uri);
                uploadImage(photoUri, requestFront);
                break;
            case PHOTO_ACTION_CAMERA_ADD2:
            case PHOTO_ACTION_GALLERY_ADD2:
                photoUri = ImageHelper.compressOriginalImage(uri);
                uploadImage(photoUri, requestHold);
                break;
            case PHOTO_ACTION_CAMERA_ADD3:
            case PHOTO_ACTION_GALLERY_ADD3:
                photoUri = ImageHelper.compressOriginalImage(uri);
                uploadImage(photoUri, requestBack);
                break;
            case 4105:
                photoUri = ImageHelper.compressOriginalImage(uri);
                uploadAlbumPhoto(photoUri);
                break;
            default:
                break;
        }
    }

    /**
     * Above KitKat, it shows status_bar_view at the status bar's height and calls
     * StatusBarUtil.immersiveStatusBar with 0f. The cast requires the view's parent to be a
     * LinearLayout.
     */
    public void setCustomStatusBar() {
        //设置状态栏的高度
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            params.height = statusHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0f);
        }
    }

    /**
     * Returning 0 means no tint color, so initViews uses setCustomStatusBar; a nonzero value would
     * go to StatusBarUtil.tintStatusBar.
     */
    public int initStatusBarColor() {
        return 0;
    }

    /**
     * Fetches a remote video frame in doInBackground, then on the main thread places it at index 1
     * after the null placeholder. A null frame adds nothing, and the loading dialog is closed in
     * both cases.
     */
    private class VideoFrameTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            return loadVideoFrame(params[0]); // 执行耗时操作
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // 主线程更新 UI
            if (result != null) {
                videoFrames.add(1, result);
                videoAdapter.notifyDataSetChanged();
                videoGrid.setAdapter(videoAdapter);
            }
            ApplicationUtil.dismissLoadingDialog();
        }

    }
}
