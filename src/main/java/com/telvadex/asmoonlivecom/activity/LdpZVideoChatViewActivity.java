/*
 * Runs one side of a one-to-one video call, from the permission request through connecting, live
 * video, gifts and free-time countdowns to the payment summary after hang-up. Once camera and
 * microphone access has been asked for, checkAndStartCall chooses between a direct free start, a
 * VIP or recharge prompt, and connectCall, which builds the RtcEngine and the ITelnetEngine
 * signalling engine. Signalling events come back through telnetCallback: onCall or onAnswer joins
 * the RTC channel named by the call id, onTimeCount drives the timer and the free countdown, and
 * onHangup leads to handleHangup. RTC events arrive through RtcEngineEventHolder, whose
 * onUserJoined attaches the remote picture and starts the timer once per call. Flags such as
 * isAnswered, waitingForStart, canHangUp and canHangUpFemale are written by these callbacks and
 * read by the buttons and dialogs.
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
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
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
import com.telvadex.asmoonlivecom.present.TrumpetHandler;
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
import io.agora.rtc.video.VideoCanvas;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频通话界面
 * 1对1视频通话(主叫和被叫都是该类); the gift send goes through GiftSendListener.
 */
public class LdpZVideoChatViewActivity extends LdpZBaseActivity implements
        View.OnClickListener, PresentPanel.onActionListener, Executor.OnComboStart, FreeCallTimeUpFragment.OnCallContinueListener {

    /**
     * Label shown alongside the ringback video in initViews and hidden again as soon as onAnswer
     * runs.
     */
    private TextView holdOnText;
    /**
     * Created in initEngines and set to null after RtcEngine.destroy in finish or onDestroy;
     * setupLocalVideo and joinChannel use it without a null check, so startVideoChannel needs
     * initEngines to have run first.
     */
    private RtcEngine rtcEngine;
    /**
     * Signalling engine built with telnetCallback; this class uses it to call, answer, keep the
     * call alive, run and reset the call timer, send roger and send the UI hang-up.
     */
    private ITelnetEngine telnetEngine;
    /**
     * Only started when the Call carries a non-empty video path; onAnswer stops it and hides it.
     */
    private PLVideoView videoView;
    /**
     * Holds the other side's camera picture once they join.
     */
    private FrameLayout remoteVideoLayout;
    /**
     * Holds this user's own camera picture.
     */
    private FrameLayout localVideoLayout;
    private ImageView bigAvatarImage;
    private ImageView smallAvatarImage;
    private TextView nameText;
    private TextView priceText;
    /**
     * Elapsed call time as mm:ss from onTimeCount; made visible in onCall or onAnswer and hidden
     * while the gift panel covers the screen.
     */
    TextView timeText;
    private RelativeLayout paymentLayout;
    private ImageView microphoneButton;
    private ImageView speakerButton;
    private ImageView cancelButton;
    /**
     * Shown only on the sex 2 side once the remote user joins, and hidden by onTimeCount when the
     * call reaches 60 s.
     */
    private TextView hangOffTipsText;
    private TextView chargeText;
    /**
     * Remaining free seconds as mm:ss, written by setFreeTime and on each onTimeCount tick while
     * time remains.
     */
    private TextView countdownText;
    /**
     * Hidden the first time the remaining free time reaches exactly 0 in onTimeCount; nothing in
     * this class shows it again.
     */
    private RelativeLayout guardCountdownLayout;
    /**
     * Gift picker; its adapter is filled from gift_list.php on the first gift tap, and this
     * activity receives its charge, show and hide events as its action listener.
     */
    PresentPanel presentPanel;
    private PresentFrameLayout presentFrame;
    SVGAImageView superGiftView;
    PresentAdapter presentAdapter;
    /**
     * Built in initViews only when a Call was passed, so it stays null otherwise; presentListener
     * plays received gifts through it.
     */
    Executor presentExecutor;
    Logger giftLogger;
    /**
     * Created with the other user's id; onDestroy sends it TRUMPET_CANCEL.
     */
    TrumpetHandler trumpetHandler;
    private View iconsLayout;
    private ImageView followButton;
    /**
     * A static Handler subclass holding the activity weakly, so queued no-answer ticks do not pin
     * a finished screen; onDestroy empties its queue and nulls it.
     */
    private Handler timeoutHandler = new CallTimeoutHandler(this);
    /**
     * Seconds counted by CallTimeoutHandler while the outgoing call is unanswered.
     */
    public int noRespondCount = 0;
    /**
     * Message code for the one-second no-answer tick; CallTimeoutHandler reacts to no other code.
     */
    public static final int CALL_END_NO_RESPOND = 0x83;
    /**
     * Read from the CALL intent extra; methods such as checkAndStartCall, onClick and handleHangup
     * dereference it without a null check, so the screen needs that extra.
     */
    Call call;
    /**
     * Set by onUserJoined and onAnswer, cleared on ERROR_CALL, ERROR_ANSWER and onGuide; it
     * decides whether cancel finishes at once or waits, and it stops the no-answer ticker.
     */
    private boolean isAnswered;
    /**
     * Toggled by iv_microphone and passed to muteLocalAudioStream; the call starts unmuted.
     */
    private boolean isMuted = false;
    /**
     * Toggled by iv_speaker and passed to setEnableSpeakerphone; it starts false, so the first tap
     * turns the speakerphone on.
     */
    private boolean isSpeakerOn = false;
    /**
     * Stays true until the remote user first joins.
     */
    private boolean waitingForStart = true;
    /**
     * Sex 1 hang-up lock, released 3 s after the call connects.
     */
    private boolean canHangUp = true;
    /**
     * Sex 2 hang-up lock, released once the call reaches 60 s.
     */
    private boolean canHangUpFemale = true;
    /**
     * Registered for the com.sercet.chat.present broadcast only on the sex 2 side, at most once,
     * when the remote user joins; onDestroy unregisters it.
     */
    private PresentReceiver presentReceiver;
    /**
     * True while a send_gift.php request is in flight; GiftSendListener sets it and its result
     * listener clears it.
     */
    boolean comboEnabled;
    /**
     * Coins of all gifts sent (or, on the sex 2 side, received) in this call, shown in
     * tv_present_income.
     */
    int comboAmount;
    private LinearLayout countDownLayout;
    private CountdownView countdownView;
    /**
     * Controls whether the countdown bar and startFreeCountdown run for sex 1, and is forwarded as
     * is_free to the payment screen.
     */
    private boolean isFreeCall = false;
    /**
     * Last time-up dialog shown; onTimeCount checks isAdded on it so a second dialog is not
     * stacked while one is still up.
     */
    private FreeCallTimeUpFragment freeTimeUpFragment;
    private int timeOffset;//已用完的守护免费视频时长
    private int guardFreeTime;//守护免费视频时长
    private int superFreeVideoTime;//尊贵免费视频时长
    private int totalFreeTime;//当前倒计时的免费时长
    /**
     * Looping ringtone on the caller side, created by playRingtone from onCall and released when
     * the remote user joins, on cancel, or in onDestroy.
     */
    private MediaPlayer ringPlayer;
    /**
     * Created on the first gift-list load and reused for later loads; back cannot dismiss it.
     */
    private CircleLoadingDialog loadingDialog;
    /**
     * Follow state from the signalling reply: 0 means not followed, any other value followed; it
     * is also passed to the payment screen.
     */
    private int isConcern;
    /**
     * Owns the event handler given to RtcEngine.create, and keeps only a weak reference to this
     * activity.
     */
    private RtcEngineEventHolder rtcEventHolder;

    /**
     * Turns a hang-up reply into the payment summary. With data, it leaves the channel, bundles
     * the other user's name, id and avatar, the call id, total seconds, the price, amount, account
     * and gift_amount fields, the desc text and the free and follow flags, then logs the duration
     * to chat and opens LdpZPaymentActivity unless a noble screen is up.
     */
    private void handleHangup(JSONObject data, String middleRequestId) {
        boolean shouldGoMe = true;
        // The payment screen is skipped while a LdpZNobleActivity is open and not finishing.
        for (Activity activity : AppSys.getInstance().getActivityStack()) {
            // The loop checks every activity on the stack without stopping early; one live noble
            // screen is enough to skip the payment screen.
            if (activity instanceof LdpZNobleActivity && !activity.isFinishing()) {
                shouldGoMe = false;
            }
        }
        // Without hang-up data the screen just closes, with no payment summary.
        if (data == null) {
            finish();
        } else {
            // This branch does not call finish, so the channel is left here explicitly before the
            // summary opens.
            leaveChannel();
            // optInt gives 0 for a missing key, so a reply without total_time or any of the
            // amounts shows zeros on the payment screen.
            int totalTime = data.optInt("total_time");
            Bundle b = new Bundle();
            b.putString("nickName", call.getAVideo().getName());
            b.putString("anchorId", call.getAVideo().getId());
            b.putInt("callId", call.getCallId());
            b.putString("avatar", call.getAVideo().getAvatar());
            b.putInt("totalTime", totalTime);
            b.putInt("priceS", data.optInt("price"));
            b.putInt("amountS", data.optInt("amount"));
            b.putInt("accountS", data.optInt("account"));
            b.putInt("presentS", data.optInt("gift_amount"));
            b.putString("desc", middleRequestId);
            b.putBoolean("is_free", isFreeCall);
            b.putInt("isConcern", isConcern);

            // The call log entry is marked as the current user's own only on the caller side.
            insertLocalMessage("视频通话时长 " + TimeUtil.formatTotalView(totalTime), !call.isReceiver());
            if (shouldGoMe) ApplicationUtil.jumpToActivity(LdpZVideoChatViewActivity.this, LdpZPaymentActivity.class, b);
            // The activity is handed to AppSys.removeActivity instead of being finished here.
            AppSys.getInstance().removeActivity(this);
        }
    }

    //创建RtcEngine
    private void initEngines() {
        // The holder is built first so its handler exists when RtcEngine.create registers it; the
        // telnet engine follows with this call and telnetCallback. Any failure is rethrown
        // unchecked with the full stack trace in its message.
        try {
            rtcEventHolder = new RtcEngineEventHolder(this);
            rtcEngine = RtcEngine.create(getApplicationContext(), "YOUR_AGORA_APP_ID", rtcEventHolder.eventHandler);
            telnetEngine = ITelnetEngine.ITelnetEngineBuilder.create(this, call, telnetCallback);
        } catch (Exception e) {
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    /**
     * Shown when send_gift.php answers result 3 (not enough coins).
     */
    void showRechargeDialog(String desc) {
        // Two buttons: index 0 only closes the dialog, index 1 opens the membership screen through
        // goToMembership.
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
        // requestWindowFeature has to run before setContentView; the flags let the call screen
        // appear over the lock screen, dismiss the keyguard, stay awake and fill the screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_video_chat_view);
        // Registers this screen as the current video chat; onDestroy clears that entry only if it
        // still points here, so a newer call screen is not unset.
        AppSys.getInstance().setVideoChatActivity(this);
        initViews();
        // The call setup starts only after the permission result.
        requestVideoPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (AppSys.getInstance().getVideoChatActivity() == this) {
            AppSys.getInstance().setVideoChatActivity(null);
        }
        if (null != ringPlayer) {
            ringPlayer.release();
            ringPlayer = null;
        }
        //release RTC resources
        if (rtcEngine != null) {
            // When finish already ran, rtcEngine is null and this whole block is skipped, so the
            // static destroy happens once.
            leaveChannel();
            RtcEngine.destroy();
            rtcEngine = null;
        }
        if (telnetEngine != null) {
            // The telnet engine is torn down through the builder's static destroy, not through the
            // instance.
            ITelnetEngine.ITelnetEngineBuilder.destroy();
            telnetEngine = null;
        }
        if (presentReceiver != null) {
            unregisterReceiver(presentReceiver);
            presentReceiver = null;
        }
        if (timeoutHandler != null) {
            // Removing every pending message stops the no-answer ticker, which otherwise
            // reschedules itself each second.
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        if (trumpetHandler != null) {
            trumpetHandler.sendEmptyMessage(TrumpetHandler.TRUMPET_CANCEL);
        }
        // Reloads free-call counters into the shared user after the call.
        refreshUserInfo();
    }

    private void refreshUserInfo() {
        // A failed request or a code other than 200 leaves the stored counters as they were; these
        // are the counters checkAndStartCall reads on the next call.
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
        // The RTC engine is torn down before super.finish, and set to null so onDestroy does not
        // destroy it twice.
        if (rtcEngine != null) {
            leaveChannel();
            RtcEngine.destroy();
            rtcEngine = null;
        }
        // isFinishing is true from here on, which the telnet callbacks check before touching the
        // screen.
        super.finish();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        videoView = (PLVideoView) findViewById(R.id.video_view);
        remoteVideoLayout = (FrameLayout) findViewById(R.id.fl_remote_video);
        localVideoLayout = (FrameLayout) findViewById(R.id.fl_local_video);
        holdOnText = (TextView) findViewById(R.id.tv_hold_on);
        bigAvatarImage = (ImageView) findViewById(R.id.iv_big);
        smallAvatarImage = (ImageView) findViewById(R.id.iv_small);
        nameText = (TextView) findViewById(R.id.tv_name);
        priceText = (TextView) findViewById(R.id.tv_price);
        timeText = (TextView) findViewById(R.id.tv_time);
        paymentLayout = (RelativeLayout) findViewById(R.id.layout_payment);
        hangOffTipsText = (TextView) findViewById(R.id.tv_hang_off_tips);
        cancelButton = (ImageView) findViewById(R.id.iv_cancel);
        microphoneButton = (ImageView) findViewById(R.id.iv_microphone);
        speakerButton = (ImageView) findViewById(R.id.iv_speaker);
        presentPanel = (PresentPanel) findViewById(R.id.panel);
        presentFrame = (PresentFrameLayout) findViewById(R.id.frame);
        superGiftView = (SVGAImageView) findViewById(R.id.svga_super_gift);
        iconsLayout = findViewById(R.id.layout_icons);
        giftLogger = (Logger) findViewById(R.id.logger);
        countdownView = findViewById(R.id.countdown_view);
        countDownLayout = findViewById(R.id.ll_count_down);
        followButton = (ImageView) findViewById(R.id.iv_follow);
        chargeText = (TextView) findViewById(R.id.tv_video_call_charge);
        countdownText = (TextView) findViewById(R.id.tv_countdown_time);
        guardCountdownLayout = (RelativeLayout) findViewById(R.id.rl_guard_call_countdown);

        // Every clickable control routes to onClick, which switches on the view id.
        cancelButton.setOnClickListener(this);
        microphoneButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        chargeText.setOnClickListener(this);
        findViewById(R.id.iv_present).setOnClickListener(this);
        findViewById(R.id.tv_chat_warning).setOnClickListener(this);
        // A call placed from the quick match ("callFromVideo") is a free video call as well.
        isFreeCall = getIntent().getBooleanExtra("is_free", false)
                || getIntent().getBooleanExtra("callFromVideo", false);
        // getSerializableExtra gives null when CALL is absent; the setup block and the ringback
        // below are then skipped.
        call = (Call) getIntent().getSerializableExtra("CALL");

        if (call != null) {
            presentExecutor = new Executor.ExecutorBuilder().build(this, this, presentFrame);
            // Loading the blurred avatar waits for layout so the image view has its final size.
            trumpetHandler = new TrumpetHandler(this, call.getAVideo().getId());
            // Loads the blurred avatar after the first layout pass, then removes itself.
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

            // The placeholder follows the other user's sex: female gets the female head, any other
            // value the male head.
            int resId = call.getAVideo().getSex() == User.FEMALE ? R.drawable.sy_ic_head_female : R.drawable.sy_ic_head_male;
            ImageHelper.loadCircleImage(call.getAVideo().getAvatar(), smallAvatarImage, resId);
            nameText.setText(call.getAVideo().getName());

            // The sex 2 side sees its income per minute in yuan and has no gift button. Other
            // users see the coin price.
            if (AppUser.getInstance().getUser().getSex() == 2) {
                priceText.setText(calcAnchorIncome(call.getAVideo().getVideoPrice()) + "元/分钟");
                findViewById(R.id.iv_present).setVisibility(View.INVISIBLE);
            } else {
                priceText.setText(call.getAVideo().getVideoPrice() + "金币/分钟");
            }
            paymentLayout.setVisibility(View.GONE);
        }
        // The free countdown shows only for free calls on the sex 1 side.
        countDownLayout.setVisibility(isFreeCall && AppUser.getInstance().getUser().getSex() == 1 ? View.VISIBLE : View.GONE);
        // A ringback video plays muted and looped until onAnswer stops it.
        if (call != null && !TextUtils.isEmpty(call.getCallVideo())) {
            holdOnText.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(call.getCallVideo());
            videoView.setVolume(0, 0);
            videoView.start();
            videoView.setDisplayAspectRatio(2);
            videoView.setLooping(true);
        }
    }

    /**
     * Fetches the gift list behind a loading dialog and opens the panel on success. A network
     * failure toasts the network error; a non-200 code, a result other than 1, or an empty or
     * missing list toasts the server desc, falling back to the same error text.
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
                    ApplicationUtil.showToast(LdpZVideoChatViewActivity.this, getResources().getString(R.string.network_err));
                    return;
                }
                if (result.optInt("code") == 200) {
                    JSONObject data = result.optJSONObject("data");
                    if (data != null && data.optInt("result") == 1) {
                        List<Present> list = parsePresents(data.optJSONArray("msg"));
                        if (list != null && list.size() > 0) {
                            // linkUser gets the current user's nickname here; on the sex 2 side
                            // onUserJoined links the other user's name instead.
                            presentFrame.linkUser(AppUser.getInstance().getUser().getNickName());
                            // Once presentAdapter is set, later gift taps only toggle the panel
                            // without reloading.
                            presentAdapter = new PresentAdapter(LdpZVideoChatViewActivity.this, list);
                            presentPanel.initData(presentAdapter);
                            presentPanel.setOnItemClickListener(LdpZVideoChatViewActivity.this);
                            togglePresentPanel();
                            // Only a non-empty list opens the panel.
                            return;
                        }
                    }
                }
                ApplicationUtil.showToast(LdpZVideoChatViewActivity.this, result.optString("desc", getResources().getString(R.string.network_err)));
            }
        });
    }

    /**
     * Sends a concern action for the other user with the current user as uid; the loading dialog
     * from ApplicationUtil is dismissed when any reply arrives, success or failure.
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

    private void handleFollowResult(boolean status, JSONObject result) {
        if (!status) {
            ApplicationUtil.showToast(LdpZVideoChatViewActivity.this, getResources().getString(R.string.network_err));
        } else {
            // A missing data or result field is caught and only logged.
            try {
                // The desc toast shows before the result check, so a failed follow still shows the
                // server's text.
                ApplicationUtil.showToast(LdpZVideoChatViewActivity.this, result.optString("desc", getResources().getString(R.string.network_err)));
                if (result.getJSONObject("data").getInt("result") == 1) {
                    updateFollowState(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updateFollowState(int isFollow) {
        // 0 means not followed; any other value shows the followed icon.
        isConcern = isFollow;
        if (followButton != null) {
            if (isFollow == 0) {
                followButton.setImageResource(R.drawable.vnmk_btn_add_follow);
            } else {
                followButton.setImageResource(R.drawable.vnmk_btn_followed);
            }
        }
    }

    private ChatUser buildChatUser() {
        // Snapshot of the other user for the chat log; the id string must be numeric, since
        // Integer.parseInt throws NumberFormatException otherwise.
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
            // Before the call is answered, cancel finishes at once and logs "已取消". After
            // answering, the button is only disabled and the screen waits for onHangup.
            case R.id.iv_cancel:
                if (AppUser.getInstance().getUser().getSex() == 2 && !canHangUpFemale) {
                    ApplicationUtil.showToast(this, "需要经过1分钟才能挂断");
                    return;
                }
                // Users of sex 1 are ignored without a message while locked; any sex value other
                // than 1 or 2 skips both locks.
                if (AppUser.getInstance().getUser().getSex() == 1 && !canHangUp) return;
                releaseRingPlayer();
                if (isAnswered) {
                    cancelButton.setClickable(false);
                } else {
                    finish();
                    insertLocalMessage("已取消", true);
                }
                // uiHangup is sent on both branches, so an unanswered call still signals after the
                // screen starts finishing.
                if (telnetEngine != null) {
                    telnetEngine.uiHangup();
                }
                break;
            case R.id.iv_microphone:
                if (rtcEngine != null) {
                    // Clickable is switched off during the toggle and back on right after, all
                    // within this click on the UI thread.
                    microphoneButton.setClickable(false);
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
                // After a successful follow isConcern is 1, so further taps do nothing.
                if (isConcern == 0) {
                    followAnchor();
                }
                break;
            case R.id.tv_video_call_charge:
                LdpZMembershipActivity.start(this, 6, Integer.parseInt(call.getAVideo().getId()));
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
     * Video mode and the local picture must be set before joining.
     */
    private void startVideoChannel(String key) {
        //设置视频模式
        setupLocalVideo();
        //进入房间
        joinChannel(key);
    }

    /**
     * Turns video on and puts the engine's renderer for this user's camera into fl_local_video.
     */
    private void setupLocalVideo() {
        // Video and audio are enabled before the local canvas is set, as startVideoChannel
        // requires this before joining.
        rtcEngine.enableVideo();
        rtcEngine.enableAudio();
        SurfaceView surfaceView = ITelnetEngine.ITelnetEngineBuilder.CreateRendererView(getBaseContext());
        // setZOrderMediaOverlay places the local surface above the remote video surface in the
        // same window.
        surfaceView.setZOrderMediaOverlay(true);
        // Clearing first means a repeated setup replaces the renderer instead of stacking a second
        // surface.
        localVideoLayout.removeAllViews();
        localVideoLayout.addView(surfaceView);
        // RENDER_MODE_HIDDEN fills the frame and crops overflow; uid 0 here refers to the local
        // user.
        rtcEngine.setupLocalVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
    }

    /**
     * Puts the renderer for the remote user's camera into fl_remote_video and hides the avatar
     * background that covered it while waiting.
     */
    private void setupRemoteVideo(int uid) {
        // Once finish or onDestroy has nulled the engine, a late join no longer attaches a
        // picture.
        if (rtcEngine == null) return;
        SurfaceView surfaceView = ITelnetEngine.ITelnetEngineBuilder.CreateRendererView(getBaseContext());
        // A rejoin calls this again, so the previous remote renderer is removed before the new one
        // goes in.
        remoteVideoLayout.removeAllViews();
        remoteVideoLayout.addView(surfaceView);
        rtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        bigAvatarImage.setVisibility(View.GONE);
    }

    private void joinChannel(String channelKey) {
        // The channel name is the call id as text, and the RTC uid is the current user's id.
        rtcEngine.joinChannel(channelKey, call.getCallId() + "", "Extra Optional Data", AppUser.getInstance().getUser().getId());
    }

    /**
     * 播放响铃
     */
    private void playRingtone() {
        ringPlayer = new MediaPlayer();
        try {
            // openFd needs the asset stored uncompressed in the APK; the descriptor is closed once
            // the player has its data source.
            AssetFileDescriptor fileDescriptor = getAssets().openFd("hanysl.amr");
            ringPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            fileDescriptor.close();
            // prepare is synchronous; on IOException the player is left unstarted but still
            // released later through releaseRingPlayer.
            ringPlayer.prepare();
            ringPlayer.setLooping(true);
            ringPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releaseRingPlayer() {
        if (null != ringPlayer) {
            // The field is nulled after release, so later calls do nothing.
            ringPlayer.release();
            ringPlayer = null;
        }
    }

    private String formatDuration(int duration) {
        // Example: 125 gives "02:05"; minutes are not capped.
        int m = duration / 60;
        int s = duration % 60;
        return (m < 10 ? "0" + m : "" + m) + ":" + (s < 10 ? "0" + s : "" + s);
    }

    /**
     * Counts unanswered seconds for the caller: each tick reschedules itself 1000 ms later until
     * isAnswered is true or the activity is gone.
     */
    private static class CallTimeoutHandler extends Handler {
        private WeakReference<LdpZVideoChatViewActivity> activityRef;

        CallTimeoutHandler(LdpZVideoChatViewActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LdpZVideoChatViewActivity activity = activityRef.get();
            if (activity == null) return;
            if (msg.what == CALL_END_NO_RESPOND && !activity.isAnswered) {
                // Ticks once per second, so an unanswered outgoing call ends after about 65 s.
                if (activity.noRespondCount >= 65) {
                    activity.finish();
                }
                activity.noRespondCount++;
                sendEmptyMessageDelayed(CALL_END_NO_RESPOND, 1000);
            }
        }
    }

    /**
     * The balance is fetched fresh from the server (my_info.php) before each gift;
     * GiftSendListener checks it and sends send_gift.php.
     */
    @Override
    public void onPresent(final Present present) {
        // waitingForStart is cleared only in onUserJoined, so gifts are refused until the other
        // user has joined the channel.
        if (waitingForStart) {
            ApplicationUtil.showToast(this, "通话开始才能赠送对方礼物");
            return;
        }
        if (present == null) return;
        // GiftSendListener receives this activity and the chosen present, and handles the
        // my_info.php reply.
        AppAsyncHttpHelper.httpsGet("/app/user/my_info.php", null, new GiftSendListener(this, present));
    }

    @Override
    public void onCharge() {
        goToMembership();
    }

    /**
     * Mirrors the panel state set by onShowStart and onHideEnd; togglePresentPanel and
     * hidePresentPanel read it instead of asking the panel.
     */
    private boolean panelShown;

    @Override
    public void onShowStart() {
        panelShown = true;
        if (presentPanel != null) {
            // The balance shown is the cached coin count in AppUser, written into the panel each
            // time it opens.
            presentPanel.setBalance(AppUser.getInstance().getUser().getGiftCount());
        }
        // The icons and the timer are hidden while the panel covers them.
        iconsLayout.setVisibility(View.GONE);
        timeText.setVisibility(View.GONE);
    }

    @Override
    public void onHideEnd() {
        panelShown = false;
        iconsLayout.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.VISIBLE);
    }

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

    private void hidePresentPanel() {
        // Unlike togglePresentPanel, this never opens the panel.
        if (presentPanel != null && panelShown) {
            presentPanel.hidePanel();
        }
    }

    private List<Present> parsePresents(JSONArray msg) {
        // Returns null only for a null array. Non-object entries are skipped.
        List<Present> presents = null;
        if (msg != null) {
            presents = new ArrayList<>();
            for (int i = 0; i < msg.length(); i++) {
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

    /**
     * On the sex 2 side each received gift adds to comboAmount, shown in tv_present_income (the
     * sender's side adds its own sends in the gift result listener).
     */
    @Override
    public void onComboStart(Present present) {
        if (present != null && AppUser.getInstance().getUser().getSex() == 2) {
            comboAmount += present.getPrice() * present.getCount();
            TextView tvIncome = (TextView) findViewById(R.id.tv_present_income);
            // The two formats split at 10 000 coins: below it the whole number shows, from it on
            // the ten-thousand unit with two decimals.
            if (comboAmount < 10_000) {
                tvIncome.setText(getString(R.string.text_present_gold, comboAmount));
            } else {
                // Example: 12345 coins gives 1.2345, floored to 1.23 for the ten-thousand format.
                BigDecimal bd = new BigDecimal(comboAmount / 10000.0D).setScale(2, BigDecimal.ROUND_FLOOR);
                tvIncome.setText(getString(R.string.text_present_ten_thousand_gold, bd));
            }
        }
    }

    //主播的收益
    private double calcAnchorIncome(int gift) {
        // The income is based on the current user's own video price: price / 100 * 0.4, rounded
        // half-up to 2 places. Example: 300 gives 1.20.
        double price = AppUser.getInstance().getUser().getVideoPrice();
        double income = price / 100 * 0.4;
        return new BigDecimal(income).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private void checkAndStartCall() {
        // Only sex 1 is checked here: free-call eligibility, super free time, forced VIP, then
        // balance. Any other user connects at once.
        if (AppUser.getInstance().getUser().getSex() != 1) {
            connectCall();
            return;
        }
        // This branch calls telnetEngine.call directly, without the receiver branch of
        // connectCall, and skips the VIP and balance checks.
        if (AppUser.getInstance().getUser().getGetFreeVideo() == 1 && call.getCallMass() == 1) {
            //具备免费视频的权限
            initEngines();
            telnetEngine.call();
            return;
        }
        if (AppUser.getInstance().getUser().getSuper_free_video_time() > 0) {
            connectCall();
            return;
        }
        // Forced VIP applies only when both the account flag and the stored preference are 1 and
        // the user is not a noble. Either dialog button hangs up.
        if (AppUser.getInstance().getUser().getRegisterCallForceVip() == 1 &&
                PreferenceHelper.getInstance().getCallForceVip() == 1 &&
                AppUser.getInstance().getUser().getNoble() == 0) {
            showRechargeFragment(R.drawable.vnmk_gz_hg, getString(R.string.video_call_need_vip), getString(R.string.buy_vip), 2, 5);
            return;
        }
        // Balance is measured in units of the anchor's video price; a zero-priced anchor still
        // needs 100 coins.
        boolean enough;
        if (call.getAVideo().getVideoPrice() > 0) {
            // Float division keeps the ratio exact enough: 250 coins against a price of 300 gives
            // 0.83, not enough, while 300 coins gives 1, enough.
            enough = (float) AppUser.getInstance().getUser().getGiftCount() / call.getAVideo().getVideoPrice() >= 1;
        } else {
            enough = AppUser.getInstance().getUser().getGiftCount() >= 100;
        }
        if (enough) {
            connectCall();
        } else {
            showRechargeFragment(R.drawable.cjk_jb_cz, getString(R.string.no_money_tip), getString(R.string.recharge), 1, 6);
        }
    }

    /**
     * VIP or recharge prompt before the call; either button hangs up.
     */
    private void showRechargeFragment(int resId, String title, String button, int jumpType, int orderFrom) {
        RechargeDialogFragment dialogFragment = RechargeDialogFragment.newInstance(resId, title, button, jumpType, orderFrom,
                new RechargeDialogFragment.BtnClickListener() {
                    @Override
                    public void onClick(boolean isCancel) {
                        hangUpCall();
                    }
                });
        DialogFragmentHelper.showDialogFragment(getSupportFragmentManager(), dialogFragment);
    }

    @Override
    public void onCallContinue(int type) {
    }

    private void connectCall() {
        // initEngines runs first because call and answer both need telnetEngine.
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
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }
    }

    public int getCallId() {
        return call.getCallId();
    }

    private void requestVideoPermission() {
        // Both outcomes continue to checkAndStartCall; a denial also shows a toast through the
        // application context.
        AndPermission.with(this)
                .runtime()
                .permission("android.permission.CAMERA", "android.permission.RECORD_AUDIO")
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

    private void hangUpCall() {
        releaseRingPlayer();
        // Same flow as the cancel button, but without the hang-up locks.
        if (isAnswered) {
            cancelButton.setClickable(false);
        } else {
            finish();
            insertLocalMessage("已取消", true);
        }
        if (telnetEngine != null) {
            telnetEngine.uiHangup();
        }
    }

    private void goToMembership() {
        Bundle bundle = new Bundle();
        bundle.putInt("INDEX", 1);
        bundle.putInt("orderFromType", 46);
        // The other user's id is sent as orderRobotId, so it must be numeric for Integer.parseInt.
        bundle.putInt("orderRobotId", Integer.parseInt(call.getAVideo().getId()));
        ApplicationUtil.jumpToActivity(LdpZVideoChatViewActivity.this, LdpZMembershipActivity.class, bundle);
        // The gift panel is closed so it is not left open when returning.
        hidePresentPanel();
    }

    public void insertLocalMessage(String message, boolean isMine) {
        // The message is added to the open chat only when that chat targets this anchor. The log
        // is always saved.
        if (AppSys.getInstance().getChatActivity() != null && AppSys.getInstance().getChatActivity().isCurrTarget(Integer.parseInt(call.getAVideo().getId()))) {
            AppSys.getInstance().getChatActivity().insertAudioMsg(message, isMine, -1);
        }
        // The log entry is built from buildChatUser, so it carries the other user's current prices
        // and profile.
        ChatManager.asyncSaveAVideoLog(AppUser.getInstance().getUser().getId(), buildChatUser(), message, isMine, -1);
    }

    /**
     * Holds the activity only weakly, so RTC engine callbacks do not keep a finished activity
     * alive. The callbacks arrive on the SDK's thread, so view work is posted to the UI thread.
     */
    private static class RtcEngineEventHolder {

        private WeakReference<LdpZVideoChatViewActivity> activityRef;
        private IRtcEngineEventHandler eventHandler;

        RtcEngineEventHolder(LdpZVideoChatViewActivity activity) {
            this.activityRef = new WeakReference<>(activity);
            this.eventHandler = new IRtcEngineEventHandler() {
                @Override
                public void onFirstRemoteAudioFrame(int uid, int elapsed) {
                    // roger() is sent only once per engine, on the first remote audio frame.
                    final LdpZVideoChatViewActivity activity = activityRef.get();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The check and the roger call run on the UI thread, the same
                                // thread as the other telnetEngine calls in this class.
                                if (activity.telnetEngine != null && !activity.telnetEngine.isRoger()) {
                                    activity.telnetEngine.roger();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onUserJoined(final int uid, final int elapsed) {
                    final LdpZVideoChatViewActivity activity = activityRef.get();
                    if (activity == null) return;
                    // These flags are written on the SDK callback thread, before the UI post
                    // below.
                    activity.isAnswered = true;
                    activity.canHangUpFemale = false;
                    // Sex 1 users may not hang up during the first 3 s. Sex 2 users stay locked
                    // until onTimeCount reaches 60 s.
                    activity.canHangUp = false;
                    // Posting through cancelButton runs the 3 s unlock on the UI thread.
                    activity.cancelButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.canHangUp = true;
                        }
                    }, 3 * 1000);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.setupRemoteVideo(uid);
                            // waitingForStart makes this setup run once per call, even if the
                            // remote side rejoins.
                            if (activity.waitingForStart) {
                                activity.waitingForStart = false;
                                if (AppUser.getInstance().getUser().getSex() == 2) {
                                    // The count starts from the moment the remote user joined.
                                    activity.telnetEngine.resetTimer();
                                }
                                // The caller's ringtone stops when the callee joins; on the callee
                                // side ringPlayer is null and this does nothing.
                                activity.releaseRingPlayer();
                                activity.telnetEngine.startTimer();
                                if (AppUser.getInstance().getUser().getSex() == 2) {
                                    activity.hangOffTipsText.setVisibility(View.VISIBLE);
                                    if (activity.presentReceiver == null) {
                                        //注册广播
                                        activity.presentReceiver = new PresentReceiver();
                                        activity.presentReceiver.setOnReceiveListener(activity.presentListener);
                                        IntentFilter filter = new IntentFilter("com.sercet.chat.present");
                                        activity.registerReceiver(activity.presentReceiver, filter);
                                        // On this side gift animations are labelled with the other
                                        // user's name, since the gifts come from them.
                                        activity.presentFrame.linkUser(activity.call.getAVideo().getName());
                                    }
                                }
                                // Only the caller starts the keep-alive here; the callee calls
                                // answerAlive in onAnswer.
                                if (!activity.call.isReceiver()) {
                                    activity.telnetEngine.launchAlive();
                                }
                            }
                            // This check sits outside the waitingForStart block, so a rejoin
                            // restarts the free countdown.
                            if (activity.isFreeCall && AppUser.getInstance().getUser().getSex() == 1) {
                                activity.startFreeCountdown();
                            }
                        }
                    });
                }

                @Override
                public void onError(int err) {
                    super.onError(err);
                    // Errors are only logged; nothing here ends the call.
                    AppLog.e("video", "onError: err=" + err);
                }
            };
        }
    }

    /**
     * The free countdown length comes from preferences in seconds; 10 s before its end the VIP
     * or recharge offer shows.
     */
    private void startFreeCountdown() {
        // Fades and scales the countdown view in before its timer starts.
        AnimatorUtil.getAlphaAnim(countdownView).start();
        AnimatorUtil.getScaleAnim(countdownView).start();
        // Example: a stored free time of 60 gives a 60000 ms countdown, with the offer on the tick
        // at 10 s left.
        countdownView.startCountDown(PreferenceHelper.getInstance().getFreeVideoTime() * 1000, new CountdownView.CountDownTimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division makes any tick between 10999 and 10000 ms left count as 10.
                if (millisUntilFinished / 1000 == 10) {
                    if (AppUser.getInstance().getUser().getRegisterCallForceVip() == 1
                            && PreferenceHelper.getInstance().getCallForceVip() == 1) {
                        // With forced VIP on, nobles get no offer; without forced VIP every sex 1
                        // free caller gets the recharge offer.
                        if (AppUser.getInstance().getUser().getNoble() == 0) {
                            DialogFragmentHelper.showDialogFragment(getSupportFragmentManager(),
                                    BeComeNobleFragment.newInstance("现在领取VIP可以解锁更多权限哦~\n只有VIP用户才能解锁通话权限呢~", 2));
                        }
                    } else {
                        DialogFragmentHelper.showDialogFragment(getSupportFragmentManager(),
                                BeComeNobleFragment.newInstance("充值金币可以去撩小姐姐哦~\n现在充值还有超值优惠呢~", 1));
                    }
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * A field initialised when the activity is constructed, before onCreate, so initEngines can
     * hand it to the telnet builder.
     */
    private final ITelnetEventCallback telnetCallback = new ITelnetEventCallback() {

        @Override
        public void onError(int errCode, String errDesc) {
            if (isFinishing()) {
                //当前假如UI被销毁此提示将毫无意义。
                return;
            }
            switch (errCode) {
                // ERROR_HANGUP leaves the channel but keeps the screen open and re-enables cancel.
                case ITelnetEngine.ERROR_HANGUP:
                    leaveChannel();
                    cancelButton.setClickable(true);
                    break;
                case ITelnetEngine.ERROR_CALL:
                case ITelnetEngine.ERROR_ANSWER:
                    // isAnswered is cleared before finish on a failed call or answer.
                    isAnswered = false;
                    finish();
                    break;
                case ITelnetEngine.ERROR_LAUNCH_ALIVE:
                case ITelnetEngine.ERROR_ANSWER_ALIVE:
                    finish();
                    break;
                default:
                    break;
            }
            // The toast runs for every code, including ones not listed above.
            ApplicationUtil.showToast(LdpZVideoChatViewActivity.this, errDesc);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onTimeout() {
            // A signalling timeout closes the screen without going through handleHangup, so no
            // payment summary opens.
            finish();
        }

        @Override
        public void onPollingTimeout() {
            // Polling trouble only warns; the call goes on.
            ApplicationUtil.showToast(getBaseContext(), "网络不太给力");
        }

        @Override
        public void onPollingResume() {
        }

        // Callee path. The ringback video stops even if the activity is finishing.
        @Override
        public void onAnswer(int callId, JSONObject clientUnique) {
            // optString and optInt give an empty string and 0 for missing keys, so a reply without
            // free times keeps the previous countdown total through setFreeTime.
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
            // Only a callId of 1 goes on to join the channel.
            if (callId == 1) {
                setFreeTime(freeTime, superTime);
                isAnswered = true;
                startVideoChannel(channelKey);
                telnetEngine.startTimer();
                telnetEngine.answerAlive();
                timeText.setVisibility(View.VISIBLE);
                // The callee sets the same hang-up locks as onUserJoined: sex 1 waits 3 s, sex 2
                // waits for 60 s of call time.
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
                    if (AppUser.getInstance().getUser().getRegisterCallForceVip() == 1 &&
                            PreferenceHelper.getInstance().getCallForceVip() == 1 &&
                            AppUser.getInstance().getUser().getNoble() == 0) {
                        DialogFragmentHelper.showDialogFragment(getSupportFragmentManager(),
                                RechargeDialogFragment.newInstance(R.drawable.vnmk_gz_hg, getString(R.string.video_call_need_vip),
                                        getString(R.string.buy_vip), 2, 5, null));
                        // Returning here skips the balance check, so at most one prompt shows.
                        return;
                    }
                    // Unlike checkAndStartCall, a zero price skips the balance check here, and
                    // null is passed in place of the hang-up listener used by
                    // showRechargeFragment.
                    if (call.getAVideo().getVideoPrice() > 0
                            && ((float) AppUser.getInstance().getUser().getGiftCount() / call.getAVideo().getVideoPrice() < 1)) {
                        DialogFragmentHelper.showDialogFragment(getSupportFragmentManager(),
                                RechargeDialogFragment.newInstance(R.drawable.cjk_jb_cz, getString(R.string.no_money_tip),
                                        getString(R.string.recharge), 1, 6, null));
                    }
                }
            }
        }

        @Override
        public void onHangup(JSONObject clientUnique, String desc) {
            // A hang-up that arrives while finishing is ignored, so the payment screen opens once.
            if (isFinishing()) return;
            handleHangup(clientUnique, desc);
        }

        // Caller path.
        @Override
        public void onCall(int callId, JSONObject clientUnique) {
            String channelKey = clientUnique.optString("channelKey");
            // call_id in the reply is the server call id; the callId argument only acts as the
            // success flag.
            int call_id = clientUnique.optInt("call_id");
            int is_concern = clientUnique.optInt("is_concern");
            int freeTime = clientUnique.optInt("free_video_time");
            int superTime = clientUnique.optInt("super_free_video_time");
            if (isFinishing()) return;
            if (callId == 1) {
                setFreeTime(freeTime, superTime);
                // The server call id is stored first, because joinChannel names the channel by it.
                call.setCallId(call_id);
                startVideoChannel(channelKey);
                timeText.setVisibility(View.VISIBLE);
                // Only the caller hears the ringtone; it stops when the other user joins.
                playRingtone();
                // Starts the one-second no-answer ticker.
                timeoutHandler.sendEmptyMessage(CALL_END_NO_RESPOND);
                updateFollowState(is_concern);
            }
        }

        @Override
        public void onGuide(String desc) {
            // The guide extras are returned to the caller (request code 50).
            isAnswered = false;
            Intent intent = new Intent();
            intent.putExtra("guide", true);
            intent.putExtra("desc", desc);
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onTimeCount(int time) {
            // Called with elapsed call seconds; on the sex 2 side the count starts from the remote
            // join because onUserJoined resets the timer.
            timeText.setText(formatDuration(time));
            if (AppUser.getInstance().getUser().getSex() == 2 && time >= 60) {
                // From 60 s on, the sex 2 side may hang up and the tip disappears.
                hangOffTipsText.setVisibility(View.GONE);
                canHangUpFemale = true;
            }
            // Turns elapsed call seconds into remaining free seconds; guard time is used first,
            // then the super allowance counts from timeOffset.
            if (timeOffset > 0) {
                // Example: guard 30 and super 60. At second 25 the remainder is 5 and the guard
                // dialog shows; at second 30 it is 0, timeOffset becomes 30 and the total becomes
                // 60, so second 31 shows 60 - (31 - 30) = 59.
                time = totalFreeTime - (time - timeOffset);
            } else {
                time = totalFreeTime - time;
            }
            if (time > 0) {
                countdownText.setText(formatDuration(time));
                boolean timeUpShown = freeTimeUpFragment != null && freeTimeUpFragment.isAdded();
                // The guard dialog shows on the tick with 5 s left, or on any tick while the guard
                // total itself is under 5; the super dialog works the same way with 10.
                if (!timeUpShown && (guardFreeTime > 0 && time == 5 || guardFreeTime > 0 && guardFreeTime < 5)) {
                    freeTimeUpFragment = FreeCallTimeUpFragment.newInstance(String.valueOf(call.getCallId()),
                            FreeCallTimeUpFragment.FREE_TYPE_GUARD, LdpZVideoChatViewActivity.this);
                    DialogFragmentHelper.showDialogFragment(getSupportFragmentManager(), freeTimeUpFragment);
                } else if (!timeUpShown && (superFreeVideoTime > 0 && time == 10 || superFreeVideoTime > 0 && superFreeVideoTime < 10)) {
                    freeTimeUpFragment = FreeCallTimeUpFragment.newInstance(String.valueOf(call.getCallId()),
                            FreeCallTimeUpFragment.FREE_TYPE_DUKE, LdpZVideoChatViewActivity.this);
                    DialogFragmentHelper.showDialogFragment(getSupportFragmentManager(), freeTimeUpFragment);
                }
            } else if (time == 0) {
                guardCountdownLayout.setVisibility(View.GONE);
                if (guardFreeTime > 0) {
                    // Continuing the example, the super time reaches 0 at call second 90, where
                    // superFreeVideoTime is cleared and no further switch happens.
                    timeOffset = guardFreeTime;
                    guardFreeTime = 0;
                    if (superFreeVideoTime > 0) {
                        // guardFreeTime is already 0 here, so setFreeTime makes the super
                        // allowance the new total.
                        setFreeTime(guardFreeTime, superFreeVideoTime);
                    }
                } else if (superFreeVideoTime > 0) {
                    superFreeVideoTime = 0;
                }
            }
        }
    };

    private PresentReceiver.OnReceiveListener presentListener = new PresentReceiver.OnReceiveListener() {
        @Override
        public void onReceive(int callId, Present present) {
            // Gifts for any other call id are ignored.
            if (call != null && call.getCallId() == callId && present != null) {
                if (presentExecutor != null) {
                    // Each matching gift is played by the executor, queued for the SVGA view and
                    // written to the gift log under the other user's name.
                    presentExecutor.execute(present);
                }
                SVGAUtils.getInstance().addGiftData(present, superGiftView, LdpZVideoChatViewActivity.this);
                if (giftLogger != null) {
                    giftLogger.log(call.getAVideo().getName(), present);
                }
            }
        }
    };

    /**
     * Called from onCall, onAnswer and from onTimeCount when guard time runs out. Example:
     * setFreeTime(0, 45) with no guard time sets the total to 45 and shows 00:45.
     */
    public void setFreeTime(int freeTime, int superTime) {
        AppLog.e("video", "guardFreeTime:" + freeTime + " superFreeVideoTime:" + superTime);
        // Guard time takes priority as the countdown total. If both are 0, the previous total is
        // kept.
        guardFreeTime = freeTime;
        superFreeVideoTime = superTime;
        if (freeTime > 0) {
            totalFreeTime = freeTime;
        } else if (superTime > 0) {
            totalFreeTime = superTime;
        }
        if (totalFreeTime > 0) {
            // A total of 0 leaves countdownText as it was.
            countdownText.setText(formatDuration(totalFreeTime));
        }
    }
}
