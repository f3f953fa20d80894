package com.telvadex.asmoonlivecom.widget.swipelayout.util;

/**
 * Some properties of swipe layout
 *
 */
public class Attributes {
    /**
     * Only these two values exist; any code that switches on Mode has to handle both.
     */
    public enum Mode {
        Single, Multiple
    }
}
