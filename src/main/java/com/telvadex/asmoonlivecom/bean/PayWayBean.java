/*
 * Groups one payment option: a description, two int codes, a selection flag and four lists of
 * Consume items. Every list and scalar is stored and returned as given by its accessors. The class
 * is Serializable, and Consume is too, so the lists can serialize if the list implementation does.
 */
package com.telvadex.asmoonlivecom.bean;

import java.io.Serializable;
import java.util.List;

public class PayWayBean implements Serializable{
    private String desc;
    private int pay_type;
    private int show;
    /**
     * Starts false and changes only through setSelect.
     */
    private boolean select;


    /**
     * All four lists are null until set, and each holds Consume entries of the same type.
     */
    private List<Consume> chat_coin_price;

    private List<Consume> gold_prices;

    private List<Consume> super_vip_prices;

    private List<Consume> vip_prices;

    /**
     * Returns the stored list itself, not a copy, so caller edits change this object.
     */
    public List<Consume> getChat_coin_price() {
        return chat_coin_price;
    }

    public String getDesc() {
        return desc;
    }

    public List<Consume> getGold_prices() {
        return gold_prices;
    }

    public int getPay_type() {
        return pay_type;
    }

    public int getShow() {
        return show;
    }

    public List<Consume> getSuper_vip_prices() {
        return super_vip_prices;
    }

    public List<Consume> getVip_prices() {
        return vip_prices;
    }

    /**
     * The "is" prefix lets JavaBeans introspection treat select as a boolean property.
     */
    public boolean isSelect() {
        return select;
    }

    public void setChat_coin_price(List<Consume> chat_coin_price) {
        this.chat_coin_price = chat_coin_price;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGold_prices(List<Consume> gold_prices) {
        this.gold_prices = gold_prices;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public void setSuper_vip_prices(List<Consume> super_vip_prices) {
        this.super_vip_prices = super_vip_prices;
    }

    public void setVip_prices(List<Consume> vip_prices) {
        this.vip_prices = vip_prices;
    }
}
