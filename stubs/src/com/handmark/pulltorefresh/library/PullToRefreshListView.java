// Replacement of Android-PullToRefresh's PullToRefreshListView: a pull-to-refresh wrapper around
// a ListView (see PullToRefreshBase). Like the original, the inner list holds a loading header
// row at position 0 and a loading footer row after the adapter's rows (both empty here: the
// loading layouts sit outside the list), so item positions count that header.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView; getRefreshableView() returns the inner ListView.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    private boolean footerAdded;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        // The inner view must not share the layout's id with this wrapper.
        listView.setId(android.R.id.list);
        listView.addHeaderView(new FrameLayout(context), null, false);
        return listView;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (!footerAdded) {
            getRefreshableView().addFooterView(new FrameLayout(getContext()), null, false);
            footerAdded = true;
        }
        super.setAdapter(adapter);
    }
}
