/*
 * Holds the context, the full present list and a separate list of backpack gifts, exposed through
 * accessors. It has no view logic; the list is kept as passed in, and the backpack list stays null
 * until setBackpackGifts is called.
 */
package com.telvadex.asmoonlivecom.present.adapter;

import android.content.Context;

import com.telvadex.asmoonlivecom.present.bean.Present;

import java.util.List;

public class PresentAdapter {
    private Context context;
    private List<Present> list;
    private List<Present> backpackGifts;// 背包中礼物列表

    public PresentAdapter(Context context, List<Present> list) {
        this.context = context;
        this.list = list;
    }

    public List<Present> getBackpackGifts() {
        return backpackGifts;
    }

    public void setBackpackGifts(List<Present> backpackGifts) {
        this.backpackGifts = backpackGifts;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public List<Present> getList() {
        return list;
    }
}
