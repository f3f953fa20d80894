/*
 * Describes one present: catalog data (id, name, image, price, type, num, effect URL) plus
 * per-send values (count, hits, sender uid). copy() starts a fresh send from the catalog data.
 * Identity for equals and hashCode comes only from getKey, which combines the id with whether
 * count is 1.
 */
package com.telvadex.asmoonlivecom.present.bean;

import java.io.Serializable;

/**
 * 礼物bean
 *
 */
public class Present implements Serializable {

    private int id;
    private String name;
    private String img;
    private int price;
    /**
     * Defaults to 1, and getKey tests count == 1 to tell a single present from a bundled one.
     */
    private int count=1;
    //多击大礼物的击打次数
    private int hits=1;
    private int type;
    // 大礼物 复合礼物需要的礼物数
    private int num;
    // 礼物特效url
    private String effect_url;
    // 赠送礼物者id
    private int senderUid;

    /**
     * Copies id, price, name, img, type and num, and resets count and hits to 1. effect_url and
     * senderUid keep their defaults, null and 0.
     */
    public Present copy() {
        Present p = new Present();
        p.setId(id);
        p.setPrice(price);
        p.setCount(1);
        p.setHits(1);
        p.setName(name);
        p.setImg(img);
        p.setType(type);
        p.setNum(num);
        return p;
    }

    /**
     * 礼物的唯一标识符
     */
    public String getKey() {
        // int plus String concatenates rather than adds: id 12 with count 1 gives "12_combo", and
        // with count 5 gives "12_compose".
        return id + (count == 1 ? "_combo" : "_compose");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public String getEffect_url() {
        return effect_url;
    }

    public void setEffect_url(String effect_url) {
        this.effect_url = effect_url;
    }


    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSenderUid() {
        return senderUid;
    }

    public void setSenderUid(int senderUid) {
        this.senderUid = senderUid;
    }

    @Override
    public boolean equals(Object o) {
        // Two presents are equal when their ids match and the count-is-1 test agrees, whatever
        // their name, price or sender. Because the key reads count, changing count on an object
        // held in a hash set or map changes its hash.
        return o != null && (o instanceof Present) && ((Present) o).getKey().equals(getKey());
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    @Override
    public String toString() {
        // Prints only count, name and img.
        return "Present{" +
                "mCount=" + count +
                ", mName='" + name + '\'' +
                ", mImg='" + img + '\'' +
                '}';
    }

}
