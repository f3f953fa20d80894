/*
 * Shows a running count for a batch of identical presents whose queue is shared with the caller.
 * attach binds that queue, the first present's name and image, and the callbacks;
 * performAnimationIn slides the cell in and then sends the first MSG_COMBO. From then on
 * ComboHandler acts as the state machine: each counter animation ends by requesting the next step,
 * and an empty queue schedules removal. combo() and notifyQuickRemove work only by inspecting and
 * replacing pending handler messages. attach must run before the slide-in, because the handler
 * calls mWatch.
 */
package com.telvadex.asmoonlivecom.present.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.present.CellView;
import com.telvadex.asmoonlivecom.present.Executor;
import com.telvadex.asmoonlivecom.present.bean.Present;
import com.telvadex.asmoonlivecom.util.ImageHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Cell for repeated presents. Each MSG_COMBO message polls one present from the shared queue, bumps the
 * counter and plays a scale animation; the end of that animation posts MSG_COMBO again. MSG_WAITING_REMOVE removes
 * the cell after 3 s idle, and MSG_QUICK_REMOVE removes it after 500 ms.
 */
public class ComboView extends CellView { 

    /**
     * Count of presents polled so far and the figure written to tv_count. It is only ever
     * incremented, so a queue of 3 shows 1, 2, 3.
     */
    private int comboCount=0;
    /**
     * The same list object passed to attach, not a copy, so presents the caller appends later are
     * seen by the next MSG_COMBO.
     */
    private LinkedList<Present> presentQueue;
    /**
     * Cleared and refilled each time playCombo builds a new AnimatorSet.
     */
    private List<Animator> animators;
    private LinearLayout countLayout;
    /**
     * The three scale animators are built lazily on first use, reused for every play, and all
     * target countLayout.
     */
    private ObjectAnimator scaleUpAnimator;
    private ObjectAnimator settleAnimator;
    private ObjectAnimator pulseAnimator;

    public ComboView(@NonNull Context context) {
        this(context, null);
    }

    public ComboView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComboView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_combo,this,true);
        mTvUserName = (TextView) findViewById(R.id.tv_userName);
        mTvPresentName = (TextView) findViewById(R.id.tv_presentName);
        mTvCount = (TextView) findViewById(R.id.tv_count);
        mIvIcon = (ImageView) findViewById(R.id.iv_icon);
        countLayout = ((LinearLayout) findViewById(R.id.layout_count));
        mHandler = new ComboHandler(this);
        animators = new ArrayList<>();
    }

    /**
     * While more presents wait, only the 200 ms scale-up plays, so the count climbs quickly. For
     * the last one the pulse and settle follow, 600 ms in all. Either way the set's end sends
     * MSG_COMBO, which polls again or, on an empty queue, schedules removal.
     */
    private void playCombo() {
        mTvCount.setText(comboCount + "");
        animators.clear();
        animators.add(getScaleUpAnimator());

        if (!hasPendingPresents()) {
            animators.add(getPulseAnimator());
            animators.add(getSettleAnimator());
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                sendComboEndMessage();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Fires on every play, always with mPresent, the present that was at the head of
                // the queue at attach.
                if (mOnComboStart != null) {
                    mOnComboStart.onComboStart(mPresent);
                }
            }
        });
        animatorSet.playSequentially(animators);
        animatorSet.start();
    }

    private boolean hasPendingPresents(){
        return presentQueue!=null && !presentQueue.isEmpty();
    }

    /**
     * Keeps at most one MSG_COMBO queued; two would poll two presents for one animation.
     */
    private void sendComboEndMessage(){
        if(mHandler!=null && !mHandler.hasMessages(MSG_COMBO)){
            mHandler.sendEmptyMessage(MSG_COMBO);
        }
    }

    /**
     * Wakes a cell that is idling toward removal. It acts only when a removal is pending and no
     * MSG_COMBO is: it drops every message and sends MSG_COMBO at once so that newly queued
     * presents get counted. During an animation neither message is pending, so it does nothing and
     * the animation's end continues the chain. If the queue is still empty, MSG_COMBO just
     * schedules a fresh 3 s removal.
     */
    private void cancelRemoveAndEnd(){
        if(mHandler!=null && !mHandler.hasMessages(MSG_COMBO)){
            if(mHandler.hasMessages(MSG_WAITING_REMOVE) || mHandler.hasMessages(MSG_QUICK_REMOVE)){
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendEmptyMessage(MSG_COMBO);
            }
        }
    }

    /**
     * Shrinks the count from 1.8x to 0.8x, decelerating, over 200 ms.
     */
    private ObjectAnimator getScaleUpAnimator() {
        if (scaleUpAnimator == null) {
            PropertyValuesHolder propertyX = PropertyValuesHolder.ofFloat("scaleX", 1.8f, 0.8f);
            PropertyValuesHolder propertyY = PropertyValuesHolder.ofFloat("scaleY", 1.8f, 0.8f);
            scaleUpAnimator = ObjectAnimator.ofPropertyValuesHolder(countLayout, propertyX, propertyY);
            scaleUpAnimator.setDuration(200);
            scaleUpAnimator.setInterpolator(new DecelerateInterpolator(2.0F));
        }
        return scaleUpAnimator;
    }

    /**
     * Grows the count to 1.3x in 160 ms after the scale-up. Only the end value is given.
     */
    private ObjectAnimator getPulseAnimator() {
        if (pulseAnimator == null) {
            PropertyValuesHolder propertyX = PropertyValuesHolder.ofFloat("scaleX", 1.3f);
            PropertyValuesHolder propertyY = PropertyValuesHolder.ofFloat("scaleY", 1.3f);
            pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(countLayout, propertyX, propertyY);
            pulseAnimator.setDuration(160);
            pulseAnimator.setInterpolator(new DecelerateInterpolator(2.0F));
        }
        return pulseAnimator;
    }

    /**
     * Then settles the count to 0.9x in 240 ms, the size left on screen when the batch ends.
     */
    private ObjectAnimator getSettleAnimator() {
        if (settleAnimator == null) {
            PropertyValuesHolder propertyX = PropertyValuesHolder.ofFloat("scaleX", 0.9f);
            PropertyValuesHolder propertyY = PropertyValuesHolder.ofFloat("scaleY", 0.9f);
            settleAnimator = ObjectAnimator.ofPropertyValuesHolder(countLayout, propertyX, propertyY);
            settleAnimator.setDuration(240);
            settleAnimator.setInterpolator(new DecelerateInterpolator(2.0F));
        }
        return settleAnimator;
    }

    /**
     * With a null or empty list nothing is bound and the fields stay as they were. The head is
     * kept for the name, image and callbacks, but the first MSG_COMBO still polls and counts it.
     */
    public void attach(LinkedList<Present> presents,
                       Executor.OnViewStateChangeWatch watch,
                       Executor.OnComboStart onComboStart) {
        if (presents != null && !presents.isEmpty()) {
            mPresent = presents.getFirst();
            presentQueue = presents;
            mWatch = watch;
            mOnComboStart = onComboStart;
            mTvPresentName.setText(Html.fromHtml(getResources().getString(R.string.text_present_name, mPresent.getName())));
            ImageHelper.loadImage(mPresent.getImg(), mIvIcon, R.drawable.sy_ic_present_placehold);
        }
    }

    @Override
    public void combo() {
        // Before attach there is no queue to resume from, so the call is ignored.
        if (presentQueue!=null) {
            cancelRemoveAndEnd();
        }
    }

    /**
     * 3秒内没有触发combo，则认为combo已经结束，消失显示出来的cell
     */
    private static class ComboHandler extends Handler{

        /**
         * Weak reference, so delayed messages such as the 3 s removal do not keep a detached view
         * reachable.
         */
        private WeakReference<ComboView> viewRef;

        ComboHandler(ComboView view){
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            ComboView view = viewRef.get();
            if(view!=null) {
                switch (msg.what) {
                    case MSG_COMBO:
                        // One poll per message keeps comboCount equal to the number of presents
                        // consumed.
                        if (view.hasPendingPresents()) {
                            view.presentQueue.poll();
                            view.comboCount++;
                            view.playCombo();
                        } else {
                            // On an empty queue, starts the 3 s idle timer and reports completion.
                            // mWatch must have been set by attach.
                            view.mHandler.sendEmptyMessageDelayed(MSG_WAITING_REMOVE, 3000L);
                            view.mWatch.onViewComboCompleted();
                        }
                        break;
                    case MSG_QUICK_REMOVE:
                    case MSG_WAITING_REMOVE:
                        if (view.mHandler != null) {
                            // Drops every other pending step so nothing runs on a removed cell,
                            // then hands mPresent back to the watch.
                            view.mHandler.removeCallbacksAndMessages(null);
                            view.clearAnimation();
                            view.mWatch.onViewRemove(view.mPresent);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public boolean notifyQuickRemove() {
        // Accepted only when the queue is drained and no step is pending. The 3 s removal is then
        // replaced by a 500 ms one, and an already pending MSG_QUICK_REMOVE keeps its timer. False means the
        // cell is still busy.
        if ((presentQueue != null && presentQueue.isEmpty())
                && mHandler != null && !mHandler.hasMessages(MSG_COMBO)) {
            if (!mHandler.hasMessages(MSG_QUICK_REMOVE)) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendEmptyMessageDelayed(MSG_QUICK_REMOVE, 500);
            }
            return true;
        }
        return false;
    }

    public void linkMode(PresentPanel.ThemeMode theme){
        // Only the Light theme changes the background; other modes keep the layout's default.
        if(theme== PresentPanel.ThemeMode.Light){
            findViewById(R.id.layout_container).setBackgroundResource(R.drawable.sy_cell_light_bg);
        }
    }


    public void linkUser(String name){
        mTvUserName.setText(name);
    }

    @Override
    public void performAnimationIn(){
        Animation leftAnim = AnimationUtils.loadAnimation(getContext(), R.anim.sy_left_in);
        leftAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // True only during the slide-in; playCombo never sets it.
                mPerforming = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPerforming = false;
                if (mHandler != null) {
                    // Starts the counting chain once the cell is fully in view.
                    mHandler.sendEmptyMessage(MSG_COMBO);
                }

                if (mWatch != null) {
                    mWatch.onViewPerformed();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        startAnimation(leftAnim);
    }

}
