/*
 * Draws a pulsing radar effect: a set of identical circle views centred horizontally 170dp from
 * the top, each scaling up while it fades out in an endless loop. Start times are staggered so the
 * rings follow one another. setupFromAttributes reads the ripple styling, builds the circles and
 * their animators, and groups them in one AnimatorSet. startRippleAnimation and
 * stopRippleAnimation toggle that set, guarded by the running flag. The inner RippleCircle does
 * the drawing, using the outer view's paint and stroke width.
 */
package com.telvadex.asmoonlivecom.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.telvadex.asmoonlivecom.R;
import com.dravifen.lib.app.util.AppUtil;

import java.util.ArrayList;

public class FemaleRadarView extends RelativeLayout {
    /**
     * Guards start and stop so the AnimatorSet is not started again while running or ended twice.
     */
    private boolean running = false;

    private Context context;

    private int rippleColor;
    private float rippleStrokeWidth;
    private float rippleRadius;
    private int rippleDurationTime;
    private int rippleAmount;
    private int rippleDelay;
    private float rippleScale;
    private int rippleType;
    private Paint paint;
    private AnimatorSet animatorSet;
    private ArrayList<Animator> animatorList;
    private LayoutParams rippleParams;
    private ArrayList<RippleCircle> rippleViewList = new ArrayList<>();

    /**
     * This constructor skips setupFromAttributes, so no background, circles or animators are set
     * up.
     */
    public FemaleRadarView(Context context) {
        super(context);
        this.context = context;
    }

    public FemaleRadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupFromAttributes(context, attrs);
        this.context=context;
    }

    public FemaleRadarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupFromAttributes(context, attrs);
        this.context=context;
    }

    private void setupFromAttributes(Context context, AttributeSet attrs) {
        // The background is set before the edit-mode check, so the layout preview still shows it.
        setBackgroundDrawable(new BitmapDrawable(AppUtil.readBitMap(context,R.drawable.vnmk_bg_match)));
        // Skip the ripple setup in edit mode.
        if (isInEditMode()) return;

        // Outside edit mode the ripple values come only from XML attributes, so inflating without
        // an AttributeSet is rejected.
        if (attrs == null) {
            throw new IllegalArgumentException("Attributes should be provided to this view,");
        }

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RippleBackground);
        rippleColor = typedArray.getColor(R.styleable.RippleBackground_rb_color, getResources().getColor(R.color.bg_pink));
        rippleStrokeWidth = typedArray.getDimension(R.styleable.RippleBackground_rb_strokeWidth, getResources().getDimension(R.dimen.rippleStrokeWidth));
        rippleRadius = typedArray.getDimension(R.styleable.RippleBackground_rb_radius, getResources().getDimension(R.dimen.rippleRadius));
        rippleDurationTime = typedArray.getInt(R.styleable.RippleBackground_rb_duration, 3000);
        rippleAmount = typedArray.getInt(R.styleable.RippleBackground_rb_rippleAmount, 6);
        rippleScale = typedArray.getFloat(R.styleable.RippleBackground_rb_scale, 6.0f);
        // 0 fill, otherwise stroke
        rippleType = typedArray.getInt(R.styleable.RippleBackground_rb_type, 0);
        typedArray.recycle();

        // Spreads start times evenly over one cycle: with the defaults of 3000 ms and 6 rings,
        // each ring starts 500 ms after the previous one (0, 500, ..., 2500 ms). rb_rippleAmount
        // must not be 0, since it is the divisor.
        rippleDelay = rippleDurationTime / rippleAmount;

        paint = new Paint();
        paint.setAntiAlias(true);

        // A fill ripple has no stroke, so the stroke width is forced to 0 and the circle view's
        // size below comes from rippleRadius alone.
        if (rippleType == 0) {
            rippleStrokeWidth = 0;
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }

        paint.setColor(rippleColor);

        // Each circle view is a square just large enough for the radius plus the stroke:
        // rippleRadius 64 px with a 2 px stroke gives a 132 px square.
        rippleParams = new LayoutParams((int) (2 * (rippleRadius + rippleStrokeWidth)), (int) (2 * (rippleRadius + rippleStrokeWidth)));
        rippleParams.addRule(CENTER_HORIZONTAL, TRUE);
        rippleParams.setMargins(rippleParams.leftMargin, AppUtil.dip2px(context,170), rippleParams.rightMargin, rippleParams.bottomMargin);

        animatorSet = new AnimatorSet();
        //先加速后减速的动画速度
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        animatorList = new ArrayList<>();

        for (int i = 0; i < rippleAmount; i++) {
            RippleCircle rippleView = new RippleCircle(getContext());
            addView(rippleView, rippleParams);
            rippleViewList.add(rippleView);

            // Scale X and Y run from 1 to rippleScale (6 by default) with the same delay and
            // duration, so each ring grows evenly to six times its size while its alpha drops to
            // 0. RESTART snaps it back to full size and opacity at the start of each loop.
            final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleX", 1.0f, rippleScale);
            scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
            scaleXAnimator.setStartDelay(i * rippleDelay);
            scaleXAnimator.setDuration(rippleDurationTime);
            animatorList.add(scaleXAnimator);

            final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleY", 1.0f, rippleScale);
            scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
            scaleYAnimator.setStartDelay(i * rippleDelay);
            scaleYAnimator.setDuration(rippleDurationTime);
            animatorList.add(scaleYAnimator);

            final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleView, "Alpha", 1.0f, 0f);
            alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
            alphaAnimator.setStartDelay(i * rippleDelay);
            alphaAnimator.setDuration(rippleDurationTime);
            animatorList.add(alphaAnimator);
        }

        // playTogether starts all animators at once; only their own start delays stagger them.
        animatorSet.playTogether(animatorList);
    }

    public boolean isRippleAnimationRunning() {
        return running;
    }

    public void startRippleAnimation() {
        // Circles are created INVISIBLE and only shown here, so nothing appears before the first
        // start.
        if (!isRippleAnimationRunning()) {
            for (RippleCircle rippleView : rippleViewList) {
                rippleView.setVisibility(VISIBLE);
            }
            animatorSet.start();
            running = true;
        }
    }

    public void stopRippleAnimation() {
        if (isRippleAnimationRunning()) {
            // end() stops the set; the circles stay VISIBLE, and the next start runs the set
            // again.
            animatorSet.end();
            running = false;
        }
    }

    private class RippleCircle extends View {

        public RippleCircle(Context context) {
            super(context);
            this.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Uses half the smaller side as the centre and insets the radius by the stroke width
            // so a stroked ring stays inside the view: in a 132 px square with a 2 px stroke, the
            // circle is drawn at (66, 66) with radius 64.
            int radius = (Math.min(getWidth(), getHeight())) / 2;
            canvas.drawCircle(radius, radius, radius - rippleStrokeWidth, paint);
        }

    }

}
