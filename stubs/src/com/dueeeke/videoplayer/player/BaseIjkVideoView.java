// Stand-in for DKVideoPlayer's BaseIjkVideoView: a video player view that takes its URL and moves
// through the play states (preparing, prepared and playing on the main thread's next turn,
// paused, idle again on release), telling its controller each one. It opens and decodes nothing.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.controller.BaseVideoController;

/**
 * Player view; its controller is laid over it.
 */
public class BaseIjkVideoView extends FrameLayout {

    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected PlayerConfig mPlayerConfig = new PlayerConfig.Builder().build();
    protected BaseVideoController mVideoController;
    protected String mCurrentUrl;
    protected int mCurrentPlayState = STATE_IDLE;
    protected int mCurrentScreenScale;
    protected float mLeftVolume = 1f;
    protected float mRightVolume = 1f;

    public BaseIjkVideoView(Context context) {
        super(context);
    }

    public BaseIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayerConfig(PlayerConfig config) {
        mPlayerConfig = config;
    }

    public void setUrl(String url) {
        mCurrentUrl = url;
    }

    /**
     * Lays the controller over the player, replacing the one before, and tells it the state.
     */
    public void setVideoController(BaseVideoController controller) {
        if (mVideoController != null) {
            removeView(mVideoController);
        }
        mVideoController = controller;
        if (controller != null) {
            if (controller.getParent() instanceof ViewGroup) {
                ((ViewGroup) controller.getParent()).removeView(controller);
            }
            addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            controller.setPlayState(mCurrentPlayState);
        }
    }

    public void setScreenScale(int screenScale) {
        mCurrentScreenScale = screenScale;
    }

    public void setVolume(float left, float right) {
        mLeftVolume = left;
        mRightVolume = right;
    }

    /**
     * Plays the URL set: from idle it prepares first (prepared, then playing, on the main
     * thread's next turn); from paused it plays on. Does nothing without a URL.
     */
    public void start() {
        if (mCurrentUrl == null || mCurrentUrl.isEmpty()) {
            return;
        }
        if (mCurrentPlayState == STATE_IDLE) {
            setPlayState(STATE_PREPARING);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCurrentPlayState == STATE_PREPARING) {
                        setPlayState(STATE_PREPARED);
                        setPlayState(STATE_PLAYING);
                    }
                }
            });
        } else if (mCurrentPlayState == STATE_PAUSED) {
            setPlayState(STATE_PLAYING);
        }
    }

    public void pause() {
        if (mCurrentPlayState == STATE_PLAYING) {
            setPlayState(STATE_PAUSED);
        } else if (mCurrentPlayState == STATE_PREPARING) {
            mainHandler.removeCallbacksAndMessages(null);
            setPlayState(STATE_IDLE);
        }
    }

    public void stopPlayback() {
        release();
    }

    /**
     * Stops playing; start() prepares the URL again.
     */
    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
        if (mCurrentPlayState != STATE_IDLE) {
            setPlayState(STATE_IDLE);
        }
    }

    protected void setPlayState(int playState) {
        mCurrentPlayState = playState;
        if (mVideoController != null) {
            mVideoController.setPlayState(playState);
        }
    }
}
