/*
 * EditText that decides, during each gesture, whether its parent may intercept touches. While the
 * text can still scroll it keeps the touches for itself. When the text reaches its top or bottom,
 * or when a drag longer than threshold pixels has not scrolled the text, it hands them back.
 * dispatchTouchEvent resets the gesture state on every ACTION_DOWN, onScrollChanged and onMeasure
 * feed in scroll facts, and onTouchEvent applies the rules.
 */
package com.telvadex.asmoonlivecom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class ScrollEditText extends EditText {

    /**
     * Drag distance in raw pixels before an unscrolled gesture is handed to the parent.
     */
    private final int threshold = 20;
    private int maxScroll;
    private boolean atEdge = false;
    private boolean scrolled = false;
    private float downY = 0;

    public ScrollEditText(Context context) {
        this(context, null);
    }

    public ScrollEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Clears the per-gesture flags at the start of each touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            atEdge = false;
            scrolled = false;
            downY = 0;
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Largest vertical scroll offset. For example, a text layout 800 px tall with 20 px
        // padding top and bottom in a 300 px view gives 540. When the text fits, the result is
        // zero or negative.
        maxScroll = getLayout().getHeight() + getTotalPaddingTop() + getTotalPaddingBottom() - getMeasuredHeight();
    }

    @Override
    protected void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert) {

        super.onScrollChanged(horiz, vert, oldHoriz, oldVert);
        scrolled = true;

        // At offset 0 or maxScroll the text is at an edge, so the parent may intercept, and
        // onTouchEvent stops asking it not to.
        if (vert == maxScroll || vert == 0) {
            getParent().requestDisallowInterceptTouchEvent(false);
            atEdge = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean handleByEdittext = super.onTouchEvent(event);

        // Requested on every event until an edge is reached, so the parent keeps out while the
        // text scrolls.
        if (!atEdge)
            getParent().requestDisallowInterceptTouchEvent(true);

        if (event.getAction() == MotionEvent.ACTION_MOVE) {

            // 0 means unset, so the first MOVE, not the DOWN, becomes the reference point.
            if (downY == 0)
                downY = event.getRawY();

            float moved = Math.abs(downY - event.getRawY());

            // For example, if the first MOVE is at raw y 500 and a later one is at 525, the drag
            // is 25 > 20; if the text never scrolled, the parent may take over.
            if (moved > threshold && !scrolled)
                getParent().requestDisallowInterceptTouchEvent(false);
        }

        return handleByEdittext;
    }
}
