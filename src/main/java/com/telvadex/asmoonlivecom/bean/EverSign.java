/*
 * Holds one entry made of a type code, a gift id, a count, a name and an image URL, with plain
 * getters and setters. toString joins all five values into one readable line.
 */
package com.telvadex.asmoonlivecom.bean;

import java.io.Serializable;

public class EverSign implements Serializable{

    private int type;
    private String gift_id;
    /**
     * int, so it reads 0 when unset; gift_id is a String even though num is numeric.
     */
    private int num;
    private String name;
    private String photo_url;

    public String getGift_id() {
        return gift_id;
    }

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public int getType() {
        return type;
    }

    public void setGift_id(String gift_id) {
        this.gift_id = gift_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Strings are wrapped in single quotes and ints are not. With type 1, gift_id "5", num 2, name
     * "x" and no photo it yields EverSign{type=1, gift_id='5', num=2, name='x', photo_url='null'},
     * because a null String prints as null inside the quotes.
     */
    @Override
    public String toString() {
        return "EverSign{" +
                "type=" + type +
                ", gift_id='" + gift_id + '\'' +
                ", num=" + num +
                ", name='" + name + '\'' +
                ", photo_url='" + photo_url + '\'' +
                '}';
    }
}
