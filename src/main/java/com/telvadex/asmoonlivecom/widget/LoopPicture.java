/*
 * Ties an endless, linear rotation to the view's window attachment. Attaching starts it if the
 * view is visible; detaching or clearAni cancels it and resets the angle to 0. The animator is
 * made once and reused across attach cycles.
 */
package com.telvadex.asmoonlivecom.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * A picture that turns round and round while it is on screen (the glow around the record
 * button); clearAni stops the loop and hides it.
 */
public class LoopPicture extends ImageView {

    private static final long ROUND_MILLIS = 3000;

    private ObjectAnimator loopAnimator;

    public LoopPicture(Context context) {
        super(context);
    }

    public LoopPicture(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoopPicture(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached while not VISIBLE does not spin, since this class starts the loop only
        // from here.
        if (getVisibility() == VISIBLE) {
            startLoop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }

    private void startLoop() {
        if (loopAnimator == null) {
            loopAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
            loopAnimator.setDuration(ROUND_MILLIS);
            loopAnimator.setInterpolator(new LinearInterpolator());
            loopAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        // This check keeps a second attach from restarting a running spin at 0 degrees.
        if (!loopAnimator.isStarted()) {
            loopAnimator.start();
        }
    }

    private void stopLoop() {
        if (loopAnimator != null) {
            loopAnimator.cancel();
        }
        // Cancel leaves the view at its last angle, so the angle is reset by hand. One 3000 ms
        // round is 120 degrees a second.
        setRotation(0f);
    }

    /**
     * Stops the loop and hides the picture.
     */
    public void clearAni() {
        stopLoop();
        setVisibility(GONE);
    }
}
