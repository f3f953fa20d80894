/*
 * A horizontal ViewPager that starts with swiping off. While scrollEnabled is false it neither
 * intercepts nor handles touches, so they pass on to its children.
 */
package com.telvadex.asmoonlivecom.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SViewPager extends ViewPager {
    private boolean scrollEnabled = false;


    public SViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SViewPager(Context context) {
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

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollEnabled) {
            try {
                // An IllegalArgumentException from the superclass is logged and the event is
                // reported as not intercepted.
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // There is no drag-in-progress check here, so turning scrolling off mid-drag stops touch
        // handling at once.
        if (scrollEnabled) {
            return super.onTouchEvent(ev);
        }
        return false;
    }
}
