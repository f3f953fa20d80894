package com.telvadex.asmoonlivecom.widget.swipelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A list row that slides sideways to reveal the views under it (a delete button). The last child
 * is the surface that slides; each other child is the drag view of one edge: a child with
 * layout_gravity left/start belongs to the Left edge (revealed by sliding right), any other to the
 * Right edge (revealed by sliding left). addDrag sets an edge's view from code.
 */
public class SwipeLayout extends FrameLayout {

    /**
     * The side whose drag view is revealed.
     */
    public enum DragEdge {
        Left, Right
    }

    /**
     * PullOut: the drag view slides in beside the surface. LayDown (default): the drag view lies
     * still under the surface, which slides off it.
     */
    public enum ShowMode {
        LayDown, PullOut
    }

    /**
     * Told when a layout starts to open or close and when it has opened or closed.
     */
    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private static final int CLOSED = 0;
    private static final int MIDDLE = 1;
    private static final int OPEN = 2;

    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private View leftView;
    private View rightView;
    private ShowMode showMode = ShowMode.LayDown;
    private boolean swipeEnabled = true;
    /**
     * The edge the layout is open to, null when closed; the surface settles there.
     */
    private DragEdge openEdge;
    private int surfaceOffset;
    private int status = CLOSED;
    private float downX;
    private float downY;
    private boolean moved;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Makes child the drag view revealed at the given edge.
     */
    public void addDrag(DragEdge edge, View child) {
        if (edge == DragEdge.Left) {
            leftView = child;
        } else {
            rightView = child;
        }
        requestLayout();
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        requestLayout();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    /**
     * Opens to the given edge. Without an animation the layout jumps there at once (or at its next
     * layout, if it has not been laid out yet).
     */
    public void open(boolean smooth, DragEdge edge) {
        openEdge = edge;
        moveSurface(smooth);
    }

    /**
     * Closes the layout, sliding the surface back over the drag views.
     */
    public void close(boolean smooth) {
        openEdge = null;
        moveSurface(smooth);
    }

    private void moveSurface(boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        int target = targetOffset(openEdge);
        if (smooth && getWidth() > 0) {
            if (dragHelper.smoothSlideViewTo(surface, getPaddingLeft() + target, surface.getTop())) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            dragHelper.abort();
            surfaceOffset = target;
            placeChildren();
            updateStatus();
        }
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private View getDragView(DragEdge edge) {
        return edge == DragEdge.Left ? leftView : rightView;
    }

    /**
     * The surface's left position when open to edge: right by the left view's width, left by the
     * right view's width; 0 when closed or when the edge has no drag view.
     */
    private int targetOffset(DragEdge edge) {
        if (edge == null) {
            return 0;
        }
        View view = getDragView(edge);
        if (view == null) {
            return 0;
        }
        return edge == DragEdge.Left ? view.getMeasuredWidth() : -view.getMeasuredWidth();
    }

    /**
     * Takes the drag views that addDrag did not set from the children's gravity.
     */
    private void findDragViews() {
        View surface = getSurfaceView();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == surface || child == leftView || child == rightView) {
                continue;
            }
            int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
            int horizontal = GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(this))
                    & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (horizontal == Gravity.LEFT) {
                if (leftView == null) {
                    leftView = child;
                }
            } else if (rightView == null) {
                rightView = child;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View surface = getSurfaceView();
        // A drag or a slide under way keeps the surface where it is; otherwise it goes where the
        // open edge wants it. Read before the frame layout puts every child back in place.
        boolean moving = surface != null && dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE;
        int currentOffset = surface == null ? 0 : surface.getLeft() - getPaddingLeft();
        super.onLayout(changed, left, top, right, bottom);
        findDragViews();
        surfaceOffset = moving ? currentOffset : targetOffset(openEdge);
        placeChildren();
        updateStatus();
    }

    /**
     * Puts the surface at surfaceOffset and the drag views where the show mode wants them.
     */
    private void placeChildren() {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        int baseLeft = getPaddingLeft();
        int baseRight = getWidth() - getPaddingRight();
        surface.offsetLeftAndRight(baseLeft + surfaceOffset - surface.getLeft());
        if (leftView != null && leftView != surface) {
            int newLeft = showMode == ShowMode.PullOut
                    ? surface.getLeft() - leftView.getWidth() : baseLeft;
            leftView.offsetLeftAndRight(newLeft - leftView.getLeft());
        }
        if (rightView != null && rightView != surface) {
            int newLeft = showMode == ShowMode.PullOut
                    ? surface.getRight() : baseRight - rightView.getWidth();
            rightView.offsetLeftAndRight(newLeft - rightView.getLeft());
        }
        invalidate();
    }

    /**
     * Works out whether the layout is closed, open or in between, and tells the listeners what
     * changed.
     */
    private void updateStatus() {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        int offset = surface.getLeft() - getPaddingLeft();
        int newStatus;
        if (offset == 0) {
            newStatus = CLOSED;
        } else if ((leftView != null && offset == leftView.getWidth())
                || (rightView != null && offset == -rightView.getWidth())) {
            newStatus = OPEN;
        } else {
            newStatus = MIDDLE;
        }
        if (newStatus == status) {
            return;
        }
        int oldStatus = status;
        status = newStatus;
        List<SwipeListener> copy = new ArrayList<>(listeners);
        if (oldStatus == CLOSED) {
            for (SwipeListener l : copy) {
                l.onStartOpen(this);
            }
        } else if (oldStatus == OPEN) {
            for (SwipeListener l : copy) {
                l.onStartClose(this);
            }
        }
        if (newStatus == OPEN) {
            for (SwipeListener l : copy) {
                l.onOpen(this);
            }
        } else if (newStatus == CLOSED) {
            for (SwipeListener l : copy) {
                l.onClose(this);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved && dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
                    // A tap: this layout took the touch, so the list row click is passed on here.
                    performAdapterViewItemClick();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Sends an item click to the AdapterView (list) this layout is a row of.
     */
    private void performAdapterViewItemClick() {
        View row = this;
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (!(parent instanceof AdapterView)) {
            performClick();
            return;
        }
        AdapterView<?> adapterView = (AdapterView<?>) parent;
        int position = adapterView.getPositionForView(row);
        if (position != AdapterView.INVALID_POSITION) {
            adapterView.performItemClick(row, position, adapterView.getItemIdAtPosition(position));
        }
    }

    /**
     * Drags only the surface, between the widths of the two drag views.
     */
    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return swipeEnabled && child == getSurfaceView();
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            int range = 0;
            if (leftView != null) {
                range += leftView.getWidth();
            }
            if (rightView != null) {
                range += rightView.getWidth();
            }
            return range;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int base = getPaddingLeft();
            int max = base + (leftView != null ? leftView.getWidth() : 0);
            int min = base - (rightView != null ? rightView.getWidth() : 0);
            return Math.max(min, Math.min(max, left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            surfaceOffset = left - getPaddingLeft();
            placeChildren();
            updateStatus();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int offset = releasedChild.getLeft() - getPaddingLeft();
            float minVelocity = dragHelper.getMinVelocity();
            if (offset > 0) {
                boolean open = xvel > minVelocity
                        || (xvel >= -minVelocity && leftView != null && offset > leftView.getWidth() / 2);
                openEdge = open ? DragEdge.Left : null;
            } else if (offset < 0) {
                boolean open = xvel < -minVelocity
                        || (xvel <= minVelocity && rightView != null && -offset > rightView.getWidth() / 2);
                openEdge = open ? DragEdge.Right : null;
            } else {
                openEdge = null;
            }
            if (dragHelper.settleCapturedViewAt(getPaddingLeft() + targetOffset(openEdge), releasedChild.getTop())) {
                ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
            }
        }
    }
}
