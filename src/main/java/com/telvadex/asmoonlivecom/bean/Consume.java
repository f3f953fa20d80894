/*
 * Holds one purchasable option as plain data: counts, ids and type codes as ints, amounts, titles
 * and labels as text, and a boolean flag. Each private field is reached only through its own
 * getter and setter, and no method checks or converts a value. A new instance starts with every
 * int at 0, every String at null and the flag false until setters fill it in.
 */
package com.telvadex.asmoonlivecom.bean;

import java.io.Serializable;

/**
 * Every field is an int, a String or a boolean, so default Java serialization can write the whole
 * object. No serialVersionUID is declared, so the runtime computes one from the class shape.
 * Adding, removing or retyping a field changes that id, and bytes written before the change will
 * then fail to read back.
 */
public class Consume implements Serializable{

    /**
     * The int fields cannot hold null, so an unset value and a real 0 look the same to a caller.
     */
    private int consume_type;
    private int default_select;
    private int order_from_type;
    private int order_msg_group_id;
    private int order_robot_id;
    /**
     * Money, time and count values here are kept as text and never parsed in this class. A caller
     * must convert them itself and must handle null, since these fields start out null.
     */
    private String deduct_money;
    private String deduct_time;
    private String discount_price;
    private String goods_count;
    private String mini_title;
    private String price;
    private String send_chat_coin;
    private String send_free_time;
    private String send_good;
    private String send_goods;
    private String send_phone_fare;
    private String send_smash;
    private String sub_title;
    private String tag_value;
    private String title;
    /**
     * The only boolean field; it starts false and changes only through setCheck.
     */
    private boolean check;

    /**
     * Each getter and setter pair uses the field name with its underscore intact, for example
     * consume_type becomes getConsume_type. Renaming a field therefore changes the property name
     * that reflection-based tools derive from it.
     */
    public int getConsume_type() {
        return consume_type;
    }

    public void setConsume_type(int consume_type) {
        this.consume_type = consume_type;
    }

    public String getDeduct_money() {
        return deduct_money;
    }

    public void setDeduct_money(String deduct_money) {
        this.deduct_money = deduct_money;
    }

    public String getDeduct_time() {
        return deduct_time;
    }

    public void setDeduct_time(String deduct_time) {
        this.deduct_time = deduct_time;
    }

    public int getDefault_select() {
        return default_select;
    }

    public void setDefault_select(int default_select) {
        this.default_select = default_select;
    }

    public String getDiscount_price() {
        return discount_price;
    }

    public void setDiscount_price(String discount_price) {
        this.discount_price = discount_price;
    }

    public String getGoods_count() {
        return goods_count;
    }

    public void setGoods_count(String goods_count) {
        this.goods_count = goods_count;
    }

    public String getMini_title() {
        return mini_title;
    }

    public void setMini_title(String mini_title) {
        this.mini_title = mini_title;
    }

    public int getOrder_from_type() {
        return order_from_type;
    }

    public void setOrder_from_type(int order_from_type) {
        this.order_from_type = order_from_type;
    }

    public int getOrder_msg_group_id() {
        return order_msg_group_id;
    }

    public void setOrder_msg_group_id(int order_msg_group_id) {
        this.order_msg_group_id = order_msg_group_id;
    }

    public int getOrder_robot_id() {
        return order_robot_id;
    }

    public void setOrder_robot_id(int order_robot_id) {
        this.order_robot_id = order_robot_id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSend_chat_coin() {
        return send_chat_coin;
    }

    public void setSend_chat_coin(String send_chat_coin) {
        this.send_chat_coin = send_chat_coin;
    }

    public String getSend_free_time() {
        return send_free_time;
    }

    public void setSend_free_time(String send_free_time) {
        this.send_free_time = send_free_time;
    }

    public String getSend_good() {
        return send_good;
    }

    public void setSend_good(String send_good) {
        this.send_good = send_good;
    }

    public String getSend_goods() {
        return send_goods;
    }

    public void setSend_goods(String send_goods) {
        this.send_goods = send_goods;
    }

    public String getSend_phone_fare() {
        return send_phone_fare;
    }

    public void setSend_phone_fare(String send_phone_fare) {
        this.send_phone_fare = send_phone_fare;
    }

    public String getSend_smash() {
        return send_smash;
    }

    public void setSend_smash(String send_smash) {
        this.send_smash = send_smash;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public String getTag_value() {
        return tag_value;
    }

    public void setTag_value(String tag_value) {
        this.tag_value = tag_value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Uses the "is" prefix, which JavaBeans introspection accepts for a boolean property, so the
     * property is still seen as "check".
     */
    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
