// Replacement of MagicIndicator's UIUtil: dp to pixel conversion.
package net.lucode.hackware.magicindicator.buildins;

import android.content.Context;

/**
 * Size helpers for the indicator widgets.
 */
public final class UIUtil {

    private UIUtil() {
    }

    /** Converts dp to whole pixels, rounded. */
    public static int dip2px(Context context, double dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5);
    }
}
