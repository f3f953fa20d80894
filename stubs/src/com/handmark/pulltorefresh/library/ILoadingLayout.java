// Replacement of Android-PullToRefresh's ILoadingLayout: the labels and icon of a pull-to-refresh
// header or footer, as the app sets them through getLoadingLayoutProxy.
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

/**
 * Labels and icon of a loading layout (header or footer) of a pull-to-refresh view.
 */
public interface ILoadingLayout {

    /** Sets the icon shown beside the label; null hides it. */
    void setLoadingDrawable(Drawable drawable);

    /** Label shown while the user pulls but has not yet pulled far enough. */
    void setPullLabel(CharSequence pullLabel);

    /** Label shown while the refresh runs. */
    void setRefreshingLabel(CharSequence refreshingLabel);

    /** Label shown once the pull is far enough that letting go starts a refresh. */
    void setReleaseLabel(CharSequence releaseLabel);
}
