/*
 * Runs one voice call screen for both caller and callee. After the microphone permission step,
 * checkAndStartCall either connects or shows a VIP or recharge prompt; connecting creates the
 * Agora RtcEngine and the ITelnetEngine signalling engine. Signalling results arrive through
 * telnetCallback: onCall on the caller side and onAnswer on the callee side join the audio channel
 * named by the call id. When the remote user joins, RtcEngineEventHolder's handler marks the call
 * answered and starts the timer, whose onTimeCount drives the clock, the hang-up locks and the
 * free-time countdown set by setFreeTime. Gifts go out through onPresent and come in through a
 * broadcast receiver, and onHangup leads to handleHangup, which opens the payment summary.
 */
package com.telvadex.asmoonlivecom.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.Call;
import com.telvadex.asmoonlivecom.bean.ChatUser;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.dialog.CircleLoadingDialog;
import com.telvadex.asmoonlivecom.dialog.ThemeDialog;
import com.telvadex.asmoonlivecom.fragment.BeComeNobleFragment;
import com.telvadex.asmoonlivecom.fragment.FreeCallTimeUpFragment;
import com.telvadex.asmoonlivecom.fragment.RechargeDialogFragment;
import com.telvadex.asmoonlivecom.present.Executor;
import com.telvadex.asmoonlivecom.present.Logger;
import com.telvadex.asmoonlivecom.present.adapter.PresentAdapter;
import com.telvadex.asmoonlivecom.present.bean.Present;
import com.telvadex.asmoonlivecom.present.widget.PresentFrameLayout;
import com.telvadex.asmoonlivecom.present.widget.PresentPanel;
import com.telvadex.asmoonlivecom.receiver.PresentReceiver;
import com.telvadex.asmoonlivecom.util.AnimatorUtil;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ChatManager;
import com.telvadex.asmoonlivecom.util.DialogFragmentHelper;
import com.telvadex.asmoonlivecom.util.FirstChatGiftManager;
import com.telvadex.asmoonlivecom.util.ITelnetEngine;
import com.telvadex.asmoonlivecom.util.ITelnetEventCallback;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;
import com.telvadex.asmoonlivecom.util.SVGAUtils;
import com.telvadex.asmoonlivecom.util.TimeUtil;
import com.telvadex.asmoonlivecom.widget.CountdownView;
import com.opensource.svgaplayer.SVGAImageView;
import com.pili.pldroid.player.widget.PLVideoView;
import com.dravifen.lib.app.util.AppLog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 语音的界面
 * 在线(主叫和被叫都是该类)
 */
public class LdpZAudioChatViewActivity extends LdpZBaseActivity implements
        View.OnClickListener, PresentPanel.onActionListener, Executor.OnComboStart, FreeCallTimeUpFragment.OnCallContinueListener {


    private TextView holdOnText;
    private RtcEngine rtcEngine;
    private ITelnetEngine telnetEngine;
    private PLVideoView videoView;
    private ImageView bigAvatarImage;
    private ImageView smallAvatarImage;
    private TextView nameText;
    private RelativeLayout connectingLayout;
    private TextView priceText;
    TextView timeText;
    private RelativeLayout paymentLayout;
    private ImageView microphoneButton;
    private ImageView speakerButton;
    private ImageView cancelButton;
    private TextView hangOffTipsText;
    private TextView chargeText;
    private TextView countdownText;
    private RelativeLayout guardCountdownLayout;
    PresentPanel presentPanel;
    private PresentFrameLayout presentFrame;
    SVGAImageView svgaGiftImage;
    PresentAdapter presentAdapter;
    Executor executor;
    private View iconsLayout;
    private ImageView followButton;
    Logger logger;
    /**
     * Drives the unanswered-call loop: onCall posts the first CALL_END_NO_RESPOND, the handler
     * reposts it every second, and onDestroy clears its messages and nulls the field.
     */
    private Handler timeoutHandler = new CallTimeoutHandler(this);
    /**
     * Seconds counted by CallTimeoutHandler while the call is unanswered. It is never reset, so
     * the limit covers the whole ringing period from the first onCall.
     */
    public int noRespondCount = 0;
    /**
     * Message code handled only by CallTimeoutHandler.
     */
    public static final int CALL_END_NO_RESPOND = 0x83;
    Call call;
    /**
     * Set when the remote side joins (onUserJoined) or the answer succeeds (onAnswer). It decides
     * whether hanging up closes the screen at once or waits for the server's hangup result, and it
     * stops the no-response loop.
     */
    private boolean isAnswered;
    private boolean isMuted = false;
    private boolean isSpeakerOn = false;
    /**
     * Cleared by the first onUserJoined so the start-of-call work runs only once. While it is
     * true, onPresent refuses to send gifts.
     */
    private boolean waitingForStart = true;
    /**
     * Male hang-up lock: cleared when the call connects and set back to true three seconds later
     * by a delayed post on cancelButton.
     */
    private boolean canHangUp = true;
    /**
     * Female hang-up lock: cleared when the call connects and restored only by onTimeCount once
     * the elapsed time reaches 60 seconds.
     */
    private boolean canHangUpFemale = true;
    private PresentReceiver presentReceiver;
    /**
     * Running gift value in coins. Each successful send in onPresent adds to it, and for female
     * users so does each combo in onComboStart.
     */
    int giftTotal;
    private LinearLayout countDownLayout ;
    private CountdownView countdownView ;
    private boolean isFreeCall = false;
    private FreeCallTimeUpFragment freeTimeUpFragment;
    private int timeOffset;//已用完的守护免费语音时长
    private int guardFreeTime;//守护免费语音时长
    private int superFreeVideoTime;//尊贵免费语音时长
    private int totalFreeTime;//当前倒计时的免费时长
    private MediaPlayer ringPlayer;
    /**
     * Set while a send_gift request is in flight, so repeated taps do not send duplicate gifts.
     * The response clears it whatever its outcome.
     */
    boolean sendingGift;
    private CircleLoadingDialog loadingDialog;
    /**
     * Follow state from the server, where 0 means not followed. handleHangup also forwards it to
     * the payment screen.
     */
    private int isConcern;
    /**
     * Holds the RTC event handler behind a weak reference to this activity, so engine callbacks do
     * not keep a finished screen in memory.
     */
    private RtcEngineEventHolder rtcEventHolder;

    /**
     * Ends the call from a server hangup result. A null payload only finishes the screen.
     * Otherwise the channel is left, the totals are copied into a Bundle for LdpZPaymentActivity,
     * and a local call-log message is written. leaveChannel dereferences rtcEngine directly, so
     * the engine must still exist when this runs.
     */
    private void handleHangup(JSONObject data, String middleRequestId) {
        boolean shouldGoMe = true;
        // Scans the whole stack; the flag ends up false if any noble screen that is not finishing
        // is present.
        for (Activity activity : AppSys.getInstance().getActivityStack()) {
            if (activity instanceof LdpZNobleActivity && !activity.isFinishing()) {
                shouldGoMe = false;
            }
        }
        if (data == null) {
            finish();
        } else {
            leaveChannel();
            String nickName = call.getAVideo().getName();
            int callId = call.getCallId();
            String avatar = call.getAVideo().getAvatar();
            // Missing keys read as 0 through optInt, so an incomplete payload still opens the
            // payment screen, showing zeros.
            int totalTime = data.optInt("total_time");
            int priceS = data.optInt("price");
            int amountS = data.optInt("amount");
            int accountS = data.optInt("account");
            int presentS = data.optInt("gift_amount");

            Bundle b = new Bundle();
            b.putString("nickName",nickName);
            b.putString("anchorId", call.getAVideo().getId());
            b.putInt("callId", callId);
            b.putString("avatar", avatar);
            b.putInt("totalTime", totalTime);
            b.putInt("priceS", priceS);
            b.putInt("amountS", amountS);
            b.putInt("accountS", accountS);
            b.putInt("presentS", presentS);
            b.putString("desc", middleRequestId);
            b.putBoolean("is_free", isFreeCall);
            b.putInt("isConcern", isConcern);

            String logMsg = "语音通话时长 " + TimeUtil.formatTotalView(totalTime);
            // The log entry counts as the user's own when this side placed the call.
            insertLocalMessage(logMsg, !call.isReceiver());
            if (shouldGoMe) ApplicationUtil.jumpToActivity(LdpZAudioChatViewActivity.this, LdpZPaymentActivity.class, b);
            // Removes this activity from the app's stack bookkeeping; this branch does not call
            // finish.
            AppSys.getInstance().removeActivity(this);
        }
    }

    //创建RtcEngine
    private void initEngines() {
        try {
            // The holder must exist before RtcEngine.create, because its eventHandler is passed in
            // as the engine's callback.
            rtcEventHolder = new RtcEngineEventHolder(this);
            rtcEngine = RtcEngine.create(getApplicationContext(), "YOUR_AGORA_APP_ID", rtcEventHolder.eventHandler);
            // The signalling engine receives telnetCallback, whose methods drive the rest of the
            // call. A failure in either creation is rethrown as a RuntimeException carrying the
            // stack trace, so the screen fails instead of continuing without engines.
            telnetEngine = ITelnetEngine.ITelnetEngineBuilder.create(this, call, telnetCallback);
        } catch (Exception e) {
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    /**
     * Two-button dialog in which only the second item (index 1) opens the membership screen; the
     * first just closes it. onPresent uses it when send_gift answers with result 3.
     */
    final void showRechargeTips(String desc) {
        new ThemeDialog(this)
                .setMessageTips(desc)
                .setItems(new String[]{"考虑下", "马上充值"})
                .setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
                    @Override
                    public void onActionClick(int which) {
                        if (which == 1) {
                            goToMembership();
                        }
                    }
                }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView. The lock-screen flags let an
        // incoming call show over the keyguard.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_audio_online);
        initViews();
        // The call starts only from the permission callback, so no engine exists before that
        // callback runs.
        requestAudioPermission();
    }

    @Override
    protected void onDestroy() {
        // Teardown order: stop the ringtone, leave and destroy the RTC engine, destroy the
        // signalling engine, unregister the gift receiver, drop pending timeout messages, then
        // refresh the user's free-call quotas from the server.
        super.onDestroy();
        if (null != ringPlayer) {
            ringPlayer.release();
            ringPlayer = null;
        }
        //release RTC resources
        if (rtcEngine != null) {
            leaveChannel();
            RtcEngine.destroy();
            rtcEngine = null;
        }
        if (telnetEngine != null) {
            ITelnetEngine.ITelnetEngineBuilder.destroy();
            telnetEngine = null;
        }
        if (presentReceiver != null) {
            unregisterReceiver(presentReceiver);
            presentReceiver = null;
        }
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        // Runs as the screen goes away, so later call screens see the updated super free time and
        // free-video flag.
        refreshUserInfo();
    }

    /**
     * Reloads the user profile and copies only the two free-call fields into AppUser. Network
     * failures and non-200 codes leave AppUser unchanged.
     */
    private void refreshUserInfo() {
        AppAsyncHttpHelper.httpsGet("/app/user/my_info.php", null, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean status, JSONObject result) {
                if (status && result.optInt("code") == 200) {
                    JSONObject data = result.optJSONObject("data");
                    JSONObject jsonObject = data.optJSONObject("msg");

                    //免费主播视频次数
                    AppUser.getInstance().getUser().setSuper_free_video_time(jsonObject.optInt("super_free_video_time"));
                    AppUser.getInstance().getUser().setGetFreeVideo(jsonObject.optInt("get_free_video"));
                }
            }
        });
    }

    @Override
    public void finish() {
        if (call != null && !call.isReceiver()) {
            call.isFromGroup();
        }
        // Leaving the channel before super.finish ends the audio at once instead of waiting for
        // onDestroy. Nulling the field keeps onDestroy from destroying the engine a second time.
        if (rtcEngine != null) {
            leaveChannel();
            RtcEngine.destroy();
            rtcEngine = null;
        }
        super.finish();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // Binds every view, wires click handling, reads the Call and the free flag from the
        // Intent, and fills in the anchor's name, avatars and per-minute price.
        videoView = (PLVideoView) findViewById(R.id.video_view);
        holdOnText = (TextView) this.findViewById(R.id.tv_hold_on);
        bigAvatarImage = (ImageView) this.findViewById(R.id.iv_big);
        smallAvatarImage = (ImageView) this.findViewById(R.id.iv_small);
        nameText = (TextView) this.findViewById(R.id.tv_name);
        connectingLayout = (RelativeLayout) this.findViewById(R.id.layout_connecting);
        priceText = (TextView) this.findViewById(R.id.tv_price);
        timeText = (TextView) this.findViewById(R.id.tv_time);
        paymentLayout = (RelativeLayout) this.findViewById(R.id.layout_payment);
        hangOffTipsText = (TextView) this.findViewById(R.id.tv_hang_off_tips);
        cancelButton = (ImageView) this.findViewById(R.id.iv_cancel);
        microphoneButton = (ImageView) this.findViewById(R.id.iv_microphone);
        speakerButton = (ImageView) this.findViewById(R.id.iv_speaker);
        presentPanel = (PresentPanel) findViewById(R.id.panel);
        presentFrame = (PresentFrameLayout) this.findViewById(R.id.frame);
        svgaGiftImage = (SVGAImageView) this.findViewById(R.id.svga_super_gift);
        iconsLayout = this.findViewById(R.id.layout_icons);
        logger = (Logger) this.findViewById(R.id.logger);
        countdownView = findViewById(R.id.countdown_view);
        countDownLayout = findViewById(R.id.ll_count_down);
        followButton = (ImageView) findViewById(R.id.iv_follow);
        chargeText = (TextView) findViewById(R.id.tv_video_call_charge);
        countdownText = (TextView) findViewById(R.id.tv_countdown_time);
        guardCountdownLayout = (RelativeLayout) findViewById(R.id.rl_guard_call_countdown);

        cancelButton.setOnClickListener(this);
        microphoneButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        chargeText.setOnClickListener(this);
        this.findViewById(R.id.iv_present).setOnClickListener(this);
        this.findViewById(R.id.tv_chat_warning).setOnClickListener(this);
        // is_free comes from the launching Intent and decides whether the free-call countdown is
        // shown and run.
        isFreeCall = getIntent().getBooleanExtra("is_free", false);
        call = (Call) getIntent().getSerializableExtra("CALL");


        if (call != null) {
            // The gift animation executor is built only when a Call was passed. Other methods
            // null-check it before use.
            executor = new Executor.ExecutorBuilder().build(this, this, presentFrame);
            // The blurred background waits for the first layout pass so the image view has its
            // final size. The listener then removes itself, so the load happens once.
            bigAvatarImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ImageHelper.loadBlurImage(call.getAVideo().getAvatar(), bigAvatarImage, 5, R.drawable.sy_bg_app);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        bigAvatarImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        //noinspection deprecation
                        bigAvatarImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });


            // A sex value of 2 selects the female placeholder; any other value uses the male one.
            int resId = call.getAVideo().getSex() == 2 ? R.drawable.sy_ic_head_female : R.drawable.sy_ic_head_male;
            ImageHelper.loadCircleImage(call.getAVideo().getAvatar(), smallAvatarImage, resId);
            nameText.setText(call.getAVideo().getName());

            // Female users see the anchor's income per minute in yuan and get no gift button.
            // Other users see the coin price per minute.
            if (AppUser.getInstance().getUser().getSex() == 2) {
                priceText.setText(calcAnchorIncome(call.getAVideo().getAudioPrice()) + "元/分钟");
                this.findViewById(R.id.iv_present).setVisibility(View.INVISIBLE);
            } else {
                priceText.setText(call.getAVideo().getAudioPrice() + "金币/分钟");
            }
            paymentLayout.setVisibility(View.GONE);
        }
        // The free countdown strip is shown only for a free call by a user of sex 1.
        countDownLayout.setVisibility(isFreeCall && AppUser.getInstance().getUser().getSex() == 1 ? View.VISIBLE : View.GONE);
        // When the Call carries a waiting video, it plays muted and looped behind the hold-on text
        // until onAnswer stops it.
        if (!TextUtils.isEmpty(call.getCallVideo())) {
            holdOnText.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(call.getCallVideo());
            videoView.setVolume(0, 0);
            videoView.start();
            videoView.setDisplayAspectRatio(PLVideoView.ASPECT_RATIO_PAVED_PARENT);
            videoView.setLooping(true);
        }
    }

    /**
     * Fetches the gift catalogue the first time the gift button is pressed. Only a 200 code with
     * result 1 and a non-empty list builds the adapter, wires the panel and opens it, and that
     * path returns early. Every other server reply falls through to a toast of desc. The loading
     * dialog is created once and reused.
     */
    private void loadGiftList() {
        if (loadingDialog == null) {
            loadingDialog = new CircleLoadingDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        AppAsyncHttpHelper.httpsGet("/app/paycall/gift_list.php", null, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean status, JSONObject result) {
                loadingDialog.dismiss();
                if (!status) {
                    ApplicationUtil.showToast(LdpZAudioChatViewActivity.this, getResources().getString(R.string.network_err));
                } else {
                    if (result.optInt("code") == 200) {
                        JSONObject data = result.optJSONObject("data");
                        if (data != null) {
                            if (data.optInt("result") == 1) {
                                JSONArray msg = data.optJSONArray("msg");
                                if (msg != null) {
                                    List<Present> list = parsePresents(msg);
                                    if (list != null && list.size() > 0) {
                                        // Gift animations sent from this side are labelled with
                                        // the local user's nickname.
                                        presentFrame.linkUser(AppUser.getInstance().getUser().getNickName());
                                        presentAdapter = new PresentAdapter(LdpZAudioChatViewActivity.this, list);
                                        presentPanel.initData(presentAdapter);
                                        presentPanel.setOnItemClickListener(LdpZAudioChatViewActivity.this);
                                        togglePresentPanel();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    ApplicationUtil.showToast(LdpZAudioChatViewActivity.this, result.optString("desc", getResources().getString(R.string.network_err)));
                }
            }
        });
    }

    /**
     * Sends a follow request for the anchor. The loading dialog is dismissed in the callback
     * whatever the outcome, then handleFollowResult updates the button.
     */
    private void followAnchor() {
        AsyncHttpHelper.RequestParams pairs = new AsyncHttpHelper.RequestParams();
        pairs.put("uid", AppUser.getInstance().getUser().getId() + "");
        pairs.put("user_id", call.getAVideo().getId());
        pairs.put("action", "concern");
        ApplicationUtil.createLoadingDialog(this).show();
        AppAsyncHttpHelper.httpsGet("/app/user/follow.php", pairs, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean status, JSONObject result) {
                ApplicationUtil.dismissLoadingDialog();
                handleFollowResult(status, result);
            }
        });
    }

    /**
     * The server's desc is shown even when the follow fails, and only data.result == 1 switches
     * the button to followed. getJSONObject and getInt throw on missing keys; the catch swallows
     * that and leaves the state unchanged.
     */
    private void handleFollowResult(boolean status, JSONObject result) {
        if (!status) {
            ApplicationUtil.showToast(LdpZAudioChatViewActivity.this, getResources().getString(R.string.network_err));
        } else {
            try {
                ApplicationUtil.showToast(LdpZAudioChatViewActivity.this, result.optString("desc", getResources().getString(R.string.network_err)));
                JSONObject data = result.getJSONObject("data");
                int resp = data.getInt("result");
                if (resp == 1) {
                    updateFollowState(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the follow flag and swaps the icon: 0 shows the add-follow image, and any other value
     * shows the followed image.
     */
    private void updateFollowState(int isFollow) {
        isConcern = isFollow;
        if (followButton != null) {

            if (isFollow == 0) {
                followButton.setImageResource(R.drawable.vnmk_btn_add_follow);
            } else {
                followButton.setImageResource(R.drawable.vnmk_btn_followed);
            }
        }
    }

    /**
     * Builds the chat-log target for ChatManager from the anchor in the Call. Integer.parseInt
     * throws NumberFormatException if the anchor id is not numeric.
     */
    private ChatUser buildChatUser() {
        ChatUser mChatUser = new ChatUser();
        mChatUser.mId = Integer.parseInt(call.getAVideo().getId());
        mChatUser.mUserType = 0;
        mChatUser.mEnable = true;
        mChatUser.mVideoPrice = call.getAVideo().getVideoPrice();
        mChatUser.mAudioPrice = call.getAVideo().getAudioPrice();
        mChatUser.mNickname = call.getAVideo().getName();
        mChatUser.mHeadImageUrl = call.getAVideo().getAvatar();
        mChatUser.mLevel = call.getAVideo().getLevel();
        return mChatUser;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel:
                // Hang-up gating: female users stay locked until 60 s of talk and get a toast, and
                // male users are locked for 3 s after connecting. Users with any other sex value
                // are never blocked.
                if (AppUser.getInstance().getUser().getSex() == User.FEMALE && !canHangUpFemale) {
                    ApplicationUtil.showToast(this, "需要经过1分钟才能挂断");
                    return;
                }
                if (AppUser.getInstance().getUser().getSex() == User.MALE && !canHangUp) return;
                if (null != ringPlayer) {
                    ringPlayer.release();
                    ringPlayer = null;
                }
                // Before the answer, the screen closes at once and logs a cancelled message. After
                // the answer, the button is only disabled and the screen waits for the server's
                // hangup result through onHangup. In both cases the signalling engine is told to
                // hang up.
                if (isAnswered) {
                    cancelButton.setClickable(false);
                } else {
                    finish();
                    insertLocalMessage("已取消", true);
                }
                telnetEngine.uiHangup();
                break;
            case R.id.iv_microphone:
                // The toggles need an engine, so taps before connectCall has run are ignored.
                if (rtcEngine != null) {
                    microphoneButton.setClickable(false);
                    // isMuted mirrors the value passed to muteLocalAudioStream, and the icon
                    // follows it.
                    isMuted = !isMuted;
                    rtcEngine.muteLocalAudioStream(isMuted);
                    if (isMuted) {
                        microphoneButton.setBackgroundResource(R.drawable.sy_ic_microphone_off);
                    } else {
                        microphoneButton.setBackgroundResource(R.drawable.sy_ic_microphone_on);
                    }
                    microphoneButton.setClickable(true);
                }
                break;
            case R.id.iv_speaker:
                if (rtcEngine != null) {
                    speakerButton.setClickable(false);
                    // isSpeakerOn starts false and is flipped on each tap before being passed to
                    // setEnableSpeakerphone.
                    isSpeakerOn = !isSpeakerOn;
                    rtcEngine.setEnableSpeakerphone(isSpeakerOn);
                    if (isSpeakerOn) {
                        speakerButton.setBackgroundResource(R.drawable.sy_ic_speaker_off);
                    } else {
                        speakerButton.setBackgroundResource(R.drawable.sy_ic_speaker_on);
                    }
                    speakerButton.setClickable(true);
                }
                break;
            case R.id.iv_follow:
                // Only an unfollowed anchor triggers a request; this screen never unfollows.
                if (isConcern == 0) {
                    followAnchor();
                }
                break;
            case R.id.tv_video_call_charge:
                // Opens the membership screen with the fixed value 6 and the anchor id, which must
                // parse as an int.
                LdpZMembershipActivity.start(this , 6 , Integer.parseInt(call.getAVideo().getId()));
                break;
            case R.id.iv_present:
                onPresentClicked();
                break;
            case R.id.tv_chat_warning://举报该用户
                LdpZReportAnchorActivity.start(this, Integer.parseInt(call.getAVideo().getId()),
                        call.getAVideo().getName(), call.getAVideo().getAvatar());
                break;
            default:
                break;
        }
    }

    /**
     * Audio has to be configured before joining; the channel is always joined with video disabled.
     */
    private void startVoiceChannel(String key) {
        //设置语音模式 视频关闭
        setupAudioOnly();
        //进入房间
        joinChannel(key);
    }

    private void setupAudioOnly() {
        rtcEngine.disableVideo();
        rtcEngine.enableAudio();
    }

    private void joinChannel(String channelKey) {
        // The channel name is the call id as a string and the RTC uid is the local user's id. Both
        // sides therefore meet in the same channel only after the caller's onCall has stored the
        // server's call id.
        rtcEngine.joinChannel(channelKey, call.getCallId() + "", "Extra Optional Data", AppUser.getInstance().getUser().getId());
    }

    /**
     * 播放响铃
     */
    private void playRingtone() {
        // Plays the bundled ring asset in a loop while the caller waits. The descriptor is closed
        // right after setDataSource, and prepare runs synchronously. On IOException the player is
        // kept but never started; releaseRingPlayer or onDestroy still releases it.
        ringPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor fileDescriptor = getAssets().openFd("hanysl.amr");
            try {
                ringPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            } finally {
                fileDescriptor.close();
            }
            ringPlayer.prepare();
            ringPlayer.setLooping(true);
            ringPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls after the first do nothing, because the field is nulled.
     */
    private void releaseRingPlayer() {
        if (null != ringPlayer) {
            ringPlayer.release();
            ringPlayer = null;
        }
    }

    /**
     * Formats seconds as mm:ss with both parts zero-padded to two digits, so 125 gives 02:05.
     * Minutes are not capped, so 6000 gives 100:00. onPresent reads this text back and parses the
     * part before the colon.
     */
    private String formatDuration(int duration) {
        int m = duration / 60;
        int s = duration % 60;
        String minutes = "" + m;
        String seconds = "" + s;
        return (m < 10 ? "0" + m : minutes) + ":" + (s < 10 ? "0" + s : seconds);
    }

    /**
     * Static handler holding a weak reference, so pending one-second messages do not keep a
     * finished activity in memory.
     */
    private static class CallTimeoutHandler extends Handler {
        private WeakReference<LdpZAudioChatViewActivity> activityRef;

        CallTimeoutHandler(LdpZAudioChatViewActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LdpZAudioChatViewActivity activity = activityRef.get();
            if (activity == null) return;
            switch (msg.what) {
                case CALL_END_NO_RESPOND:
                    // Each message adds one to noRespondCount and reposts itself one second later
                    // until the call is answered. The first message arrives with a count of 0, so
                    // finish is called on the 66th message, about 65 s after onCall. The loop
                    // keeps reposting after finish until onDestroy clears the handler.
                    if (!activity.isAnswered) {
                        if (activity.noRespondCount >= 65) {
                            activity.finish();
                        }
                        activity.noRespondCount++;
                        sendEmptyMessageDelayed(CALL_END_NO_RESPOND, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends a gift only after the call has started. It first reloads the profile to get the
     * current gift_count, then compares it with price × count. If the balance is enough, it calls
     * send_gift with the anchor id, gift id, count and call id. Example: with a balance of 500, a
     * gift priced 20 sent 3 times costs 60; on success the local balance becomes 440 and giftTotal
     * grows by 60.
     */
    @Override
    public void onPresent(final Present present) {

        if (waitingForStart) {
            ApplicationUtil.showToast(this, "通话开始才能赠送对方礼物");
            return;
        }
        if (present == null) return;
        AppAsyncHttpHelper.httpsGet("/app/user/my_info.php", null, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean status, JSONObject result) {
                if (status && result.optInt("code") == 200) {
                    JSONObject data = result.optJSONObject("data");
                    if (data.optInt("result") == 1) {
                        //  更新信息成功
                        JSONObject jsonObject = data.optJSONObject("msg");
                        // gift_count arrives as a string; if it cannot be parsed, the previous
                        // local balance is kept.
                        String giftCount = jsonObject.optString("gift_count");
                        try {
                            int giftCount1 = Integer.parseInt(giftCount);
                            AppUser.getInstance().getUser().setGiftCount(giftCount1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String presentS = timeText.getText().toString();
                        String[] split = presentS.split(":");
                        int availableBalance = AppUser.getInstance().getUser().getGiftCount();
                        int priceS = present.getPrice() * present.getCount();
                        int min = Integer.parseInt(split[0]);
                        int price = call.getAVideo().getVideoPrice();
                        if (availableBalance < priceS) {
                            ApplicationUtil.showToast(LdpZAudioChatViewActivity.this, "呀~余额不足了呢~");
                            return;
                        } else {
                            // The in-flight flag is set only after the balance check passes, so a
                            // rejected gift never blocks later sends.
                            if (sendingGift) return;
                            sendingGift = true;
                            AsyncHttpHelper.RequestParams rp = new AsyncHttpHelper.RequestParams();
                            rp.put("user_id", call.getAVideo().getId());
                            rp.put("gid", present.getId() + "");
                            rp.put("num", present.getCount() + "");
                            rp.put("call_id", call.getCallId() + "");
                            // The balance and cost are captured before the request, so the local
                            // deduction uses the same values the check passed on.
                            final int finalAvailableBalance = availableBalance;
                            final int finalPriceS = priceS;
                            AppAsyncHttpHelper.httpsGet("/app/paycall/send_gift.php", rp, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                                @Override
                                public void onHttpListener(boolean status, JSONObject result) {
                                    sendingGift = false;
                                    if (!status) {
                                        ApplicationUtil.showToast(LdpZAudioChatViewActivity.this, getResources().getString(R.string.network_err));
                                    } else {
                                        if (result.optInt("code") == 200) {
                                            // The anchor id is recorded on any 200 reply, before
                                            // result is checked.
                                            FirstChatGiftManager.getInstance().addSendGiftId("" + call.getAVideo().getId());
                                            JSONObject data = result.optJSONObject("data");
                                            if (data != null) {
                                                int result1 = data.optInt("result");

                                                // result 1 plays the SVGA effect, deducts locally,
                                                // runs the combo animation, updates the panel
                                                // balance, logs the gift and removes it from the
                                                // backpack. result 3 offers a recharge, and any
                                                // other value shows desc.
                                                if (result1 == 1) {
                                                    SVGAUtils.getInstance().addGiftData(present, svgaGiftImage, LdpZAudioChatViewActivity.this);
                                                    AppUser.getInstance().getUser().setGiftCount(finalAvailableBalance - finalPriceS);
                                                    giftTotal += finalPriceS;
                                                    if (executor != null) {
                                                        executor.execute(present);
                                                    }
                                                    if (presentPanel != null) {
                                                        presentPanel.setBalance(AppUser.getInstance().getUser().getGiftCount());
                                                    }
                                                    if (logger != null) {
                                                        logger.log(AppUser.getInstance().getUser().getName(), present);
                                                    }
                                                    // 删除本地背包的礼物
                                                    if (presentPanel != null) {
                                                        presentPanel.refreshBackpackGift(present);
                                                    }
                                                } else if (result1 == 3) {
                                                    showRechargeTips(result.optString("desc"));
                                                } else {
                                                    ApplicationUtil.showToast(LdpZAudioChatViewActivity.this, result.optString("desc", getResources().getString(R.string.network_err)));
                                                }
                                            } else {
                                                ApplicationUtil.showToast(LdpZAudioChatViewActivity.this, result.optString("desc", getResources().getString(R.string.network_err)));
                                            }
                                        } else {
                                            ApplicationUtil.showToast(LdpZAudioChatViewActivity.this, result.optString("desc", getResources().getString(R.string.network_err)));
                                        }
                                    }
                                }
                            });

                        }
                    }

                }
            }
        });
    }

    @Override
    public void onCharge() {
        this.goToMembership();
    }

    @Override
    public void onShowStart() {
        // panelShown turns true when a show begins and false only when a hide ends.
        // togglePresentPanel relies on these panel callbacks rather than tracking its own calls.
        panelShown = true;
        if (presentPanel != null) {
            presentPanel.setBalance(AppUser.getInstance().getUser().getGiftCount());
        }
        // While the panel is open, the control icons and the elapsed time are hidden; onHideEnd
        // restores them.
        iconsLayout.setVisibility(View.GONE);
        timeText.setVisibility(View.GONE);
    }

    private boolean panelShown;

    @Override
    public void onHideEnd() {
        panelShown = false;
        iconsLayout.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.VISIBLE);
    }

    /**
     * The first tap loads the catalogue, which then opens the panel; later taps only toggle it.
     */
    private void onPresentClicked() {
        if (presentAdapter == null) {
            loadGiftList();//获取礼物列表
        } else {
            togglePresentPanel();
        }
    }

    /**
     * 显示或隐藏礼物面板
     */
    private void togglePresentPanel() {
        if (presentPanel != null) {
            if (panelShown) {
                presentPanel.hidePanel();
            } else {
                presentPanel.showPanel();
            }
        }
    }

    /**
     * Turns the catalogue array into Present objects. A null array gives null, non-object entries
     * are skipped, and the count is left at the Present default.
     */
    private List<Present> parsePresents(JSONArray msg) {
        List<Present> presents = null;
        if (msg != null) {
            presents = new ArrayList<>();
            int length = msg.length();
            for (int i = 0; i < length; i++) {
                JSONObject o = msg.optJSONObject(i);
                if (o != null) {
                    Present present = new Present();
                    present.setId(o.optInt("id"));
                    present.setName(o.optString("name"));
                    present.setPrice(o.optInt("price"));
                    present.setImg(o.optString("img"));
                    present.setEffect_url(o.optString("effect_url"));
                    presents.add(present);
                }
            }
        }
        return presents;
    }

    @Override
    public void onComboStart(Present present) {
        if (present != null &&
                AppUser.getInstance().getUser().getSex() == 2) {
            int priceS = present.getPrice() * present.getCount();
            giftTotal += priceS;
            double anchorIncome = calcAnchorIncome(giftTotal);
            new DecimalFormat("0.00").format(anchorIncome);
        }
    }

    //主播的收益
    private double calcAnchorIncome(int gift) {
        // Income per minute is the user's own audio price divided by 100, times 0.4, rounded
        // half-up to two places. A price of 500 gives 5 × 0.4 = 2.00; 333 gives 1.332, which
        // rounds to 1.33.
        double price = AppUser.getInstance().getUser().getAudioPrice();
        double income = price / 100 * 0.4;
        BigDecimal bigIncome = new BigDecimal(income).setScale(2, RoundingMode.HALF_UP);
        return bigIncome.doubleValue();
    }

    private void checkAndStartCall() {
        // Any user other than sex 1 connects at once. For sex 1 the checks run in order:
        // free-call eligibility, super free time, forced VIP, then balance.
        if (AppUser.getInstance().getUser().getSex() != 1) {
            connectCall();
        } else {
            // Free-call branch: when the user has the free-video flag and the Call is marked mass,
            // the engines start and this side places the call, even if it arrived as the receiver.
            if (AppUser.getInstance().getUser().getGetFreeVideo() == 1 && call.getCallMass() == 1) {
                //具备免费语音的权限
                initEngines();
                telnetEngine.call();
            } else {
                // Remaining super free time skips both the VIP check and the balance check.
                if (AppUser.getInstance().getUser().getSuper_free_video_time() > 0) {
                    connectCall();
                } else {
                    // Forced-VIP gate: the account flag and the stored preference must both be 1,
                    // and the user must not be noble. Either button of the dialog hangs up.
                    if (AppUser.getInstance().getUser().getRegisterCallForceVip() == 1 &&
                            PreferenceHelper.getInstance().getCallForceVip() == 1 &&
                            AppUser.getInstance().getUser().getNoble() == 0) {
                        RechargeDialogFragment dialogFragment = RechargeDialogFragment.newInstance(R.drawable.vnmk_gz_hg,
                                getString(R.string.audio_call_need_vip), getString(R.string.buy_vip),
                                2, 5,
                                new RechargeDialogFragment.BtnClickListener() {
                                    @Override
                                    public void onClick(boolean isCancel) {
                                        hangUpCall();
                                    }
                                });
                        DialogFragmentHelper.showDialogFragment(getSupportFragmentManager(), dialogFragment);
                        return;
                    }
                    // The balance is checked against the anchor's video price, and the call
                    // proceeds only if it covers at least one unit. A balance of 50 against a
                    // price of 100 gives 0.5, so the recharge dialog opens; a balance of 100 gives
                    // exactly 1 and connects.
                    if (call.getAVideo().getVideoPrice() > 0) {
                        float need = (float) AppUser.getInstance().getUser().getGiftCount() / call.getAVideo().getVideoPrice();
                        if (need < 1) {
                            RechargeDialogFragment dialogFragment = RechargeDialogFragment.newInstance(R.drawable.cjk_jb_cz, getString(R.string.no_money_tip), getString(R.string.recharge), 1, 6, new RechargeDialogFragment.BtnClickListener() {
                                @Override
                                public void onClick(boolean isCancel) {
                                    hangUpCall();
                                }
                            });
                            DialogFragmentHelper.showDialogFragment(getSupportFragmentManager(), dialogFragment);
                        } else {
                            connectCall();
                        }
                    } else {
                        // When the price is not positive, the fixed minimum is 100 coins.
                        if (AppUser.getInstance().getUser().getGiftCount() < 100) {
                            RechargeDialogFragment dialogFragment = RechargeDialogFragment.newInstance(R.drawable.cjk_jb_cz, getString(R.string.no_money_tip), getString(R.string.recharge), 1, 6, new RechargeDialogFragment.BtnClickListener() {
                                @Override
                                public void onClick(boolean isCancel) {
                                    hangUpCall();
                                }
                            });
                            DialogFragmentHelper.showDialogFragment(getSupportFragmentManager(), dialogFragment);
                        } else {
                            connectCall();
                        }
                    }
                }
            }
        }
    }

    /**
     * Continue callback from the free-time-up dialog; it changes nothing on this screen.
     */
    @Override
    public void onCallContinue(int type) {
    }

    /**
     * Creates both engines and starts signalling: the caller places the call and the receiver
     * answers the known call id. The RTC channel itself is joined later, from onCall or onAnswer.
     */
    private void connectCall() {
        initEngines();
        if (!call.isReceiver()) {
            //主叫
            telnetEngine.call();
        } else {
            //被叫
            telnetEngine.answer(call.getCallId());
        }
    }

    //离开频道
    private void leaveChannel() {
        // Dereferences rtcEngine directly, so callers must make sure the engine exists.
        rtcEngine.leaveChannel();
    }

    /**
     * Reads the id from the Call, which onCall overwrites with the server's id on the caller side.
     */
    public int getCallId() {
        return call.getCallId();
    }

    /**
     * Both grant and denial go on to checkAndStartCall; denial also shows a toast through the
     * application context.
     */
    private void requestAudioPermission() {
        AndPermission.with(this)
                .runtime()
                .permission("android.permission.RECORD_AUDIO")
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        checkAndStartCall();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        checkAndStartCall();
                        ApplicationUtil.showToast(AppSys.getInstance(), "开启权限才能聊天哦");
                    }
                })
                .start();
    }

    /**
     * Hang-up path used by the recharge and VIP dialogs. It mirrors the cancel button without the
     * sex-based locks.
     */
    private void hangUpCall() {
        if (null != ringPlayer) {
            ringPlayer.release();
            ringPlayer = null;
        }
        if (isAnswered) {
            cancelButton.setClickable(false);
        } else {
            finish();
            this.insertLocalMessage("已取消", true);
        }
        // The recharge and VIP prompts can come before any engine is made.
        if (telnetEngine != null) {
            telnetEngine.uiHangup();
        }
    }

    /**
     * Opens the membership screen with fixed INDEX and order-source values plus the anchor id,
     * then closes the gift panel if it is open.
     */
    private void goToMembership() {
        Bundle bundle = new Bundle();
        bundle.putInt("INDEX", 1);
        bundle.putInt("orderFromType", 46);
        bundle.putInt("orderRobotId", Integer.parseInt(call.getAVideo().getId()));
        ApplicationUtil.jumpToActivity(LdpZAudioChatViewActivity.this, LdpZMembershipActivity.class, bundle);
        hidePresentPanel();
    }

    private void hidePresentPanel() {
        if (presentPanel != null) {
            if (panelShown) {
                presentPanel.hidePanel();
            }
        }
    }

    /**
     * onFirstRemoteAudioFrame and onUserJoined switch to the UI thread before touching the
     * signalling engine. onUserJoined writes isAnswered and the hang-up flags directly on the
     * callback thread.
     */
    private static class RtcEngineEventHolder {

        private WeakReference<LdpZAudioChatViewActivity> activityRef;
        private IRtcEngineEventHandler eventHandler;

        public RtcEngineEventHolder(LdpZAudioChatViewActivity activity) {
            this.activityRef = new WeakReference<>(activity);//弱引用
            this.eventHandler = new IRtcEngineEventHandler() {
                @Override
                public void onFirstRemoteAudioFrame(int uid, int elapsed) {
                    final LdpZAudioChatViewActivity activity = activityRef.get();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // roger is sent once; the isRoger check drops later first-frame
                                // events.
                                if (!activity.telnetEngine.isRoger()) {
                                    activity.telnetEngine.roger();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onUserJoined(int uid, final int elapsed) {
                    final LdpZAudioChatViewActivity activity = activityRef.get();
                    if (activity != null) {
                        // Marks the call answered and locks hang-up for both sexes. The male lock
                        // lifts after 3 s through a post on cancelButton.
                        activity.isAnswered = true;
                        activity.canHangUpFemale = false;
                        activity.canHangUp = false;
                        activity.cancelButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.canHangUp = true;
                            }
                        }, 3 * 1000);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // One-time start: female users reset the timer before it starts,
                                // the ringtone stops, and the elapsed-time timer begins.
                                if (activity.waitingForStart) {
                                    activity.waitingForStart = false;
                                    if (AppUser.getInstance().getUser().getSex() == User.FEMALE) {
                                        activity.telnetEngine.resetTimer();
                                    }
                                    activity.releaseRingPlayer();
                                    activity.telnetEngine.startTimer();
                                    if (AppUser.getInstance().getUser().getSex() == User.FEMALE) {
                                        activity.hangOffTipsText.setVisibility(View.VISIBLE);
                                        // Female users register the gift broadcast receiver once,
                                        // so gifts from the caller animate here; onDestroy
                                        // unregisters it.
                                        if (activity.presentReceiver == null) {
                                            //注册广播
                                            activity.presentReceiver = new PresentReceiver();
                                            activity.presentReceiver.setOnReceiveListener(activity.presentListener);
                                            IntentFilter filter = new IntentFilter("com.sercet.chat.present");
                                            activity.registerReceiver(activity.presentReceiver, filter);
                                            activity.presentFrame.linkUser(activity.call.getAVideo().getName());
                                        }
                                    }
                                    // Only the caller starts the keep-alive here; the receiver has
                                    // already started answerAlive in onAnswer.
                                    if (!activity.call.isReceiver()) {
                                        activity.telnetEngine.launchAlive();
                                    }
                                }
                                // Free calls by sex-1 users run a countdown of the stored free
                                // video time in seconds × 1000. On any tick whose remaining whole
                                // seconds equal 10, an upsell dialog opens. It shows the VIP text
                                // if forced VIP is on and the user is not noble, nothing if forced
                                // VIP is on and the user is noble, and the recharge text
                                // otherwise.
                                if (activity.isFreeCall && AppUser.getInstance().getUser().getSex() == 1) {
                                    AnimatorUtil.getAlphaAnim(activity.countdownView).start();
                                    AnimatorUtil.getScaleAnim(activity.countdownView).start();
                                    activity.countdownView.startCountDown(PreferenceHelper.getInstance().getFreeVideoTime() * 1000, new CountdownView.CountDownTimerListener() {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            String s = millisUntilFinished / 100 + "";
                                            if (millisUntilFinished / 1000 == 10) {
                                                if (AppUser.getInstance().getUser().getRegisterCallForceVip() == 1
                                                        && PreferenceHelper.getInstance().getCallForceVip() == 1) {
                                                    if (AppUser.getInstance().getUser().getNoble() == 0) {
                                                        DialogFragmentHelper.showDialogFragment(activity.getSupportFragmentManager(),
                                                                BeComeNobleFragment.newInstance("现在领取VIP可以解锁更多权限哦~\n只有VIP用户才能解锁通话权限呢~", 2));
                                                    }
                                                } else {
                                                    DialogFragmentHelper.showDialogFragment(activity.getSupportFragmentManager(),
                                                            BeComeNobleFragment.newInstance("充值金币可以去撩小姐姐哦~\n现在充值还有超值优惠呢~", 1));
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFinish() {

                                        }
                                    });
                                }
                            }
                        });

                    }
                }

                @Override
                public void onError(int err) {
                    super.onError(err);
                    new StringBuilder().append("onError: err=").append(err);
                }
            };
        }
    }

    /**
     * Writes a call event into the chat. It is inserted live only if the open chat screen targets
     * this anchor, and it is always saved to the local log through ChatManager.
     */
    public void insertLocalMessage(String message, boolean isMine) {
        if (AppSys.getInstance().getChatActivity() != null && AppSys.getInstance().getChatActivity().isCurrTarget(Integer.parseInt(call.getAVideo().getId()))) {
            AppSys.getInstance().getChatActivity().insertAudioMsg(message, isMine, -1);
        }
        ChatManager.asyncSaveAVideoLog(AppUser.getInstance().getUser().getId(), buildChatUser(), message, isMine, -1);
    }

    /**
     * Signalling callbacks: onCall and onAnswer join the channel, onTimeCount runs the clock and
     * free time, onHangup ends the call, and the error, timeout and guide callbacks close the
     * screen.
     */
    private final ITelnetEventCallback telnetCallback = new ITelnetEventCallback() {

        @Override
        public void onError(int code, String errDesc) {
            new StringBuilder().append("onError: type=").append(code).append(",content=").append(errDesc);
            // Once finish has begun, the error is dropped without a toast.
            if (isFinishing()) {
                //当前假如UI被销毁此提示将毫无意义。
                return;
            }

            switch (code) {
                // ERROR_HANGUP leaves the channel but keeps the screen open, and re-enables the cancel
                // button that was locked after answering.
                case ITelnetEngine.ERROR_HANGUP:
                    leaveChannel();
                    cancelButton.setClickable(true);
                    break;
                // A failed call or answer resets isAnswered before closing; keep-alive failures
                // only close the screen.
                case ITelnetEngine.ERROR_CALL:
                    isAnswered = false;
                    finish();
                    break;
                case ITelnetEngine.ERROR_ANSWER:
                    isAnswered = false;
                    finish();
                    break;
                case ITelnetEngine.ERROR_LAUNCH_ALIVE:
                    finish();
                    break;
                case ITelnetEngine.ERROR_ANSWER_ALIVE:
                    finish();
                    break;
                default:
                    break;
            }
            // The server text is shown for every code that gets here, including codes that do not
            // close the screen.
            ApplicationUtil.showToast(LdpZAudioChatViewActivity.this, errDesc);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onTimeout() {
            // A signalling timeout closes the screen without a hangup summary.
            finish();
        }

        @Override
        public void onPollingTimeout() {
            // Polling trouble only shows a warning; the call goes on.
            ApplicationUtil.showToast(getBaseContext(), "网络不太给力");
        }

        @Override
        public void onPollingResume() {
        }

        // Callee success path, where the first argument works as a status and only 1 goes on. The
        // waiting video is stopped before the finishing check, so it stops even while the screen
        // is closing.
        @Override
        public void onAnswer(int callId, JSONObject clientUnique) {
            String channelKey = clientUnique.optString("channelKey");
            int is_concern = clientUnique.optInt("is_concern");
            int freeTime = clientUnique.optInt("free_video_time");
            int superTime = clientUnique.optInt("super_free_video_time");
            if (videoView != null) {
                videoView.stopPlayback();
                videoView.setVisibility(View.GONE);
            }
            holdOnText.setVisibility(View.GONE);

            if (isFinishing()) return;
            // Order matters: the free times are set before the timer starts ticking, the channel
            // is joined, then the timer and the answer keep-alive start. The hang-up locks follow
            // the same rules as in onUserJoined.
            if (callId == 1) {
                setFreeTime(freeTime, superTime);
                isAnswered = true;
                startVoiceChannel(channelKey);
                telnetEngine.startTimer();
                telnetEngine.answerAlive();
                timeText.setVisibility(View.VISIBLE);
                canHangUp = false;
                canHangUpFemale = false;
                cancelButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        canHangUp = true;
                    }
                }, 3 * 1000);
                updateFollowState(is_concern);
                //1免费视频  0 不是免费视频
                if (AppUser.getInstance().getUser().getGetFreeVideo() == 1) {

                    // Free-video users are checked after the call is live. Forced VIP, or a
                    // balance below one unit of the video price, opens a dialog with no listener,
                    // and this code does not hang up.
                    if (AppUser.getInstance().getUser().getRegisterCallForceVip() == 1 &&
                            PreferenceHelper.getInstance().getCallForceVip() == 1 &&
                            AppUser.getInstance().getUser().getNoble() == 0) {
                        RechargeDialogFragment dialogFragment = RechargeDialogFragment.newInstance(R.drawable.vnmk_gz_hg,
                                getString(R.string.video_call_need_vip), getString(R.string.buy_vip),
                                2, 5,
                                null);
                        DialogFragmentHelper.showDialogFragment(getSupportFragmentManager(), dialogFragment);
                        return;
                    }

                    if (call.getAVideo().getVideoPrice() > 0
                            && ((float) AppUser.getInstance().getUser().getGiftCount() /
                            call.getAVideo().getVideoPrice() < 1)) {


                        RechargeDialogFragment dialogFragment = RechargeDialogFragment.newInstance(R.drawable.cjk_jb_cz,
                                getString(R.string.no_money_tip), getString(R.string.recharge),
                                1, 6,
                                null);

                        DialogFragmentHelper.showDialogFragment(getSupportFragmentManager(), dialogFragment);
                        return;
                    }
                }

            }
        }

        @Override
        public void onHangup(JSONObject result, String desc) {
            new StringBuilder().append("onHangup: result=").append(result);
            // Ignored once finishing, so a closing screen does not open the payment summary.
            if (isFinishing()) return;
            handleHangup(result, desc);
        }

        @Override
        public void onCall(int callId, JSONObject clientUnique) {
            // Caller success path: only a first argument of 1 goes on.
            String channelKey = clientUnique.optString("channelKey");
            int call_id = clientUnique.optInt("call_id");
            int is_concern = clientUnique.optInt("is_concern");
            int freeTime = clientUnique.optInt("free_video_time");
            int superTime = clientUnique.optInt("super_free_video_time");
            if (isFinishing()) return;
            if (callId == 1) {
                setFreeTime(freeTime, superTime);
                // The server's call_id must be stored before startVoiceChannel, because
                // joinChannel names the channel after it.
                call.setCallId(call_id);
                startVoiceChannel(channelKey);
                timeText.setVisibility(View.VISIBLE);
                // Ringing and the 65 s no-response loop start here. onUserJoined stops the ring,
                // and isAnswered stops the loop.
                playRingtone();
                timeoutHandler.sendEmptyMessage(CALL_END_NO_RESPOND);
                updateFollowState(is_concern);
            }
        }

        @Override
        public void onGuide(String desc) {
            // Guide result: returns RESULT_OK with guide=true and the server's desc to the
            // launching screen, then closes.
            isAnswered = false;
            Intent intent = new Intent();
            intent.putExtra("guide", true);
            intent.putExtra("desc", desc);
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onTimeCount(int time) {
            // time is the elapsed seconds from the signalling timer, shown as-is before being
            // turned into the free-time remainder.
            timeText.setText(formatDuration(time));
            if (AppUser.getInstance().getUser().getSex() == User.FEMALE) {
                // From 60 s on, the female hang-up tip is hidden and the lock lifts.
                if (time >= 60) {
                    hangOffTipsText.setVisibility(View.GONE);
                    canHangUpFemale = true;
                }
            }
            // Remaining free seconds = totalFreeTime − (time − timeOffset). Example with guard 30,
            // super 60 and offset 0: at 25 s, 5 remain and the guard dialog opens. At 30 s the
            // remainder is 0, so the offset becomes 30 and totalFreeTime switches to 60. At 80 s,
            // 60 − 50 = 10 remain and the super dialog opens; at 90 s the super time is cleared.
            if (timeOffset > 0) {
                time = time - timeOffset;
                time = totalFreeTime - time;
            }else{
                time = totalFreeTime - time;
            }
            if (time > 0) {
                countdownText.setText(formatDuration(time));
                // The guard prompt shows when 5 s remain. When the guard allowance itself is under
                // 5 s it shows on every tick that still has time left and no prompt is open.
                boolean timeUpShown = freeTimeUpFragment != null && freeTimeUpFragment.isAdded();
                if (!timeUpShown && (guardFreeTime > 0 && time == 5 || guardFreeTime > 0 && guardFreeTime < 5)) {
                    freeTimeUpFragment = FreeCallTimeUpFragment.newInstance(String.valueOf(call.getCallId()),
                            FreeCallTimeUpFragment.FREE_TYPE_GUARD, LdpZAudioChatViewActivity.this);
                    DialogFragmentHelper.showDialogFragment(getSupportFragmentManager(), freeTimeUpFragment);
                } else if (!timeUpShown && (superFreeVideoTime > 0 && time == 10 || superFreeVideoTime > 0 && superFreeVideoTime < 10)) {
                    freeTimeUpFragment = FreeCallTimeUpFragment.newInstance(String.valueOf(call.getCallId()),
                            FreeCallTimeUpFragment.FREE_TYPE_DUKE, LdpZAudioChatViewActivity.this);
                    DialogFragmentHelper.showDialogFragment(getSupportFragmentManager(), freeTimeUpFragment);
                }
            } else if (time == 0) {

                // The guard countdown strip is hidden at the end of either allowance.
                guardCountdownLayout.setVisibility(View.GONE);
                if (guardFreeTime > 0) {
                    timeOffset = guardFreeTime;
                    guardFreeTime = 0;
                    if (superFreeVideoTime > 0) {
                        setFreeTime(guardFreeTime, superFreeVideoTime);
                    }
                } else if (superFreeVideoTime > 0) {
                    superFreeVideoTime = 0;
                }
            }
        }
    };

    /**
     * Receiving side of gifts: only broadcasts for this call's id are animated and logged under
     * the anchor's name.
     */
    private PresentReceiver.OnReceiveListener presentListener = new PresentReceiver.OnReceiveListener() {
        @Override
        public void onReceive(int callId, Present present) {
            if (call != null) {
                if (call.getCallId() == callId) {
                    if (present != null) {
                        if (executor != null) {
                            executor.execute(present);
                        }
                        SVGAUtils.getInstance().addGiftData(present, svgaGiftImage, LdpZAudioChatViewActivity.this);
                        if (logger != null) {
                            logger.log(call.getAVideo().getName(), present);
                        }
                    }
                }
            }
        }
    };


    /**
     * Stores both allowances and picks the one the countdown shows: guard time first, and super
     * time only when guard is 0. If both are 0, totalFreeTime keeps its previous value. Example:
     * (0, 60) sets the countdown to 01:00.
     */
    public void setFreeTime(int freeTime, int superTime) {
        AppLog.e("aaa" ,  "guardFreeTime:" + freeTime);
        AppLog.e("aaa" ,  "superFreeVideoTime:" + superTime);
        guardFreeTime = freeTime;
        superFreeVideoTime = superTime;
        if (freeTime > 0) {
            totalFreeTime = freeTime;
        } else if (superTime > 0) {
            totalFreeTime = superTime;
        }
        if (totalFreeTime > 0) {
            countdownText.setText(formatDuration(totalFreeTime));
        }
    }
}
