/*
 * Places children on random non-overlapping squares and reports taps on them. setRandomRect fixes
 * the square size and the range for top-left corners; each addView draws a rectangle for the child
 * and stores it in childRects, which onMeasure, onLayout and the touch code then read. A press is
 * claimed only when it lands on a stored rectangle, and the matching release is passed to the
 * listener as a child click.
 */
package com.telvadex.asmoonlivecom.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Puts each child on a random square of itemSize that does not overlap any earlier child, while
 * MAX_TRIES random draws find one.
 * setRandomRect must be called before adding children.
 */
public class RandomLayout extends ViewGroup {
    /**
     * Random spots tried for a child before one that overlaps is taken, for when no free one is left.
     */
    private static final int MAX_TRIES = 1000;
    /**
     * Range for a child's top-left corner: from 0 inclusive up to right and bottom exclusive, so a
     * square of itemSize stays inside the given width and height.
     */
    private Rect bounds;
    private int itemSize;
    /**
     * Placement of each child, keyed by the view; onLayout needs an entry for every child, and
     * only the two addView overrides here create one.
     */
    private HashMap<View, Rect> childRects = new HashMap<View, Rect>();
    private OnRandomLayoutListener listener;

    public RandomLayout(Context context) {
        this(context, null);
    }

    public RandomLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RandomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bounds = new Rect();
    }

    public void setRandomRect(int width, int height, int itemSize) {
        this.itemSize = itemSize;
        // Example: width 500, height 400, itemSize 100 gives left in 0..399 and top in 0..299.
        // Width and height must exceed itemSize, since Random.nextInt throws
        // IllegalArgumentException for a bound of zero or less.
        bounds.set(0, 0, width - itemSize, height - itemSize);
    }

    private Rect generateRandomRect() {
        Rect r = new Rect();
        Random random = new Random();
        int tries = 0;
        do {
            int left = random.nextInt(bounds.right);
            int top = random.nextInt(bounds.bottom);
            r.set(left, top, left + itemSize, top + itemSize);
        } while (overlapsAny(r) && ++tries < MAX_TRIES);
        return r;
    }

    private boolean overlapsAny(Rect r) {
        Collection<Rect> values = childRects.values();
        for (Rect rect : values) {
            if (intersects(rect, r)) {
                return true;
            }
        }
        return false;
    }

    private boolean intersects(Rect r1, Rect r2) {
        // On each axis two rectangles overlap when their centers are closer than half their summed
        // widths; + binds tighter than >>, so sums are halved. Example: (0,0,100,100) and
        // (100,0,200,100) have centers 50 and 150, distance 100, not under 100, so squares that
        // only share an edge count as free.
        boolean xOverlap = Math.abs((r1.left + r1.right >> 1) - (r2.left + r2.right >> 1)) < (r1.right + r2.right - r1.left - r2.left >> 1);
        boolean yOverlap = Math.abs((r1.top + r1.bottom >> 1) - (r2.top + r2.bottom >> 1)) < (r1.bottom + r2.bottom - r1.top - r2.top >> 1);
        return xOverlap && yOverlap;
    }

    private boolean hitChild(int x, int y) {
        Set<Map.Entry<View, Rect>> entries = childRects.entrySet();
        for (Map.Entry<View, Rect> entry : entries) {
            Rect r = entry.getValue();
            // Rect.contains includes the left and top edges but excludes right and bottom.
            if (r.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    private void dispatchChildClick(int x, int y) {
        Set<Map.Entry<View, Rect>> entries = childRects.entrySet();
        // HashMap iteration order is unspecified, so where rectangles overlap the child reported
        // for a tap in the shared area is whichever entry comes first.
        for (Map.Entry<View, Rect> entry : entries) {
            Rect r = entry.getValue();
            if (r.contains(x, y)) {
                if (listener != null) {
                    listener.onChildClick(entry.getKey());
                }
                break;
            }
        }
    }

    @Override
    public void addView(View child) {
        // The rectangle is tested only against children already stored, before this one is put in.
        Rect r = generateRandomRect();
        childRects.put(child, r);
        super.addView(child);
    }

    @Override
    public void addView(View child, LayoutParams params) {
        Rect r = generateRandomRect();
        childRects.put(child, r);
        super.addView(child, params);
    }

    /**
     * Besides the views, also drops the listener and every stored rectangle, so later children are
     * placed on an empty area.
     */
    public void clear() {
        removeAllViews();
        listener = null;
        childRects.clear();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeAllViews();
        listener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child is laid out on a square of itemSize, so it is measured to that square.
        int itemSpec = MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(itemSpec, itemSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count <= 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            Rect rect = childRects.get(child);
            child.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true only over a child claims the gesture so the later ACTION_UP
                // arrives here; a press on empty space goes to super.onTouchEvent.
                if (hitChild((int) event.getX(), (int) event.getY())) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The release point is checked against the rectangles again, so a finger that
                // slides off the child before lifting sends no click.
                dispatchChildClick((int) event.getX(), (int) event.getY());
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setOnChildClickListener(OnRandomLayoutListener listener) {
        this.listener = listener;
    }

    public interface OnRandomLayoutListener {
        void onChildClick(View view);
    }
}
