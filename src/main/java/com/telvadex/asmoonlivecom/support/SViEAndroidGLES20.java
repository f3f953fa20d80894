package com.telvadex.asmoonlivecom.support;

import android.content.Context;

import io.agora.rtc.video.ViEAndroidGLES20;

/**
 * The app's video renderer view: the RTC engine's GLES 2.0 view, used where the device supports
 * it.
 */
public class SViEAndroidGLES20 extends ViEAndroidGLES20 {

    public SViEAndroidGLES20(Context context) {
        super(context);
    }
}
