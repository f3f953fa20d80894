/*
 * Shows an outgoing video-call screen for the user passed in the "chatTarget" extra: it loads
 * their avatar, loops a ringtone and runs a one-second counter on the main-thread handler. The
 * call ends when the counter reaches 60 or the hang-up button is tapped. Both paths go through
 * finish, which stops the ringtone and pending ticks, then returns videoStateDesc to the caller as
 * a RESULT_OK extra.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.ChatUser;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.dravifen.lib.app.util.AppLog;

import java.io.IOException;

public class LdpZVideoTalkActivity extends LdpZBaseActivity implements View.OnClickListener {
    private ImageView headerImage;
    private TextView stateText;
    private TextView keepTimeText;
    private View hangupButton;
    private MediaPlayer ringtonePlayer;
    private Handler handler = new Handler();
    private ChatUser chatUser;
    private String videoStateDesc;
    private int elapsedSeconds;

    /**
     * Loops the "jk.ogg" asset until stopRingtone runs. On IOException the player is left
     * created but never started.
     */
    private void startRingtone() {
        AppLog.e("***", "startIpVoiceRing");
        ringtonePlayer = new MediaPlayer();
        try {
            AssetFileDescriptor afd = getAssets().openFd("jk.ogg");
            ringtonePlayer.setDataSource(
                    afd.getFileDescriptor(),
                    afd.getStartOffset(),
                    afd.getLength());
            afd.close();
            ringtonePlayer.prepare();
            ringtonePlayer.setLooping(true);
            ringtonePlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The null check lets both finish and onDestroy call this in turn; the second call does
     * nothing.
     */
    private void stopRingtone() {
        AppLog.e("***", "stopIpVoiceRing");
        if (ringtonePlayer != null) {
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
    }

    @Override
    public void finish() {
        // Ringtone and timer are stopped before the result is set, so no tick can call finish
        // again or change videoStateDesc after the result is built.
        stopRingtone();
        handler.removeCallbacksAndMessages(null);
        Intent data = new Intent();
        // The result code is always RESULT_OK, so the caller tells a hang-up from a timeout only
        // by this description text.
        data.putExtra("videoStateDesc", videoStateDesc);
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        stopRingtone();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_video_talk_hangup) {
            // Replaces the default no-answer text with the hung-up text before finish packs it
            // into the result.
            videoStateDesc = "你发起了一次视频通话(已挂断)点击重发";
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_talk);
        // The extra must be present, because chatUser.mHeadImageUrl is read a few lines below.
        chatUser = (ChatUser) getIntent().getSerializableExtra("chatTarget");
        headerImage = findViewById(R.id.img_video_talker_header);
        stateText = findViewById(R.id.tv_video_talk_state);
        keepTimeText = findViewById(R.id.tv_video_talk_keep_time);
        hangupButton = findViewById(R.id.btn_video_talk_hangup);
        hangupButton.setOnClickListener(this);
        // Set before the timer starts, so leaving the screen by any path other than the hang-up
        // button reports the no-answer text.
        videoStateDesc = "你发起了一次视频通话(对方无应答)点击重发";
        int mySex = AppUser.getInstance().getUser().getSex();
        //默认头像按自己的性别选取：性别为2时用男头像，否则用女头像
        int defaultRes = mySex == 2 ? R.drawable.sy_ic_head_male : R.drawable.sy_ic_head_female;
        ImageHelper.loadCircleImage(chatUser.mHeadImageUrl, headerImage, defaultRes);

        // The first tick fires one second after onCreate; each tick re-posts itself, so
        // elapsedSeconds counts whole seconds shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                elapsedSeconds++;
                // Always prints minutes as "00" and pads seconds to two digits, e.g. 7 gives "00 :
                // 07" and 42 gives "00 : 42".
                String time = "00 : "
                        + (elapsedSeconds < 10 ? "0" : "")
                        + elapsedSeconds;
                keepTimeText.setText(time);
                // The status text changes once, exactly at 55; at 60 the tick shows "00 : 60",
                // then finishes without re-posting.
                if (elapsedSeconds == 55) {
                    stateText.setText("对方可能不在手机旁");
                } else if (elapsedSeconds >= 60) {
                    videoStateDesc = "你发起了一次视频通话(对方无应答)点击重发";
                    finish();
                    return;
                }

                handler.postDelayed(this, 1000);
            }
        }, 1000);

        startRingtone();
    }
}
