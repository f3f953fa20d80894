package com.telvadex.asmoonlivecom.bean;

/**
 * A video cover of the video grid: play count, title and cover image URL, read as fields.
 */
public class VideoThumb {

    public String click;
    public String title;
    public String thumb;
}
