/*
 * Attaching to a RecyclerView wires in the snap helper and a child-detach listener, and detaching
 * from that same view removes both. Each scroll step records its sign in drift, which later tags
 * each released page as moving forward or back. When scrolling goes idle, the snapped child's
 * position is reported as the selected page. The first layout that has children and a listener
 * reports the end of initialisation.
 */
package com.telvadex.asmoonlivecom.widget.recyclerpage;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that turns its RecyclerView into a pager: a PagerSnapHelper settles each
 * scroll on one whole page, and an OnViewPagerListener hears about the first layout, the page
 * selected and pages released.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {

    /**
     * One helper per manager; onAttachedToWindow attaches it to the RecyclerView and
     * onDetachedFromWindow detaches it.
     */
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private OnViewPagerListener listener;
    private RecyclerView recyclerView;
    /**
     * Never reset, so onInitComplete fires at most once for this manager, even after it is
     * detached and attached again.
     */
    private boolean initDone;
    /**
     * Sign of the last scroll step: positive while moving on to later pages.
     */
    private int drift;

    private final RecyclerView.OnChildAttachStateChangeListener attachListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    if (listener != null) {
                        // A page detached before any scroll has drift 0 and so counts as moving
                        // forward.
                        listener.onPageRelease(drift >= 0, getPosition(view));
                    }
                }
            };

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    /**
     * If no listener is set when the first layout with children completes, initDone stays false,
     * and onInitComplete comes at the next such layout after one is set.
     */
    public void setOnViewPagerListener(OnViewPagerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Attaching to the same view again adds neither the snap helper nor the child listener a
        // second time.
        if (recyclerView != view) {
            recyclerView = view;
            snapHelper.attachToRecyclerView(view);
            view.addOnChildAttachStateChangeListener(attachListener);
        }
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        if (recyclerView == view) {
            view.removeOnChildAttachStateChangeListener(attachListener);
            snapHelper.attachToRecyclerView(null);
            recyclerView = null;
        }
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (!initDone && getChildCount() > 0 && listener != null) {
            initDone = true;
            listener.onInitComplete();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Dragging and settling report nothing; only the stop is reported.
        if (state != RecyclerView.SCROLL_STATE_IDLE || listener == null) {
            return;
        }
        View snapView = snapHelper.findSnapView(this);
        if (snapView == null) {
            return;
        }
        int position = getPosition(snapView);
        // With 10 items, a snap to position 9 reports isBottom true.
        listener.onPageSelected(position, position == getItemCount() - 1);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Kept before the scroll is applied, so even a step the list cannot fully take still sets
        // the direction.
        drift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        drift = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }
}
