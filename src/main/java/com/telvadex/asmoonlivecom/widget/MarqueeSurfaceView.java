/*
 * Scrolls a space-separated string of at least four words from right to left across a translucent
 * surface placed above its window, drawing the first four words with three paints. setText checks
 * and measures the words under the view's lock and lays them out. It then starts a background
 * thread that, every 40 ms, moves the shared offset left by one step and redraws the words
 * currently in view. When the whole text has passed the left edge, or the text is empty or too
 * short, the listener's onMarqueeEnd is called. The surface callbacks supply the real width and
 * baseline, and they stop the thread when the surface goes away.
 */
package com.telvadex.asmoonlivecom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MarqueeSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Width of the whole text plus 6 px of padding. The scroll ends once offsetX falls below the
     * negative of this value.
     */
    private float textWidth = 0;

    /**
     * Right edge where each text starts. It is a fixed 173 dp at first and is replaced by the
     * measured width in surfaceCreated.
     */
    private float viewWidth;
    private SurfaceHolder holder;
    private Context context;
    private MarqueeListener listener;
    /**
     * Baseline y of the text, computed once in surfaceCreated while it is still zero or less.
     */
    private float baseline = 0.0f;
    /**
     * X of the first word's left edge. It starts at viewWidth and drops by scrollStep each frame,
     * and both threads change it only while holding the view's lock.
     */
    private float offsetX = 0.0f;
    /**
     * Pixels scrolled since the text was set, so it always equals viewWidth minus offsetX for the
     * current text.
     */
    private float distance = 0.0f;
    /**
     * Canvas locked for the frame in progress; kept in a field so drawFrame's finally block can
     * post it.
     */
    private Canvas canvas;
    private TextPaint textPaint;
    /**
     * Exactly four entries, one per drawn word, matching the four words layoutSegments reads.
     */
    private Location2[] locations;
    private float scrollStep = 0.0f;
    private int frameDelay = 0;
    /**
     * Set when the surface is destroyed, so the next surfaceCreated reports the interrupted
     * marquee as ended.
     */
    private boolean paused = false;
    private ScrollThread scrollThread;

    public MarqueeSurfaceView(Context context) {
        this(context, null);
    }

    public MarqueeSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        if (isInEditMode()) {
            return;
        }

        initView();
    }

    /**
     * The 0.5 rounding term is added, but the result stays a float: at density 2.0, 173 dp gives
     * 346.5.
     */
    private float dpToPx(Context context, float f) {
        return f * context.getResources().getDisplayMetrics().density + 0.5f;
    }

    private float spToPx(Context context, float f) {
        return f * context.getResources().getDisplayMetrics().scaledDensity + 0.5f;
    }

    /**
     * Must run before setText, because applyText and layoutSegments measure with textPaint.
     */
    private void initView() {
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);

        int TEXT_SIZE = 12;
        float TEXT_STROKE_WIDTH = 0.5f;
        int MOVE_DELTA = 1;

        this.frameDelay = 40;

        final float textSize = spToPx(context, TEXT_SIZE);

        this.viewWidth = dpToPx(context, 173);
        // At 1.5 dp per frame and 40 ms per frame, the text moves about 37.5 dp per second.
        this.scrollStep = dpToPx(context, MOVE_DELTA * 1.5f);


        this.holder = getHolder();
        holder.addCallback(this);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.parseColor("#ffda47"));
        textPaint.setStrokeWidth(TEXT_STROKE_WIDTH);
        textPaint.setFakeBoldText(true);

        locations = new Location2[4];
        for (int i = 0; i < 4; i++) {
            Location2 location = new Location2();
            locations[i] = location;
        }

        final TextPaint whitePaint = new TextPaint();
        whitePaint.setAntiAlias(true);
        whitePaint.setTextSize(textSize);
        whitePaint.setColor(Color.parseColor("#ffffff"));
        whitePaint.setStrokeWidth(TEXT_STROKE_WIDTH);
        whitePaint.setFakeBoldText(true);

        final TextPaint pinkPaint = new TextPaint();
        pinkPaint.setAntiAlias(true);
        pinkPaint.setTextSize(textSize);
        pinkPaint.setColor(Color.parseColor("#ff52a3"));
        pinkPaint.setStrokeWidth(TEXT_STROKE_WIDTH);
        pinkPaint.setFakeBoldText(true);

        // Words one and three share the main paint, while words two and four each get their own.
        locations[0].textPaint = textPaint;
        locations[2].textPaint = textPaint;
        locations[1].textPaint = whitePaint;
        locations[3].textPaint = pinkPaint;


    }


    /**
     * Needs four or more words, and consecutive spaces produce empty words that still count. Extra
     * words only widen textWidth, since just the first four are drawn. For "a b c" there are three
     * words, so onMarqueeEnd fires at once with nothing drawn.
     */
    private void applyText(String text) {
        String[] nameArr = text.split(" ");
        if (nameArr.length >= 4) {
            float padding = 6;
            // Holding the lock keeps drawFrame from seeing a half-reset state while textWidth,
            // offsetX, distance and the word positions are replaced.
            synchronized (this) {
                textWidth = textPaint.measureText(text) + padding;
                offsetX = this.viewWidth;
                distance = 0;

                layoutSegments(nameArr);
            }
        } else {
            notifyMarqueeEnd();
        }
    }

    /**
     * Places words left to right from x=0, each one a single space width after the previous one.
     * With word widths 20 and 30 and a space of 4, the first spans 0..20 and the second 24..54.
     */
    private void layoutSegments(final String[] segments) {

        float spaceW = textPaint.measureText(" ");

        // 텍스트 목록을 위치별로 설정
        float location1X = 0;
        locations[0].start = location1X;
        float location1w = textPaint.measureText(segments[0]);
        locations[0].end = location1X + location1w;
        locations[0].content = segments[0];

        float location2X = location1X + location1w + spaceW;
        locations[1].start = location2X;
        float location2w = textPaint.measureText(segments[1]);
        locations[1].end = location2X + location2w;
        locations[1].content = segments[1];

        float location3X = location2X + location2w + spaceW;
        locations[2].start = location3X;
        float location3w = textPaint.measureText(segments[2]);
        locations[2].end = location3X + location3w;
        locations[2].content = segments[2];

        float location4X = location3X + location3w + spaceW;
        locations[3].start = location4X;
        float location4w = textPaint.measureText(segments[3]);
        locations[3].end = location4X + location4w;
        locations[3].content = segments[3];

        startScroll();
    }

    public void setMarqueeListener(MarqueeListener listener) {
        this.listener = listener;
    }

    private void notifyMarqueeEnd() {
        if (listener != null) {
            listener.onMarqueeEnd();
        }
    }

    public void setText(String text) {
        if (!TextUtils.isEmpty(text)) {
            applyText(text);
        } else {
            notifyMarqueeEnd();
        }
    }

    /**
     * A running thread is left alone and picks up the new positions. A stopped or missing one is
     * replaced by a new thread bound to the current holder.
     */
    public void startScroll() {
        if (scrollThread != null && scrollThread.running) {
            return;
        }
        scrollThread = new ScrollThread(holder);
        scrollThread.start();
    }

    /**
     * Clearing the flag ends the loop after its current frame. The reference is dropped at once so
     * the next startScroll creates a fresh thread.
     */
    public void stopScroll() {
        if (scrollThread != null) {
            scrollThread.running = false;
        }
        scrollThread = null;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (scrollThread != null) {
            scrollThread.running = true;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        // Replaces the fixed 173 dp, so texts set afterwards start at the actual right edge.
        viewWidth = getMeasuredWidth();

        if (this.baseline <= 0) {
            Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
            // Centres the text vertically. With top -12 and bottom 3, the value is 15/2 - 3 = 4.5.
            // A 40 px height with no padding then gives a baseline of 4.5 + 20 = 24.5, and
            // contentHeight / 2 uses integer division.
            float baseline = ((fontMetrics.bottom - fontMetrics.top) / 2.0f) - fontMetrics.bottom;
            int contentHeight = (this.getMeasuredHeight() - this.getPaddingTop()) - this.getPaddingBottom();
            this.baseline = baseline + this.getPaddingTop() + (contentHeight / 2);
        }

        // A marquee cut off by surface loss is reported as ended when the surface returns.
        if (this.paused) {
            this.paused = false;
            this.notifyMarqueeEnd();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        paused = true;
        stopScroll();
    }

    private class ScrollThread extends Thread {

        private final SurfaceHolder holder;
        /**
         * Volatile, so flag writes from the UI thread are seen by the loop.
         */
        volatile boolean running;

        ScrollThread(SurfaceHolder holder) {
            this.holder = holder;
            this.running = true;
        }

        @Override
        public void run() {
            while (running) {
                long frameBegin = System.currentTimeMillis();
                drawFrame();
                // Sleeps whatever is left of 40 ms: a 15 ms frame sleeps 25 ms, and a frame over
                // 40 ms sleeps 0.
                long sleepTime = Math.max(0L, (MarqueeSurfaceView.this.frameDelay - (System.currentTimeMillis() - frameBegin)));
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    // An interrupt is only printed; the loop keeps going until running is cleared.
                    e.printStackTrace();
                }
            }
        }

        void drawFrame() {
            try {
                // The canvas is locked before taking the view's lock, so setText never waits on
                // the surface.
                MarqueeSurfaceView.this.canvas = this.holder.lockCanvas();
                synchronized (MarqueeSurfaceView.this) {
                    // Strict comparison: with textWidth 100, scrolling stops on the first frame
                    // where offsetX is below -100. That frame draws nothing.
                    if (MarqueeSurfaceView.this.offsetX < -MarqueeSurfaceView.this.textWidth) {
                        // Called from the scroll thread, so running becomes false and the loop
                        // exits after this frame. The listener is also invoked on this background
                        // thread.
                        stopScroll();
                        notifyMarqueeEnd();
                    } else {
                        offsetX -= scrollStep;
                        distance += scrollStep;

                        if (MarqueeSurfaceView.this.canvas != null) {
                            // Clears to transparent so the previous frame's text does not remain.
                            MarqueeSurfaceView.this.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                            if (MarqueeSurfaceView.this.locations != null) {
                                drawSegments(MarqueeSurfaceView.this.canvas);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Posts the canvas even when drawing threw. The field is null when lockCanvas
                // returned null.
                if (MarqueeSurfaceView.this.canvas != null) {
                    try {
                        holder.unlockCanvasAndPost(MarqueeSurfaceView.this.canvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        private void drawSegments(Canvas canvas) {
            for (Location2 n : locations) {
                // A word is drawn once distance >= start, meaning offsetX + start <= viewWidth and
                // its left edge has entered. It stays drawn until its right edge passes x=0.
                if (!n.isOffScreen(offsetX) && n.reachedStart(distance)) {
                    canvas.drawText(n.content, 0, n.content.length(), MarqueeSurfaceView.this.offsetX + n.start, MarqueeSurfaceView.this.baseline, n.textPaint);
                }
            }
        }
    }

    /**
     * 텍스트 포커스 컨트롤을 위한 좌표위치
     */
    private class Location2 {

        String content;
        float start, end;
        TextPaint textPaint;

        boolean reachedStart(float distance) {
            return distance >= this.start;
        }

        /**
         * True when offsetX + end <= 0. For example, end 54 with offsetX -60 hides the word.
         */
        boolean isOffScreen(float offsetX) {
            return offsetX < 0 && Math.abs(offsetX) >= this.end;
        }

        @Override
        public String toString() {
            return "Location{" +
                    "start=" + start +
                    ", end=" + end +
                    ", textPaint=" + textPaint +
                    ", content='" + content + '\'' +
                    '}';
        }
    }

    public interface MarqueeListener {
        void onMarqueeStart();
        void onMarqueeEnd();
    }
}
