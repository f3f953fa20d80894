/*
 * ImageView whose drawing is clipped to a rounded rectangle by RoundViewDelegate. onLayout passes
 * the current size to the delegate, and draw wraps the normal drawing in the delegate's layers.
 */
package com.telvadex.asmoonlivecom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView {

    private RoundViewDelegate delegate;

    public RoundImageView(Context context) {
        super(context);
        if (delegate == null) {
            delegate = new RoundViewDelegate(this, getContext());
        }
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (delegate == null) {
            delegate = new RoundViewDelegate(this, getContext());
        }
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (delegate == null) {
            delegate = new RoundViewDelegate(this, getContext());
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The layers must be set up before super.draw so that the image lands in the masking
        // layer.
        delegate.canvasSetLayer(canvas);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth();
        int height = getHeight();
        // Updated on every layout, so the clip rectangle follows the view's size.
        delegate.roundRectSet(width, height);
    }
}
