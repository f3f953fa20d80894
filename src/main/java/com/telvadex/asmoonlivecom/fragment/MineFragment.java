/*
 * Shows the signed-in user's own profile page and acts on what the user taps there. Each time the
 * page resumes or is shown again, initData fetches the profile from the server. It then fills in
 * the header, the VIP or identity card, the visitor grid, the balances and, for VIP users, the
 * daily sign-in strip. Changing the avatar is a chain of activity results: camera or gallery, then
 * crop, then upload, all carried through the shared photoUri field, which is saved across
 * recreation. The do-not-disturb switch compares itself with the cached AppUser flag so that state
 * reverts made in code never send a second server request.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpAboutFollowActivity;
import com.telvadex.asmoonlivecom.activity.LdpZAboutVisitorActivity;
import com.telvadex.asmoonlivecom.activity.LdpZAlbumActivity;
import com.telvadex.asmoonlivecom.activity.LdpZBaseActivity;
import com.telvadex.asmoonlivecom.activity.LdpZBaseWebActivity;
import com.telvadex.asmoonlivecom.activity.LdpZBindPhoneActivity;
import com.telvadex.asmoonlivecom.activity.LdpZCallLogActivity;
import com.telvadex.asmoonlivecom.activity.LdpZEarnPlanActivity;
import com.telvadex.asmoonlivecom.activity.LdpZFemaleVerifyActivity;
import com.telvadex.asmoonlivecom.activity.LdpZIncomeActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMembershipActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMineTopicActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMyBackPackActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMyGuardActivity;
import com.telvadex.asmoonlivecom.activity.LdpZNobleActivity;
import com.telvadex.asmoonlivecom.activity.LdpZPersonalActivity;
import com.telvadex.asmoonlivecom.activity.LdpZProtocolActivity;
import com.telvadex.asmoonlivecom.activity.LdpZRechargeChatCoinActivity;
import com.telvadex.asmoonlivecom.activity.LdpZSettingActivity;
import com.telvadex.asmoonlivecom.activity.LdpZWalletActivity;
import com.telvadex.asmoonlivecom.activity.LdpZWithdrawActivity;
import com.telvadex.asmoonlivecom.adatper.SignAdapter;
import com.telvadex.asmoonlivecom.adatper.VisitorPreviewAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.EverSign;
import com.telvadex.asmoonlivecom.bean.VisitorUser;
import com.telvadex.asmoonlivecom.config.PayConfig;
import com.telvadex.asmoonlivecom.dialog.DisturbDialog;
import com.telvadex.asmoonlivecom.dialog.PhotoDialog;
import com.telvadex.asmoonlivecom.dialog.ThemeDialog;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.DialogFragmentHelper;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;
import com.telvadex.asmoonlivecom.util.QiNiuManager;
import com.telvadex.asmoonlivecom.util.RankHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravifen.lib.app.util.AppLog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for every tappable row wired up in initViews, and as the
 * DisturbDialog callback that receives the user's cancel or open choice after they try to enable
 * do-not-disturb.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener, DisturbDialog.ClickCallback {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; camera and
     * gallery both lead into the crop request, whose result starts the upload.
     */
    private static final int IMAGE_FROM_CAMERA = 4097;
    private static final int IMAGE_FROM_GALLERY = 4098;
    private static final int CROP_IMAGE_FILE = 4099;
    /**
     * Request code for the personal-info screen; a result with data is expected to carry the new
     * nickname under the nick_name extra.
     */
    private static final int UPDATE_NICK_NAME = 34;

    private View statusBarView;
    private ImageView userPhoto;
    private TextView avatarStatus;
    private TextView nickView;
    private TextView idView;
    private GridView visitorGrid;
    private TextView visitorTitle;
    /**
     * Recreated on every profile refresh from the freshly parsed visitors list, so the grid always
     * shows the latest server data.
     */
    private VisitorPreviewAdapter visitorAdapter;
    private List<VisitorUser> visitors;
    private RecyclerView signRecycler;
    /**
     * Parsed from the reward array of the sign-list response; its size is also used as the sign
     * grid's column count.
     */
    private List<EverSign> signList;

    private ImageView closeButton;

    private ImageView guardIcon;
    /**
     * Posted by showGuideDuke to hide the guide label five seconds after it appears.
     */
    private Runnable hideGuideRunnable = new Runnable() {
        @Override
        public void run() {
            dukeGuide.setVisibility(View.GONE);
        }
    };

    private TextView dukeGuide;

    /**
     * Filled by refreshRankInfo: the HTML text about experience needed for the next level, and the
     * level number drawn on a rank-specific background.
     */
    private TextView expNext, rankLevel;

    /**
     * Balance row whose visibility depends on the user's sex value in initViews; its two text
     * views hold the gold and chat-coin counts that the wallet screen receives.
     */
    private LinearLayout femaleBalanceLayout;
    private TextView goldNum, chatCoinNum;

    /**
     * Set only by openCamera as the file the camera app writes into; photoUri carries the same
     * location forward.
     */
    private File photoFile;
    /**
     * First points at the camera output file, then cropImage replaces it with the crop output
     * file, which uploadHeadImage reads; it survives activity recreation through
     * onSaveInstanceState.
     */
    private Uri photoUri;

    private Switch disturbSwitch;
    /**
     * Kept in a field so onOpenClick can dismiss the same dialog it was called back from.
     */
    private DisturbDialog disturbDialog;
    /**
     * Rows whose visibility initViews chooses by the user's sex value; bindPhoneLayout is also
     * shown or hidden on each refresh by refreshBindPhone.
     */
    private RelativeLayout goldLayout, withdrawLayout, balanceLayout, infoLayout, photosLayout, settingsLayout,
            guardLayout, identificationLayout, mineTopicLayout, earnPlanLayout, bindPhoneLayout, callLogLayout,
            gameLayout, signLayout, privacyLayout;
    /**
     * Shows the gift_count value from the profile with a gold-coin suffix.
     */
    private TextView mineGold;
    private View rechargeLayout, walletLayout;

    /**
     * Text of the VIP or identification card; identificationTime holds the VIP expiry or lifetime
     * message and is hidden for non-VIP users.
     */
    private TextView identificationStatus, identificationTime;
    private View circleView;
    /**
     * Badges on the avatar: dukeIcon for super VIP, crownIcon with circleView for plain VIP;
     * initData shows at most one kind.
     */
    private ImageView crownIcon, dukeIcon;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // pageName is inherited from BaseFragment and set before the view is built.
        pageName = "个人";
        // Another app (camera, gallery, cropper) can cause this fragment to be recreated while it
        // is in front; restoring the saved Uri keeps the pending camera or crop result pointing at
        // its file. The null check keeps a Uri that is already set from being overwritten.
        if (savedInstanceState != null && photoUri == null) {
            photoUri = savedInstanceState.getParcelable("photo_uri");
        }
        View rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written on every save, even when null, so onCreateView can always read the same key
        // back.
        outState.putParcelable("photo_uri", photoUri);
    }

    /**
     * initViews tints the status bar with this color unless the value is 0, in which case it uses
     * setCustomStatusBar instead.
     */
    public int initStatusBarColor() {
        return getResources().getColor(R.color.transparent);
    }

    /**
     * With show/hide fragment transactions onResume is not called when the page becomes visible
     * again, so the dark status bar and a data refresh are repeated here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            StatusBarUtil.setStatusBarDarkMode(mActivity);
            initData();
        }
    }

    /**
     * Gives the placeholder view the exact height of the system status bar so content under the
     * immersive, transparent bar is not covered. The cast requires the placeholder's parent to be
     * a LinearLayout. On KitKat and older nothing changes.
     */
    public void setCustomStatusBar() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(mActivity);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams statusBarLayoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            statusBarLayoutParams.height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(mActivity, 0);
        }
    }

    /**
     * Each image step starts the next one only when the result is RESULT_OK; a cancelled camera,
     * gallery or crop step ends the chain with no message.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case IMAGE_FROM_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera wrote its image into photoUri through EXTRA_OUTPUT, so the
                    // returned intent is not used.
                    cropImage(photoUri);
                }
                break;
            case IMAGE_FROM_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    // The gallery picker returns the chosen image's content Uri in the result
                    // intent.
                    cropImage(data.getData());
                }
                break;
            case CROP_IMAGE_FILE:
                if (resultCode == Activity.RESULT_OK) {
                    // By now cropImage has pointed photoUri at the crop output file, so this
                    // uploads the cropped square image, not the original.
                    uploadHeadImage(photoUri);
                }
                break;
            case UPDATE_NICK_NAME:
                // Leaving the info screen without setting a result gives null data; the nickname
                // on screen is then left unchanged.
                if (null == data) {
                    return;
                }
                String nickName = data.getStringExtra("nick_name");
                nickView.setText(nickName);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_bind_phone:
                ApplicationUtil.jumpToActivity(mActivity, LdpZBindPhoneActivity.class, null);
                break;
            case R.id.rl_wallet:
                // The wallet receives the balances as currently displayed, so a wallet opened
                // before initData's response arrives shows whatever these views last held;
                // appending an empty string turns the CharSequence into a String.
                String goldNumStr = goldNum.getText() + "";
                String chatCoinNumStr = chatCoinNum.getText() + "";
                LdpZWalletActivity.start(mActivity, goldNumStr, chatCoinNumStr);
                break;
            case R.id.rl_game:
                Bundle bundle = new Bundle();
                // Opens the game web page in the shared web activity; the bundle carries the link
                // and a flag for the web screen.
                bundle.putString("LINK", "http://games.example/web-mobile/?gameId=1001&noTransparent=1&show=0&debug=0");
                bundle.putBoolean("isHide", false);
                LdpZBaseWebActivity.start(mActivity, LdpZBaseWebActivity.FROM_GAME, bundle);
                break;
            // Both the gold row and the gold balance cell open the membership screen with the same
            // order_from_type value.
            case R.id.rl_gold:
            case R.id.ll_gold:
                Bundle buyGoldBundle = new Bundle();
                buyGoldBundle.putInt("order_from_type", 10);
                ApplicationUtil.jumpToActivity(mActivity, LdpZMembershipActivity.class, buyGoldBundle);
                break;
            case R.id.ll_chat_coin:
                LdpZRechargeChatCoinActivity.start(mActivity, 49, 0);
                break;
            case R.id.rl_parent_settings:
                ApplicationUtil.jumpToActivity(mActivity, LdpZSettingActivity.class, null);
                break;
            case R.id.rl_withdraw_money:
                // Withdrawal needs two checks in order: a bound phone (binding flag "1"), then
                // identity 1. A bound phone with any other identity gets the verification prompt;
                // an unbound phone goes to binding first.
                if (AppUser.getInstance().getUser().getIsBinding().equals("1")) {
                    if (AppUser.getInstance().getUser().getIdentity() == 1) {
                        ApplicationUtil.jumpToActivity(mActivity, LdpZWithdrawActivity.class, null);
                    } else {
                        showVerifyDialog();
                    }
                } else {
                    ApplicationUtil.jumpToActivity(mActivity, LdpZBindPhoneActivity.class, null);
                }
                break;
            case R.id.rl_balance:
                // Same two checks as withdrawal, but leading to the income screen.
                if (AppUser.getInstance().getUser().getIsBinding().equals("1")) {
                    if (AppUser.getInstance().getUser().getIdentity() == 1) {
                        ApplicationUtil.jumpToActivity(mActivity, LdpZIncomeActivity.class, null);
                    } else {
                        showVerifyDialog();
                    }
                } else {
                    ApplicationUtil.jumpToActivity(mActivity, LdpZBindPhoneActivity.class, null);
                }
                break;
            case R.id.rl_parent_photos:
                ApplicationUtil.jumpToActivity(mActivity, LdpZAlbumActivity.class, null);
                break;
            case R.id.rl_parent_info:
                // Started for a result so the nickname edited there can be applied without waiting
                // for the next refresh.
                startActivityFor(LdpZPersonalActivity.class, UPDATE_NICK_NAME);
                break;
            case R.id.rl_mine_topic:
                ApplicationUtil.jumpToActivity(mActivity, LdpZMineTopicActivity.class, null);
                break;
            case R.id.rl_earn_plan:
                ApplicationUtil.jumpToActivity(mActivity, LdpZEarnPlanActivity.class, null);
                break;
            case R.id.rl_about_follower:
                ApplicationUtil.jumpToActivity(mActivity, LdpAboutFollowActivity.class, null);
                break;
            case R.id.rl_identification:
                // Users with sex value 1 go to the noble screen with order type 12; everyone else
                // goes to the membership screen with no extras. The guide label below uses the
                // same rule.
                if (AppUser.getInstance().getUser().getSex() == 1) {
                    Bundle rechargeVip = new Bundle();
                    rechargeVip.putInt("order_from_type", 12);
                    ApplicationUtil.jumpToActivity(mActivity, LdpZNobleActivity.class, rechargeVip);
                } else {
                    ApplicationUtil.jumpToActivity(mActivity, LdpZMembershipActivity.class, null);
                }
                break;
            case R.id.rl_call_log_info:
                ApplicationUtil.jumpToActivity(mActivity, LdpZCallLogActivity.class, null);
                break;
            case R.id.rl_my_guard:
                ApplicationUtil.jumpToActivity(mActivity, LdpZMyGuardActivity.class, null);
                break;
            case R.id.rl_my_backpack:
                LdpZMyBackPackActivity.start(mActivity);
                break;
            case R.id.img_personal_user_photo:
                // Starts the avatar chain: picker dialog, permission request, camera or gallery,
                // crop, upload.
                showPhotoPicker();
                break;
            case R.id.tv_duke_guide:
                if (AppUser.getInstance().getUser().getSex() == 1) {
                    Bundle rechargeVip = new Bundle();
                    rechargeVip.putInt("order_from_type", 12);
                    ApplicationUtil.jumpToActivity(mActivity, LdpZNobleActivity.class, rechargeVip);
                } else {
                    ApplicationUtil.jumpToActivity(mActivity, LdpZMembershipActivity.class, null);
                }
                break;
            case R.id.iv_close:
                // Hides the banner only until the next refreshBindPhone, which runs on every
                // initData and can show it again.
                bindPhoneLayout.setVisibility(View.GONE);
                break;
            case R.id.view_visitors_click:
                // When the forced-VIP preference is 1 and the user has noble 0, viewing visitors
                // is blocked by a recharge dialog shown through the main activity's fragment
                // manager; in every other case the visitor list opens.
                if (PreferenceHelper.getInstance().getCallForceVip() == 1 && AppUser.getInstance().getUser().getNoble() == 0) {
                    RechargeDialogFragment rechargeDialog = RechargeDialogFragment.newInstance(R.drawable.vnmk_gz_hg,
                            "领取VIP尊享查看访客特权", getString(R.string.buy_vip), 2, 23);
                    DialogFragmentHelper.showDialogFragment(AppSys.getInstance().getMainActivity().getSupportFragmentManager(), rechargeDialog);
                } else {
                    ApplicationUtil.jumpToActivity(mActivity, LdpZAboutVisitorActivity.class, null);
                }
                break;
            case R.id.rl_privacy_policy:
                // The protocol screen gets a title and a type number of 2 in its bundle.
                Bundle bundlePolicy = new Bundle();
                bundlePolicy.putString("PROTOCO_TITLE", "隐私政策");
                bundlePolicy.putInt("PROTOCO_TYPE", 2);
                ApplicationUtil.jumpToActivity(mActivity, LdpZProtocolActivity.class, bundlePolicy);
                break;
            default:
                break;
        }
    }

    /**
     * Prompts the user to verify their identity before they can earn income; only the second
     * button (index 1) opens verification, and the first just closes the prompt.
     */
    private void showVerifyDialog() {

        new ThemeDialog(mActivity)
                .setMessageTips("认证成功才能获得收益")
                .setItems(new String[]{
                        "再考虑下",
                        "马上认证"
                })
                .setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
                    @Override
                    public void onActionClick(int position) {
                        if (position == 1) {
                            ApplicationUtil.jumpToActivity(mActivity, LdpZFemaleVerifyActivity.class, null);
                        }
                    }
                })
                .show();
    }

    /**
     * Uses the fragment's own startActivityForResult so the result is sent to this fragment's
     * onActivityResult with the given request code.
     */
    private void startActivityFor(Class<?> cls, int code) {
        Intent intent = new Intent(mActivity, cls);
        startActivityForResult(intent, code);
    }

    /**
     * Item 0 takes a photo and any other item picks from the gallery; each path asks for its
     * runtime permissions first and goes on only if they are granted.
     */
    private void showPhotoPicker() {
        new PhotoDialog(mActivity)
                .setTitle("选择图片")
                .setItems(new String[]{
                        "拍照", "相册"
                })
                .setOnActionClickListener(new PhotoDialog.OnActionClickListener() {
                    @Override
                    public void onActionClick(int position) {
                        if (position == 0) {
                            requestCameraPermissionForCameraPicMsg();
                        } else {
                            requestWritePermissionForGalleryPicMsg();
                        }
                    }
                })
                .show();
    }

    /**
     * Does nothing, with no message, when no app can handle image capture or when ImageHelper
     * cannot create the output file; shows a toast only when external storage is unavailable.
     */
    private void openCamera() {

        if (ApplicationUtil.hasSDCard()) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (cameraIntent.resolveActivity(mActivity.getPackageManager()) != null) {
                photoFile = ImageHelper.createOriginalImageFile();
                if (photoFile != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        photoUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", photoFile);
                    } else {
                        photoUri = Uri.fromFile(photoFile);
                    }
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(cameraIntent, IMAGE_FROM_CAMERA);
                }
            }
        } else {
            ApplicationUtil.showToast(mActivity, "请检查SD卡是否可用");
        }
    }

    private void openGallery() {

        if (ApplicationUtil.hasSDCard()) {
            // Picks from the shared external image collection, limited to image MIME types; the
            // chosen item's Uri comes back as the result data.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, IMAGE_FROM_GALLERY);
        } else {
            ApplicationUtil.showToast(mActivity, "请检查SD卡是否可用");
        }
    }

    /**
     * Deletes and recreates the Crop.jpg file in the public Pictures directory, so each crop
     * starts from an empty file and overwrites the last one. It then points photoUri at that file
     * and asks the crop activity to write a 1:1, 300 by 300 JPEG there.
     */
    private void cropImage(Uri uri) {
        File tempFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Crop.jpg");

        try {
            if (tempFile.exists()) {
                tempFile.delete();
            }
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        photoUri = Uri.fromFile(tempFile);

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On Android 7.0 and later the crop app needs this read grant to open the content Uri
            // that came from the camera FileProvider or the gallery.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        //发送裁剪信号
        intent.putExtra("crop", "true");

        intent.putExtra("scale", true);

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        //设置裁剪图片大小
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);

        //输出
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);

        startActivityForResult(intent, CROP_IMAGE_FILE);
    }

    /**
     * A null Uri stops the chain with an error toast. Otherwise the loading dialog stays open
     * through three steps: getting an upload token, uploading the local file, and posting the
     * returned address to the user upload endpoint. It is closed either in uploadFail or in
     * onUploadHeadResult.
     */
    private void uploadHeadImage(final Uri uri) {
        if (null == uri) {
            ApplicationUtil.showToast(mActivity, "系统发生了未知错误");
            return;
        }
        try {
            ApplicationUtil.createLoadingDialog(mActivity).show();
            QiNiuManager.getInstance().token(mActivity, new QiNiuManager.TokenCallBack() {
                @Override
                public void tokenSuccess(String token) {
                    // uri.getPath() is used as a local file path, which fits because cropImage
                    // built photoUri with Uri.fromFile.
                    QiNiuManager.getInstance().uploadHead(token, "headImg", uri.getPath(), new QiNiuManager.UploadCallBack() {
                        @Override
                        public void uploadSuccess(String filePath) {
                            AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
                            // The server request ties the uploaded image address to this user
                            // through the user id and the PayConfig session id.
                            params.put("uid", AppUser.getInstance().getUser().getId() + "");
                            params.put("session_id", PayConfig.getSESSION_ID());
                            params.put("image_url", filePath);
                            AppAsyncHttpHelper.httpsPost("/app/user/upload.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                                @Override
                                public void onHttpListener(boolean success, JSONObject response) {
                                    onUploadHeadResult(success, response);
                                }
                            });
                        }

                        @Override
                        public void uploadFail(int id, String key) {
                            ApplicationUtil.dismissLoadingDialog();
                            ApplicationUtil.showToast(mActivity, "获取图片失败,请重试");
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared between initData and onUploadHeadResult, which both store the newest avatar address;
     * updateHeadStatus then loads whatever it holds.
     */
    private String headImageUrl;

    private void onUploadHeadResult(boolean success, JSONObject response) {
        // Closes the loading dialog before any other check, so every way out of this method leaves
        // it closed.
        ApplicationUtil.dismissLoadingDialog();
        if (!success) {
            ApplicationUtil.showToast(mActivity, getString(R.string.network_err));
            return;
        }

        // A reply other than 200 shows the server's desc text, falling back to the generic network
        // error when desc is absent.
        if (response.optInt("code") != 200) {
            ApplicationUtil.showToast(mActivity, response.optString("desc", getString(R.string.network_err)));
            return;
        }

        try {
            // getJSONObject and getInt throw when data, result or msg is absent; the catch below
            // then only logs, so the user sees no toast in that case.
            JSONObject data = response.getJSONObject("data");
            int result = data.getInt("result");
            if (result == 1) {
                JSONObject msg = data.getJSONObject("msg");
                headImageUrl = msg.optString("head_image_new", "");
                String headStatus = msg.optString("head_image_status", "");
                updateHeadStatus(headStatus);
                ApplicationUtil.showToast(mActivity, "头像上传成功");
            } else {
                ApplicationUtil.showToast(mActivity, "上传头像失败，请重新上传");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the placeholder avatar by the user's fake-sex value, loads headImageUrl as a circle,
     * then sets the review badge. For example status "1" shows the under-review text, "2" the
     * failed text, and "0" and "3" hide the badge. Any other value leaves the badge exactly as it
     * was.
     */
    private void updateHeadStatus(String status) {
        int defaultImg;
        if (AppUser.getInstance().getUser().getFakeSex() == 1) {
            defaultImg = R.drawable.sy_ic_head_male;
        } else {
            defaultImg = R.drawable.sy_ic_head_female;
        }
        ImageHelper.loadCircleImage(headImageUrl, userPhoto, defaultImg);
        switch (status) {
            case "0":
                avatarStatus.setVisibility(View.GONE);
                break;
            case "1":
                avatarStatus.setText("审核中");
                avatarStatus.setVisibility(View.VISIBLE);
                break;
            case "2":
                avatarStatus.setText("审核失败");
                avatarStatus.setVisibility(View.VISIBLE);
                break;
            case "3":
                avatarStatus.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Binds all views, wires clicks and sets up the sex-specific layout. The order matters: the
     * disturb switch is set to its stored state before its listener is attached at the end, so
     * that first setChecked does not trigger a server request.
     */
    private void initViews(View view) {
        statusBarView = view.findViewById(R.id.status_bar_view);
        userPhoto = view.findViewById(R.id.img_personal_user_photo);
        avatarStatus = view.findViewById(R.id.tv_avatar_status);
        nickView = view.findViewById(R.id.tv_personal_nick);
        idView = view.findViewById(R.id.tv_personal_id);
        femaleBalanceLayout = view.findViewById(R.id.ll_balance_female);
        goldNum = view.findViewById(R.id.tv_gold_num);
        chatCoinNum = view.findViewById(R.id.tv_chat_coin_num);

        vipIcon = view.findViewById(R.id.iv_get_vip);
        disturbSwitch = view.findViewById(R.id.switch_disturb);

        goldLayout = view.findViewById(R.id.rl_gold);
        withdrawLayout = view.findViewById(R.id.rl_withdraw_money);
        balanceLayout = view.findViewById(R.id.rl_balance);
        infoLayout = view.findViewById(R.id.rl_parent_info);
        identificationTime = view.findViewById(R.id.tv_identification_time);
        photosLayout = view.findViewById(R.id.rl_parent_photos);
        settingsLayout = view.findViewById(R.id.rl_parent_settings);
        guardLayout = view.findViewById(R.id.rl_my_guard);
        mineGold = view.findViewById(R.id.tv_mine_gold);
        identificationLayout = view.findViewById(R.id.rl_identification);
        earnPlanLayout = view.findViewById(R.id.rl_earn_plan);
        mineTopicLayout = view.findViewById(R.id.rl_mine_topic);
        gameLayout = view.findViewById(R.id.rl_game);
        guardIcon = view.findViewById(R.id.iv_guard);

        dukeGuide = view.findViewById(R.id.tv_duke_guide);
        walletLayout = view.findViewById(R.id.rl_wallet);
        rechargeLayout = view.findViewById(R.id.ll_recharge);

        signLayout = view.findViewById(R.id.rl_sign);
        signedIcon = view.findViewById(R.id.iv_signed);

        signNow = view.findViewById(R.id.tv_sign_now);
        signAlready = view.findViewById(R.id.tv_sign_already);
        privacyLayout = view.findViewById(R.id.rl_privacy_policy);

        // Only the exact string "0" unchecks the switch; any other stored value, null included,
        // shows it as on.
        if ("0".equals(AppUser.getInstance().getUser().getmIsDisturb())) {
            disturbSwitch.setChecked(false);
        } else {
            disturbSwitch.setChecked(true);
        }
        expNext = view.findViewById(R.id.tv_exp_next);
        rankLevel = view.findViewById(R.id.iv_rank_level);
        identificationStatus = view.findViewById(R.id.tv_identification_status);
        callLogLayout = view.findViewById(R.id.rl_call_log_info);

        circleView = view.findViewById(R.id.view_circle);
        crownIcon = view.findViewById(R.id.iv_crown);
        dukeIcon = view.findViewById(R.id.iv_duke);

        bindPhoneLayout = view.findViewById(R.id.rl_bind_phone);

        closeButton = view.findViewById(R.id.iv_close);

        visitorGrid = view.findViewById(R.id.gv_visitors);
        visitorTitle = view.findViewById(R.id.tv_visitor_txt);

        signRecycler = view.findViewById(R.id.rcv_sign);
        // signRecycler and signNow are the views that loadSignList and doSignIn update.
        signNow = view.findViewById(R.id.tv_sign_now);

        userPhoto.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        photosLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        withdrawLayout.setOnClickListener(this);
        balanceLayout.setOnClickListener(this);
        identificationLayout.setOnClickListener(this);
        mineTopicLayout.setOnClickListener(this);
        goldLayout.setOnClickListener(this);
        view.findViewById(R.id.rl_my_backpack).setOnClickListener(this);
        earnPlanLayout.setOnClickListener(this);
        view.findViewById(R.id.rl_about_follower).setOnClickListener(this);
        callLogLayout.setOnClickListener(this);
        guardLayout.setOnClickListener(this);
        bindPhoneLayout.setOnClickListener(this);
        view.findViewById(R.id.btn_bind_phone).setOnClickListener(this);
        gameLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        view.findViewById(R.id.view_visitors_click).setOnClickListener(this);

        view.findViewById(R.id.ll_gold).setOnClickListener(this);
        view.findViewById(R.id.ll_chat_coin).setOnClickListener(this);
        dukeGuide.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);

        // Sex value 1 hides the balance cells; that user then sees the guard row unless the
        // verifying preference is set, in which case the privacy row is hidden. Other users see
        // the balance cells and earn plan, with the gold and topic rows hidden.
        if (AppUser.getInstance().getUser().getSex() == 1) {
            femaleBalanceLayout.setVisibility(View.GONE);
            if (!PreferenceHelper.getInstance().isVerifying()) {
                guardLayout.setVisibility(View.VISIBLE);
            } else {
                privacyLayout.setVisibility(View.GONE);
            }
        } else {
            femaleBalanceLayout.setVisibility(View.VISIBLE);
            goldLayout.setVisibility(View.GONE);
            earnPlanLayout.setVisibility(View.VISIBLE);
            mineTopicLayout.setVisibility(View.GONE);
        }
        // initStatusBarColor is resolved twice; a non-zero color tints the bar, and 0 sizes the
        // placeholder for an immersive bar instead.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(mActivity, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        StatusBarUtil.setStatusBarDarkMode(mActivity);

        // Acts only when the new state, as "1" or "0", differs from the cached flag, so code that
        // puts the switch back to the cached value does nothing here. For example, with the cached
        // flag "0", turning the switch on gives "1": a user with noble 0 sees the recharge dialog
        // and the switch is reset to off, while a VIP user sees DisturbDialog. Turning the switch
        // off always sends updateDisturb at once.
        disturbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!(disturbSwitch.isChecked() ? 1 + "" : 0 + "").equals(AppUser.getInstance().getUser().getmIsDisturb())) {
                    if (disturbSwitch.isChecked()) {
                        if (AppUser.getInstance().getUser().getNoble() == 0) {
                            RechargeDialogFragment rechargeDialog = RechargeDialogFragment.newInstance(R.drawable.vnmk_gz_hg, getString(R.string.disturb_need_vip), getString(R.string.buy_vip), 2, 4);
                            DialogFragmentHelper.showDialogFragment(getFragmentManager(), rechargeDialog);
                            disturbSwitch.setChecked(false);
                        } else {
                            disturbDialog = new DisturbDialog(mActivity, MineFragment.this);
                            disturbDialog.show();
                        }
                    } else {
                        updateDisturb();
                    }
                }
            }
        });
    }

    /**
     * Sends the switch's current state and updates the cached flag only on a 200 reply. On a
     * transport failure or an error code the switch is flipped back; that flip matches the cached
     * flag, so the listener sends no second request.
     */
    private void updateDisturb() {
        final int isDisturb = disturbSwitch.isChecked() ? 1 : 0;
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("type", isDisturb + "");
        // getContext() is used here for the loading dialog and the toasts, while most of the
        // fragment uses mActivity.
        ApplicationUtil.createLoadingDialog(getContext()).show();
        AppAsyncHttpHelper.httpsPost("/app/user/disturb.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject response) {
                AppLog.d("aaa","DISTURB" + response);
                ApplicationUtil.dismissLoadingDialog();
                if (!success) {
                    disturbSwitch.setChecked(!disturbSwitch.isChecked());
                    ApplicationUtil.showToast(getContext(), getResources().getString(R.string.network_err));
                    return;
                }
                if (response.optInt("code") == 200) {
                    AppUser.getInstance().getUser().setmIsDisturb(isDisturb + "");
                } else {
                    disturbSwitch.setChecked(!disturbSwitch.isChecked());
                    ApplicationUtil.showToast(getContext(), response.optString("desc", getResources().getString(R.string.network_err)));
                }
            }
        });
    }

    @Override
    public void onCancelClick() {
        // The user declined in DisturbDialog, so the switch goes back to off; when the cached flag
        // is "0" the listener then sends nothing.
        disturbSwitch.setChecked(false);
    }

    @Override
    public void onOpenClick() {
        // The switch is still checked at this point, so the request asks to turn do-not-disturb
        // on; if it fails, updateDisturb flips the switch back.
        updateDisturb();
        disturbDialog.dismiss();
    }

    /**
     * Built from the level, sex and experience cached in AppUser, not from the response initData
     * is waiting for. RankHelper returns HTML text for the experience line and a background
     * resource for the level badge, which also shows the level number as plain text.
     */
    private void refreshRankInfo() {
        int rank = AppUser.getInstance().getUser().getLevel();
        int sex = AppUser.getInstance().getUser().getSex();
        int anchorExperience = AppUser.getInstance().getUser().getExp();
        String nextExperience = RankHelper.getHelper().getRankExperienceBy(mActivity, sex, rank, anchorExperience);
        expNext.setText(Html.fromHtml(nextExperience));
        int rankIconRes = RankHelper.getHelper().getRankIconBy(rank, sex);
        rankLevel.setText(rank + "");
        rankLevel.setBackgroundResource(rankIconRes);
    }

    private void refreshBindPhone() {
        // The bind-phone banner appears only for a user whose already-bought-gold value is 1 and
        // whose binding flag is exactly "0"; every other combination hides it.
        if (AppUser.getInstance().getUser().getAlready_buy_gold() == 1 && "0".equals(AppUser.getInstance().getUser().getIsBinding())) {
            bindPhoneLayout.setVisibility(View.VISIBLE);
        } else {
            bindPhoneLayout.setVisibility(View.GONE);
        }
    }

    private ImageView vipIcon;
    private ImageView signedIcon;

    /**
     * A failed request is ignored with no message, and result 2 only shows the account dialog. Any
     * other result fills the whole page from data.msg. The three refresh calls at the end run
     * right after the request is started, without waiting for its reply, so they use the AppUser
     * cache as it stands then.
     */
    private void initData() {
        AppAsyncHttpHelper.httpsGet("/app/user/my_info.php", null, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject response) {
                AppLog.d("aaa", "MY_INFO:" + response);
                if (!success) {
                    return;
                }
                if (response.optInt("code") == 200) {
                    JSONObject data = response.optJSONObject("data");

                    int result = data.optInt("result");
                    switch (result) {
                        case 2:
                            AppSys.getInstance().showAccountDialog();
                            break;
                        default:
                            JSONObject msg = data.optJSONObject("msg");
                            String nickName = msg.optString("nickname");
                            nickView.setText(nickName);
                            String id = msg.optString("id");
                            idView.setText("ID:" + id);
                            String headStatus = msg.optString("head_image_status");
                            headImageUrl = msg.optString("head_image_new");
                            // The new avatar address is also cached in AppUser so other screens
                            // see it.
                            AppUser.getInstance().getUser().setHeadImageNew(headImageUrl);
                            updateHeadStatus(headStatus);

                            // For sex value 1 the card shows VIP state. A super_noble of 1 wins
                            // over noble: super VIP shows the duke badge, plain VIP the crown and
                            // circle, and noble 0 shows neither, with a prompt to get VIP. Noble
                            // and super-noble values are saved to AppUser only when they changed.
                            if (AppUser.getInstance().getUser().getSex() == 1) {
                                identificationLayout.setBackgroundResource(R.drawable.vnmk_bg_noble_entrance);
                                int noble = msg.optInt("noble");
                                int superNoble = msg.optInt("super_noble");
                                AppUser.getInstance().getUser().setSuper_free_video_time(msg.optInt("super_free_video_time"));
                                AppUser.getInstance().getUser().setGetFreeVideo(msg.optInt("get_free_video"));
                                if (noble != (AppUser.getInstance().getUser().getNoble())) {
                                    AppUser.getInstance().getUser().setNoble(noble);
                                }
                                if (superNoble != (AppUser.getInstance().getUser().getSuperNoble())) {
                                    AppUser.getInstance().getUser().setSuperNoble(superNoble);
                                }
                                if (superNoble == 1) {
                                    dukeIcon.setVisibility(View.VISIBLE);
                                    circleView.setVisibility(View.GONE);
                                    crownIcon.setVisibility(View.GONE);
                                    identificationStatus.setText("我的VIP");
                                    identificationTime.setVisibility(View.VISIBLE);
                                    int superNobleConsumeType = msg.optInt("super_noble_consume_type");
                                    // A super_noble_consume_type of 28 shows the lifetime text;
                                    // any other value shows super_noble_over_time inside the
                                    // expiry sentence.
                                    if (superNobleConsumeType == 28) {
                                        identificationTime.setText("您已成为终生超级VIP");
                                    } else {
                                        String superNobleOverTime = msg.optString("super_noble_over_time");
                                        identificationTime.setText("您的超级VIP特权将于 " + superNobleOverTime + " 到期");
                                    }
                                } else {
                                    dukeIcon.setVisibility(View.GONE);
                                    if (noble == 0) {
                                        identificationStatus.setText("领取VIP 开启你的撩妹之旅");
                                        identificationTime.setVisibility(View.GONE);
                                        circleView.setVisibility(View.GONE);
                                        crownIcon.setVisibility(View.GONE);
                                    } else {
                                        identificationStatus.setText("我的VIP");
                                        identificationTime.setVisibility(View.VISIBLE);
                                        int nobleConsumeType = msg.optInt("noble_consume_type");
                                        // Works like the super-VIP case: noble_consume_type 25
                                        // gives the lifetime text. For example, type 3 with
                                        // noble_over_time X shows the expiry sentence containing
                                        // X.
                                        if (nobleConsumeType == 25) {
                                            identificationTime.setText("您已成为终生VIP");
                                        } else {
                                            String nobleOverTime = msg.optString("noble_over_time");
                                            identificationTime.setText("您的VIP特权将于 " + nobleOverTime + " 到期");
                                        }
                                        circleView.setVisibility(View.VISIBLE);
                                        crownIcon.setVisibility(View.VISIBLE);
                                    }
                                }
                                // The sign-in strip is loaded only for VIP or super-VIP users; for
                                // others it keeps whatever visibility it already has.
                                if (superNoble == 1 || noble == 1) {
                                    loadSignList();
                                }
                                // The visitor block is read only in this branch; total sets the
                                // title count and data is turned into VisitorUser objects by Gson
                                // for a fresh grid adapter.
                                JSONObject visitor = data.optJSONObject("visitor");
                                String totalVisitor = visitor.optString("total");
                                visitorTitle.setText("最近访客（" + totalVisitor + "）");
                                JSONArray visitorList = visitor.optJSONArray("data");
                                visitors = new Gson().fromJson(visitorList.toString(), new TypeToken<List<VisitorUser>>() {
                                }.getType());
                                visitorAdapter = new VisitorPreviewAdapter(mActivity, visitors);
                                visitorGrid.setAdapter(visitorAdapter);
                                String guard = msg.optString("guard");
                                // Only the exact string "1" shows the guard badge.
                                if ("1".equals(guard)) {
                                    guardIcon.setVisibility(View.VISIBLE);
                                } else {
                                    guardIcon.setVisibility(View.GONE);
                                }
                            } else {
                                // Users with other sex values get the identification card instead:
                                // it shows the prompt to verify, or the verified text when
                                // is_identity is 1, with no expiry line.
                                identificationStatus.setText("开通实名认证");
                                identificationLayout.setBackgroundResource(R.drawable.sy_bg_identification);
                                identificationTime.setVisibility(View.GONE);
                                if (msg.optInt("is_identity") == 1) {
                                    identificationStatus.setText("已通过实名认证");
                                }
                            }

                            // gift_count is read as a string, parsed into an int for the AppUser
                            // cache, and the same string is shown in both gold views.
                            String goldCount = msg.optString("gift_count");
                            AppUser.getInstance().getUser().setGiftCount(Integer.parseInt(goldCount));

                            mineGold.setText(goldCount + "金币");

                            goldNum.setText(goldCount);
                            String chatCoin = msg.optString("chat_coin");
                            chatCoinNum.setText(chatCoin);
                            break;
                    }
                }
            }
        });
        refreshRankInfo();
        refreshBindPhone();
        showGuideDuke();
    }

    /**
     * Closes the loading dialog on every server reply before reading it. Result 1 swaps the sign
     * button for the signed state and shows the reward dialog through the host activity, which
     * must be an LdpZBaseActivity for the cast to work. Result 2 shows the account dialog, result
     * 3 says the user already signed today, and any other result is ignored.
     */
    private void doSignIn() {
        ApplicationUtil.createLoadingDialog(mActivity).show();
        AppAsyncHttpHelper.httpsGet("/app/user/sign.php", null, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject response) {
                AppLog.d("aaa", "SIGN:" + response);
                if (!success) {
                    ApplicationUtil.dismissLoadingDialog();
                    ApplicationUtil.showToast(mActivity, getString(R.string.network_err));
                    return;
                }
                if (response.optInt("code") == 200) {
                    try {
                        ApplicationUtil.dismissLoadingDialog();
                        JSONObject signObject = response.optJSONObject("data");
                        int result = signObject.optInt("result");
                        switch (result) {
                            case 1:
                                signNow.setVisibility(View.GONE);
                                signAlready.setVisibility(View.VISIBLE);
                                signedIcon.setVisibility(View.VISIBLE);
                                JSONObject msg = signObject.optJSONObject("msg");
                                JSONObject reward = msg.optJSONObject("reward");

                                String rewardName = reward.optString("name");
                                String rewardUrl = reward.optString("photo_url");

                                SignInSuccessFragment signInSuccessFragment = SignInSuccessFragment.newInstance(rewardUrl, rewardName);
                                DialogFragmentHelper.showDialogFragment(((LdpZBaseActivity) (mActivity)).getSupportFragmentManager(), signInSuccessFragment);
                                break;
                            case 2:
                                AppSys.getInstance().showAccountDialog();
                                break;
                            case 3:
                                ApplicationUtil.showToast(mActivity, "您今天已经签到过了");
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ApplicationUtil.dismissLoadingDialog();
                    ApplicationUtil.showToast(mActivity, response.optString("desc", getString(R.string.network_err)));
                }
            }
        });
    }

    private TextView signNow;
    private TextView signAlready;

    /**
     * Turns the reward array into EverSign items and shows them as a single row, one column per
     * reward; for example, seven rewards give a seven-column grid. It also shows either the
     * sign-now button or the signed state from is_sign_today.
     */
    private void loadSignList() {
        AppAsyncHttpHelper.httpsGet("/app/user/sign_list.php", null, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject response) {
                AppLog.d("aaa", "SIGN_LIST:" + response);
                if (!success) {
                    ApplicationUtil.showToast(mActivity, getString(R.string.network_err));
                    return;
                }
                if (response.optInt("code") == 200) {
                    JSONObject data = response.optJSONObject("data");
                    // Any result other than 1 leaves the sign views unchanged and shows no
                    // message.
                    if (data.optInt("result") == 1) {
                        JSONObject msg = data.optJSONObject("msg");
                        int total = msg.optInt("sign_total");
                        int isSign = msg.optInt("is_sign_today");
                        JSONArray rewards = msg.optJSONArray("reward");
                        signList = new Gson().fromJson(rewards.toString(), new TypeToken<List<EverSign>>() {
                        }.getType());
                        SignAdapter signAdapter;
                        // An empty list keeps the sign layout hidden; it also avoids giving
                        // GridLayoutManager a span count of 0, which it rejects.
                        if (signList.size() > 0) {
                            signLayout.setVisibility(View.VISIBLE);
                            signRecycler.setLayoutManager(new GridLayoutManager(mActivity, signList.size()));
                            signAdapter = new SignAdapter(mActivity, signList);
                            signRecycler.setAdapter(signAdapter);
                        }
                        // The click listener is attached only while today's sign-in is open and
                        // removed once signed, so a reload after signing does not leave the hidden
                        // button able to call doSignIn.
                        if (isSign == 0) {
                            signNow.setVisibility(View.VISIBLE);
                            signNow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    doSignIn();
                                }
                            });
                            signAlready.setVisibility(View.GONE);
                        } else {
                            signNow.setVisibility(View.GONE);
                            signNow.setOnClickListener(null);
                            signAlready.setVisibility(View.VISIBLE);
                            signedIcon.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    ApplicationUtil.showToast(mActivity, response.optString("desc", getString(R.string.network_err)));
                }
            }
        });
    }

    /**
     * Asks for camera and storage permissions together; the camera opens only if both are granted,
     * and a denial does nothing and shows no message.
     */
    public void requestCameraPermissionForCameraPicMsg() {
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Storage permission are allowed.
                        openCamera();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Storage permission are not allowed.
                    }
                })
                .start();
    }

    /**
     * Asks for read and write storage permissions before opening the gallery; a denial does
     * nothing and shows no message.
     */
    public void requestWritePermissionForGalleryPicMsg() {
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Storage permission are allowed.
                        openGallery();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Storage permission are not allowed.
                    }
                })
                .start();
    }

    /**
     * Shows the guide label once per user id. For example, user 123 uses the key
     * "123_IS_GUIDE_DUKE", which defaults to true. The key is set to false with a synchronous
     * commit before the label is shown, so later refreshes skip it, and the label is hidden again
     * after 5000 ms.
     */
    private void showGuideDuke() {
        SharedPreferences settings = AppUser.getInstance().getSettings();
        String key = AppUser.getInstance().getUser().getId() + "_IS_GUIDE_DUKE";
        if (settings.getBoolean(key, true)) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(key, false);
            editor.commit();
            dukeGuide.setVisibility(View.VISIBLE);
            dukeGuide.postDelayed(hideGuideRunnable, 5000);
        }
    }
}
