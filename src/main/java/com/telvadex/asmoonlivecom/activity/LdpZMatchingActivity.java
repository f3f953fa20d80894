/*
 * Runs a radar-style matching screen that takes one of two paths, chosen by an intent extra. On
 * the one-key-match path it loops a sound from the app's assets and asks the server for a free
 * call partner. An empty answer is retried up to three times, ten seconds apart; a match shows the
 * partner's avatar and then opens a video chat with a Call built from the reply. On the splash
 * path it hides the user's own avatar and the close button, and loads up to three anchor avatars
 * from the flash-screen endpoint at staggered times. After five seconds it either goes to the main
 * screen or runs a fast login that picks the next screen by result code. Retries, the reveal, the
 * jump and the splash timer all go through one Handler, and onDestroy clears it, releases the
 * player and drops the image views.
 */
package com.telvadex.asmoonlivecom.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.AVideo;
import com.telvadex.asmoonlivecom.bean.Call;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.GlideUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.telvadex.asmoonlivecom.widget.FemaleRadarView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.utils.StringUtils;
import com.dravifen.lib.app.util.AppLog;
import com.dravifen.lib.app.util.AppUtil;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 快速匹配
 */
public class LdpZMatchingActivity extends LdpZBaseActivity {

    //快速匹配
    public static final int FROM_ONE_KEY_MATCH = 0;
    //启动页过来
    public static final int FROM_SPLAsh = 1;

    /**
     * Intent extra key for the entry path. isFromSplash reads it with FROM_ONE_KEY_MATCH as the
     * default, so any value other than FROM_SPLAsh takes the match path.
     */
    public static final String FROM_TAG = "FROM_TAG";

    private FemaleRadarView radarView;
    private ImageView centerImage;
    private ImageView targetImage;
    private View statusBarView;
    private View closeView;
    private TextView bottomTipsText;

    private ImageView anchorImage1;
    private ImageView anchorImage2;
    private ImageView anchorImage3;

    /**
     * Set by the requestMatch callback before showTargetRunnable is posted, so the reveal always
     * has the matched avatar URL.
     */
    private String headImageUrl;
    /**
     * Built in requestMatch from the matched partner and handed to the video chat screen under the
     * key "CALL" by jumpToVideoRunnable.
     */
    private Call call;

    /**
     * Holds a player only between startPlayMusic and stopPlayMusic. stopPlayMusic sets it back to
     * null, so calling it again has no effect.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Counts the retries already made after an empty match result. It starts at 0 and only the
     * delayed retry runnable increments it.
     */
    private int retryCount;

    /**
     * Starts this screen with the given entry path. Pass FROM_SPLAsh for the splash flow; any
     * other value runs matching at once.
     */
    public static void start(Context context, int from) {
        Intent intent = new Intent(context, LdpZMatchingActivity.class);
        intent.putExtra(FROM_TAG, from);
        context.startActivity(intent);
    }

    /**
     * onCreate checks this value: a non-zero color tints the status bar, while 0 makes it use
     * setCustomStatusBar instead.
     */
    public int initStatusBarColor() {
        return getResources().getColor(R.color.transparent);
    }

    /**
     * Closes any loading dialog and finishes every activity tracked by AppSys before opening the
     * target. As a result, the target screen opens after the earlier screens have been finished.
     */
    public void jump(Class<? extends Activity> activityClass, Bundle bundle) {
        ApplicationUtil.dismissLoadingDialog();
        AppSys.getInstance().finishAllActivity();
        ApplicationUtil.jumpToActivity(this, activityClass, bundle);
    }

    /**
     * Posts the version code, type "1" and the package name to the login endpoint while a loading
     * dialog is shown. The callback closes the dialog and picks the next screen from data.result.
     */
    private void fastLogin() {
        final AsyncHttpHelper.RequestParams requestParams = new AsyncHttpHelper.RequestParams();
        requestParams.put("version_code", AppUtil.getVersionCode(this) + "");

        requestParams.put("type", "1");
        requestParams.put("package", getPackageName());
        AppLog.e("aaa", "fastLogin:" + requestParams);

        ApplicationUtil.createLoadingDialog(this).show();
        AppAsyncHttpHelper.httpsPost("/app/user/login.php", requestParams, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            public void onHttpListener(boolean isSucceed, JSONObject result) {
                ApplicationUtil.dismissLoadingDialog();
                if (isSucceed && result.optInt("code") == 200) {
                    JSONObject data = result.optJSONObject("data");
                    Bundle bundle = new Bundle();
                    // Every branch except result 1 passes this bundle on; result 1 passes null.
                    bundle.putBoolean("isBack2Nav", true);

                    int resultCode = data.optInt("result");
                    // Results 1, 5, 7 and 8 are logins: the user is parsed, stored and marked
                    // logged in before the jump. Result 6 goes to registration without storing
                    // anything. Any other result, a failed request or a non-200 code closes the
                    // loading dialog and shows an error.
                    if (resultCode == 1 || resultCode == 5 || resultCode == 7 || resultCode == 8) {//登录成功，保存用户后按返回值跳转
                        AppUser.getInstance().parseUser(data);
                        AppUser.getInstance().saveUser();
                        AppUser.getInstance().setLogin(true);
                        if (resultCode == 1) {
                            jump(LdpZMainActivity.class, null);
                        } else if (resultCode == 5) {
                            bundle.putBoolean("is_register", true);
                            jump(LdpZBindPhoneActivity.class, bundle);
                        } else if (resultCode == 7) {//未认证跳转到认证界面
                            jump(LdpZFemaleVerifyActivity.class, bundle);
                        } else if (resultCode == 8) {
                            jump(LdpZSelectLabelActivity.class, bundle);
                        }
                    } else if (resultCode == 6) {//等于6 注册
                        bundle.putBoolean("isFast", true);
                        jump(LdpZRegisterActivity.class, bundle);
                    } else {
                        ApplicationUtil.showToast(LdpZMatchingActivity.this, getResources().getString(R.string.network_err));
                    }
                } else {
                    ApplicationUtil.showToast(LdpZMatchingActivity.this, getResources().getString(R.string.network_err));
                }
            }
        });
    }


    /**
     * Shows a toast and stops when the network fails or the code is not 200. For a non-200 code it
     * uses the server's desc and falls back to the network error text. Only result 1 is acted on:
     * the "msg" JSON array is turned into a list of avatar URLs with Gson.
     */
    private void handleFlashScreenResult(boolean success, JSONObject jsonObject) {
        if (!success) {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }
        if (jsonObject.optInt("code") != 200) {
            ApplicationUtil.showToast(this, jsonObject.optString("desc", getResources().getString(R.string.network_err)));
            return;
        }
        try {
            JSONObject dataJsonObject = jsonObject.optJSONObject("data");
            if (dataJsonObject.optInt("result") == 1) {
                final Gson gson = new Gson();
                JSONArray headUrlArray = dataJsonObject.optJSONArray("msg");
                final List<String> headUrls = gson.fromJson(headUrlArray.toString(),
                        new TypeToken<List<String>>() {
                        }.getType());
                // The three avatars appear at 700, 1400 and 1600 ms, all posted on anchorImage1's
                // queue. Each runnable checks the list size, so two URLs fill only the first two
                // images and an empty list changes none.
                anchorImage1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (headUrls.size() < 1) {
                            return;
                        }
                        GlideUtil.loadCircleBorderImage(anchorImage1,
                                headUrls.get(0),
                                R.dimen.dimend_2,
                                R.color.white,
                                R.drawable.sy_ic_head_female);
                    }
                }, 700);
                anchorImage1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (headUrls.size() < 2) {
                            return;
                        }
                        GlideUtil.loadCircleBorderImage(anchorImage2,
                                headUrls.get(1),
                                R.dimen.dimend_2,
                                R.color.white,
                                R.drawable.sy_ic_head_female);
                    }
                }, 1400);
                anchorImage1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (headUrls.size() < 3) {
                            return;
                        }
                        GlideUtil.loadCircleBorderImage(anchorImage3,
                                headUrls.get(2),
                                R.dimen.dimend_2,
                                R.color.white,
                                R.drawable.sy_ic_head_female);
                    }
                }, 1600);
            }
        } catch (Exception e) {
            // A missing data or msg field ends up here. The error is only printed, and the splash
            // timer in onCreate still runs.
            e.printStackTrace();
        }
    }

    /**
     * Stops the looping sound before finishing. The close button also ends up here.
     */
    @Override
    public void onBackPressed() {
        stopPlayMusic();
        finish();
        super.onBackPressed();
    }

    /**
     * Builds the bottom text for the splash path. With no city it shows a generic message;
     * otherwise the city and district go inside quotes, so city A and district B give 正在"A
     * B"附近寻找女会员….
     */
    private String buildSearchingText() {
        StringBuffer buffer = new StringBuffer();
        String geoCity = AppSys.getInstance().getUserConfigManager().getGeoCity();
        String geoDistrict = AppSys.getInstance().getUserConfigManager().getGeoDistrict();
        if (StringUtils.isNullOrEmpty(geoCity)) {
            buffer.append("正在寻找附近女会员…");
        } else {
            buffer.append("正在\"");
            buffer.append(geoCity);
            buffer.append(" ");
            buffer.append(geoDistrict);
            buffer.append("\"附近寻找女会员…");
        }
        return buffer.toString();
    }

    private boolean isFromSplash() {
        return getIntent().getIntExtra(FROM_TAG, FROM_ONE_KEY_MATCH) == FROM_SPLAsh;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matching);
        statusBarView = findViewById(R.id.status_bar_view);
        radarView = (FemaleRadarView) findViewById(R.id.female_radar_view);
        centerImage = (ImageView) findViewById(R.id.centerImage);
        targetImage = (ImageView) findViewById(R.id.iv_target);
        closeView = findViewById(R.id.iv_close);
        bottomTipsText = (TextView) findViewById(R.id.tv_bottom_tips);

        anchorImage1 = (ImageView) findViewById(R.id.iv_anchor1);
        anchorImage2 = (ImageView) findViewById(R.id.iv_anchor2);
        anchorImage3 = (ImageView) findViewById(R.id.iv_anchor3);

        // The ripple runs on both entry paths until the screen goes away.
        radarView.startRippleAnimation();

        ImageHelper.loadCircleImage(AppUser.getInstance().getUser().getAvatarUrl(),
                centerImage,
                R.drawable.sy_ic_head_loading
        );

        // Uses the transparent color from initStatusBarColor if it is non-zero, and otherwise
        // draws the placeholder bar. In both cases the status bar is then put into dark mode.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        StatusBarUtil.setStatusBarDarkMode(this);

        // On the match path, the request and the sound start together; the sound stops once a
        // partner is found or matching gives up.
        if (!isFromSplash()) {
            requestMatch();
            startPlayMusic();
        } else {
            centerImage.setVisibility(View.INVISIBLE);
            closeView.setVisibility(View.INVISIBLE);
            bottomTipsText.setText(buildSearchingText());
            requestFlashScreen();
            // This timer is handled by handler and fires at 5000 ms, after the last avatar delay
            // of 1600 ms. A logged-in user goes straight to the main screen without this activity
            // being finished. Otherwise fastLogin decides where to go.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AppUser.getInstance().isLogin()) {
                        ApplicationUtil.jumpToActivity(LdpZMatchingActivity.this, LdpZMainActivity.class, null);
                    } else {
                        fastLogin();
                    }
                }
            }, 5000);
        }

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Sends no parameters; handleFlashScreenResult does all the parsing.
     */
    private void requestFlashScreen() {
        AppAsyncHttpHelper.httpsPost("/app/index/flash_screen.php", null,
                new AsyncHttpHelper.OnHttpListener<JSONObject>() {

                    @Override
                    public void onHttpListener(boolean success, JSONObject jsonObject) {
                        jsonObject.toString();
                        handleFlashScreenResult(success, jsonObject);
                    }
                });

    }

    /**
     * Fetches one free call partner. The callback first returns if onDestroy has already run.
     */
    private void requestMatch() {
        AppAsyncHttpHelper.httpsGet("/app/paycall/free.php", null,
                new AsyncHttpHelper.OnHttpListener<JSONObject>() {

                    @Override
                    public void onHttpListener(boolean success, JSONObject jsonObject) {
                        // targetImage is nulled in onDestroy, so a late answer is ignored.
                        if (targetImage == null) {
                            return;
                        }
                        if (!success) {
                            ApplicationUtil.showToast(LdpZMatchingActivity.this, getResources().getString(R.string.network_err));
                            return;
                        }
                        if (jsonObject.optInt("code") != 200) {
                            ApplicationUtil.showToast(LdpZMatchingActivity.this,
                                    jsonObject.optString("desc", getResources().getString(R.string.network_err)));
                            return;
                        }
                        try {
                            JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                            // A total of 0 means no partner. The setting isFree is stored as 0
                            // before anything else, whether or not another retry follows.
                            if (dataJsonObject.getInt("total") == 0) {
                                //无可匹配的对象
                                SharedPreferences.Editor editor = AppUser.getInstance().getSettings().edit();
                                editor.putInt("isFree", 0);
                                editor.commit();
                                // Trace: the first request runs with retryCount 0; each empty
                                // answer waits 10 s, raises the count and asks again. The fourth
                                // empty answer finds 3 and gives up, going to the main screen with
                                // a toast and stopping the sound. So there are four requests in
                                // all, about 30 s apart from first to last.
                                if (retryCount == 3) {
                                    ApplicationUtil.jumpToActivity(LdpZMatchingActivity.this, LdpZMainActivity.class, null);
                                    ApplicationUtil.showToast(LdpZMatchingActivity.this, "当前没有匹配对象");
                                    stopPlayMusic();
                                } else {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            retryCount++;
                                            requestMatch();
                                            ApplicationUtil.showToast(LdpZMatchingActivity.this, "美女有点忙，继续为你匹配中~");
                                        }
                                    }, 10 * 1000);
                                }
                            } else {
                                // The uid and both prices arrive as strings and are parsed into
                                // ints. A missing key or a non-numeric value throws, the catch
                                // below prints it, and the screen stays on the radar.
                                JSONObject list = dataJsonObject.getJSONObject("list");
                                int anchorid = Integer.parseInt(list.getString("uid"));
                                headImageUrl = list.getString("head_image");
                                String nickname = list.getString("nickname");
                                int videoPrice = Integer.parseInt(list.getString("video_price"));
                                int audioPrice = Integer.parseInt(list.getString("audio_price"));

                                AVideo video = new AVideo();
                                video.setId(list.getString("uid"));
                                video.setAvatar(headImageUrl);
                                video.setName(nickname);
                                video.setSex(2);
                                // 视频聊天价格
                                video.setVideoPrice(videoPrice);
                                // 语音聊天价格
                                video.setAudioPrice(audioPrice);

                                call = new Call();
                                call.setCallId(anchorid);
                                // 视频聊天
                                call.setType(Call.VIDEO);
                                call.setCallMass(0);
                                call.setAVideo(video);
                                // After a match the sound stops, the avatar is shown 3 s later,
                                // and the video chat opens 2 s after that.
                                stopPlayMusic();
                                handler.postDelayed(showTargetRunnable, 3 * 1000);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Created with the Looper of the thread that builds the activity. It carries the retries, the
     * reveal, the jump and the splash timer, and onDestroy removes them all with
     * removeCallbacksAndMessages(null).
     */
    Handler handler = new Handler();
    /**
     * Makes the target avatar visible with headImageUrl and then schedules jumpToVideoRunnable.
     */
    Runnable showTargetRunnable = new Runnable() {
        @Override
        public void run() {
            //显示匹配到的对象
            targetImage.setVisibility(View.VISIBLE);
            ImageHelper.loadCircleImage(headImageUrl, targetImage,
                    R.drawable.sy_ic_head_female);
            handler.postDelayed(jumpToVideoRunnable, 2 * 1000);
        }
    };

    /**
     * Hands the prepared call to the video chat screen with callFromVideo set, then finishes this
     * screen.
     */
    Runnable jumpToVideoRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            bundle.putSerializable("CALL", call);
            bundle.putBoolean("callFromVideo", true);
            ApplicationUtil.jumpToActivity(LdpZMatchingActivity.this, LdpZVideoChatViewActivity.class, bundle);
            finish();
            stopPlayMusic();
        }
    };

    /**
     * Opens the asset through a file descriptor and passes its offset and length, because the
     * sound lives inside the packaged app. The descriptor can be closed once setDataSource has
     * returned. prepare runs synchronously before playback starts looping. An IOException is only
     * printed, which leaves a created player that never started.
     */
    private void startPlayMusic() {
        AppLog.e("***", "startPlayMusic");
        mediaPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor assetFileDescriptor = getAssets().openFd("nmvb.mp3");
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                    assetFileDescriptor.getStartOffset(),
                    assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Releasing the player and setting the field to null lets onBackPressed, a match, giving up
     * and onDestroy all call this without clashing.
     */
    private void stopPlayMusic() {
        AppLog.e("***", "stopIpVoiceRing");
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Setting targetImage to null makes a late requestMatch reply return early. The handler purge
     * cancels any retry, reveal, jump or splash timer still waiting.
     */
    @Override
    protected void onDestroy() {
        AppUtil.releaseImageViewRes(centerImage);
        AppUtil.releaseImageViewRes(targetImage);
        centerImage = null;
        targetImage = null;
        handler.removeCallbacksAndMessages(null);
        stopPlayMusic();
        super.onDestroy();
    }

    /**
     * Only runs above KitKat. It gives the placeholder view the status bar's height, so the
     * placeholder's parent must use LinearLayout layout params or the cast fails. Then it makes
     * the status bar immersive with a value of 0f.
     */
    public void setCustomStatusBar() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            params.height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0f);
        }
    }
}
