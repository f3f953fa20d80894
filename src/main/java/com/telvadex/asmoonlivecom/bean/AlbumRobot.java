/*
 * Holds one album entry tied to a user id, with a thumbnail, a full media path and two int flags
 * for recommendation and visibility. It implements Serializable so instances can go through Java
 * serialization.
 */
package com.telvadex.asmoonlivecom.bean;

import java.io.Serializable;

public class AlbumRobot implements Serializable {

    private String id;

    private String uid;

    private String thumb;

    private String path;

    private int is_recommend;

    private int visible;

    public String getId() {
        return id;
    }

    public int getIs_recommend() {
        return is_recommend;
    }

    public String getPath() {
        return path;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUid() {
        return uid;
    }

    public int getVisible() {
        return visible;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_recommend(int is_recommend) {
        this.is_recommend = is_recommend;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    /**
     * Prints only is_recommend, so entries that differ in id, uid or path log identically.
     */
    @Override
    public String toString() {
        return "AlbumRobot{" + "is_recommend=" + is_recommend + '}';
    }
}
