// Replacement of Android-PullToRefresh's PullToRefreshBase: a vertical LinearLayout holding a
// header, the refreshable view and a footer; pulling past the top or bottom (or setRefreshing /
// autoRefresh) shows the header or footer and calls the refresh listener, onRefreshComplete hides
// it again.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Pull-to-refresh container: header, refreshable view T, footer, stacked vertically.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which directions may be pulled. */
    public enum Mode {
        DISABLED(0x0), PULL_FROM_START(0x1), PULL_FROM_END(0x2), BOTH(0x3);

        private final int intValue;

        Mode(int intValue) {
            this.intValue = intValue;
        }

        /** Maps the layout attribute value (ptrMode flags) to a mode; unknown values give PULL_FROM_START. */
        static Mode mapIntToValue(int value) {
            for (Mode mode : values()) {
                if (mode.intValue == value) {
                    return mode;
                }
            }
            return PULL_FROM_START;
        }

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** Single listener: called for a refresh from either end. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Two-way listener: pull-down (from start) and pull-up (from end). */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Pull distance is the finger distance divided by this. */
    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final FrameLayout refreshableViewWrapper;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    /** Height of a loading layout while refreshing; also the pull distance that starts a refresh. */
    private final int loadingSize;
    private final int touchSlop;

    private Mode mode = Mode.PULL_FROM_START;
    /** The end being pulled or refreshed: PULL_FROM_START or PULL_FROM_END. */
    private Mode currentMode = Mode.PULL_FROM_START;
    private boolean refreshing;
    private boolean beingDragged;
    private float initialY;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        loadingSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                context.getResources().getDisplayMetrics());
        if (attrs != null) {
            // A layout may set the mode with a "ptrMode" flags attribute.
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("ptrMode".equals(attrs.getAttributeName(i))) {
                    mode = Mode.mapIntToValue(attrs.getAttributeIntValue(i, Mode.PULL_FROM_START.intValue));
                }
            }
        }
        headerLayout = new LoadingLayout(context, "下拉刷新", "释放立即刷新", "正在刷新...");
        footerLayout = new LoadingLayout(context, "上拉加载更多", "释放加载更多", "正在加载...");
        refreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, loadingSize));
        addView(refreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, loadingSize));
    }

    /** Creates the inner view; it gets the layout's attributes (divider, columns...). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the inner view is scrolled to its top, so a downward pull starts a refresh. */
    protected abstract boolean isReadyForPullStart();

    /** True when the inner view is scrolled to its bottom, so an upward pull starts a load. */
    protected abstract boolean isReadyForPullEnd();

    /** The inner ListView / GridView. */
    public final T getRefreshableView() {
        return refreshableView;
    }

    /** The frame around the inner view (empty views are added to it). */
    protected FrameLayout getRefreshableViewWrapper() {
        return refreshableViewWrapper;
    }

    public final void setMode(Mode mode) {
        if (mode != null) {
            this.mode = mode;
        }
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /**
     * Returns a proxy that sets labels and icon on the header (includeStart) and/or the footer
     * (includeEnd); the values are kept by those layouts.
     */
    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setLoadingDrawable(Drawable drawable) {
                if (includeStart) headerLayout.setLoadingDrawable(drawable);
                if (includeEnd) footerLayout.setLoadingDrawable(drawable);
            }

            @Override
            public void setPullLabel(CharSequence pullLabel) {
                if (includeStart) headerLayout.setPullLabel(pullLabel);
                if (includeEnd) footerLayout.setPullLabel(pullLabel);
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                if (includeStart) headerLayout.setRefreshingLabel(refreshingLabel);
                if (includeEnd) footerLayout.setRefreshingLabel(refreshingLabel);
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                if (includeStart) headerLayout.setReleaseLabel(releaseLabel);
                if (includeEnd) footerLayout.setReleaseLabel(releaseLabel);
            }
        };
    }

    /** Starts a refresh from the start (from the end in PULL_FROM_END mode) and calls the listener. */
    public final void setRefreshing() {
        if (!refreshing) {
            startRefreshing(mode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START);
        }
    }

    /**
     * Shows the header refreshing and calls the listener on the next loop, so a listener set right
     * after this call is the one that gets it.
     */
    public final void autoRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                setRefreshing();
            }
        });
    }

    /** Ends the refresh: hides the header / footer. */
    public final void onRefreshComplete() {
        refreshing = false;
        beingDragged = false;
        headerLayout.hide();
        footerLayout.hide();
    }

    /** Height of the footer shown by a pull-up load (callers scroll by it once rows are added). */
    public int getFooterSizeAgain() {
        int height = footerLayout.getVisibility() == VISIBLE ? footerLayout.getHeight() : 0;
        return height > 0 ? height : loadingSize;
    }

    private void startRefreshing(Mode end) {
        refreshing = true;
        currentMode = end;
        LoadingLayout layout = end == Mode.PULL_FROM_END ? footerLayout : headerLayout;
        layout.showRefreshing(loadingSize);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (currentMode == Mode.PULL_FROM_START) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    startDragIfReady(event.getY() - initialY);
                }
                break;
            default:
                break;
        }
        return beingDragged;
    }

    /** Begins a drag once the finger moved past the slop toward an end the inner view sits at. */
    private void startDragIfReady(float dy) {
        if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
            beingDragged = true;
            currentMode = Mode.PULL_FROM_START;
        } else if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
            beingDragged = true;
            currentMode = Mode.PULL_FROM_END;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                beingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                if (!beingDragged) {
                    startDragIfReady(dy);
                }
                if (beingDragged) {
                    int distance = (int) (Math.abs(dy) / FRICTION);
                    LoadingLayout layout = currentMode == Mode.PULL_FROM_END ? footerLayout : headerLayout;
                    layout.showPulling(Math.min(distance, loadingSize * 2), distance >= loadingSize);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    int distance = (int) (Math.abs(event.getY() - initialY) / FRICTION);
                    if (distance >= loadingSize && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefreshing(currentMode);
                    } else {
                        headerLayout.hide();
                        footerLayout.hide();
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /** Header / footer: progress, optional icon and the current label. */
    static class LoadingLayout extends LinearLayout implements ILoadingLayout {

        private final ProgressBar progressBar;
        private final ImageView iconView;
        private final TextView labelView;
        private CharSequence pullLabel;
        private CharSequence releaseLabel;
        private CharSequence refreshingLabel;

        LoadingLayout(Context context, CharSequence pull, CharSequence release, CharSequence refreshingText) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            pullLabel = pull;
            releaseLabel = release;
            refreshingLabel = refreshingText;
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            iconView = new ImageView(context);
            iconView.setVisibility(GONE);
            labelView = new TextView(context);
            labelView.setPadding(20, 0, 0, 0);
            labelView.setText(pullLabel);
            addView(progressBar);
            addView(iconView);
            addView(labelView);
            setVisibility(GONE);
        }

        void showPulling(int height, boolean pastThreshold) {
            progressBar.setVisibility(GONE);
            labelView.setText(pastThreshold ? releaseLabel : pullLabel);
            show(height);
        }

        void showRefreshing(int height) {
            progressBar.setVisibility(VISIBLE);
            labelView.setText(refreshingLabel);
            show(height);
        }

        void hide() {
            setVisibility(GONE);
            labelView.setText(pullLabel);
        }

        private void show(int height) {
            android.view.ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null && lp.height != height) {
                lp.height = height;
                setLayoutParams(lp);
            }
            setVisibility(VISIBLE);
        }

        @Override
        public void setLoadingDrawable(Drawable drawable) {
            iconView.setImageDrawable(drawable);
            iconView.setVisibility(drawable == null ? GONE : VISIBLE);
        }

        @Override
        public void setPullLabel(CharSequence label) {
            pullLabel = label;
            if (getVisibility() != VISIBLE) {
                labelView.setText(label);
            }
        }

        @Override
        public void setRefreshingLabel(CharSequence label) {
            refreshingLabel = label;
            if (progressBar.getVisibility() == VISIBLE && getVisibility() == VISIBLE) {
                labelView.setText(label);
            }
        }

        @Override
        public void setReleaseLabel(CharSequence label) {
            releaseLabel = label;
        }
    }
}
