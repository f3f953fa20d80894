/*
 * Draws a one-dp stroked pill around a TextView before the text itself. Its rectangle and colour
 * are worked out again on every draw, so changes of size or text colour show at once.
 */
package com.telvadex.asmoonlivecom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A label TextView framed by a rounded outline drawn in its own text colour, so one
 * setTextColor call colours the whole tag.
 */
public class ColorfulTextView extends TextView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF borderRect = new RectF();

    public ColorfulTextView(Context context) {
        this(context, null);
    }

    public ColorfulTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorfulTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the path, so an inset of half its width keeps the whole line
        // inside the view. At density 2 the 2 px stroke is inset by 1 px.
        float half = borderPaint.getStrokeWidth() / 2;
        borderRect.set(half, half, getWidth() - half, getHeight() - half);
        // A radius of half the height gives semicircular ends whenever the width is at least the
        // height.
        float radius = borderRect.height() / 2;
        borderPaint.setColor(getCurrentTextColor());
        canvas.drawRoundRect(borderRect, radius, radius, borderPaint);
        super.onDraw(canvas);
    }
}
