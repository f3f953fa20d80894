/*
 * Stacks gift cells at the bottom of a frame. When a cell arrives and one is already shown, the
 * old cell slides up by the offset over 200 ms, and the new cell is added once that slide ends.
 * The rising flag blocks new additions while the slide runs, and addCellView adds nothing once two
 * children are present. The theme mode, read from XML attributes, and the linked user string are
 * kept for callers.
 */
package com.telvadex.asmoonlivecom.present.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.present.CellView;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;

/**
 * Frame layout holding the queue of gift cells.
 */
public class PresentFrameLayout extends FrameLayout {

    private String user;
    private PresentPanel.ThemeMode mode;//记录本view的theme
    private LayoutParams layoutParams;
    /**
     * Slide distance in pixels, converted from 52 dp in the constructor.
     */
    private float offset;
    /**
     * True from the start of the old cell's slide-up until it ends, so addCellView can drop cells
     * that arrive meanwhile.
     */
    private boolean rising;

    public PresentFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public PresentFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PresentFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PresentFrameLayout);
        int themeIndex = array.getInt(R.styleable.PresentFrameLayout_present_theme, 0);
        // The stored attribute is used as an ordinal of ThemeMode, so a missing attribute falls
        // back to 0, the first constant.
        mode = PresentPanel.ThemeMode.values()[themeIndex];
        array.recycle();
        offset =ApplicationUtil.dip2px( 52.0F);
    }

    public void linkUser(String user) {
        this.user = user;
    }

    private void shiftUpThenAdd(final CellView view) {
        View old = getChildAt(0);
        // With no child nothing is animated or added, but addCellView only calls this when exactly
        // one child exists.
        if (old != null) {
            rising = true;
            ObjectAnimator translationY = ObjectAnimator.ofFloat(old, "translationY", 0, -offset);
            translationY.setDuration(200);
            translationY.setInterpolator(new AccelerateInterpolator());
            translationY.start();
            translationY.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    rising = false;
                    // The new cell is added only after the old one has fully moved up, so the two
                    // never overlap.
                    addWithAnimationIn(view);
                }
            });
        }
    }

    public PresentPanel.ThemeMode getMode() {
        return mode;
    }

    /**
     * 将新来的view按照逻辑添加到队列里
     */
    public void addCellView(CellView view) {
        //如果列表是空，直接添加
        int childCount = getChildCount();
        if (childCount == 0) {
            addWithAnimationIn(view);
        } else if (childCount == 1) {
            View childAt = getChildAt(0);
            if (rising) {
                // A cell that arrives during the slide is discarded, not queued.
                return;
            } else if (childAt.getTranslationY() < 0) {
                addWithAnimationIn(view);
            } else {
                shiftUpThenAdd(view);
            }
        }
    }

    private void addWithAnimationIn(CellView view) {
        view.setLayoutParams(getParams());
        addView(view);
        view.performAnimationIn();
    }

    private LayoutParams getParams() {
        // Created once on first use, then shared by every cell added here.
        if (layoutParams == null) {
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM;
        }
        return layoutParams;
    }

    public String getUser() {
        return user;
    }


}
