/*
 * Incoming-call dialog pinned to the bottom of the screen, which rings in a loop and closes itself
 * after a minute. newInstance stores the Call in the arguments, and onCreate reads it back.
 * onViewCreated fills the avatar and name, starts the ringtone and arms the timeout, while onStart
 * re-arms that timeout if needed and sizes the window. Accepting checks the fee, VIP status,
 * balance and native library patch, in that order, before opening the audio or video chat screen.
 * Refusing, accepting or timing out ends in dismiss, and onDismiss releases the player.
 */
package com.telvadex.asmoonlivecom.widget;

import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZAudioChatViewActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMembershipActivity;
import com.telvadex.asmoonlivecom.activity.LdpZVideoChatViewActivity;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.Call;
import com.telvadex.asmoonlivecom.dialog.ThemeDialog;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.SoPatchManager;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class RingRingNotification extends DialogFragment implements View.OnClickListener {

    private Call call;
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView tipsView;
    private MediaPlayer ringPlayer;
    private DismissHandler timeoutHandler;
    /**
     * Absolute SystemClock.uptimeMillis deadline, so re-arming in onStart keeps the original 60
     * seconds instead of starting a new minute.
     */
    private long timeoutAt;

    private void configureWindow() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window spans the full display width and keeps its current height.
        params.width = getContext().getResources().getDisplayMetrics().widthPixels;
        params.height = window.getAttributes().height;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    private void acceptCall() {
        if (call != null) {
            Class<?> cls;
            int fee;
            // type 2 is an audio call, type 1 a video call
            if (call.getType() == 2) {
                cls = LdpZAudioChatViewActivity.class;
                fee = call.getAVideo().getAudioPrice();
            } else if (call.getType() == 1) {
                cls = LdpZVideoChatViewActivity.class;
                fee = call.getAVideo().getVideoPrice();
            } else {
                return;
            }
            // A zero or negative price for the chosen call type is handled as a call the other
            // side has already ended.
            if (fee <= 0) {
                ApplicationUtil.showToast(getContext(), "对方已挂断通话");
                timeoutHandler.removeCallbacksAndMessages(null);
                dismiss();
            } else if (AppUser.getInstance().getUser().isVip()) {
                // Float division gives the number of calls the balance covers; for example,
                // giftCount 30 with fee 40 gives 0.75, which opens the top-up dialog. A balance
                // equal to the fee passes.
                if ((float) AppUser.getInstance().getUser().getGiftCount() / fee < 1) {
                    showActionDialog("您的余额不足，无法发起通话", "马上充值", 1, 35);
                } else {
                    if (SoPatchManager.soDynamicLoadEnable()) {
                        // 通过so动态加载判断补丁情况
                        if (!SoPatchManager.checkAbiPath(AppSys.getInstance(), AppSys.getInstance().getCustomAbiDir())) {
                            SoPatchManager.showForePatchSoDialog(getActivity());
                            // Returning here leaves the dialog open with the ringtone and timeout
                            // still running.
                            return;
                        }
                    }
                    // The pending timeout is cleared before leaving, so a queued message cannot
                    // call dismiss again later.
                    timeoutHandler.removeCallbacksAndMessages(null);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("CALL", call);
                    ApplicationUtil.jumpToActivity(getContext(), cls, bundle);
                    dismiss();
                }
            } else {
                showActionDialog("您需要开通VIP才可主动向妹子发起通话", "马上开通", 0, 45);
            }
        }
    }

    /**
     * Shows a two-choice dialog. Only the second choice (position 1) opens LdpZMembershipActivity,
     * passing index and fromType through as extras.
     */
    private void showActionDialog(String tip, String yesText, final int index, final int fromType) {

        new ThemeDialog(getContext()).setMessageTips(tip).setItems(new String[]{"考虑下", yesText})
                .setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
                    @Override
                    public void onActionClick(int position) {
                        if (position == 1) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("INDEX", index);
                            bundle.putInt("orderFromType", fromType);
                            // The id from getAVideo() must be a decimal integer string, or
                            // parseInt throws NumberFormatException.
                            bundle.putInt("orderRobotId", Integer.parseInt(call.getAVideo().getId()));
                            ApplicationUtil.jumpToActivity(getContext(), LdpZMembershipActivity.class, bundle);
                        }
                    }
                }).show();
    }

    private void releasePlayer() {

        if (ringPlayer != null) {
            ringPlayer.release();
            // Nulling the field makes a second call a no-op, so a repeated dismiss does not
            // release the player twice.
            ringPlayer = null;
        }
    }

    private void playRingtone() {

        ringPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor descriptor = getActivity().getAssets().openFd("jk.ogg");
            ringPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                    descriptor.getLength());
            // The descriptor can be closed once setDataSource has returned.
            descriptor.close();
            ringPlayer.prepare();
            ringPlayer.setLooping(true);
            ringPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static RingRingNotification newInstance(Call call) {
        RingRingNotification ringRingNotification = new RingRingNotification();
        Bundle bundle = new Bundle();
        bundle.putSerializable("CALL", call);
        ringRingNotification.setArguments(bundle);
        return ringRingNotification;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_ip_voice_accept:
                acceptCall();
                break;
            case R.id.btn_ip_voice_refuse:
                // Refusing clears the timeout first, then closes the dialog.
                timeoutHandler.removeCallbacksAndMessages(null);
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
        // Back presses and outside touches do not close the dialog, so only the two buttons or the
        // timeout can.
        setCancelable(false);
        if (getArguments() != null) {
            call = (Call) getArguments().getSerializable("CALL");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setWindowAnimations(R.style.dialog_fast_pay);
        View rootView = inflater.inflate(R.layout.notification_ring_ring, container, false);
        avatarView = (ImageView) rootView.findViewById(R.id.iv_avatar);
        nicknameView = (TextView) rootView.findViewById(R.id.tv_ip_voice_nickname);
        tipsView = (TextView) rootView.findViewById(R.id.tv_ip_voice_tips);
        rootView.findViewById(R.id.btn_ip_voice_accept).setOnClickListener(this);
        rootView.findViewById(R.id.btn_ip_voice_refuse).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        releasePlayer();
        super.onDismiss(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Any pending auto-dismiss is dropped here, because dismissing after state is saved throws
        // IllegalStateException. The timeout is re-armed in onStart.
        if (timeoutHandler != null)
            timeoutHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The hasMessages check avoids a second queued dismiss on the first start, when
        // onViewCreated has already armed one. If the deadline has already passed, the message is
        // handled at once.
        if (timeoutHandler != null && !timeoutHandler.hasMessages(123))
            timeoutHandler.sendEmptyMessageAtTime(123, timeoutAt);
        // Done in onStart, after the dialog's window exists.
        configureWindow();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (call != null) {
            ImageHelper.loadRoundImage(call.getAVideo().getAvatar(), avatarView, 8, R.drawable.ic_launcher);
            nicknameView.setText(call.getAVideo().getName());
            playRingtone();
            String type = call.getType() == Call.VIDEO ? "视频" : "语音";
            tipsView.setText("邀请你" + type + "...");
            // Created on the thread running onViewCreated, so the dismiss message is handled on
            // that thread.
            timeoutHandler = new DismissHandler(this);
            timeoutAt = SystemClock.uptimeMillis() + 60000;
            timeoutHandler.sendEmptyMessageAtTime(123, timeoutAt);
        }
    }

    /**
     * Static and holding only a weak reference, so a queued message does not keep the fragment
     * alive. If the fragment has been collected, the message does nothing.
     */
    private final static class DismissHandler extends Handler {

        private WeakReference<RingRingNotification> fragmentRef;

        public DismissHandler(RingRingNotification notification) {
            fragmentRef = new WeakReference<>(notification);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() != null)
                fragmentRef.get().dismiss();
        }
    }
}
