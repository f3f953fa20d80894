// Replacement of SwipeToLoadLayout's SwipeRefreshHeaderLayout: the base of a refresh header
// view, with the refresh-progress callbacks a swipe-to-load container calls on it.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of a swipe-to-refresh header; subclasses show the progress in the callbacks.
 */
public class SwipeRefreshHeaderLayout extends FrameLayout {

    public SwipeRefreshHeaderLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRefreshHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The refresh starts. */
    public void onRefresh() {
    }

    /** A pull is about to begin. */
    public void onPrepare() {
    }

    /** The header moved to yScrolled pixels; automatic when not driven by the finger. */
    public void onMove(int yScrolled, boolean isComplete, boolean automatic) {
    }

    /** The finger let go. */
    public void onRelease() {
    }

    /** The refresh finished. */
    public void onComplete() {
    }

    /** The header is back at rest. */
    public void onReset() {
    }
}
