package com.telvadex.asmoonlivecom.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;

/**
 * Property animations the screens share: sliding notices and the free-call countdown coming in.
 */
public class AnimatorUtil {

    /** The countdown's entrance takes half a second. */
    private static final long ENTER_DURATION = 500;

    /** Moves the view along x from one offset to another. */
    public static Animator createTranslationXAnim(View view, float from, float to, long duration,
                                                  TimeInterpolator interpolator) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, from, to);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        return animator;
    }

    /** Fades the view in from transparent. */
    public static Animator getAlphaAnim(View view) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f).setDuration(ENTER_DURATION);
    }

    /** Grows the view from nothing to its size, a little past it and back. */
    public static Animator getScaleAnim(View view) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, 0f, 1.2f, 1f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 0f, 1.2f, 1f));
        set.setDuration(ENTER_DURATION);
        return set;
    }
}
