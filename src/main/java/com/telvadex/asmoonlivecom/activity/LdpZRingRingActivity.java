/*
 * Shows an incoming-call screen for the Call passed in the launching Intent. It rings and vibrates
 * while the activity is resumed and runs a 60-second timeout. initViews binds the layout before
 * initData reads the Call, fills in the caller's avatar, name and prompt, and starts
 * CallTimerHandler. Accepting checks the user's free-call, VIP and balance state, then either
 * opens the audio or video chat activity with the Call in a Bundle or offers a recharge path.
 * Refusing or timing out reports a rejection, over the web socket for group calls or over HTTP
 * otherwise, and for video calls records a local chat message.
 */
package com.telvadex.asmoonlivecom.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.Call;
import com.telvadex.asmoonlivecom.bean.ChatMessage;
import com.telvadex.asmoonlivecom.bean.ChatUser;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.bean.events.CallEvent;
import com.telvadex.asmoonlivecom.fragment.RechargeDialogFragment;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ChatManager;
import com.telvadex.asmoonlivecom.util.DialogFragmentHelper;
import com.telvadex.asmoonlivecom.util.GuideUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;
import com.telvadex.asmoonlivecom.util.SoPatchManager;
import com.telvadex.asmoonlivecom.util.UserSettingManager;
import com.telvadex.asmoonlivecom.util.WebSocketUtil;
import com.google.gson.Gson;
import com.pili.pldroid.player.widget.PLVideoView;
import com.dravifen.lib.app.util.AppLog;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 响铃界面
 */

public class LdpZRingRingActivity extends LdpZBaseActivity implements View.OnClickListener {
    private PLVideoView videoView;
    private ImageView bigImage;
    private ImageView smallImage;
    private TextView nameText;
    private TextView typeText;
    private TextView autoHangUpText;
    private TextView freeCallTipsText;
    private ImageView acceptImage;
    private LinearLayout acceptLayout;
    private View nobleCircleView;
    private ImageView crownImage;

    /**
     * Incoming call read from the "CALL" extra in initData; if that extra is missing the activity
     * finishes at once.
     */
    private Call call;
    private MediaPlayer ringtonePlayer;
    private Vibrator vibrator;

    /**
     * Count of 124 ticks handled so far; it drives both the dot animation (tickCount % 3) and the
     * countdown shown as 60 - tickCount.
     */
    private int tickCount = 0;
    /**
     * Created in initData only when a call is present, which is why onDestroy null-checks it.
     */
    private CallTimerHandler timerHandler;
    /**
     * Base prompt chosen in initData by call type; the timer appends one to three dots to it.
     */
    private String promptText;
    /**
     * Set in acceptCall from the call type and shown in the recharge dialog.
     */
    private String  needVipTip;
    /**
     * Lazily built and cached by getChatUser.
     */
    private ChatUser chatUser;

    /**
     * Runs two timed messages on the main thread: 123 fires once, 60 s after initData, to time the
     * call out, and 124 repeats every second to animate the prompt and countdown. It holds the
     * activity only through a WeakReference, so queued messages don't keep a destroyed activity
     * alive.
     */
    private static final class CallTimerHandler extends Handler {
        private WeakReference<LdpZRingRingActivity> activityRef;

        public CallTimerHandler(LdpZRingRingActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            LdpZRingRingActivity activity = activityRef.get();
            // The activity may already be collected while messages are still queued; those
            // messages are dropped.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 123:
                    // Timeout path: reports the rejection with overtime flag 1, where a manual
                    // refusal passes 0, then closes the screen.
                    activity.rejectCall(1);
                    activity.finish();
                    if (activity.call.getType() == Call.VIDEO) {
                        activity.addLocalChatMessage(activity.getString(R.string.send_video_request));
                    }
                    break;
                case 124:
                    // Cycles the trailing dots: tickCount 0 gives prompt + ".", 1 gives "..", 2
                    // gives "...", and 3 starts over with ".".
                    switch (activity.tickCount % 3) {
                        case 0:
                            activity.typeText.setText(activity.promptText + ".");
                            break;
                        case 1:
                            activity.typeText.setText(activity.promptText + "..");
                            break;
                        case 2:
                            activity.typeText.setText(activity.promptText + "...");
                            break;
                        default:
                            break;
                    }
                    activity.tickCount++;
                    // The countdown is updated only when the free-video flag is not 1, matching
                    // initViews, which hides autoHangUpText in that case.
                    if (AppUser.getInstance().getUser().getGetFreeVideo() != 1) {
                        // Example: on the first tick tickCount has just become 1, so the text
                        // reads 59; the tick at 59 s makes tickCount 60, so 1 stays on screen
                        // until message 123 ends the call.
                        int tick = 60 - activity.tickCount;
                        if (tick > 0) {
                            activity.autoHangUpText.setText(Html.fromHtml(activity.getResources().getString(R.string.auto_hand_up, tick)));
                        }
                    }
                    // Re-arms itself each second; the loop stops when
                    // removeCallbacksAndMessages(null) clears the queue on accept, refuse or
                    // destroy.
                    sendEmptyMessageDelayed(124, 1000L);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Picks the target activity, request code and price from the call type: 2 opens the audio chat
     * with code 51, 1 opens the video chat with code 50. Paths that keep the screen open turn
     * acceptLayout back on, since onClick disabled it.
     */
    private void acceptCall() {
        Class<?> activity = null;
        int requestCode = -1;
        int price = 0;
        if (call.getType() == 2) {
            activity = LdpZAudioChatViewActivity.class;
            requestCode = 51;
            price = call.getAVideo().getAudioPrice();
            needVipTip = getString(R.string.listen_audio_call_need_vip);
        } else if (call.getType() == 1) {
            activity = LdpZVideoChatViewActivity.class;
            requestCode = 50;
            price = call.getAVideo().getVideoPrice();
            needVipTip = getString(R.string.listen_video_call_need_vip);
        } else {
            return;
        }

        // Only users whose sex value is 1 pass through these gates, and the first one that matches
        // wins; anyone else goes straight to the native-library check below.
        if (AppUser.getInstance().getUser().getSex() == 1) {
            if (AppUser.getInstance().getUser().getGetFreeVideo() == 1) {
                // Clearing the timer before leaving keeps the queued timeout from rejecting a call
                // that was just accepted.
                timerHandler.removeCallbacksAndMessages(null);
                // Free video is the only path that launches the chat with isFree true.
                startCallActivity(activity, requestCode, true);
                finish();
                return;
            } else if (AppUser.getInstance().getUser().getSuper_free_video_time() > 0) {
                timerHandler.removeCallbacksAndMessages(null);
                startCallActivity(activity, requestCode, false);
                finish();
                return;
            } else  if (AppUser.getInstance().getUser().getRegisterCallForceVip() == 1
                    && PreferenceHelper.getInstance().getCallForceVip() == 1
                    && AppUser.getInstance().getUser().getNoble() == 0) {
                // Forced-VIP case: shows a recharge dialog with the call-type tip and keeps
                // ringing.
                RechargeDialogFragment rechargeDialogFragment = RechargeDialogFragment.newInstance(R.drawable.vnmk_gz_hg, needVipTip, getString(R.string.buy_vip), 2, 5);
                DialogFragmentHelper.showDialogFragment(getSupportFragmentManager(), rechargeDialogFragment);
                acceptLayout.setClickable(true);
                return;
            } else if (price <= 0) {
                ApplicationUtil.showToast(this, "对方已挂断通话");
                timerHandler.removeCallbacksAndMessages(null);
                rejectCall(0);
                finish();
                return;
            } else if (((float) AppUser.getInstance().getUser().getGiftCount()) / ((float) price) < 1) {
                LdpZMembershipActivity.start(this, 6, Integer.parseInt(call.getAVideo().getId()));
                ApplicationUtil.showToast(this, getResources().getString(R.string.no_money_tip));
                acceptLayout.setClickable(true);
                return;
            }
        }
        // When dynamic native library loading is enabled but the ABI directory check fails, a
        // patch dialog is shown instead of starting the chat, and the call keeps ringing.
        if (SoPatchManager.soDynamicLoadEnable() && !SoPatchManager.checkAbiPath(AppSys.getInstance(),AppSys.getInstance().getCustomAbiDir())) {
            SoPatchManager.showForePatchSoDialog(LdpZRingRingActivity.this);
            acceptLayout.setClickable(true);
        } else {
            timerHandler.removeCallbacksAndMessages(null);
            startCallActivity(activity, requestCode, false);
            finish();
        }
    }

    /**
     * Builds a ChatUser from the caller's data once and returns that same cached object
     * afterwards; Integer.parseInt throws NumberFormatException if the caller id is not numeric.
     */
    private ChatUser getChatUser() {
        if (chatUser  == null) {
            chatUser = new ChatUser();

            chatUser.mId = Integer.parseInt(call.getAVideo().getId());
            chatUser.mUserType = 0;
            chatUser.mEnable = true;
            chatUser.mVideoPrice = call.getAVideo().getVideoPrice();
            chatUser.mAudioPrice = call.getAVideo().getAudioPrice();
            chatUser.mNickname = call.getAVideo().getName();
            chatUser.mHeadImageUrl = call.getAVideo().getAvatar();
            chatUser.mLevel = call.getAVideo().getLevel();
        }
        return chatUser;
    }

    /**
     * Binds views and click listeners, moves the small avatar below the status bar, picks which
     * timer caption to show and starts the accept button's pulse.
     */
    private void initViews() {
        videoView = (PLVideoView) findViewById(R.id.video_view);
        bigImage = (ImageView) findViewById(R.id.iv_big);
        smallImage = (ImageView) findViewById(R.id.iv_small);
        nameText = (TextView) findViewById(R.id.tv_name);
        autoHangUpText = (TextView) findViewById(R.id.tv_auto_hand_up);
        typeText = (TextView) findViewById(R.id.tv_type);
        acceptImage = (ImageView) findViewById(R.id.iv_accept);


        acceptLayout = (LinearLayout) findViewById(R.id.ll_accept);
        nobleCircleView = findViewById(R.id.v_noble_circle);
        crownImage = (ImageView) findViewById(R.id.iv_crown);
        freeCallTipsText = (TextView) findViewById(R.id.tv_free_call_tips);
        acceptLayout.setOnClickListener(this);
        findViewById(R.id.ll_refuse).setOnClickListener(this);
        findViewById(R.id.tv_chat_warning).setOnClickListener(this);
        // Uses the system status-bar height when that dimen resource exists, otherwise 20dp; the
        // small avatar's top margin becomes that height plus 17dp.
        int top = ApplicationUtil.dip2px(20);
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            top = this.getResources().getDimensionPixelSize(resourceId);
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) smallImage.getLayoutParams();
        lp.setMargins(lp.leftMargin, top + ApplicationUtil.dip2px(17), lp.rightMargin, lp.bottomMargin);
        smallImage.setLayoutParams(lp);

        // Free-video users see the free duration and no countdown; everyone else sees the
        // countdown, starting at 60.
        if (AppUser.getInstance().getUser().getGetFreeVideo() == 1) {
            freeCallTipsText.setVisibility(View.VISIBLE);
            String txt = getResources().getString(R.string.free_time_duration, PreferenceHelper.getInstance().getFreeVideoTime());
            freeCallTipsText.setText(Html.fromHtml(txt));
            autoHangUpText.setVisibility(View.GONE);
        } else {
            freeCallTipsText.setVisibility(View.GONE);
            autoHangUpText.setText(Html.fromHtml(getResources().getString(R.string.auto_hand_up, 60)));
            autoHangUpText.setVisibility(View.VISIBLE);
        }

        // Pulses the accept icon between 100% and 110% around its centre, 350 ms each way,
        // reversing without end.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.1f, 1, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        scaleAnimation.setDuration(350);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        acceptImage.startAnimation(scaleAnimation);
    }

    /**
     * Adds a message of content type 11, marked as not sent by this user, to the caller's
     * conversation through the main activity's ChatManager, and does nothing if either is
     * unavailable. A new conversation has its whole message list saved and an existing one only
     * its last message. It then refreshes the mail list and posts the conversation as JSON to the
     * ChatManager's handler with what 5.
     */
    private void addLocalChatMessage(String content) {
        LdpZMainActivity mainActivity = AppSys.getInstance().getMainActivity();
        if (mainActivity == null) {
            return;
        }
        ChatManager chatManager = mainActivity.getChatManager();
        if (chatManager == null) {
            return;
        }
        // Calling getChatUser here also fills chatUser, which the lookup two lines down reads
        // directly.
        int userId = getChatUser().mId;
        ChatMessage message = new ChatMessage(userId);
        message.mIsMine = false;
        message.mTime = System.currentTimeMillis();
        message.mContent = content;
        message.mContentType = 11;

        boolean saveAllMessage = false;
        ChatUser chatTarget = chatManager.getChatTarget(chatUser.mId);
        if (chatTarget == null) {
            chatTarget = getChatUser();
            chatTarget.mMsgList.add(message);
            saveAllMessage = true;
        } else {
            chatTarget.mMsgList.add(message);
        }
        // If the chat screen is open on this caller the message appears there; otherwise the
        // conversation's unread count and the total both rise by one.
        if (AppSys.getInstance().getChatActivity() != null && AppSys.getInstance().getChatActivity().isCurrTarget(userId)) {
            AppSys.getInstance().getChatActivity().addMessage(message);
        } else {
            chatTarget.mUnreadNum++;
            chatManager.updateTotalUnreadNumBy(1);
        }
        chatManager.upsertChatTarget(chatTarget);
        if (saveAllMessage) {
            chatManager.asyncSaveTargetAllMessage(chatTarget);
        } else {
            chatManager.asyncSaveTargetLastMessage(chatTarget);
        }

        if (mainActivity.getMailFragment() != null) {
            mainActivity.getMailFragment().notifyMailList();
        }
        Message msg = new Message();
        msg.what = 5;
        msg.obj = new Gson().toJson(chatTarget);
        chatManager.getHandler().sendMessage(msg);
    }

    /**
     * callType is 1 after the video chat result and 2 after the audio one.
     */
    private void showGuideDialog(int callType) {
        new GuideUtil(this, call.getAVideo(), callType).showGuideDialog(true);
    }

    /**
     * overtime is 1 for the timeout and 0 for a manual or zero-price refusal; it only reaches the
     * server on the HTTP path, since the web socket reject sends just the caller id.
     */
    private void rejectCall(int overtime) {
        if (call.isFromGroup()) {
            WebSocketUtil.getInstance().sendReject(call.getAVideo().getId());
        } else {
            sendRefuseRequest(overtime);
        }
    }

    /**
     * Sends caller id, call type, call id and the overtime flag; the response is only logged, so a
     * failed request changes nothing on screen.
     */
    private void sendRefuseRequest(int overtime) {
        AsyncHttpHelper.RequestParams requestParams = new AsyncHttpHelper.RequestParams();
        requestParams.put("user_id", call.getAVideo().getId());
        requestParams.put("type", call.getType() + "");
        requestParams.put("call_id", call.getCallId() + "");
        requestParams.put("overtime", overtime + "");
        AppAsyncHttpHelper.httpsGet("/app/paycall/refuse.php", requestParams, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject result) {
                AppLog.e("aaa", "ANSWER_REFUSE:" + result);
            }
        });
    }

    /**
     * Passes the Call, the isFree flag and isAnswer true; the request code selects the branch
     * taken in onActivityResult.
     */
    private void startCallActivity(Class<?> activity, int requestCode, boolean isFree) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("CALL", call);
        bundle.putBoolean("is_free", isFree);
        bundle.putBoolean("isAnswer", true);
        Intent intent = new Intent(LdpZRingRingActivity.this, activity);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Honours the user's vibration setting. The pattern alternates off and on times in ms (wait
     * 1200, vibrate 750, wait 1200, vibrate 750), and repeat index 0 loops it until stopVibration
     * cancels.
     */
    @SuppressLint("MissingPermission")
    private void startVibration() {
        if (!UserSettingManager.getSetting("vibration")) {
            return;
        }
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        long[] pattern = {1200L, 750L, 1200L, 750L};
        vibrator.vibrate(pattern, 0);
    }

    /**
     * Plays the ogg asset on a loop. It runs on every onResume and is paired with stopRingtone in
     * onPause, so each resume creates a fresh player. An IOException is only printed, which leaves
     * the screen silent.
     */
    private void startRingtone() {
        ringtonePlayer = new MediaPlayer();
        try {
            AssetFileDescriptor afd = this.getAssets().openFd("jk.ogg");
            try {
                ringtonePlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                // The asset descriptor is closed once setDataSource has read from it, even if that
                // call throws.
                afd.close();
            }
            ringtonePlayer.prepare();
            ringtonePlayer.setLooping(true);
            ringtonePlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Releasing and nulling the player makes a repeated call harmless.
     */
    private void stopRingtone() {
        if (ringtonePlayer != null) {
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
    }

    @SuppressLint("MissingPermission")
    private void stopVibration() {
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    /**
     * Reads the Call extra; without it the activity finishes and no timer is created.
     */
    private void initData() {
        call = (Call) getIntent().getSerializableExtra("CALL");
        if (call != null) {
            int localResId = R.drawable.sy_ic_head_male;
            if (call.getAVideo().getSex() == User.FEMALE) {
                localResId = R.drawable.sy_ic_head_female;
            }
            ImageHelper.loadCircleImage(call.getAVideo().getAvatar(), smallImage, localResId);
            nameText.setText(call.getAVideo().getName());
            // The noble ring and crown appear only when the user's sex value is 2 and the call's
            // noble flag is 1.
            if (AppUser.getInstance().getUser().getSex() == 2 && call.getNoble() == 1) {
                nobleCircleView.setBackgroundResource(R.drawable.sy_stroke_cycle_noble_2dp);
                crownImage.setVisibility(View.VISIBLE);
            } else {
                nobleCircleView.setBackgroundResource(R.drawable.sy_stroke_cycle_rank_2);
                crownImage.setVisibility(View.GONE);
            }

            if (call.getType() == Call.AUDIO) {
                promptText = "邀请您语音聊天";
                videoView.setVisibility(View.INVISIBLE);
                ImageHelper.loadImageSafe(call.getAVideo().getAvatar(), bigImage, R.drawable.sy_bg_app);
            } else {
                acceptImage.setImageResource(R.drawable.vnmk_btn_jt_video);
                promptText = "邀请您视频聊天";
                String videoUrl = call.getAVideo().getVideoUrl();
                // The caller's video plays muted and looping only for male users when a URL is
                // set; otherwise the avatar fills the background, as for audio calls.
                if (AppUser.getInstance().getUser().getSex() == User.MALE && !TextUtils.isEmpty(videoUrl)) {
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setVideoPath(videoUrl);
                    videoView.setVolume(0, 0);
                    videoView.start();
                    videoView.setDisplayAspectRatio(2);
                    videoView.setLooping(true);
                } else {
                    videoView.setVisibility(View.INVISIBLE);
                    ImageHelper.loadImageSafe(call.getAVideo().getAvatar(), bigImage, R.drawable.sy_bg_app);
                }
            }
            typeText.setText(promptText);
            timerHandler = new CallTimerHandler(this);
            // Schedules the 60 s timeout and sends the first tick at once, so the dots and
            // countdown start without waiting a second.
            timerHandler.sendEmptyMessageDelayed(123, 60000L);
            timerHandler.sendEmptyMessage(124);
        } else {
            finish();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context; a null call starts
     * nothing.
     */
    public static void startActivity(Context ctx, Call call) {
        if (call != null) {
            Intent intent = new Intent(ctx, LdpZRingRingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("CALL", call);
            ctx.startActivity(intent);
        }
    }

    /**
     * Both getters read the call field, so they throw NullPointerException if initData found no
     * call.
     */
    public int getCallId() {
        return call.getCallId();
    }

    public String getTargetId() {
        return call.getAVideo().getId();
    }

    /**
     * Codes 50 and 51 come from acceptCall for video and audio; a RESULT_OK reply with guide true
     * shows the guide dialog for that type. Code 52 shows a busy toast, though no code in this
     * class starts a request with it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 50:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (data.getBooleanExtra("guide", false)) {
                        showGuideDialog(1);
                    }
                }
                break;
            case 51:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (data.getBooleanExtra("guide", false)) {
                        showGuideDialog(2);
                    }
                }
                break;
            case 52:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (data.getBooleanExtra("guide", false)) {
                        ApplicationUtil.showToast(getApplicationContext(), "不好意思，妹子已经在通话了哦！");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_accept:
                // Disabling the button blocks double taps while acceptCall runs.
                acceptLayout.setClickable(false);
                acceptCall();
                break;
            case R.id.ll_refuse:
                // Refuse: blocks a second tap, cancels the timer, reports overtime 0, records a
                // local message for video calls, then closes.
                findViewById(R.id.ll_refuse).setClickable(false);
                timerHandler.removeCallbacksAndMessages(null);
                rejectCall(0);
                if (call.getType() == Call.VIDEO) {
                    addLocalChatMessage(getString(R.string.send_video_request));
                }
                finish();
                break;
            case R.id.tv_chat_warning:
                // Opens the report screen for the caller, with the id parsed as an int.
                LdpZReportAnchorActivity.start(this, Integer.parseInt(call.getAVideo().getId()), call.getAVideo().getName(), call.getAVideo().getAvatar());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "响铃页";
        // Lets the ringing screen show full screen over the lock screen, wake the display and keep
        // it on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        getWindow().setAttributes(lp);

        setContentView(R.layout.activity_ring_ring);

        // initViews must run first because initData writes into the views it binds.
        initViews();
        initData();

        // Posts a CallEvent now and again after 2 s and 4 s, using bigImage's message queue for
        // the delays; these posts are not removed in onDestroy.
        EventBus.getDefault().post(new CallEvent());
        bigImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new CallEvent());
            }
        }, 2000);
        bigImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new CallEvent());
            }
        }, 4000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the preview video and clears the timer, so a queued 123 can't reject the call
        // after the screen is gone.
        if (videoView != null) {
            videoView.stopPlayback();
        }
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sound and vibration run only while the activity is resumed; onResume restarts both.
        stopRingtone();
        stopVibration();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startRingtone();
        startVibration();
    }

    @Override
    public void onBackPressed() {
        // back is ignored while the call is ringing
    }


}
