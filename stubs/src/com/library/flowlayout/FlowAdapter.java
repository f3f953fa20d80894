// Replacement of the FlowLayout library's FlowAdapter: supplies the item layout and binds each
// item of a list to its view for a FlowLayout.
package com.library.flowlayout;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Adapter of a FlowLayout: one view per list item.
 */
public abstract class FlowAdapter<T> {

    protected Context context;
    protected List<T> list;

    public FlowAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public T getItem(int position) {
        return list.get(position);
    }

    /** Layout resource to inflate for the item at this position. */
    protected abstract int generateLayout(int position);

    /** Fills the inflated view with its item. */
    protected abstract void getView(T item, View view);
}
