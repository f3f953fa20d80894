/*
 * Runs the waiting and calling screens for a video mass call. While the offer goes out, it plays a
 * looping ringtone, runs a clock and shows how many users were reached, then answers the first
 * video call that CallReceiver delivers. The telnet engine carries the answer and hangup
 * signalling and the call clock, and reports back through telnetCallback. The RtcEngine carries
 * audio and video and reports through EngineHolder. A successful answer joins the channel named by
 * the call id, and the remote user's arrival swaps the waiting screen for the calling screen.
 * Calls are only heard while the activity is resumed.
 */
package com.telvadex.asmoonlivecom.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.Call;
import com.telvadex.asmoonlivecom.bean.ChatUser;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.receiver.CallReceiver;
import com.telvadex.asmoonlivecom.receiver.HomeKeyListener;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ChatManager;
import com.telvadex.asmoonlivecom.util.ITelnetEngine;
import com.telvadex.asmoonlivecom.util.ITelnetEventCallback;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.TimeUtil;
import com.dravifen.lib.app.util.AppLog;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 视频群播: the anchor's video mass call, offered to many users at once; the first one who answers
 * (a type 1 call from CallReceiver) is connected.
 */
public class LdpZVideoCallActivity extends LdpZBaseActivity implements View.OnClickListener {
    /**
     * Ticks once a second on the waiting screen; it is stopped for good when the remote user
     * joins.
     */
    private LdpZVideoCallActivity.TimerHandler timerHandler;
    /**
     * Starts true so that only the first onUserJoined switches screens; later joins are ignored.
     */
    private boolean waitingForRemoteJoin = true;
    /**
     * Set when a call is taken, so later broadcasts are dropped; cleared again when the answer or
     * call fails, so the next offer can be taken.
     */
    private boolean callRequested = false;
    /**
     * Null until CallReceiver delivers a call; the follow, hangup, result and chat-log paths all
     * dereference it.
     */
    private Call call;
    private ImageView bigAvatarView;
    /**
     * Holds the anchor's own camera picture.
     */
    private FrameLayout localVideoLayout;
    /**
     * Holds the answering user's camera picture once they join.
     */
    private FrameLayout remoteVideoLayout;
    private RelativeLayout beforeLayout;
    private TextView beforePriceText;
    private TextView peopleText;
    private TextView beforeTimeText;
    private RelativeLayout connectingLayout;
    private RelativeLayout callingLayout;
    private RelativeLayout paymentLayout;
    private ImageView smallAvatarView;
    private TextView nameText;
    private TextView priceText;
    private TextView statusText;
    private TextView timeText;
    private TextView hangOffTipsText;
    private ImageView beforeCancelButton;
    private ImageView cancelButton;
    private ImageView microphoneButton;
    private ImageView speakerButton;
    private ImageView followButton;
    /**
     * Flipped on each tap of the microphone button and passed straight to muteLocalAudioStream.
     */
    private boolean microphoneMuted = false;
    /**
     * Flipped on each speaker tap and passed to setEnableSpeakerphone; starts false.
     */
    private boolean speakerOn = false;
    /**
     * Counts timer ticks, not wall time; the first tick comes straight after initViews, so it
     * reads 1 almost at once.
     */
    private int elapsedSeconds = 0;
    // 为 false 时女性用户不能挂断
    private boolean hangupEnabled = true;
    private CallReceiver callReceiver;
    /**
     * Registered with the receiver in onResume, so it only fires while the activity is in the
     * foreground.
     */
    private CallReceiver.OnCallListener callListener = new CallReceiver.OnCallListener() {

        @Override
        public void onReceived(Call call) {
            // Only video calls pass, and only while no answer is pending; a second call in the
            // same window is dropped.
            if (call != null && call.getType() == Call.VIDEO && !callRequested) {
                callRequested = true;
                LdpZVideoCallActivity.this.call = call;
                answerCall();
            }
        }
    };

    /**
     * Null whenever nothing is ringing; stopRingtone relies on that to be safe to call twice.
     */
    private MediaPlayer ringPlayer;
    private HomeKeyListener homeKeyListener;
    /**
     * 0 means not followed, and any other value means followed; it is sent to the payment screen
     * as isConcern.
     */
    private int concernState;
    /**
     * Created lazily by the first answerCall and kept for retries; onDestroy destroys it through
     * the builder.
     */
    private ITelnetEngine telnetEngine;
    private RtcEngine rtcEngine;
    /**
     * Held here so its weakly referenced handler lives as long as the engine that calls it.
     */
    private EngineHolder engineHolder;
    private final ITelnetEventCallback telnetCallback = new ITelnetEventCallback() {
        @Override
        public void onAnswer(int result, JSONObject data) {
            String channelKey = data.optString("channelKey");
            int isConcern = data.optInt("is_concern");
            // Nothing is touched once the activity is finishing, because the engine may report
            // after teardown.
            if (!isFinishing() && result == 1) {
                // 接通后禁止挂断
                hangupEnabled = false;
                stopRingtone();
                joinChannel(channelKey);
                telnetEngine.answerAlive();
                setFollowState(isConcern);
            }
        }

        @Override
        public void onTimeout() {
            // Do nothing
        }

        @Override
        public void onCall(int code, JSONObject data) {
            // Do nothing
        }

        // Every error shows its message as a toast; only some codes also change state.
        @Override
        public void onError(int code, String msg) {
            new StringBuilder().append("onError: type=").append(code).append(",content=").append(msg);
            if (!isFinishing()) {
                switch (code) {
                    // A failed hangup leaves the channel and re-enables the hangup button that the
                    // tap had disabled.
                    case ITelnetEngine.ERROR_HANGUP:
                        leaveChannel();
                        cancelButton.setEnabled(true);
                        break;
                    // Failed call or answer attempts free the listener to take the next incoming
                    // call.
                    case ITelnetEngine.ERROR_CALL:
                        callRequested = false;
                        break;
                    case ITelnetEngine.ERROR_ANSWER:
                        callRequested = false;
                        break;
                    // Keep-alive failures for either launch or answer end the screen.
                    case ITelnetEngine.ERROR_LAUNCH_ALIVE:
                        finish();
                        break;
                    case ITelnetEngine.ERROR_ANSWER_ALIVE:
                        finish();
                        break;
                }
                ApplicationUtil.showToast(LdpZVideoCallActivity.this, msg);
            }
        }

        @Override
        public void onGuide(String message) {
            // Do nothing
        }

        // A null result finishes the screen directly; otherwise onCallFinished moves on to
        // payment.
        @Override
        public void onHangup(JSONObject result, String reason) {
            new StringBuilder().append("onHangup: result=").append(result);
            if (!isFinishing()) {
                onCallFinished(result, reason);
                callStarted = false;
            }
        }

        // Also drives the one-minute hangup lock: at 60 seconds the hangup button, its image and
        // the tips text are restored on every tick from then on.
        @Override
        public void onTimeCount(int secondsFromCallBegin) {
            timeText.setText(formatDuration(secondsFromCallBegin));
            // 此时过了一分钟，可以挂断了
            if (secondsFromCallBegin >= 60) {
                hangupEnabled = true;
                hangOffTipsText.setVisibility(View.GONE);
                cancelButton.setEnabled(true);
                cancelButton.setBackgroundResource(R.drawable.vnmk_btn_guaduan);
            }
        }

        @Override
        public void onPollingTimeout() {
            ApplicationUtil.showToast(getBaseContext(), "网络不太给力");
        }

        @Override
        public void onPollingResume() {
            // Do nothing
        }

        // Marks the call as started, which stops the ten-second polling of the reached-user count.
        @Override
        public void onStart() {
            callStarted = true;
        }
    };
    /**
     * Written by onStart and onHangup; read by the timer to decide whether to poll.
     */
    private boolean callStarted;

    private void initViews() {
        bigAvatarView = findViewById(R.id.iv_big);
        localVideoLayout = findViewById(R.id.fl_local_video);
        remoteVideoLayout = findViewById(R.id.fl_remote_video);
        beforeLayout = findViewById(R.id.layout_before);
        beforePriceText = findViewById(R.id.tv_before_price);
        peopleText = findViewById(R.id.tv_people);
        beforeTimeText = findViewById(R.id.tv_before_time);
        callingLayout = findViewById(R.id.layout_calling);
        connectingLayout = findViewById(R.id.layout_connecting);
        paymentLayout = findViewById(R.id.layout_payment);
        smallAvatarView = findViewById(R.id.iv_small);
        nameText = findViewById(R.id.tv_name);
        priceText = findViewById(R.id.tv_price);
        statusText = findViewById(R.id.tv_status);
        timeText = findViewById(R.id.tv_time);
        hangOffTipsText = findViewById(R.id.tv_hang_off_tips);
        cancelButton = findViewById(R.id.iv_cancel);
        beforeCancelButton = findViewById(R.id.iv_before_cancel);
        microphoneButton = findViewById(R.id.iv_microphone);
        speakerButton = findViewById(R.id.iv_speaker);
        followButton = findViewById(R.id.iv_follow);

        // setOnClickListener makes the view clickable, so the setClickable(false) after it must
        // stay in that order; the timer makes it clickable again after 60 ticks.
        beforeCancelButton.setOnClickListener(this);
        beforeCancelButton.setClickable(false);
        cancelButton.setOnClickListener(this);
        microphoneButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        followButton.setOnClickListener(this);

        timerHandler = new TimerHandler(this);
        // Starts the self-rescheduling tick chain; 121 is the only message the handler acts on.
        timerHandler.sendEmptyMessage(121);

        // A missing receive_num extra shows 0 until the first poll replaces it.
        peopleText.setText("已向 " + getIntent().getIntExtra("receive_num", 0) + " 人发送视频请求...");


        // A missing PRICE extra shows as the text null, because string concatenation prints null
        // refs that way.
        beforePriceText.setText(getIntent().getStringExtra("PRICE") + "元/分钟");

        // Has to run after the view lookups, because enableVideo puts its renderer into
        // localVideoLayout.
        initCallResources();

        // Waits for the first layout so the blur target has a size, then removes itself so the
        // blur is loaded once.
        bigAvatarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ImageHelper.loadBlurImage(AppUser.getInstance().getUser().getAvatarUrl(), bigAvatarView, 5, R.drawable.sy_bg_app);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    bigAvatarView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    bigAvatarView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

    }

    /**
     * Slides the calling panel up from its own height to 0 and makes it visible as the slide
     * begins.
     */
    private void showCallingLayout() {
        int height = callingLayout.getHeight();
        ObjectAnimator animator = ObjectAnimator.ofFloat(callingLayout, "translationY", height, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                callingLayout.setVisibility(View.VISIBLE);
            }
        });
        animator.setDuration(350);
        animator.start();
    }

    /**
     * Slides the waiting panel down out of view; only at the end does it hide it and start the
     * calling panel, so the two slides run one after another.
     */
    private void hideBeforeLayout() {
        int height = beforeLayout.getHeight();
        ObjectAnimator animator = ObjectAnimator.ofFloat(beforeLayout, "translationY", 0, height);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                beforeLayout.setVisibility(View.GONE);
                showCallingLayout();
            }
        });
        animator.setDuration(350);
        animator.start();
    }

    /**
     * Sends a concern request for the caller, with a loading dialog that the reply callback
     * dismisses.
     */
    private void followUser() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", "" + AppUser.getInstance().getUser().getId());
        params.put("user_id", call.getAVideo().getId());
        params.put("action", "concern");

        ApplicationUtil.createLoadingDialog(this).show();
        AppAsyncHttpHelper.httpsGet("/app/user/follow.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject result) {
                ApplicationUtil.dismissLoadingDialog();
                handleFollowResponse(success, result);
            }
        });

    }

    /**
     * Pads minutes and seconds to two digits: 125 gives 02:05 and 6000 gives 100:00.
     */
    private String formatDuration(int secondsFromCallBegin) {
        int minutes = secondsFromCallBegin / 60;
        int seconds = secondsFromCallBegin % 60;
        String minuteStr = minutes + "";
        String secondStr = seconds + "";
        if (minutes < 10) {
            minuteStr = "0" + minutes;
        }
        if (seconds < 10) {
            secondStr = "0" + seconds;
        }
        return minuteStr + ":" + secondStr;
    }

    /**
     * Sends the mass-call reject on every finish; the reply is ignored.
     */
    private void rejectMassCall() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("type", "1");
        AppAsyncHttpHelper.httpsGet("/app/user/call_mass_reject.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject result) {
            }
        });
    }

    /**
     * Copies the caller's data into a chat user; the caller's id must parse as an int, or
     * Integer.parseInt throws.
     */
    private ChatUser buildChatUser() {
        ChatUser user = new ChatUser();
        user.mId = Integer.parseInt(call.getAVideo().getId());
        user.mUserType = 0;
        user.mEnable = true;
        user.mVideoPrice = call.getAVideo().getVideoPrice();
        user.mAudioPrice = call.getAVideo().getAudioPrice();
        user.mNickname = call.getAVideo().getName();
        user.mHeadImageUrl = call.getAVideo().getAvatar();
        user.mLevel = call.getAVideo().getLevel();
        return user;
    }

    /**
     * Shows the server's desc whatever the result; only data.result 1 marks the caller as
     * followed, and a reply without data is only printed.
     */
    private void handleFollowResponse(boolean success, JSONObject result) {
        if (success) {
            try {
                ApplicationUtil.showToast(this, result.optString("desc", getResources().getString(R.string.network_err)));
                int code = result.getJSONObject("data").getInt("result");
                if (code == 1) {
                    setFollowState(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
        }
    }

    /**
     * The engine must exist before enableVideo uses it, so this order is fixed.
     */
    private void initCallResources() {
        initRtcEngine();
        enableVideo();
        startRingtone();
    }

    /**
     * Puts the caller's avatar, name and the price already shown on the waiting screen onto the
     * calling panel, then starts the panel swap.
     */
    private void showRemoteUserInfo() {
        ImageHelper.loadBlurImage(call.getAVideo().getAvatar(), bigAvatarView, 5, R.drawable.sy_bg_app);
        int placeHolder = call.getAVideo().getSex() == User.FEMALE ? R.drawable.sy_ic_head_female : R.drawable.sy_ic_head_male;
        ImageHelper.loadCircleImage(call.getAVideo().getAvatar(), smallAvatarView, placeHolder);
        nameText.setText(call.getAVideo().getName());
        priceText.setText(beforePriceText.getText().toString());
        hideBeforeLayout();
    }

    /**
     * The channel key is the token, the call id names the channel and the user's id is the RTC
     * uid.
     */
    private void joinChannel(String channelKey) {
        rtcEngine.joinChannel(channelKey, "" + call.getCallId(), "Extra Optional Data", AppUser.getInstance().getUser().getId());
    }

    /**
     * Any failure to create the engine is rethrown, so the activity cannot run without one.
     */
    private void initRtcEngine() {
        try {
            engineHolder = new EngineHolder(this);
            String appID = "11111111111111111111111111111111";
            rtcEngine = RtcEngine.create(getApplicationContext(), appID, engineHolder.engineEventHandler);
        } catch (Exception e) {
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    /**
     * Called on hangup errors, call results, finish and onDestroy; finish and onDestroy only call
     * it while rtcEngine is non-null.
     */
    private void leaveChannel() {
        rtcEngine.leaveChannel();
    }

    /**
     * Stores the state first, so it is kept even before the follow button exists.
     */
    private void setFollowState(int followState) {
        concernState = followState;
        if (followButton != null) {
            if (followState == 0) {
                followButton.setImageResource(R.drawable.vnmk_btn_add_follow);
            } else {
                followButton.setImageResource(R.drawable.vnmk_btn_followed);
            }
        }
    }

    /**
     * With a result, the total time, price, amount, balance and gift amount are passed to the
     * payment screen, and the call length is logged to chat.
     */
    private void onCallFinished(JSONObject result, String reason) {
        if (result == null) {
            finish();
        } else {
            leaveChannel();
            String peopleName = call.getAVideo().getName();
            int time = result.optInt("total_time");
            int pricePerMinute = result.optInt("price");
            int amount = result.optInt("amount");
            int myBalance = result.optInt("account");
            int gift = result.optInt("gift_amount");
            int callId = call.getCallId();
            String avatar = call.getAVideo().getAvatar();
            Bundle bundle = new Bundle();
            bundle.putString("nickName", peopleName);
            bundle.putString("anchorId", call.getAVideo().getId());
            bundle.putInt("callId", callId);
            bundle.putString("avatar", avatar);
            bundle.putInt("totalTime", time);
            bundle.putInt("priceS", pricePerMinute);
            bundle.putInt("amountS", amount);
            bundle.putInt("accountS", myBalance);
            bundle.putInt("presentS", gift);
            bundle.putString("desc", reason);
            bundle.putInt("isConcern", concernState);
            ApplicationUtil.jumpToActivity(this, LdpZPaymentActivity.class, bundle);
            AppSys.getInstance().removeActivity(this);
            // The log entry is marked read when this side was not the receiver.
            insertLocalMessage("视频通话时长 " + TimeUtil.formatTotalView(time), !call.isReceiver());
        }
    }

    private void showStatus(String status) {
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(status);
    }

    /**
     * Polled every ten ticks until the call starts; it updates the count only on code 200.
     */
    private void fetchMassCallCount(final Context context) {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("type", "1");
        params.put("is_vip", "1");
        AppAsyncHttpHelper.httpsGet("/app/paycall/call_mass.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject result) {
                if (success) {
                    int code = result.optInt("code");
                    if (code == 200) {
                        AppLog.e("aaa", "CALL_MASS:" + result);
                        int number = result.optJSONObject("data").optJSONObject("msg").optInt("receive_num");
                        peopleText.setText("已向 " + number + " 人发送视频请求...");
                    }
                }
            }
        });
    }

    /**
     * Loops the bundled ringtone; on an IOException it stays silent but the player is still kept
     * for release.
     */
    private void startRingtone() {
        ringPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor afd = getAssets().openFd("hanysl.amr");
            ringPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            ringPlayer.prepare();
            ringPlayer.setLooping(true);
            ringPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases and nulls the player, so repeat calls from onAnswer, onUserJoined and onDestroy do
     * nothing.
     */
    private void stopRingtone() {
        if (ringPlayer != null) {
            ringPlayer.release();
            ringPlayer = null;
        }
    }

    /**
     * Reuses the engine across retries; the outcome arrives through onAnswer or onError.
     */
    private void answerCall() {
        if (telnetEngine == null) {
            telnetEngine = ITelnetEngine.ITelnetEngineBuilder.create(this, call, telnetCallback);
        }
        telnetEngine.answer(call.getCallId());
    }

    /**
     * Turns video on and puts the engine's renderer for the anchor's camera into fl_local_video.
     */
    private void enableVideo() {
        rtcEngine.enableVideo();
        rtcEngine.enableAudio();
        SurfaceView surfaceView = ITelnetEngine.ITelnetEngineBuilder.CreateRendererView(getBaseContext());
        // Puts the local preview above other SurfaceViews in the window, so it shows over the
        // remote video.
        surfaceView.setZOrderMediaOverlay(true);
        localVideoLayout.removeAllViews();
        localVideoLayout.addView(surfaceView);
        // Uid 0 marks the canvas as the local user's.
        rtcEngine.setupLocalVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
    }

    /**
     * Puts the renderer for the answering user's camera into fl_remote_video and hides the
     * avatar background that covered it.
     */
    private void setupRemoteVideo(int uid) {
        // Does nothing once the engine has been destroyed by finish or onDestroy.
        if (rtcEngine == null) return;
        SurfaceView surfaceView = ITelnetEngine.ITelnetEngineBuilder.CreateRendererView(getBaseContext());
        remoteVideoLayout.removeAllViews();
        remoteVideoLayout.addView(surfaceView);
        rtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        // The blurred avatar covers the remote video area until this point.
        bigAvatarView.setVisibility(View.GONE);
    }

    /**
     * Every exit path, including Home and keep-alive errors, goes through here, so the reject
     * request and engine teardown run each time.
     */
    @Override
    public void finish() {
        rejectMassCall();
        if (call != null) {
            AppSys.getInstance().getChatActivity();
            AppUser.getInstance().getUser().getId();
            ChatUser cu = new ChatUser();
            cu.mId = Integer.parseInt(call.getAVideo().getId());
            cu.mUserType = 0;
            cu.mEnable = true;
            cu.mVideoPrice = call.getAVideo().getVideoPrice();
            cu.mAudioPrice = call.getAVideo().getAudioPrice();
            cu.mNickname = call.getAVideo().getName();
            cu.mHeadImageUrl = call.getAVideo().getAvatar();
            cu.mLevel = call.getAVideo().getLevel();
        }
        // Nulling the field makes the same teardown in onDestroy skip.
        if (rtcEngine != null) {
            leaveChannel();
            RtcEngine.destroy();
            rtcEngine = null;
        }
        super.finish();
    }

    /**
     * Shows the message in the chat screen only if it is open on this caller; the log is saved to
     * ChatManager in every case.
     */
    public void insertLocalMessage(String s, boolean isRead) {
        if (AppSys.getInstance().getChatActivity() != null
                && AppSys.getInstance().getChatActivity().isCurrTarget(Integer.parseInt(call.getAVideo().getId()))) {
            AppSys.getInstance().getChatActivity().insertAudioMsg(s, isRead, -1);
        }
        ChatManager.asyncSaveAVideoLog(AppUser.getInstance().getUser().getId(), buildChatUser(), s, isRead, -1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_before_cancel:
                // Blocks cancel only for a user of sex 2 while hangupEnabled is false; everyone
                // else finishes at once.
                if (AppUser.getInstance().getUser().getSex() == 2 && !hangupEnabled) {
                    ApplicationUtil.showToast(this, "需要经过1分钟才能挂断");
                } else {
                    finish();
                }
                break;
            case R.id.iv_cancel:
                // 挂断
                cancelButton.setEnabled(false);
                showStatus("正在挂断，请保持网络通畅");
                // The button stays disabled until the server answers, through onHangup or, on
                // failure, ERROR_HANGUP.
                telnetEngine.uiHangup();
                break;
            case R.id.iv_microphone:
                // 静音
                if (rtcEngine != null) {
                    // The button is blocked while the state flips and the image changes, then
                    // freed again.
                    microphoneButton.setClickable(false);
                    microphoneMuted = !microphoneMuted;
                    rtcEngine.muteLocalAudioStream(microphoneMuted);
                    if (microphoneMuted) {
                        microphoneButton.setBackgroundResource(R.drawable.sy_ic_microphone_off);
                    } else {
                        microphoneButton.setBackgroundResource(R.drawable.sy_ic_microphone_on);
                    }
                    microphoneButton.setClickable(true);
                }
                break;
            case R.id.iv_speaker:
                // 免提
                if (rtcEngine != null) {
                    speakerButton.setClickable(false);
                    speakerOn = !speakerOn;
                    rtcEngine.setEnableSpeakerphone(speakerOn);
                    if (speakerOn) {
                        speakerButton.setBackgroundResource(R.drawable.sy_ic_speaker_off);
                    } else {
                        speakerButton.setBackgroundResource(R.drawable.sy_ic_speaker_on);
                    }
                    speakerButton.setClickable(true);
                }
                break;
            case R.id.iv_follow:
                // Follow runs only from the not-followed state; there is no unfollow here.
                if (concernState == 0) {
                    followUser();
                }
                break;
            case R.id.tv_commit:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "视频群播";
        // Must come before setContentView, because Android rejects window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_call);
        // Lets other parts of the app find this screen; onDestroy clears it only if it still
        // points here.
        AppSys.getInstance().setVideoCallActivity(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer call screen may already have registered itself, so only this instance is
        // cleared.
        if (AppSys.getInstance().getVideoCallActivity() == this) {
            AppSys.getInstance().setVideoCallActivity(null);
        }
        stopRingtone();
        if (rtcEngine != null) {
            leaveChannel();
            RtcEngine.destroy();
            rtcEngine = null;
        }
        if (telnetEngine != null) {
            ITelnetEngine.ITelnetEngineBuilder.destroy();
            telnetEngine = null;
        }
    }

    /**
     * Unhooks the call receiver and Home watcher, so no call is taken while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (callReceiver != null) {
            unregisterReceiver(callReceiver);
            callReceiver = null;
        }
        if (homeKeyListener != null) {
            homeKeyListener.stopWatch();
            homeKeyListener = null;
        }
    }

    /**
     * Re-creates both listeners only when onPause has cleared them, so resuming twice does not
     * register twice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (callReceiver == null) {
            callReceiver = new CallReceiver();
            callReceiver.setOnCallListener(callListener);
            IntentFilter filter = new IntentFilter("com.sercet.chat.call");
            registerReceiver(callReceiver, filter);
        }
        if (homeKeyListener == null) {
            homeKeyListener = new HomeKeyListener(this);
            homeKeyListener.setListener(new HomeKeyListener.OnHomePressedListener() {
                @Override
                public void onPressed() {
                    // Pressing Home ends the screen, because calls are not received in the
                    // background.
                    ApplicationUtil.showToastCenter(LdpZVideoCallActivity.this, "当前应用正处于后台运行，将不会接收到任何视频通讯");
                    finish();
                }

                @Override
                public void onLongPressed() {

                }
            });
            homeKeyListener.startWatch();
        }
    }

    /**
     * Back is swallowed; leaving goes through the cancel buttons, Home or an error.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Holds the activity weakly so queued ticks do not keep a finished activity alive; the chain
     * stops once it is gone or finishing.
     */
    private static class TimerHandler extends Handler {
        private final WeakReference<LdpZVideoCallActivity> activityRef;

        public TimerHandler(LdpZVideoCallActivity activity) {
            activityRef = new WeakReference<LdpZVideoCallActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LdpZVideoCallActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                if (msg.what == 121) {
                    activity.elapsedSeconds++;
                    // Polls at ticks 10, 20, 30 and so on, but only until the call starts.
                    if (activity.elapsedSeconds > 0 && activity.elapsedSeconds % 10 == 0 &&
                            !activity.callStarted) {
                        activity.fetchMassCallCount(activity);
                    }
                    activity.beforeTimeText.setText(activity.formatDuration(activity.elapsedSeconds));
                    // From tick 61 the waiting-screen cancel button can be tapped.
                    if (activity.elapsedSeconds > 60) {
                        activity.findViewById(R.id.iv_before_cancel).setClickable(true);
                        activity.beforeCancelButton.setBackgroundResource(R.drawable.vnmk_btn_guaduan);
                    }
                    // Re-posts itself each second; removeMessages(121) in onUserJoined breaks the
                    // chain.
                    sendEmptyMessageDelayed(121, 1000);
                }
            }
        }
    }

    /**
     * Wraps the RTC callbacks behind a weak reference, so the engine does not keep the activity
     * alive.
     */
    private static class EngineHolder {
        private WeakReference<LdpZVideoCallActivity> activityRef;
        private IRtcEngineEventHandler engineEventHandler;

        public EngineHolder(LdpZVideoCallActivity activity) {

            activityRef = new WeakReference<LdpZVideoCallActivity>(activity);
            engineEventHandler = new IRtcEngineEventHandler() {
                @Override
                public void onFirstRemoteAudioFrame(final int uid, int elapsed) {
                    final LdpZVideoCallActivity activity = activityRef.get();
                    if (activity != null) {
                        // RTC callbacks arrive off the main thread, so the UI and engine calls are
                        // posted to it.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 通知服务器已接通
                                if (!activity.telnetEngine.isRoger()) {
                                    activity.showStatus("正在通话中...");
                                    activity.telnetEngine.roger();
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

                // The first join stops the ringtone and waiting clock, shows the caller, attaches
                // their video and starts the call clock.
                @Override
                public void onUserJoined(final int uid, int elapsed) {
                    new StringBuilder().append("onUserJoined, uid: ").append(uid);
                    final LdpZVideoCallActivity activity = activityRef.get();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (activity.waitingForRemoteJoin) {
                                    activity.waitingForRemoteJoin = false;
                                    activity.hangupEnabled = false;
                                    activity.stopRingtone();
                                    // Stops the waiting clock and its polling; the call time now
                                    // comes from onTimeCount.
                                    activity.timerHandler.removeMessages(121);
                                    activity.showRemoteUserInfo();
                                    activity.setupRemoteVideo(uid);
                                    activity.telnetEngine.startTimer();
                                    activity.telnetEngine.removeTimeoutMessage();
                                    // Hangup stays disabled until onTimeCount reaches 60 seconds.
                                    activity.cancelButton.setEnabled(false);
                                    activity.cancelButton.setBackgroundResource(R.drawable.sy_ic_dial_cancel_disable);
                                }
                            }
                        });
                    }
                }
            };
        }
    }
}
