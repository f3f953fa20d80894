// Replacement of MarqueeView's base.CommonAdapter: builds one view per item from a single item
// layout for a MarqueeView; subclasses fill it in convert.
package com.xj.marqueeview.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adapter of a MarqueeView over a list, with one item layout.
 */
public abstract class CommonAdapter<T> {

    protected Context mContext;
    protected int mLayoutId;
    protected List<T> mDatas;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mLayoutId = layoutId;
        mDatas = datas;
    }

    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /** Inflates and fills the view of the item at position. */
    public View getView(int position, ViewGroup parent) {
        ViewHolder holder = ViewHolder.createViewHolder(mContext, parent, mLayoutId);
        convert(holder, mDatas.get(position), position);
        return holder.getConvertView();
    }

    protected abstract void convert(ViewHolder viewHolder, T item, int position);
}
