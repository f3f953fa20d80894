/*
 * Clips a View's drawing to a rounded rectangle with two canvas layers and an SRC_IN transfer
 * mode. The view calls roundRectSet with its size after layout, then canvasSetLayer before drawing
 * its content; setRectAdius changes the corner size and redraws.
 */
package com.telvadex.asmoonlivecom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

public class RoundViewDelegate {

    /**
     * Corner radius in pixels, 15 unless setRectAdius changes it.
     */
    private float radius = 15f;

    private final Paint maskPaint = new Paint();
    private final Paint backPaint = new Paint();
    private final RectF rectF = new RectF();

    private View view;
    private Context context;

    public RoundViewDelegate(View view, Context context) {
        this.view = view;
        this.context = context;

        initPaints();
    }

    private void initPaints() {
        maskPaint.setAntiAlias(true);
        // With SRC_IN, the layer drawn with this paint keeps only the pixels that lie over the
        // white rounded rectangle beneath it.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        backPaint.setAntiAlias(true);
        backPaint.setColor(0xFFFFFFFF);
    }

    public void canvasSetLayer(Canvas canvas) {

        // Both layers are bounded by rectF, which stays empty until roundRectSet has run.
        canvas.saveLayer(rectF, backPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(rectF, radius, radius, backPaint);
        canvas.saveLayer(rectF, maskPaint, Canvas.ALL_SAVE_FLAG);
    }

    public void roundRectSet(int w, int h) {

        rectF.set(0, 0, w, h);
    }

    public void setRectAdius(float radius) {
        this.radius = radius;
        if (view != null)
            view.invalidate();
    }
}
