package com.telvadex.asmoonlivecom.widget.recyclerpage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;

import com.dueeeke.videoplayer.player.IjkVideoView;

/**
 * The app's video player view (video feed pages, profile header video), over the player library's
 * IjkVideoView. It can be kept from starting by itself on mobile data.
 */
public class CacheIjkVideoView extends IjkVideoView {

    /**
     * Whether start() may play on a mobile-data connection.
     */
    private boolean mobileAutoPlay = true;

    public CacheIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A player made in code for the feed pages. useCache asks for the video to be cached while it
     * streams; the feeds pass false, and the stand-in player streams nothing to cache.
     */
    public CacheIjkVideoView(Context context, boolean useCache) {
        super(context);
    }

    public void setIsMobileAutoPlay(boolean mobileAutoPlay) {
        this.mobileAutoPlay = mobileAutoPlay;
    }

    @Override
    public void start() {
        if (!mobileAutoPlay && isOnMobileData()) {
            return;
        }
        super.start();
    }

    private boolean isOnMobileData() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
