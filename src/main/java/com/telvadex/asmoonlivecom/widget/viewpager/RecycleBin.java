package com.telvadex.asmoonlivecom.widget.viewpager;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;

/**
 * Stores "scrap" views by position and view type so that they can be reused.
 */
public class RecycleBin {

    /**
     * Views that are moved into the caches by {@link #moveActiveViewsToCache()}.
     */
    private View[] activeViews = new View[0];

    /**
     * View types of the entries in activeViews.
     */
    private int[] activeViewTypes = new int[0];

    /**
     * Unsorted views that can be used by the adapter as a convert view.
     */
    private SparseArray<View>[] viewTypeCaches;

    /**
     * setViewTypeCount must run before any add, get or move call, because the caches are created
     * there.
     */
    private int viewTypeCount;

    private SparseArray<View> defaultCache;

    /**
     * Views of negative types are dropped by moveActiveViewsToCache and never cached.
     */
    protected boolean shouldRecycleViewType(int viewType) {
        return viewType >= 0;
    }

    /**
     * Trims each cache so that it holds at most as many views as activeViews,
     * removing the views with the highest keys.
     */
    private void trimCacheToActiveCount() {

        // SparseArray keys are sorted, so the loop removes the highest keys first. With 3 active
        // slots and a cache of 5, keys at indexes 4 and 3 are removed.
        int toKeep = activeViews.length;
        int count = viewTypeCount;
        SparseArray<View>[] caches = viewTypeCaches;
        for (int i = 0; i < count; ++i) {
            SparseArray<View> cache = caches[i];
            int cacheCount = cache.size();
            int extras = cacheCount - toKeep;

            // Don't try to delete negative extras cuz that means we don't have enough to keep those around
            if( extras > 0 ) {
                int stopPos = cacheCount - 1;
                for (int j = 0; j < extras; ++j) {
                    cache.remove(cache.keyAt(stopPos--));
                }
            }

        }
    } // trimCacheToCount()

    /**
     * An exact key match is preferred. Otherwise the view with the highest key is taken. Null is
     * returned only for an empty cache.
     */
    static View takeFromCache(SparseArray<View> cache, int position) {
        int countCache = cache.size();
        if (countCache > 0) {
            // See if we still have a view for this position
            for (int i = 0; i < countCache; i++) {
                int cachePos = cache.keyAt(i);
                View cachedView = cache.get(cachePos);

                if (cachePos == position) {
                    // Pull it from the cache
                    cache.remove(cachePos);
                    return cachedView;
                }
            }

            // Otherwise take the last view in the cache
            View cachedView = cache.valueAt(countCache-1);
            cache.remove( cache.keyAt(countCache-1) );
            return cachedView;
        } else {
            return null;
        }
    }

    /**
     * Puts a view into the scrap cache for its view type.
     *
     * @param scrap The view to add
     */
    @SuppressLint("NewApi")
    void addScrapView(View scrap, int position, int viewType) {
        // With one type, viewType is ignored. Otherwise it must be 0 to viewTypeCount-1, since
        // there is no bounds check here.
        if (viewTypeCount == 1) {
            defaultCache.put(position, scrap);
        } else {
            viewTypeCaches[viewType].put(position, scrap);
        }

        // Clears the previous delegate so a reused view starts without it.
        // setAccessibilityDelegate exists only from API 14.
        if (Build.VERSION.SDK_INT >= 14) {
            scrap.setAccessibilityDelegate(null);
        }
    }

    /**
     * Takes a cached view for the given view type, preferring the one stored
     * for the given position.
     *
     * @param position
     * @return the cached view, or null if there is none
     */
    View getScrapView(int position, int viewType) {
        View result = null;

        if (viewTypeCount == 1) {
            result = takeFromCache(defaultCache, position);
        } else if( viewType >= 0 && viewType < viewTypeCaches.length) {
            result = takeFromCache(viewTypeCaches[viewType], position);
        }

        return result;
    } // getScrapView()


    /**
     * Moves all active views into the caches for their view types and trims the caches.
     */
    @SuppressLint("NewApi")
    void moveActiveViewsToCache() {

        final View[] activeViews = this.activeViews;
        final int[] activeViewTypes = this.activeViewTypes;
        final boolean multipleCaches = viewTypeCount > 1;
        SparseArray<View> targetCache = this.defaultCache;
        final SparseArray<View>[] viewTypeCaches = this.viewTypeCaches;

        // Slots are emptied and their types set to -1, so a repeated call moves nothing.
        for (int i = activeViews.length - 1; i >= 0; i--) {
            View victim = activeViews[i];
            if (victim != null) {
                // Remove active view and move view into a cache
                int viewType = activeViewTypes[i];
                activeViews[i] = null;
                activeViewTypes[i] = -1;

                if (!shouldRecycleViewType(viewType)) {
                    // Do not move views that should be ignored
                    continue;
                }

                if (multipleCaches) {
                    targetCache = viewTypeCaches[viewType];
                }
                // The key is the slot index in activeViews, and an existing entry under that key
                // is replaced.
                targetCache.put( i, victim );

                if (Build.VERSION.SDK_INT >= 14) {
                    victim.setAccessibilityDelegate(null);
                }

            }
        }

        // Do some garbage collection in our bins
        trimCacheToActiveCount();
    } // moveActiveViewsToCache()

    /**
     * Sets the number of view types and creates one cache for each.
     *
     * @param viewTypeCount the new view type count
     */
    public void setViewTypeCount(int viewTypeCount) {
        // Calling this again discards every cached view.
        if (viewTypeCount < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }
        //noinspection unchecked
        SparseArray<View>[] viewTypeCaches = new SparseArray[viewTypeCount];
        for (int i = 0; i < viewTypeCount ; ++i) {
            viewTypeCaches[i] = new SparseArray<View>();
        }
        this.viewTypeCount = viewTypeCount;
        // defaultCache is the same object as the type-0 cache.
        this.defaultCache = viewTypeCaches[0];
        this.viewTypeCaches = viewTypeCaches;
    }

}
