/*
 * TextView that builds its own GradientDrawable background from XML attributes: fill colour,
 * corner radius and an optional border. setBackgroungColor then recolours that same drawable.
 */
package com.telvadex.asmoonlivecom.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatTextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;

public class RoundTextView extends AppCompatTextView {

    public RoundTextView(Context context) {
        this(context, null);
    }

    public void setBackgroungColor(@ColorInt int color) {
        // The background must still be a GradientDrawable, such as the one the constructor sets,
        // or the cast throws ClassCastException.
        GradientDrawable drawable = (GradientDrawable) getBackground();
        drawable.setColor(color);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray;
        // Unset attributes default to white fill, no border and a 100 dp radius, converted to
        // pixels by dip2px.
        if ((typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RoundTextView, defStyleAttr,
                0)) != null) {
            int strokeWidth = typedArray.getDimensionPixelSize(R.styleable.RoundTextView_rtv_borderWidth, 0);
            int strokeColor = typedArray.getColor(R.styleable.RoundTextView_rtv_borderColor, Color.BLACK);
            float radius = typedArray.getDimension(R.styleable.RoundTextView_rtv_radius,
                    ApplicationUtil.dip2px(100));
            int solidColor = typedArray.getColor(R.styleable.RoundTextView_rtv_bgColor, Color.WHITE);
            // The TypedArray is recycled once all values have been read.
            typedArray.recycle();

            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(solidColor);
            drawable.setCornerRadius(radius);
            // The stroke is applied only for a positive width; with width 0, strokeColor is read
            // but unused.
            if (strokeWidth > 0)
                drawable.setStroke(strokeWidth, strokeColor);
            setBackground(drawable);
        }
    }
}
