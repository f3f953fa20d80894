// Stand-in for PLDroidPlayer's PLVideoView: a video view that takes its source and moves through
// the player states (preparing, prepared on the main thread's next turn, playing, paused) without
// opening or decoding the video; it shows nothing.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pili.pldroid.player.PlayerState;

/**
 * Plays (in state only) the video at a path or URL.
 */
public class PLVideoView extends FrameLayout {

    /** Scales the video to fill the view, cropping; callers also pass it as the literal 2. */
    public static final int ASPECT_RATIO_PAVED_PARENT = 2;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlayerState state = PlayerState.IDLE;
    private String videoPath;
    private boolean startRequested;
    private boolean looping;
    private int aspectRatio;
    private float leftVolume = 1f;
    private float rightVolume = 1f;

    public PLVideoView(Context context) {
        super(context);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PLVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes the source and starts preparing it; it is prepared on the main thread's next turn,
     * and plays then if start() was called meanwhile.
     */
    public void setVideoPath(String path) {
        mainHandler.removeCallbacksAndMessages(null);
        videoPath = path;
        startRequested = false;
        if (path == null || path.isEmpty()) {
            state = PlayerState.IDLE;
            return;
        }
        state = PlayerState.PREPARING;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (state == PlayerState.PREPARING) {
                    state = startRequested ? PlayerState.PLAYING : PlayerState.PREPARED;
                }
            }
        });
    }

    public void start() {
        if (state == PlayerState.PREPARING) {
            startRequested = true;
        } else if (state == PlayerState.PREPARED || state == PlayerState.PAUSED) {
            state = PlayerState.PLAYING;
        }
    }

    public void pause() {
        if (state == PlayerState.PLAYING) {
            state = PlayerState.PAUSED;
        } else if (state == PlayerState.PREPARING) {
            startRequested = false;
        }
    }

    /**
     * Stops and drops the source; setVideoPath is needed to play again.
     */
    public void stopPlayback() {
        mainHandler.removeCallbacksAndMessages(null);
        videoPath = null;
        startRequested = false;
        state = PlayerState.IDLE;
    }

    public PlayerState getPlayerState() {
        return state;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setDisplayAspectRatio(int ratio) {
        aspectRatio = ratio;
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
    }
}
