/*
 * A vertical pager whose paging can be turned off without cutting short a drag already under way.
 * It can report one registered view as scrollable, and it passes every touch to its own listener
 * before normal dispatch.
 */
package com.telvadex.asmoonlivecom.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

public class CViewPager extends VerticalViewPager {
    private boolean scrollEnabled = true;
    /**
     * Held weakly so the pager does not keep the view alive; once the view is collected, get()
     * returns null and no view matches it any more.
     */
    private WeakReference<View> interceptView;
    private OnTouchListener touchListener;
    private boolean touchEnabled = true;

    public CViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CViewPager(Context context) {
        super(context);
    }

    public boolean isCanScroll() {
        return scrollEnabled;
    }

    public void setCanScroll(boolean enabled) {
        scrollEnabled = enabled;
    }

    public void toggleLock() {
        scrollEnabled = !scrollEnabled;
    }

    public void setInterceptView(View interceptView) {
        this.interceptView = new WeakReference<View>(interceptView);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (super.canScroll(v, checkV, dx, x, y) || (interceptView != null && v == interceptView.get())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Events are refused only when scrolling is off and no drag is in progress, so a drag
        // started before setCanScroll(false) still finishes.
        if (!scrollEnabled && !mIsBeingDragged) {
            return false;
        }
        // An IllegalArgumentException from the superclass is logged and the event is treated as
        // not intercepted.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (!scrollEnabled && !mIsBeingDragged) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    public void setCanTouch(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener sees each event first, but its return value is ignored, so it can't consume
        // the event. setCanTouch(false) silences only the listener, and touches still reach the
        // pager.
        if (touchEnabled && touchListener != null) {
            touchListener.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        this.touchListener = l;
    }
}
