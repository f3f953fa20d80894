// Stand-in for DKVideoPlayer's BaseVideoController: the overlay view of a video player. It
// inflates the subclass's layout into mControllerView and is told each play state.
package com.dueeeke.videoplayer.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Controller overlay; subclasses give the layout and react to play states.
 */
public abstract class BaseVideoController extends FrameLayout {

    /** The view inflated from getLayoutId(). */
    protected View mControllerView;

    public BaseVideoController(Context context) {
        this(context, null);
    }

    public BaseVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    protected abstract int getLayoutId();

    /**
     * Inflates the controller's layout; subclasses look up their views after calling it.
     */
    protected void initView() {
        mControllerView = LayoutInflater.from(getContext()).inflate(getLayoutId(), this, false);
        addView(mControllerView);
    }

    /**
     * Told each state of the player it is attached to (BaseIjkVideoView.STATE_*).
     */
    public void setPlayState(int playState) {
    }
}
