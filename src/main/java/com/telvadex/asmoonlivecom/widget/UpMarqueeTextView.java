/*
 * A TextView that changes its text with a vertical slide. setText(String) stores the new text and
 * plays an exit animation that moves the view up by its own height while fading out. The exit
 * set's end callback puts the stored text in place and plays an enter animation that rises from
 * one height below while fading in. Both animator sets are built lazily and are dropped by onDraw
 * whenever the measured height changes.
 */
package com.telvadex.asmoonlivecom.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 向上滚动文字的TextView
 */
public class UpMarqueeTextView extends TextView implements Animator.AnimatorListener {
    private float textHeight;
    /**
     * Text waiting to be shown when the exit animation ends; if setText is called again before
     * then, the latest call's text is the one shown.
     */
    private String pendingText;
    private AnimatorSet exitAnimatorSet;
    private AnimatorSet enterAnimatorSet;

    public UpMarqueeTextView(Context context) {
        super(context);
    }

    public UpMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void createEnterAnimation() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "translationY", textHeight, 0);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f);
        enterAnimatorSet = new AnimatorSet();
        enterAnimatorSet.play(anim).with(anim2);
        enterAnimatorSet.setDuration(200);
    }

    private void createExitAnimation() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "translationY", 0, -textHeight);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
        exitAnimatorSet = new AnimatorSet();
        exitAnimatorSet.play(anim).with(anim2);
        exitAnimatorSet.setDuration(200);
        // Only the exit set has this listener, so the text swap happens between the two halves and
        // the enter set ends without a callback.
        exitAnimatorSet.addListener(this);
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // super.setText bypasses the animated overload and sets the text directly.
        super.setText(pendingText);
        if (enterAnimatorSet == null) {
            createEnterAnimation();
        }
        enterAnimatorSet.start();
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Height is read on every draw. The animators keep the height from their creation, so
        // they are dropped and rebuilt when the height changes (e.g. from 0 before the first draw).
        float height = this.getHeight();
        if (height != textHeight) {
            textHeight = height;
            exitAnimatorSet = null;
            enterAnimatorSet = null;
        }
    }

    public void setText(String text) {
        // Null or empty text is ignored, and the current text stays.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        pendingText = text;
        if (exitAnimatorSet == null) {
            createExitAnimation();
        }
        exitAnimatorSet.start();
    }
}
