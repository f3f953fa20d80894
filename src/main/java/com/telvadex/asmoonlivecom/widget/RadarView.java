/*
 * Draws a radar-style sweep: a circle filled with a sweep gradient that a handler loop turns 2
 * degrees every 50 ms while the view is attached. onSizeChanged fixes the center and radius, the
 * runnable rebuilds the rotation matrix around that center and asks for a redraw, and onDraw
 * applies that matrix before painting the circle. Attaching starts the loop and detaching drops
 * every pending callback.
 */
package com.telvadex.asmoonlivecom.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class RadarView extends View {
    private int centerX;
    private int centerY;
    private int radius;

    private Paint paint;
    private Matrix matrix;
    /**
     * Absolute angle in degrees, turned into a fresh matrix on each tick; the identity matrix from
     * init is used until the first tick, which draws at -88.
     */
    private int rotationAngle = -90;

    /**
     * Created without a looper, so it posts to the looper of the thread that constructs the view.
     */
    private Handler handler = new Handler();
    private Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            // 每次前进2度
            rotationAngle += 2;
            // A new matrix each tick keeps the rotation absolute rather than compounding. At 2
            // degrees per 50 ms the sweep turns 40 degrees a second, a full circle in 9 seconds.
            matrix = new Matrix();
            matrix.postRotate(rotationAngle, centerX, centerY);
            postInvalidate();

            // Reschedules itself, so the chain only ends when onDetachedFromWindow removes the
            // pending callbacks.
            handler.postDelayed(rotateTask, 50);
        }
    };

    public RadarView(Context context) {
        super(context);
        init(null, context);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, context);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, context);
    }

    @TargetApi(21)
    public RadarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, context);
    }

    private void init(AttributeSet attrs, Context context) {
        initPaint();
        matrix = new Matrix();
    }

    /**
     * 画线圈的画笔
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The loop starts on each attach. onDetachedFromWindow is what stops it.
        handler.post(rotateTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSweep(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = w / 2;
        centerY = h / 2;
        // Radius is half the longer side: a 300x200 view gets center (150, 100) and radius 150, so
        // the circle runs 50 past the top and bottom edges.
        radius = Math.max(w, h) / 2;
    }

    /**
     * 画扫过的那块扇形区域
     */
    private void drawSweep(Canvas canvas) {
        // Alpha is 00 in the first two stops and ff in the last, so the first half of the turn is
        // clear and the second half fades up to opaque at the end.
        int[] colors = {Color.parseColor("#005cc9ff"), Color.parseColor("#005cc9ff"), Color.parseColor("#ff5cc9ff")};
        SweepGradient shader = new SweepGradient(centerX, centerY, colors, new float[]{0f, 0.5f, 1f});
        paint.setShader(shader);
        canvas.save();
        // save, concat and restore confine the rotation to this circle; the center stays put, so
        // only the gradient's start angle moves.
        canvas.concat(matrix);
        canvas.drawCircle(centerX, centerY, radius, paint);
        canvas.restore();
    }
}
