/*
 * Adds the same gap on all four sides of every RecyclerView item, so two neighbours sit 2 ×
 * spacing apart while the outer edges get spacing once; with spacing 8 px that is 16 px between
 * items and 8 px at the border.
 */
package com.telvadex.asmoonlivecom.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceGridItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpaceGridItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View v, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, v, parent, state);
        outRect.left = spacing;
        outRect.top = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
    }
}
