package com.telvadex.asmoonlivecom.util;

import android.app.Activity;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the view and activity so the finish callback can start the next gift on the same view.
 */
class SVGAPlayCallback implements SVGAParser.ParseCompletion {
    final SVGAUtils svgaUtils;
    final SVGAImageView view;
    final Activity activity;

    SVGAPlayCallback(SVGAUtils svgaUtils, SVGAImageView view, Activity activity) {
        this.svgaUtils = svgaUtils;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void onComplete(@NotNull SVGAVideoEntity svgaVideoEntity) {
        view.setImageDrawable(new SVGADrawable(svgaVideoEntity));
        view.startAnimation();
        // Finish handling is attached here; a failed parse advances the queue from onError.
        view.setCallback(new SVGAAnimationCallback(this));
    }

    @Override
    public void onError() {
        // Clears the playing flag and hands over to the finish handling so any queued gift starts.
        svgaUtils.isPlaying = false;
        new SVGAAnimationCallback(this).onFinished();
    }
}
