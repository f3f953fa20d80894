/*
 * Mutable pair of banner and link strings. The constructor sets both, and each can be replaced
 * through its own setter. No value is checked for null or format.
 */
package com.telvadex.asmoonlivecom.bean.events;

public class NobleBannerEvent {

    private String banner;
    private String link;

    public NobleBannerEvent(String banner, String link) {
        this.banner = banner;
        this.link = link;
    }

    public String getBanner() {
        return banner;
    }

    public String getLink() {
        return link;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
