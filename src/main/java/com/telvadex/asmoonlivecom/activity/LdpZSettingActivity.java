/*
 * Drives the settings screen: it binds the rows and switches, restores the per-user notification
 * switches from a JSON string kept in the user's SharedPreferences, and shows the combined size of
 * three cache folders. The message and vibration switches write back into that JSON under
 * "preference", keyed by the user's id. The do-not-disturb switch mirrors the user's mIsDisturb
 * flag ("1" or "0") and changes on the server only through updateDisturb, either directly when
 * turned off or after DisturbDialog's open button; users whose noble value is 0 get a recharge
 * dialog instead. Other rows open activities, clear caches, check for upgrades or log out.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.dialog.DisturbDialog;
import com.telvadex.asmoonlivecom.dialog.NoNobleDisturbDialog;
import com.telvadex.asmoonlivecom.dialog.SingleThemeDialog;
import com.telvadex.asmoonlivecom.fragment.RechargeDialogFragment;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.CacheManager;
import com.telvadex.asmoonlivecom.util.Constants;
import com.telvadex.asmoonlivecom.util.DialogFragmentHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.telvadex.asmoonlivecom.util.TaskManager;
import com.telvadex.asmoonlivecom.util.UpgradeUtil;
import com.telvadex.asmoonlivecom.util.VideoCacheManager;
import com.telvadex.asmoonlivecom.util.WebSocketUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravifen.lib.app.util.AppLog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for every row and switch and as the callback target of both disturb
 * dialogs, so all UI events arrive through the methods below.
 */
public class LdpZSettingActivity extends LdpZBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DisturbDialog.ClickCallback, NoNobleDisturbDialog.ClickCallback {
    /**
     * Filled lazily in loadPreferences and then used by toggleSwitchPreference without a null
     * check, so loadPreferences must run first, as initViews does.
     */
    private SharedPreferences settings;
    private Switch messageSwitch;
    private Switch vibrationSwitch;
    private Switch disturbSwitch;
    private ImageView backButton;
    private TextView feedbackText, updateText, aboutText, titleText, cacheSizeText;
    private RelativeLayout headerLayout, clearCacheLayout,accountSecurityLayout,parentRequireLayout;
    private LinearLayout disturbLayout;

    private NoNobleDisturbDialog nobleDisturbDialog;
    private DisturbDialog disturbDialog;


    private View statusBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        pageName ="设置页";
        initViews(); 
    }

    /**
     * Returning 0 makes initViews take the setCustomStatusBar branch instead of tinting the bar.
     */
    public int initStatusBarColor() {
        return 0;
    }

    /**
     * Runs only above KITKAT: it sizes the placeholder view to the status bar height and calls
     * immersiveStatusBar with 0.0F. The cast requires status_bar_view to sit inside a
     * LinearLayout.
     */
    public void setCustomStatusBar() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusbarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams statusBarParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            statusBarParams.height = statusbarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0.0F);
        }
    }

    /**
     * Looks up the views, wires the listeners, restores the switch states and the cache size, then
     * stretches the header under the status bar.
     */
    private void initViews() {
        statusBarView = findViewById(R.id.status_bar_view);
        headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
        backButton = (ImageView) findViewById(R.id.header_img_btn_back);
        disturbLayout = (LinearLayout) findViewById(R.id.ll_disturb);
        disturbSwitch = (Switch) findViewById(R.id.switch_disturb);
        titleText = (TextView) findViewById(R.id.header_tv_title);
        messageSwitch = (Switch) findViewById(R.id.setting_message_iv);
        vibrationSwitch = (Switch) findViewById(R.id.setting_vibration_iv);
        feedbackText = (TextView) findViewById(R.id.setting_feedback);
        updateText = (TextView) findViewById(R.id.setting_update);
        aboutText = (TextView) findViewById(R.id.setting_about);
        cacheSizeText = (TextView) findViewById(R.id.setting_clear_cache_tv);
        clearCacheLayout = (RelativeLayout) findViewById(R.id.setting_clear_cache);
        accountSecurityLayout = (RelativeLayout) findViewById(R.id.rl_account_security);
        parentRequireLayout = (RelativeLayout) findViewById(R.id.rl_parent_require);
        backButton.setOnClickListener(this);
        messageSwitch.setOnCheckedChangeListener(this);
        vibrationSwitch.setOnCheckedChangeListener(this);
        parentRequireLayout.setOnClickListener(this);
        accountSecurityLayout.setOnClickListener(this);
        feedbackText.setOnClickListener(this);
        updateText.setOnClickListener(this);
        aboutText.setOnClickListener(this);
        findViewById(R.id.setting_back_list).setOnClickListener(this);
        findViewById(R.id.setting_logout).setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        titleText.setText("设置");
        loadPreferences();
        refreshCacheSize();

        // sex 2: the do-not-disturb option is hidden
        if (AppUser.getInstance().getUser().getSex() == User.FEMALE) {
            disturbLayout.setVisibility(View.GONE);
        } else {
            // The checked state is set before the listener is attached below, so restoring the
            // saved flag never fires onCheckedChanged or sends a request. Any value other than
            // "0", null included, shows the switch as on.
            if ("0".equals(AppUser.getInstance().getUser().getmIsDisturb())) {
                disturbSwitch.setChecked(false);
            } else {
                disturbSwitch.setChecked(true);
            }
            disturbSwitch.setOnCheckedChangeListener(this);
        }

        int statusHeight = 0;
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        // The 20dp default is replaced by the system status_bar_height dimension whenever that
        // resource exists.
        statusHeight = ApplicationUtil.dip2px(20.0F);

        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        }
        // The header gets dip2px(46) plus the status height and a top padding of that same height,
        // e.g. a 72 px status bar adds 72 px of height, all of it padding, so the title row keeps
        // its 46dp.
        RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        headerParams.height = ApplicationUtil.dip2px(46.0F) + statusHeight;
        headerLayout.setPadding(0, statusHeight, 0, 0);
        headerLayout.setLayoutParams(headerParams);
    }

    /**
     * Reads the user's setting JSON, with a missing entry parsed as "{}". With no "preference"
     * value, initSystemDefaultSettingPreference gets the object and the switches keep their layout
     * state; otherwise the text of "preference" is parsed again and its two booleans set the
     * switches. A missing boolean throws JSONException, which is only printed.
     */
    private void loadPreferences() {
        if (settings == null) {
            settings = AppUser.getInstance().getSettings();
        }
        String userSetting = settings.getString(String.valueOf(AppUser.getInstance().getUser().getId()),
                new String("{}"));
        JSONObject userSettingObject;
        try {
            userSettingObject = new JSONObject(userSetting);
            String preference = userSettingObject.optString(
                    "preference", null);
            if (preference == null) {
                ApplicationUtil.initSystemDefaultSettingPreference(userSettingObject);
            } else {
                JSONObject preferenceObject = new JSONObject(preference);
                boolean newMsg = preferenceObject.getBoolean("new_message");
                boolean vibration = preferenceObject.getBoolean("vibration");
                messageSwitch.setChecked(newMsg);
                vibrationSwitch.setChecked(vibration);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onCheckedChanged after the user has already flipped the switch. The first
     * setChecked undoes that flip, so isChecked holds the earlier state; the stored value and the
     * final setChecked both use its negation, the state the user chose. Example: off turned on,
     * reverted to off, isChecked false, preference[key] = true committed, switch set back on. On a
     * JSONException the switch stays reverted.
     */
    private void toggleSwitchPreference(String key, Switch v) {
        v.setChecked(!v.isChecked());
        boolean isChecked = v.isChecked();
        String userSetting = settings.getString(String.valueOf(AppUser.getInstance().getUser().getId()), null);
        SharedPreferences.Editor editor = settings.edit();
        try {
            JSONObject userSettingObj = new JSONObject(userSetting);
            JSONObject preference = userSettingObj.getJSONObject("preference");
            preference.put(key, !isChecked);
            userSettingObj.put("preference", preference);
            editor.putString(String.valueOf(AppUser.getInstance().getUser().getId()), userSettingObj.toString());
            editor.commit();
            v.setChecked(!isChecked);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletion runs on the shared executor, but the toast and the "0.0KB" label are shown at once
     * without waiting for it. The image disk cache, album folder and external Movies folder go to
     * cleanAppCache; the stored "video_list" string is cleared only when present, then
     * VideoCacheManager clears its own cache.
     */
    private void clearCache() {
        ApplicationUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                File imageCacheDir = null;
                imageCacheDir = ImageLoader.getInstance().getDiskCache().getDirectory();
                CacheManager.cleanAppCache(imageCacheDir, new File(Constants.ALBUM_PHOTOS_PATH),
                        getExternalFilesDir(Environment.DIRECTORY_MOVIES));
                SharedPreferences settings = AppUser.getInstance().getSettings();
                String value = settings.getString("video_list", null);
                if (value != null) {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("video_list", null);
                    editor.apply();
                }
                VideoCacheManager.clearAllCache(LdpZSettingActivity.this);
            }
        });
        ApplicationUtil.showToast(this, "缓存清除成功");
        cacheSizeText.setText("0.0KB");
    }

    private void refreshCacheSize() {
        // Seeded with 1 GB, a value that stays only when the first size lookup throws, since any
        // exception jumps straight to the label. A failure on the album or Movies folder keeps the
        // sizes already read and leaves the rest at 0.
        long cacheSize = 1024 * 1024 * 1024L;
        long albumSize = 0L;
        long videoCacheSize = 0L;
        try {
            cacheSize = CacheManager.getFolderSize(ImageLoader.getInstance().getDiskCache().getDirectory());
            File albumPhotoDir = new File(Constants.ALBUM_PHOTOS_PATH);
            if (albumPhotoDir.exists()) {
                albumSize = CacheManager.getFolderSize(albumPhotoDir);
            }

            File videoCacheDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            if (videoCacheDir.exists()) {
                videoCacheSize = CacheManager.getFolderSize(videoCacheDir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        cacheSizeText.setText(CacheManager.getFormatSize(cacheSize + albumSize + videoCacheSize));
    }

    /**
     * Message and vibration changes go to toggleSwitchPreference; the disturb switch is acted on
     * only when its new state differs from the user's stored flag.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch_disturb:
                String isDisturb = AppUser.getInstance().getUser().getmIsDisturb();
                // The state becomes "1" or "0" to compare with mIsDisturb, so resets that bring
                // the switch back to the stored value are ignored, e.g. stored "0", a failed
                // request flips on to off, "0" equals "0", nothing is sent.
                String isChange = "" + (disturbSwitch.isChecked() ? 1 : 0);
                if (!isChange.equals(isDisturb)) {
                    if (disturbSwitch.isChecked()) {
                        // Turning on with noble 0 shows the recharge dialog and resets the switch
                        // to off; other users confirm in DisturbDialog, whose onOpenClick sends
                        // the request and onCancelClick resets the switch. Turning off sends the
                        // request immediately.
                        if (AppUser.getInstance().getUser().getNoble() == 0) {
                            RechargeDialogFragment rechargeDialogFragment = RechargeDialogFragment.newInstance(R.drawable.vnmk_gz_hg,
                                    getString(R.string.disturb_need_vip),
                                    getString(R.string.buy_vip), 2,
                                    4);
                            DialogFragmentHelper.showDialogFragment(getSupportFragmentManager(), rechargeDialogFragment);
                            disturbSwitch.setChecked(false);
                        } else {
                            disturbDialog = new DisturbDialog(this, this);
                            disturbDialog.show();
                        }
                    } else {
                        updateDisturb();
                    }
                }
                break;
            case R.id.setting_message_iv:
                toggleSwitchPreference("new_message", messageSwitch);
                break;
            case R.id.setting_vibration_iv:
                toggleSwitchPreference("vibration", vibrationSwitch);
                break;

        }
    }

    /**
     * Sends the switch's current state as "type". On a network error or a code other than 200 the
     * switch is flipped back, which onCheckedChanged ignores because it again matches the stored
     * flag; only a 200 stores the value captured before the request into mIsDisturb.
     */
    private void updateDisturb() {
        int isDisturb = disturbSwitch.isChecked() ? 1 : 0;
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("type", "" + isDisturb);
        ApplicationUtil.createLoadingDialog(this).show();
        AppAsyncHttpHelper.httpsPost("/app/user/disturb.php", params,
                new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                    @Override
                    public void onHttpListener(boolean isOk, JSONObject json) {
                        AppLog.e("aaa", "DISTURB" + json);
                        ApplicationUtil.dismissLoadingDialog();
                        if (!isOk) {
                            disturbSwitch.setChecked(!disturbSwitch.isChecked());
                            ApplicationUtil.showToast(LdpZSettingActivity.this, getResources().getString(R.string.network_err));
                            return;
                        }
                        int code = json.optInt("code");
                        if (code != 200) {
                            disturbSwitch.setChecked(!disturbSwitch.isChecked());
                            ApplicationUtil.showToast(LdpZSettingActivity.this, json.optString("desc",
                                    getResources().getString(R.string.network_err)));
                            return;
                        }
                        AppUser.getInstance().getUser().setmIsDisturb("" + isDisturb);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_btn_back:
                AppSys.getInstance().removeActivity(LdpZSettingActivity.this);
                break;
            case R.id.setting_back_list:
                LdpZBlackListActivity.start(this);
                break;
            case R.id.setting_update:
                checkUpdate();
                break;
            case R.id.setting_logout:
                logout();
                break;
            case R.id.setting_feedback:
                ApplicationUtil.jumpToActivity(LdpZSettingActivity.this, LdpZFeedBackActivity.class, null);
                break;
            case R.id.rl_account_security:
                ApplicationUtil.jumpToActivity(LdpZSettingActivity.this, LdpZAccountSecurityActivity.class, null);
                break;
            case R.id.rl_parent_require:
                ApplicationUtil.jumpToActivity(LdpZSettingActivity.this, LdpZAboutFriendActivity.class, null);
                break;
            case R.id.setting_about:
                ApplicationUtil.jumpToActivity(LdpZSettingActivity.this, LdpZAboutUsActivity.class, null);
                break;
            case R.id.setting_clear_cache:
                clearCache();
                break;
            default:
                break;
        }
    }

    /**
     * Notifications are cancelled and the WebSocket connection stopped as soon as the request is
     * sent, whatever its result. Only code 200 sets fake sex to 1, finishes every activity through
     * AppSys, opens LdpZNavActivity and refreshes TaskManager; any other code just dismisses the
     * loading dialog.
     */
    private void logout() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", "" + AppUser.getInstance().getUser().getId());
        ApplicationUtil.createLoadingDialog(this).show();
        AppAsyncHttpHelper.httpsPost("/app/user/logout.php", params,
                new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                    @Override
                    public void onHttpListener(boolean isOk, JSONObject json) {
                        ApplicationUtil.dismissLoadingDialog();
                        int code = json.optInt("code");
                        if (code == 200) {
                            AppUser.getInstance().getUser().setFakeSex(1);
                            AppSys.getInstance().finishAllActivity();
                            ApplicationUtil.jumpToActivity(LdpZSettingActivity.this, LdpZNavActivity.class, null);
                            TaskManager.getInstance().refreshData();
                        }

                    }
                });

        AppSys.getInstance().cancelAllNotification();
        WebSocketUtil.getInstance().stopConnect();
    }

    /**
     * onSuccess does nothing here; onFailure shows a single-button dialog saying the installed
     * version is already the latest, and its button handler is empty.
     */
    private void checkUpdate() {
        UpgradeUtil.checkAppUpgrade(this, new UpgradeUtil.OnUpgradeListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
                SingleThemeDialog dialog = new SingleThemeDialog(LdpZSettingActivity.this);
                dialog.setMsg("恭喜！您拥有的已是最新版本，非常感谢您的关注!");
                dialog.setOnActionClickListener(new SingleThemeDialog.OnActionClickListener() {
                    @Override
                    public void onActionClick(View view) {
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the install permission screen (request 57) returning RESULT_OK starts the install,
        // provided newApkFile is set.
        if (requestCode == ApplicationUtil.REQUEST_INSTALL_PERMISSION && resultCode == RESULT_OK) {
            if (ApplicationUtil.newApkFile != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri apkUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", ApplicationUtil.newApkFile);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.fromFile(ApplicationUtil.newApkFile), "application/vnd.android.package-archive");
                }
                startActivity(intent);
            }
        }
    }

    /**
     * Resets the switch, dismisses nobleDisturbDialog and opens LdpZNobleActivity with
     * order_from_type 4, the same 4 passed as the last RechargeDialogFragment argument.
     */
    @Override
    public void onBecomeNoble() {
        disturbSwitch.setChecked(false);
        nobleDisturbDialog.dismiss();
        Bundle bundle = new Bundle();
        bundle.putInt("order_from_type", 4);
        ApplicationUtil.jumpToActivity(LdpZSettingActivity.this, LdpZNobleActivity.class, bundle);
    }

    @Override
    public void onNobleCancel() {
        disturbSwitch.setChecked(false);
    }

    @Override
    public void onCancelClick() {
        disturbSwitch.setChecked(false);
    }

    /**
     * DisturbDialog's confirm: updateDisturb reads the switch, which is still on at this point.
     */
    @Override
    public void onOpenClick() {
        updateDisturb();
        disturbDialog.dismiss();
    }


}
