/*
 * Runs a simulated voice-call screen for the AVideo passed in the "AVDIO" extra, showing its
 * avatar, name and per-minute price. Three seconds after start, CallTimerHandler begins ticking
 * once a second, advancing a mm : ss clock and setting the activity's connected flag on the first
 * tick. That flag decides what the cancel button does: before the first tick it just closes the
 * screen; after it, ticking stops and, 2.5 s later, a settlement message fills the payment panel.
 * The connecting panel then slides out and the payment panel slides in. CallTimerHandler's
 * elapsedSeconds is the only record of call length.
 */
package com.telvadex.asmoonlivecom.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.AVideo;
import com.telvadex.asmoonlivecom.util.ImageHelper;

import java.lang.ref.WeakReference;

public class LdpZAudioOnlineActivity extends LdpZBaseActivity implements View.OnClickListener {

    /**
     * Set by CallTimerHandler on its first tick and read by onClick to choose between closing and
     * settling.
     */
    private boolean connected;

    private ImageView bigImageView;
    private ImageView smallImageView;

    private TextView nameView;
    private TextView priceView;
    private TextView statusView;
    private TextView timeView;

    private TextView payTimeView;
    private TextView payPerView;
    private TextView payMoneyView;
    private TextView balanceView;

    private RelativeLayout connectingLayout;
    private RelativeLayout paymentLayout;

    private AVideo video;
    private CallTimerHandler timerHandler;

    /**
     * Holds the activity weakly, so pending delayed messages do not keep a finished activity
     * reachable; what 0 is a one-second tick, what 1 is settlement.
     */
    private static class CallTimerHandler extends Handler {

        private final WeakReference<LdpZAudioOnlineActivity> activityRef;
        /**
         * Counts every handled message, not just ticks, so the settlement message adds one more
         * second before the cost is computed.
         */
        private int elapsedSeconds;

        public CallTimerHandler(LdpZAudioOnlineActivity mActivity) {
            activityRef = new WeakReference<>(mActivity);
            elapsedSeconds = 0;
        }

        /**
         * Slides the payment panel up from one panel-height below its resting place to 0 over 350
         * ms, making it visible as the slide starts.
         */
        private void showPaymentLayout() {
            int height = activityRef.get().paymentLayout.getHeight();
            ObjectAnimator animator = ObjectAnimator.ofFloat(activityRef.get().paymentLayout, "translationY", height, 0);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    activityRef.get().paymentLayout.setVisibility(View.VISIBLE);
                }
            });

            animator.setDuration(350);
            animator.start();
        }

        /**
         * Slides the connecting panel down by its own height, and only once it ends hides it and
         * starts the payment slide, so the two animations run one after the other.
         */
        private void hideConnectingLayout() {
            int height = activityRef.get().connectingLayout.getHeight();
            ObjectAnimator animator = ObjectAnimator.ofFloat(activityRef.get().connectingLayout, "translationY", 0, height);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    activityRef.get().connectingLayout.setVisibility(View.GONE);
                    showPaymentLayout();
                }
            });

            animator.setDuration(350);
            animator.start();
        }

        /**
         * Converts the per-minute price to a per-second rate and rounds the total up: a price of
         * 30 gives 0.5 per second, and 75 seconds gives 37.5, shown as 38.
         */
        private void updateCost() {
            double second = activityRef.get().video.getAudioPrice() / 60.0;
            int money = (int) Math.ceil(elapsedSeconds * second);
            activityRef.get().payMoneyView.setText(money + "金币");

            hideConnectingLayout();
        }

        /**
         * Zero-pads each part below 10: 75 seconds becomes "01 : 15"; minutes from 100 up are
         * shown with three digits.
         */
        private void updateTimer() {
            int minutes = elapsedSeconds / 60;
            int seconds = elapsedSeconds % 60;
            String minuteText = minutes + "";
            String secondText = seconds + "";

            if (minutes < 10) {
                minuteText = "0" + minutes;
            }

            if (seconds < 10) {
                secondText = "0" + seconds;
            }

            if (!activityRef.get().connected) {
                activityRef.get().statusView.setText("通话中....");
                activityRef.get().connected = true;
            }

            activityRef.get().timeView.setText(minuteText + " : " + secondText);
        }

        @Override
        public void handleMessage(Message msg) {
            LdpZAudioOnlineActivity activity = activityRef.get();
            // Drops the message if the activity is gone or closing, so no view is touched after
            // teardown.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            elapsedSeconds++;
            switch (msg.what) {
                case 0:
                    updateTimer();
                    // Each tick schedules the next, so the clock runs until
                    // removeCallbacksAndMessages clears the queue.
                    sendEmptyMessageDelayed(0, 1000);
                    break;
                case 1:
                    // Copies the final clock and rate text into the payment panel before the cost
                    // is shown.
                    activity.payTimeView.setText(activity.timeView.getText().toString());
                    activity.payPerView.setText(activity.priceView.getText().toString());
                    activity.balanceView.setText("10086金币");
                    updateCost();
                    break;
                default: break;
            }
        }
    }

    private void initViews() {
        bigImageView = findViewById(R.id.iv_big);
        smallImageView = findViewById(R.id.iv_small);
        nameView = findViewById(R.id.tv_name);
        priceView = findViewById(R.id.tv_price);
        statusView = findViewById(R.id.tv_status);
        timeView = findViewById(R.id.tv_time);
        connectingLayout = findViewById(R.id.layout_connecting);
        paymentLayout = findViewById(R.id.layout_payment);
        payTimeView = findViewById(R.id.tv_pay_time);
        payPerView = findViewById(R.id.tv_pay_per);
        payMoneyView = findViewById(R.id.tv_pay_money);
        balanceView = findViewById(R.id.tv_balance);

        findViewById(R.id.iv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);

        // With no AVideo extra, none of the setup below runs and timerHandler stays null.
        video = (AVideo) getIntent().getSerializableExtra("AVDIO");
        if (video != null) {
            // Defers the blurred background load until bigImageView has been laid out, then
            // unregisters so it runs only once; the version branch picks the listener-removal
            // method available on the device.
            bigImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ImageHelper.loadBlurImage(video.getAvatar(), bigImageView, 5, R.drawable.sy_bg_app);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        bigImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        bigImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });

            // Sex value 2 selects the female placeholder; any other value selects the male one.
            int imageRes = video.getSex() == 2 ? R.drawable.sy_ic_head_female : R.drawable.sy_ic_head_male;
            ImageHelper.loadCircleImage(video.getAvatar(), smallImageView, imageRes);
            nameView.setText(video.getName());
            priceView.setText(video.getAudioPrice() + "金币/分钟");
            statusView.setText("通话中....");
            timerHandler = new CallTimerHandler(this);
            // INVISIBLE rather than GONE keeps the panel laid out, so its height is available for
            // the slide-in later.
            paymentLayout.setVisibility(View.INVISIBLE);
            // The first tick arrives after 3 s, which is the window in which cancel simply closes
            // the screen.
            timerHandler.sendEmptyMessageDelayed(0, 3 * 1000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_online);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel:
                // Clearing the queue stops the one-second ticks; timerHandler is null only when no
                // AVideo was passed.
                if (timerHandler != null) {
                    timerHandler.removeCallbacksAndMessages(null);
                }
                if (!connected) {
                    finish();
                } else {
                    statusView.setText("结算中....");
                    timerHandler.sendEmptyMessageDelayed(1, 2500);
                    // Disables cancel so a second press cannot clear the queued settlement message
                    // or queue another.
                    findViewById(R.id.iv_cancel).setClickable(false);
                }
                break;
            case R.id.tv_commit:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Left empty, so the back key does nothing here; the call screen is left only through cancel
     * or the commit button.
     */
    @Override
    public void onBackPressed() {

    }
}
