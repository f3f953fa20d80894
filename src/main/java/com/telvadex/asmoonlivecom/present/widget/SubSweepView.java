/*
 * Paints one bitmap through a BitmapShader clamped at its edges, filling either a rectangle or a
 * pill-shaped rounded rectangle the size of the view. Moving the shader's local matrix by offsetX
 * slides the image horizontally inside that shape. SweepView animates the offset through
 * setBitmapX.
 */
package com.telvadex.asmoonlivecom.present.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class SubSweepView extends View {

    private float offsetX = 0;
    private Bitmap bitmap;
    private Paint paint;
    private BitmapShader shader;
    private Matrix matrix;
    private int shapeType = 0;
    private Rect drawingRect;

    public SubSweepView(Context context, Bitmap bmp, int shapeType) {
        super(context);
        bitmap = bmp;
        this.shapeType = shapeType;
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        drawingRect = new Rect();
        matrix = new Matrix();
        initPaint();
    }

    public SubSweepView(Context context) {
        this(context, null);
    }

    public SubSweepView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubSweepView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the bitmap constructor creates shader, matrix and drawingRect; the attribute
        // constructors leave bitmap null, so this return also keeps onDraw away from those null
        // fields.
        if (bitmap == null) {
            return;
        }
        matrix.setTranslate(offsetX, 0);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        this.getDrawingRect(drawingRect);
        switch (shapeType) {
            case SweepView.RECT:
                canvas.drawRect(new RectF(drawingRect), paint);
                break;
            case SweepView.ROUND_RECT:
                RectF rect = new RectF(drawingRect);
                // The radius is half of the rect's bottom edge, which equals half the height when
                // unscrolled: a 40 px tall view gets 20 px corners and fully round ends. A
                // shapeType other than RECT or ROUND_RECT draws nothing.
                canvas.drawRoundRect(rect, (float) drawingRect.bottom / 2, (float) drawingRect.bottom / 2, paint);
                break;
        }
    }

    /**
     * ObjectAnimator finds this setter from the property name "bitmapX", so renaming it stops the
     * sweep animation.
     */
    public void setBitmapX(float offset) {
        this.offsetX = offset;
        invalidate();
    }
}
