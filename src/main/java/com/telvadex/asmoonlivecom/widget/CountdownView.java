package com.telvadex.asmoonlivecom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round countdown: a ring that empties as the time runs out, with the seconds left in its
 * middle. startCountDown runs it and reports each whole second once, and the end, to a listener.
 */
public class CountdownView extends View {

    /**
     * Receives the countdown's ticks (milliseconds left) and its end.
     */
    public interface CountDownTimerListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    private static final long TICK_MILLIS = 100;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private CountDownTimer timer;
    private long totalMillis;
    private long leftMillis;
    /** The whole second last reported to the listener. */
    private long reportedSecond;

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(3 * density);
        trackPaint.setColor(0x66FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    /**
     * Starts counting down from millis, replacing a countdown that is still running.
     */
    public void startCountDown(int millis, final CountDownTimerListener listener) {
        cancel();
        totalMillis = Math.max(millis, 0);
        leftMillis = totalMillis;
        reportedSecond = -1;
        invalidate();
        timer = new CountDownTimer(totalMillis, TICK_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                leftMillis = millisUntilFinished;
                invalidate();
                // The ring redraws every tick; the listener hears of each whole second once.
                if (listener != null && millisUntilFinished / 1000 != reportedSecond) {
                    reportedSecond = millisUntilFinished / 1000;
                    listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                leftMillis = 0;
                timer = null;
                invalidate();
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        timer.start();
    }

    private void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A countdown must not call back into a screen that is gone.
        cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = progressPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - stroke;
        if (size <= 0) {
            return;
        }
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        arcRect.set(left, top, left + size, top + size);
        canvas.drawOval(arcRect, trackPaint);
        float sweep = totalMillis > 0 ? 360f * leftMillis / totalMillis : 0;
        canvas.drawArc(arcRect, -90, sweep, false, progressPaint);
        // Seconds left, rounded up, so the last second shows 1 rather than 0.
        String seconds = String.valueOf((leftMillis + 999) / 1000);
        float baseline = arcRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(seconds + "s", arcRect.centerX(), baseline, textPaint);
    }
}
