// Stand-in for SVGAPlayer's SVGACallback: the playback events of an SVGAImageView.
package com.opensource.svgaplayer;

/**
 * Told when an SVGAImageView's animation pauses, repeats, steps or finishes.
 */
public interface SVGACallback {

    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
