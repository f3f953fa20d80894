// Stand-in for DKVideoPlayer's IjkVideoView: the concrete player view over BaseIjkVideoView, for
// views that extend it (widget.recyclerpage.CacheIjkVideoView).
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Player view with the stand-in BaseIjkVideoView's behaviour.
 */
public class IjkVideoView extends BaseIjkVideoView {

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
