/*
 * Slides a TextView from 173 dp to the right until its text lies wholly past the left edge, by
 * animating translationX. setFormatText measures the text with the view's paint and starts one
 * reused animator. The text itself is applied to the view only in the start callback.
 */
package com.telvadex.asmoonlivecom.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.util.ApplicationUtil;

public class MarqueeView extends TextView implements Animator.AnimatorListener {
    private CharSequence text;
    private ObjectAnimator animator;
    private int startOffset;

    public MarqueeView(Context context){
        this(context,null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStartOffset();
    }

    private void initStartOffset() {
        startOffset = ApplicationUtil.dip2px(173);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // The text passed to setFormatText is shown here, once the animator starts, rather than
        // when it is passed in.
        super.setText(text);
    }

    @Override public void onAnimationEnd(Animator animation) {
    }

    @Override public void onAnimationCancel(Animator animation) {
    }

    @Override public void onAnimationRepeat(Animator animation) {
    }

    /**
     * Empty or null text is ignored and leaves any running animation as it is.
     */
    public void setFormatText(CharSequence text){
        if(TextUtils.isEmpty(text))
            return;
        this.text = text;
        float textWidth = getPaint().measureText(text, 0, text.length()) ;
        if(animator == null){
            // Slides from startOffset to -textWidth over 9950 ms, so the whole string ends past
            // the left edge. The width comes from the view's own paint.
            animator = ObjectAnimator.ofFloat(this,"translationX", startOffset, -textWidth);
            animator.setDuration(9950);
            animator.setStartDelay(1);
            animator.addListener(this);
        } else{
            // Only the end points change, and the start call below restarts the animation from
            // startOffset.
            animator.setFloatValues(startOffset,-textWidth);
        }
        animator.start();
    }
}
