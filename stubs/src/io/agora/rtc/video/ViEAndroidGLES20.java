// Stand-in for Agora RTC SDK's ViEAndroidGLES20: the GLES 2.0 video renderer view. The stand-in
// engine renders nothing, so it reports no support and callers fall back to a plain SurfaceView.
package io.agora.rtc.video;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Renderer view of the stand-in engine; a plain SurfaceView that draws nothing.
 */
public class ViEAndroidGLES20 extends SurfaceView {

    public ViEAndroidGLES20(Context context) {
        super(context);
    }

    /**
     * Always false: the stand-in has no GLES renderer.
     */
    public static boolean IsSupported(Context context) {
        return false;
    }
}
