// Stand-in for SVGAPlayer's SVGAParser: loads no animation data and decodes nothing; it hands the
// completion an entity for the source, or an error when a local file is missing. Results come on
// the main thread, as a real parser's would after loading.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.net.URL;

/**
 * Turns an animation source into an SVGAVideoEntity.
 */
public class SVGAParser {

    /**
     * Receives the outcome of parse().
     */
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
    }

    /**
     * Reports onComplete, or onError for a file: URL whose file does not exist.
     */
    public void parse(final URL url, final ParseCompletion callback) {
        final boolean missing = "file".equals(url.getProtocol()) && !new File(url.getPath()).isFile();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (missing) {
                    callback.onError();
                } else {
                    callback.onComplete(new SVGAVideoEntity(url));
                }
            }
        });
    }
}
