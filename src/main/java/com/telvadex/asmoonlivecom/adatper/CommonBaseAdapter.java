package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters over one list of items; subclasses bind each row in getView from
 * data, inflating rows with inflater.
 */
public abstract class CommonBaseAdapter<T> extends BaseAdapter {

    protected List<T> data;
    protected LayoutInflater inflater;

    public CommonBaseAdapter(List<T> data, Context context) {
        this.data = data;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list; the caller then calls notifyDataSetChanged.
     */
    public void setData(List<T> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
