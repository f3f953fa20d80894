/*
 * Shows one composite present once, without counting, as a chain of separate animations linked
 * through ComposeHandler messages and listener callbacks. attach writes the sender, present name,
 * image, count and hits from a Present, and performAnimationIn starts the chain. Each step
 * schedules the next, and hasMessages guards keep any step from being queued twice. mPerforming
 * blocks notifyQuickRemove for the whole chain, and comboStarted lets mOnComboStart fire only once
 * per view. combo() does nothing, so repeats of the same present never extend a cell already on
 * screen.
 */
package com.telvadex.asmoonlivecom.present.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.present.CellView;
import com.telvadex.asmoonlivecom.present.Executor;
import com.telvadex.asmoonlivecom.present.bean.Present;
import com.telvadex.asmoonlivecom.util.ImageHelper;

import java.lang.ref.WeakReference;

/**
 * 一整条复合礼物显示的cell，由多个礼物组成，不需要重复
 * 显示，因此卡片多了炸开的动画
 */
public class ComposeView extends CellView {

    /**
     * Set on the first sweep end and never cleared, so later sweeps do not call mOnComboStart
     * again.
     */
    private boolean comboStarted = false;
    private SweepView sweepView;
    private TextView hitsText;
    /**
     * Container scaled by the hits animation. It is hidden before the sweep and shown when the
     * hits start.
     */
    private View hitsLayout;
    /**
     * Burst image that the firework animation scales up and fades out.
     */
    private View fireworkView;

    public ComposeView(@NonNull Context context) {
        this(context, null);
    }

    public ComposeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComposeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_compose,this,true);
        mTvUserName = (TextView) findViewById(R.id.tv_userName);
        mTvPresentName = (TextView) findViewById(R.id.tv_presentName);
        mTvCount = (TextView) findViewById(R.id.tv_count);
        hitsText = (TextView) findViewById(R.id.tv_compose_hits);
        mIvIcon = (ImageView) findViewById(R.id.iv_icon);
        sweepView = (SweepView) findViewById(R.id.sweep);
        hitsLayout = findViewById(R.id.layout_hits);
        fireworkView = findViewById(R.id.iv_firework);
        // The layers are set once here, and every startSweep reuses them.
        sweepView.setLayers(SweepView.Factory.createComboLayers(getContext()));
        sweepView.setOnSweepListener(new SweepView.OnSweepListener() {
            @Override
            public void onSweepStart(SweepView view, SweepView.Layer[] layers) {
                // The hits step is keyed to the sweep's start, not its end. The guard keeps a
                // single pending MSG_COMPOSE_COUNT if the sweep restarts within 240 ms.
                if (mHandler != null && !mHandler.hasMessages(MSG_COMPOSE_COUNT)) {
                    mHandler.sendEmptyMessageDelayed(MSG_COMPOSE_COUNT, 240);
                }
            }

            @Override
            public void onSweepEnd(SweepView view, SweepView.Layer[] layers) {
                // Runs at each sweep end, but the flag lets the callback through only once.
                if(!comboStarted&&mOnComboStart!=null){
                    comboStarted = true;
                    mOnComboStart.onComboStart(mPresent);
                }
            }
        });
        mHandler = new ComposeHandler(this);
    }

    /**
     * 播放礼物个数加起来动画
     */
    private void playHitsAnimation() {
        AnimatorSet hitsAnimator = new AnimatorSet();

        // The keyframes run 3.5x at fraction 0, 2.24x at 0.8 and 0.8x at 1, so the hits drop from
        // large to slightly small in 200 ms. They then bounce to 1.4x and back to 1.0x in 120 ms
        // each, 440 ms in all, ending at normal size.
        Keyframe frame1 = Keyframe.ofFloat(0, 3.5f);
        Keyframe frame2 = Keyframe.ofFloat(0.8f, 2.24f);
        Keyframe frame3 = Keyframe.ofFloat(1, 0.8f);
        PropertyValuesHolder propertyX1 = PropertyValuesHolder.ofKeyframe("scaleX", frame1, frame2, frame3);
        PropertyValuesHolder propertyY1 = PropertyValuesHolder.ofKeyframe("scaleY", frame1, frame2, frame3);
        ObjectAnimator animator1 = ObjectAnimator.ofPropertyValuesHolder(hitsLayout, propertyX1, propertyY1);
        animator1.setDuration(200);
        animator1.setInterpolator(new AccelerateInterpolator());

        PropertyValuesHolder propertyX2 = PropertyValuesHolder.ofFloat("scaleX", 1.4f);
        PropertyValuesHolder propertyY2 = PropertyValuesHolder.ofFloat("scaleY", 1.4f);
        ObjectAnimator animator2 = ObjectAnimator.ofPropertyValuesHolder(hitsLayout, propertyX2, propertyY2);
        animator2.setDuration(120);
        animator2.setInterpolator(new DecelerateInterpolator(0.5f));

        PropertyValuesHolder propertyX3 = PropertyValuesHolder.ofFloat("scaleX", 1.0f);
        PropertyValuesHolder propertyY3 = PropertyValuesHolder.ofFloat("scaleY", 1.0f);
        ObjectAnimator animator3 = ObjectAnimator.ofPropertyValuesHolder(hitsLayout, propertyX3, propertyY3);
        animator3.setDuration(120);
        animator3.setInterpolator(new DecelerateInterpolator(0.5f));

        hitsAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                hitsLayout.setVisibility(VISIBLE);
                // The firework is keyed to the hits' start: 140 ms later, while the first 200 ms
                // step is still running.
                if (mHandler != null
                        && !mHandler.hasMessages(MSG_COMPOSE_FIRE)) {
                    mHandler.sendEmptyMessageDelayed(MSG_COMPOSE_FIRE, 140);
                }
            }
        });

        hitsAnimator.playSequentially(animator1, animator2, animator3);
        hitsAnimator.start();
    }

    /**
     * 播放礼物开始炸开的动画
     */
    private void playFireworkAnimation() {
        AnimatorSet fireworkAnimator = new AnimatorSet();

        // The scale from 0.54x to 1.0x takes 320 ms, while the fade waits 200 ms and then takes
        // 120 ms, so both finish together at 320 ms.
        PropertyValuesHolder propertyX = PropertyValuesHolder.ofFloat("scaleX", 0.54f, 1.0f);
        PropertyValuesHolder propertyY = PropertyValuesHolder.ofFloat("scaleY", 0.54f, 1.0f);
        ObjectAnimator animator1 = ObjectAnimator.ofPropertyValuesHolder(fireworkView, propertyX, propertyY);
        animator1.setDuration(320);

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(fireworkView, "alpha", 1.0f, 0.0f);
        animator2.setStartDelay(120 + 80);
        animator2.setDuration(120);
        animator2.setInterpolator(new DecelerateInterpolator());

        fireworkAnimator.playTogether(animator1, animator2);
        fireworkAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Resets the burst to fully opaque before the delayed fade, so it shows during the
                // first 200 ms.
                fireworkView.setAlpha(1);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // From here notifyQuickRemove is accepted, and MSG_COMPOSE_END starts the 3 s countdown.
                mPerforming = false;
                // Measured from the sweep start this point comes at about 700 ms: hits at 240 ms,
                // firework at 380 ms, firework end 320 ms later. Removal follows about 3 s after.
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_COMPOSE_END);
                }
            }
        });
        fireworkAnimator.start();
    }

    /**
     * 播放扫光动画
     */
    private void startSweepAnimation() {
        if (sweepView != null) {
            // INVISIBLE keeps the hits layout's space, so the card does not reflow when it
            // reappears.
            hitsLayout.setVisibility(INVISIBLE);
            sweepView.startSweep();
        }
    }

    /**
     * present must be non-null. Count is shown with an x prefix and hits as a bare number: count
     * 10 and hits 3 give "x10" and "3".
     */
    public void attach(String name, Present present, Executor.OnViewStateChangeWatch watch, Executor.OnComboStart onComboStart){
        mPresent = present;
        mWatch = watch;
        mOnComboStart = onComboStart;
        ImageHelper.loadImage(mPresent.getImg(), mIvIcon, R.drawable.sy_ic_present_placehold);
        mTvUserName.setText(name);
        mTvPresentName.setText(Html.fromHtml(getResources().getString(R.string.text_present_name, mPresent.getName())));
        String countStr = "x" + present.getCount();
        String hitsStr = present.getHits() + "";
        mTvCount.setText(countStr);
        hitsText.setText(hitsStr);
    }

    /**
     * A composite cell is shown once, and repeat signals leave it unchanged.
     */
    @Override
    public void combo() {
    }

    @Override
    public boolean notifyQuickRemove() {
        // Refused while the entrance sequence runs. Otherwise all pending messages, including the
        // 3 s removal, are replaced by a 500 ms removal, and an already pending MSG_QUICK_REMOVE keeps its
        // timer. False means the cell is busy.
        if (mHandler != null && !mPerforming) {
            if (!mHandler.hasMessages(MSG_QUICK_REMOVE)) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendEmptyMessageDelayed(MSG_QUICK_REMOVE, 500);
            }
            return true;
        }
        return false;
    }

    /**
     * Sequence: slide-in, then the sweep, then the hits 240 ms after the sweep starts (MSG_COMPOSE_COUNT), then
     * the firework 140 ms after the hits start (MSG_COMPOSE_FIRE), then MSG_COMPOSE_END and removal 3 s later.
     * mPerforming stays true from the slide-in start until the firework ends.
     */
    @Override
    public void performAnimationIn(){
        Animation leftAnim = AnimationUtils.loadAnimation(getContext(), R.anim.sy_left_in);
        leftAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mPerforming = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // mPerforming stays true past the slide-in, because the sweep, hits and firework
                // still follow.
                if (mHandler != null) {
                    startSweepAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(leftAnim);
    }

    public static class ComposeHandler extends Handler{

        /**
         * Weak reference, so the 3 s removal message does not keep a removed view reachable.
         */
        private WeakReference<ComposeView> viewRef;

        ComposeHandler(ComposeView view){
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            ComposeView view = viewRef.get();
            if(view!=null) {
                switch (msg.what) {
                    // The hits start sends MSG_COMPOSE_FIRE, the sweep start sends
                    // MSG_COMPOSE_COUNT, and the firework end sends MSG_COMPOSE_END.
                    case MSG_COMPOSE_FIRE:
                        view.playFireworkAnimation();
                        break;
                    case MSG_COMPOSE_COUNT:
                        view.playHitsAnimation();
                        break;
                    case MSG_COMPOSE_END:
                        //3秒后消失显示出来的cell
                        view.mHandler.sendEmptyMessageDelayed(MSG_WAITING_REMOVE, 3000);
                        // Reports that the sequence finished while the cell stays up. mWatch must
                        // have been set by attach.
                        view.mWatch.onViewComposeCompleted();
                        break;
                    case MSG_WAITING_REMOVE:
                    case MSG_QUICK_REMOVE:
                        if (view.mHandler!=null) {
                            // Drops every other pending step and stops any view animation, then
                            // hands mPresent back to the watch for removal.
                            view.mHandler.removeCallbacksAndMessages(null);
                            view.clearAnimation();
                            view.mWatch.onViewRemove(view.mPresent);
                        }
                        break;
                }
            }
        }
    }
}
