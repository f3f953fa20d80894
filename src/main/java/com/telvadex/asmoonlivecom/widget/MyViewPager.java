/*
 * A ViewPager whose swipe paging can be switched off with setScroll, and whose one-argument
 * setCurrentItem jumps to the page without smooth scrolling.
 */
package com.telvadex.asmoonlivecom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {
    //true可以滑动，false不可以滑动
    private boolean scrollEnabled=true; //默认可以左右滑动

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is disabled, both touch handlers return false, so the pager neither takes
        // gestures from its children nor pages on a swipe. setCurrentItem still changes pages.
        if (scrollEnabled) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollEnabled) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public void setCurrentItem(int item) {
        // Forces an instant page switch. Use the two-argument form to get the animation.
        super.setCurrentItem(item,false);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    /**
     * 设置是否可以左右滑动
     *
     * @param enabled
     */
    public void setScroll(boolean enabled){
        scrollEnabled=enabled;
    }
}
