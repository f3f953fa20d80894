package com.telvadex.asmoonlivecom.widget.swipelayout.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telvadex.asmoonlivecom.widget.swipelayout.SimpleSwipeListener;
import com.telvadex.asmoonlivecom.widget.swipelayout.SwipeLayout;
import com.telvadex.asmoonlivecom.widget.swipelayout.interfaces.SwipeAdapterInterface;
import com.telvadex.asmoonlivecom.widget.swipelayout.util.Attributes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * ListView adapter whose rows hold a SwipeLayout. Subclasses build a row in generateView and fill
 * it in fillValues. In Single mode (the default) opening one row closes the others; in Multiple
 * mode any number of rows may stay open.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeAdapterInterface {

    private Attributes.Mode mode = Attributes.Mode.Single;
    /**
     * Swipe layouts that already carry this adapter's listener.
     */
    private final Set<SwipeLayout> knownLayouts = new HashSet<>();
    private final Set<SwipeLayout> openLayouts = new HashSet<>();

    /**
     * Builds a new row view for the position.
     */
    public abstract View generateView(int position, ViewGroup parent);

    /**
     * Fills a row view (new or reused) with the item at the position.
     */
    public abstract void fillValues(int position, View convertView);

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = generateView(position, parent);
        }
        View swipe = view.findViewById(getSwipeLayoutResourceId(position));
        if (swipe instanceof SwipeLayout && knownLayouts.add((SwipeLayout) swipe)) {
            ((SwipeLayout) swipe).addSwipeListener(new OpenTracker());
        }
        if (convertView != null && swipe instanceof SwipeLayout) {
            openLayouts.remove(swipe);
            ((SwipeLayout) swipe).close(false);
        }
        fillValues(position, view);
        return view;
    }

    /**
     * Closes every open row, then refreshes the list.
     */
    @Override
    public void notifyDatasetChanged() {
        for (SwipeLayout layout : new ArrayList<>(openLayouts)) {
            layout.close(false);
        }
        openLayouts.clear();
        notifyDataSetChanged();
    }

    /**
     * Keeps the set of open rows, and in Single mode closes the others when a row starts opening.
     */
    private class OpenTracker extends SimpleSwipeListener {

        @Override
        public void onStartOpen(SwipeLayout layout) {
            if (mode == Attributes.Mode.Single) {
                List<SwipeLayout> others = new ArrayList<>(openLayouts);
                for (SwipeLayout other : others) {
                    if (other != layout) {
                        other.close(true);
                    }
                }
            }
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            openLayouts.add(layout);
        }

        @Override
        public void onClose(SwipeLayout layout) {
            openLayouts.remove(layout);
        }
    }
}
