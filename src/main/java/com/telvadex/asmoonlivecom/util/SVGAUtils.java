/*
 * Plays gift SVGA animations one at a time from a queue. addGiftData adds gifts at the head and
 * showSVGAGift takes from the tail, so gifts play in arrival order. The package-visible isPlaying
 * flag, also written by SVGAPlayCallback and SVGAAnimationCallback, blocks a new start until the
 * current animation finishes or fails; those callbacks then call showSVGAGift again. One
 * SVGAParser is created from the first activity passed in and reused for every later gift.
 */
package com.telvadex.asmoonlivecom.util;

import android.app.Activity;

import com.telvadex.asmoonlivecom.present.bean.Present;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.qiniu.android.utils.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;

public class SVGAUtils {

    private SVGAParser svgaParser;
    LinkedList<Present> giftQueue = new LinkedList<>();

    public static SVGAUtils getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static SVGAUtils INSTANCE = new SVGAUtils();
    }

    public void addGiftData(Present present, SVGAImageView svgaImageView, Activity activity) {
        // Gifts without an effect URL are neither queued nor played.
        if (!StringUtils.isNullOrEmpty(present.getEffect_url())) {
            giftQueue.addFirst(present);
            showSVGAGift(svgaImageView, activity);
        }
    }

    public Present getGiftData() {
        return giftQueue.getLast();
    }

    public void removeLast() {
        if (giftQueue.size() > 0) {
            giftQueue.removeLast();
        }
    }

    boolean isPlaying;

    public void showSVGAGift(SVGAImageView view, Activity activity) {
        if (isPlaying) {
            return;
        }
        Present present = getGiftData();
        if (present == null) {
            return;
        }
        // The flag is set and the gift dequeued before the asynchronous parse, so calls made while
        // it runs return at the check above.
        isPlaying = true;
        removeLast();
        if (svgaParser == null)
            svgaParser = new SVGAParser(activity);
        try {
            svgaParser.parse(new URL(present.getEffect_url()), new SVGAPlayCallback(this, view, activity));

        } catch (MalformedURLException e) {
            // Clears the flag and starts the next queued gift, as a failed parse does.
            isPlaying = false;
            e.printStackTrace();
            if (giftQueue.size() > 0) {
                // Recurses straight to the next gift, so a run of bad URLs is skipped in one call.
                showSVGAGift(view, activity);
            }
        }
    }
}
