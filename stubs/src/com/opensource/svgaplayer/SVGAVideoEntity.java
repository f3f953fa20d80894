// Stand-in for SVGAPlayer's SVGAVideoEntity: a parsed animation. The stand-in parser decodes
// nothing, so the entity only names its source.
package com.opensource.svgaplayer;

import java.net.URL;

/**
 * An animation handed back by SVGAParser.
 */
public class SVGAVideoEntity {

    private final URL source;

    SVGAVideoEntity(URL source) {
        this.source = source;
    }
}
