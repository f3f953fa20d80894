// Stand-in for Agora RTC SDK's VideoCanvas: the view and uid that a video stream would be drawn on.
package io.agora.rtc.video;

import android.view.View;

/**
 * The view, render mode and user id handed to setupLocalVideo / setupRemoteVideo.
 */
public class VideoCanvas {

    public static final int RENDER_MODE_HIDDEN = 1;

    public final View view;
    public final int renderMode;
    public final int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
