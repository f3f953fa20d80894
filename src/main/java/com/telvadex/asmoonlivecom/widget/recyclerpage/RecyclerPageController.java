package com.telvadex.asmoonlivecom.widget.recyclerpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.player.BaseIjkVideoView;
import com.telvadex.asmoonlivecom.R;

/**
 * The overlay of a video feed page (layout_recycler_page_controller): the cover picture shown until
 * the video plays, and the page's controls (author, like, follow, call, noble prompt) that the
 * feed fragments look up in getRootView().
 */
public class RecyclerPageController extends BaseVideoController {

    /**
     * Set in initView, which the base constructor calls; so it has no initializer here.
     */
    private ImageView thumbView;

    public RecyclerPageController(Context context) {
        super(context);
    }

    public RecyclerPageController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerPageController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recycler_page_controller;
    }

    @Override
    protected void initView() {
        super.initView();
        thumbView = mControllerView.findViewById(R.id.iv_page_thumb);
    }

    /**
     * The controller's inflated layout, which holds the page's controls.
     */
    @Override
    public View getRootView() {
        return mControllerView;
    }

    /**
     * The cover picture over the video.
     */
    public ImageView getThumb() {
        return thumbView;
    }

    @Override
    public void setPlayState(int playState) {
        super.setPlayState(playState);
        // The cover hides once the video plays and comes back when the player is idle again;
        // a paused video keeps its frame.
        if (playState == BaseIjkVideoView.STATE_PLAYING) {
            thumbView.setVisibility(GONE);
        } else if (playState == BaseIjkVideoView.STATE_IDLE) {
            thumbView.setVisibility(VISIBLE);
        }
    }
}
