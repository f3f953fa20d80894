package com.telvadex.asmoonlivecom.bean;

/**
 * A VIP or noble privilege shown as an icon (a drawable or a URL), a title and a description.
 */
public class PrivilegeModel {

    private int imageId;
    private String iconUrl;
    private String title;
    private String content;

    public PrivilegeModel(int imageId, String title, String content) {
        this.imageId = imageId;
        this.title = title;
        this.content = content;
    }

    public PrivilegeModel(String iconUrl, String title, String content) {
        this.iconUrl = iconUrl;
        this.title = title;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getImageId() {
        return imageId;
    }

    public String getTitle() {
        return title;
    }
}
