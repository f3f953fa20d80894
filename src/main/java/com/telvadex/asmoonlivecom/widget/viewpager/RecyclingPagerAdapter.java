package com.telvadex.asmoonlivecom.widget.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * A PagerAdapter that hands views of pages that left the pager back to getView as convertView,
 * like a list adapter, keeping them in a RecycleBin.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    /**
     * All pages share one view type.
     */
    private static final int VIEW_TYPE = 0;

    private final RecycleBin recycleBin = new RecycleBin();

    public RecyclingPagerAdapter() {
        recycleBin.setViewTypeCount(1);
    }

    /**
     * Returns the view for the page; convertView is a recycled page view to reuse, or null.
     */
    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public void notifyDataSetChanged() {
        // Views kept for the old data are dropped.
        recycleBin.moveActiveViewsToCache();
        super.notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = recycleBin.getScrapView(position, VIEW_TYPE);
        View view = getView(position, convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycleBin.addScrapView(view, position, VIEW_TYPE);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
