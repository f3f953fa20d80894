/*
 * Shows an incoming-call screen for a Call passed in the "CALL" extra, with the caller's avatar,
 * name and call kind, and rings and vibrates while it is in the foreground. A delayed handler
 * message rejects the call after 60 seconds. Accepting weighs the user's gift balance against the
 * per-minute price, then either opens the membership page or starts the audio or video chat screen
 * for a result. Refusing or timing out sends a reject over the websocket and finishes. Both exits
 * clear the pending timeout first, so no late reject reaches a call already answered or refused.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.Call;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.GuideUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.SoPatchManager;
import com.telvadex.asmoonlivecom.util.UserSettingManager;
import com.telvadex.asmoonlivecom.util.WebSocketUtil;

import java.lang.ref.WeakReference;

/**
 * 来电页面
 */
public class LdpZNotificationActivity extends LdpZBaseActivity implements View.OnClickListener {
    private ImageView avatarView;
    private TextView nicknameView, tipsView;
    /**
     * Read once from the intent in initData. When the extra is missing, accepting does nothing and
     * no timeout is scheduled.
     */
    private Call call;
    /**
     * A new player is built on every resume and released on every pause, so it never outlives the
     * foreground period.
     */
    private MediaPlayer player;
    /**
     * Fetched lazily and dropped on pause, so each resume asks the system for it again.
     */
    private Vibrator vibrator;
    private NotificationHandler handler;

    /**
     * Static with a weak reference, so a pending delayed message does not keep a closed screen in
     * memory.
     */
    private static final class NotificationHandler extends Handler {
        private WeakReference<LdpZNotificationActivity> activityRef;

        public NotificationHandler(LdpZNotificationActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The screen has already been collected, so there is nothing to reject or close.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            if (activityRef.get().call != null) {
                // Tells the caller the call was declined, using the caller's id from the call's
                // AVideo.
                WebSocketUtil.getInstance().sendReject(activityRef.get().call.getAVideo().getId());
            }
            activityRef.get().finish();
        }
    }

    private void initViews() {
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        nicknameView = (TextView) findViewById(R.id.tv_ip_voice_nickname);
        tipsView = (TextView) findViewById(R.id.tv_ip_voice_tips);
    }

    /**
     * 接听电话
     */
    private void acceptCall() {
        if (call == null) {
            return;
        }
        int requestCode;
        Class cl;
        int bean_price = 0;
        // Type 2 means audio and type 1 means video. Request codes 51 and 50 are matched again in
        // onActivityResult, and any other type makes accept a no-op.
        if (call.getType() == 2) {// 音频聊天
            cl = LdpZAudioChatViewActivity.class;
            requestCode = 51;
            bean_price = call.getAVideo().getAudioPrice();
        } else if (call.getType() == 1) {// 视频聊天
            cl = LdpZVideoChatViewActivity.class;
            requestCode = 50;
            bean_price = call.getAVideo().getVideoPrice();
        } else {
            return;
        }
        // A price of zero or less is taken to mean the caller has hung up. The screen closes after
        // cancelling the timeout.
        if (bean_price <= 0) {
            ApplicationUtil.showToast(LdpZNotificationActivity.this, "对方已挂断通话");
            handler.removeCallbacksAndMessages(null);
            finish();
            return;
        }
        // Minutes the balance can pay for. For example, 30 gifts at a price of 40 gives 0.75,
        // which is below 1, so the membership page opens instead of the chat.
        float chat_minute = (float) AppUser.getInstance().getUser().getGiftCount() / (float) bean_price;
        if (chat_minute < 1) {
            LdpZMembershipActivity.start(LdpZNotificationActivity.this, 6, Integer.parseInt(call.getAVideo().getId()));
            ApplicationUtil.showToast(LdpZNotificationActivity.this, getResources().getString(R.string.no_money_tip));
            // Keeps the accept button usable so the user can retry after topping up.
            findViewById(R.id.btn_ip_voice_accept).setClickable(true);
        } else {
            // so补丁目录校验不通过时提示处理
            if(SoPatchManager.soDynamicLoadEnable()&&!SoPatchManager.checkAbiPath(AppSys.getInstance(),AppSys.getInstance().getCustomAbiDir())){
                // Returns without clearing the timeout, so the call still auto-rejects if nothing
                // more happens.
                SoPatchManager.showForePatchSoDialog(this);
                return;
            }
            // Cancels the 60-second reject before the chat starts, otherwise it would fire
            // mid-chat.
            handler.removeCallbacksAndMessages(null);
            Bundle bundle = new Bundle();
            bundle.putSerializable("CALL", call);
            Intent intent = new Intent(this, cl);
            intent.putExtras(bundle);
            // The chat screen's result comes back to onActivityResult, which closes this screen.
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Position is 1 after a video chat and 2 after an audio chat. The guide is shown on the main
     * activity because this screen has already finished. Without a main activity, a "busy in
     * another call" toast is shown instead.
     */
    private void showGuide(int position) {
        LdpZMainActivity mainActivity = AppSys.getInstance().getMainActivity();
        if (mainActivity != null) {
            new GuideUtil(mainActivity, call.getAVideo(), position).showGuideDialog(false);
        } else {
            ApplicationUtil.showToast(getApplicationContext(), "对方正在通话中");
        }
    }

    /**
     * 启动震动
     */
    private void startVibration() {
        // Vibration follows the user's "vibration" setting, while the ringtone plays regardless.
        if (!UserSettingManager.getSetting("vibration")) {
            return;
        }
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(getApplicationContext().VIBRATOR_SERVICE);
        }
        // Waits 1200 ms, vibrates 750 ms, pauses 1200 ms, vibrates 750 ms. The repeat index 0
        // loops the pattern until cancel.
        vibrator.vibrate(new long[]{1200, 750, 1200, 750}, 0);
    }

    /**
     * 开始响铃
     */
    private void startRingtone() {
        player = new MediaPlayer();
        try {
            // The descriptor is closed right after setDataSource hands its range to the player.
            // Any failure is only logged, so the screen still works without sound.
            AssetFileDescriptor afd = getAssets().openFd("jk.ogg");
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            player.prepare();
            player.setLooping(true);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止响铃
     */
    private void stopRingtone() {
        if (player != null) {
            // Releases rather than stops, so the next resume must build a new player.
            player.release();
            player = null;
        }
    }

    /**
     * 停止震动
     */
    private void stopVibration() {
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    private void initData() {
        Intent intent = getIntent();
        // Views must already be bound, which is why onCreate calls initViews first.
        call = (Call) intent.getSerializableExtra("CALL");
        if (call != null) {
            ImageHelper.loadRoundImage(this.call.getAVideo().getAvatar(), avatarView, 8, R.drawable.ic_launcher);
            nicknameView.setText(this.call.getAVideo().getName());
            // Only the tip text depends on this check. Which chat screen opens is decided by the
            // numeric type in acceptCall.
            String msg = call.getType() == Call.VIDEO ? "视频" : "语音";
            tipsView.setText("邀请你" + msg + "...");
            // Created only when a call is present, and schedules the timeout message that
            // NotificationHandler turns into a reject.
            handler = new NotificationHandler(this);
            // 60秒无应答自动拒绝
            handler.sendEmptyMessageDelayed(123, 60000);
        }
    }

    /**
     * 启动activity
     */
    public static void startActivity(Context context, Call call) {
        // A null call is ignored and no screen opens.
        if (call != null) {
            Intent intent = new Intent(context, LdpZNotificationActivity.class);
            // Needed because the caller's context may not be an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("CALL", call);
            context.startActivity(intent);
        }

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes the incoming screen first, then reads the guide flag from the chat result.
        finish();
        switch (requestCode) {
            case 50:// 视频聊天
                if (resultCode == RESULT_OK && data != null) {
                    if (data.getBooleanExtra("guide", false)) {
                        showGuide(1);
                    }
                }
                break;
            case 51:// 语音
                if (resultCode == RESULT_OK && data != null) {
                    if (data.getBooleanExtra("guide", false)) {
                        showGuide(2);
                    }
                }
                break;
            // No request here uses code 52. It only shows a "she is already in a call" toast when
            // the result carries the guide flag.
            case 52:
                if (resultCode == RESULT_OK && data != null) {
                    if (data.getBooleanExtra("guide", false)) {
                        ApplicationUtil.showToast(getApplicationContext(), "不好意思，妹子已经在通话了哦！");
                    }
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ip_voice_accept:// 接听
                acceptCall();
                break;
            case R.id.btn_ip_voice_refuse:// 挂断
                // Drops the timeout so the reject is sent only once.
                handler.removeCallbacksAndMessages(null);
                if (call != null) {// 发挂断信息
                    WebSocketUtil.getInstance().sendReject(call.getAVideo().getId());
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the call screen appear over the lock screen, wake the display and keep it on while
        // ringing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED  |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_notification);
        initViews();
        initData();
        findViewById(R.id.btn_ip_voice_accept).setOnClickListener(this);
        findViewById(R.id.btn_ip_voice_refuse).setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ringing and vibration stop whenever the screen leaves the foreground, and restart in
        // onResume.
        stopRingtone();
        stopVibration();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startRingtone();
        startVibration();
    }

    /**
     * Back does nothing here, so the call ends only by accepting, refusing or timing out.
     */
    @Override
    public void onBackPressed() {
        // 来电时屏蔽返回键
    }
}
