/*
 * RelativeLayout that clips its own drawing, children included, to a path with rounded corners.
 * roundMode picks which corners are rounded, and cornerRadius sets their size. draw rebuilds the
 * clip path lazily through updateClipPath, which caches the size, radius and mode it last used.
 */
package com.telvadex.asmoonlivecom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RoundRectLayout extends RelativeLayout {

    private int cornerRadius;
    /**
     * Size, radius and mode of the last path built. They all start at 0, and because the radius
     * starts at 30 the first draw always builds a path.
     */
    private int lastWidth, lastHeight, lastRadius, lastMode;
    private Path clipPath;
    private int roundMode = MODE_ALL;

    public static final int MODE_NONE = 0;
    public static final int MODE_ALL = 1;
    public static final int MODE_LEFT = 2;
    public static final int MODE_TOP = 3;
    public static final int MODE_RIGHT = 4;
    public static final int MODE_BOTTOM = 5;

    /**
     * Rebuilds clipPath from the current mode. A mode value outside MODE_ALL through MODE_BOTTOM
     * leaves the path empty after reset, so clipping hides everything.
     */
    private void updateClipPath() {

        // The path is rebuilt only when size, radius or roundMode changes.
        if (getWidth() == lastWidth && getHeight() == lastHeight && lastRadius == cornerRadius
                && lastMode == roundMode) {
            return;
        }

        lastWidth = getWidth();
        lastHeight = getHeight();
        lastRadius = cornerRadius;
        lastMode = roundMode;
        clipPath.reset();

        switch (roundMode) {
            case MODE_ALL:
                clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), cornerRadius, cornerRadius,
                        Path.Direction.CW);
                break;
            case MODE_LEFT:
                clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight),
                        new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius},
                        Path.Direction.CW);
                break;
            case MODE_TOP:
                clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight),
                        new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0},
                        Path.Direction.CW);
                break;
            case MODE_RIGHT:
                clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight),
                        new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0},
                        Path.Direction.CW);
                break;
            case MODE_BOTTOM:
                clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight),
                        new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius},
                        Path.Direction.CW);
                break;
        }
    }

    private void initLayout() {

        clipPath = new Path();
        // Default radius of 30 px.
        setCornerRadius(30);
    }

    /**
     * Neither setter invalidates the view, so a change shows up at the next draw.
     */
    public void setCornerRadius(int radius) {

        cornerRadius = radius;
    }

    public void setRoundMode(int mode) {

        roundMode = mode;
    }

    public RoundRectLayout(Context context) {
        super(context);
        initLayout();
    }

    public RoundRectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    @Override
    public void draw(Canvas canvas) {

        // MODE_NONE skips saving and clipping altogether.
        if (roundMode == MODE_NONE) {
            super.draw(canvas);
        } else {
            // The save count is kept so that restoreToCount removes exactly this clip after the
            // children are drawn.
            int save = canvas.save();
            updateClipPath();
            canvas.clipPath(clipPath);

            super.draw(canvas);

            canvas.restoreToCount(save);
        }
    }
}
