/*
 * Carries one album photo as eight string fields, set one at a time through setters; ids, counts
 * and times are strings too, so numeric use needs parsing. Being Serializable with only String
 * fields, it is copied whole, fields without getters included, when the list is put in an intent.
 */
package com.telvadex.asmoonlivecom.bean;

import java.io.Serializable;

/**
 * A photo of a user's album (path, thumbnail, review status); the album list travels in intents.
 */
public class AlbumUser implements Serializable {

    private String id;
    private String uid;
    private String name;
    private String path;
    private String thumb;
    private String status;
    private String hits;
    private String ctime;

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    /**
     * status comes back as the raw string that was set, with no check of its value.
     */
    public String getStatus() {
        return status;
    }

    public String getThumb() {
        return thumb;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setHits(String hits) {
        this.hits = hits;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
