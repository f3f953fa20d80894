/*
 * A video controller for the user detail page that inflates its own cover layout and shows or
 * hides a cover image as the player changes state. The base controller supplies mControllerView
 * from getLayoutId, initView looks up the cover inside it, and setPlayState shows the cover when
 * the player is idle and hides it once playing.
 */
package com.telvadex.asmoonlivecom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;
import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.player.BaseIjkVideoView;
import com.dueeeke.videoplayer.util.L;

public class UserDetailVideoController extends BaseVideoController {

    private ImageView thumbView;

    @Override
    protected int getLayoutId() {
        return R.layout.view_video_cover_user_detail;
    }

    @Override
    public View getRootView() {
        return mControllerView;
    }

    /**
     * Exposes the cover so callers can load a thumbnail into it; it is null until initView has
     * run.
     */
    public ImageView getThumb() {
        return thumbView;
    }

    public UserDetailVideoController(@NonNull Context context) {
        super(context);
    }

    public UserDetailVideoController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UserDetailVideoController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        super.initView();
        thumbView = mControllerView.findViewById(R.id.iv_cover);
    }

    @Override
    public void setPlayState(int playState) {
        super.setPlayState(playState);
        // Prepared and any other state only pass to the base class and leave the cover as it was;
        // prepared also logs.
        switch (playState) {
            case BaseIjkVideoView.STATE_IDLE:
                L.e("STATE_IDLE");
                thumbView.setVisibility(VISIBLE);
                break;
            case BaseIjkVideoView.STATE_PREPARED:
                L.e("STATE_PREPARED");
                break;
            case BaseIjkVideoView.STATE_PLAYING:
                L.e("STATE_PLAYING");
                thumbView.setVisibility(GONE);
                break;
        }
    }
}
