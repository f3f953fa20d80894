/*
 * Draws bold outlined text by running TextView's own text drawing twice per frame. The first pass
 * uses a fixed stroke colour, a 1 px stroke and fake bold. The second pass uses a fixed fill
 * colour with no stroke, drawn on top. For each pass the colour is written both to TextView's
 * current-colour field and to the shared text paint.
 */
package com.telvadex.asmoonlivecom.present.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.lang.reflect.Field;

public class StrokeTextView extends TextView {
    private TextPaint paint;
    private int strokeColor;
    private int fillColor;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = this.getPaint();
        strokeColor = Color.parseColor("#ff8e0d");
        fillColor = Color.parseColor("#fffd31");
    }

    /**
     * Sets the private mCurTextColor field by reflection rather than calling setTextColor; if the
     * field lookup or write fails, the exception is only printed and the paint colour is still
     * set.
     */
    private void setTextColorUseReflection(int color) {
        Field textColor = null;
        try {
            textColor = TextView.class.getDeclaredField("mCurTextColor");
            textColor.setAccessible(true);
            textColor.set(this, color);
            textColor.setAccessible(false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        setTextColorUseReflection(strokeColor);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setFakeBoldText(true);
        // Shadow colour 0 has zero alpha, so this layer draws nothing visible; the second pass
        // clears it again with radius 0.
        paint.setShadowLayer(1f, 0, 0, 0);
        super.onDraw(canvas);
        setTextColorUseReflection(fillColor);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setFakeBoldText(false);
        paint.setShadowLayer(0f, 0, 0, 0);
        super.onDraw(canvas);
    }
}
