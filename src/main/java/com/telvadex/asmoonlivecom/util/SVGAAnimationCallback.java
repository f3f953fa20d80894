/*
 * Reacts to an SVGA animation finishing by clearing the shared playing flag and starting the next
 * queued gift with the same view and activity.
 */
package com.telvadex.asmoonlivecom.util;

import com.opensource.svgaplayer.SVGACallback;

class SVGAAnimationCallback implements SVGACallback {
    final SVGAPlayCallback playCallback;

    SVGAAnimationCallback(SVGAPlayCallback playCallback) {
        this.playCallback = playCallback;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onFinished() {
        // Must be cleared first, or showSVGAGift would return immediately and stall the queue.
        playCallback.svgaUtils.isPlaying = false;
        // Only a non-empty queue restarts playback; otherwise the view stays idle until
        // addGiftData adds another gift.
        if (playCallback.svgaUtils.giftQueue.size() > 0) {
            playCallback.svgaUtils.showSVGAGift(playCallback.view, playCallback.activity);
        }
    }

    @Override
    public void onRepeat() {

    }

    @Override
    public void onStep(int i, double v) {

    }
}
