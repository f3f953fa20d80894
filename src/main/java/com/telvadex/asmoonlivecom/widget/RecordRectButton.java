/*
 * A press-and-hold text button for recording that limits a take to 60 seconds and switches
 * background, text and color among normal, pressed and cancel looks. A press shows the pressed
 * look, starts a one-second Timer and reports the start; the ticks go through CountdownHandler,
 * which counts down, reports the final seconds and stops when time is up. Moving more than 50
 * pixels up shows the cancel look and reports cancelable, moving back restores the pressed look,
 * and release or a cancelled gesture stop the recording. Every stop passes through stopRecording,
 * which restores the normal look, cancels the timer and reports the stop once per press.
 */
package com.telvadex.asmoonlivecom.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.telvadex.asmoonlivecom.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录制视频的按钮
 */
public class RecordRectButton extends AppCompatTextView {
    private Drawable normalBackground;
    private Drawable pressedBackground;
    private Drawable cancelBackground;
    private String normalText;
    private String pressedText;
    private String cancelText;
    private int normalTextColor = Color.parseColor("#D7D7D7");
    private int pressedTextColor = Color.parseColor("#AEAEAE");
    private int cancelTextColor = Color.parseColor("#AEAEAE");

    private Timer timer;
    private TimerTask timerTask;
    private float downY;
    private OnRecordListener recordListener;
    private long remainingMillis;
    /**
     * Cleared in startCountDown and set when onRecordStop is sent; release and timeout can both
     * reach stopRecording, and this flag lets only the first report.
     */
    private boolean stopped;
    /**
     * 60000 ms; initTimer copies it into remainingMillis at each press, so every take starts with
     * a full minute.
     */
    private long totalDuration = 1000 * 60;

    public interface OnRecordListener {
        /**
         * 开始录像
         */
        void onRecordStart();

        /**
         * 停止录像
         */
        void onRecordStop();

        /**
         * 取消提示，上滑滑动到某位置，提示用户再不松手就会取消录像
         */
        void onRecordCancelable(boolean cancelable);

        /**
         * 剩余时间不超过10s时回调。倒数
         */
        void onRecordTimeout(long timeLeft);
    }

    public RecordRectButton(Context context) {
        this(context, null);
    }

    public RecordRectButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordRectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Unset colors keep the defaults above; unset drawables and strings come back null.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RecordRectButton, defStyleAttr, 0);

        normalBackground = a.getDrawable(R.styleable.RecordRectButton_btn_normal_background);
        pressedBackground = a.getDrawable(R.styleable.RecordRectButton_btn_pressed_background);
        cancelBackground = a.getDrawable(R.styleable.RecordRectButton_btn_cancel_background);
        normalText = a.getString(R.styleable.RecordRectButton_btn_normal_text);
        pressedText = a.getString(R.styleable.RecordRectButton_btn_pressed_text);
        cancelText = a.getString(R.styleable.RecordRectButton_btn_cancel_text);
        normalTextColor = a.getColor(R.styleable.RecordRectButton_btn_normal_text_color, normalTextColor);
        pressedTextColor = a.getColor(R.styleable.RecordRectButton_btn_pressed_text_color, pressedTextColor);
        cancelTextColor = a.getColor(R.styleable.RecordRectButton_btn_cancel_text_color, cancelTextColor);

        // The initial look is applied only when a normal background is given.
        if(normalBackground != null) {
            setViewBackground(normalBackground);
            setText(normalText);
            setTextColor(normalTextColor);
        }
        a.recycle();
    }

    /**
     * 初始化计时器
     */
    private void initTimer() {
        remainingMillis = totalDuration;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the Timer's own thread; sending a message moves the countdown
                // onto the handler's thread, where the view can be touched.
                countdownHandler.sendEmptyMessage(1);
            }
        };
    }

    /**
     * 取消计时器
     */
    private void cancelTimer() {
        if (timer != null) {
            // Timer.cancel drops scheduled runs, but a tick message already queued may still
            // arrive; the stopped flag keeps it from reporting a second stop.
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * 停止计时，还原按钮背景图，文档文字等
     */
    private void stopRecording() {
        setViewBackground(normalBackground);
        setText(normalText);
        setTextColor(normalTextColor);
        cancelTimer();
        if (recordListener != null && !stopped) {
            recordListener.onRecordStop();
            stopped = true;
        }
    }

    private void setViewBackground(Drawable background) {
        // setBackground exists from API 16; older releases only have setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            setBackgroundDrawable(background);
        } else {
            setBackground(background);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                setViewBackground(pressedBackground);
                setText(pressedText);
                setTextColor(pressedTextColor);
                startCountDown();
                if (recordListener != null) {
                    recordListener.onRecordStart();
                }
                // Returning true claims the gesture so the MOVE, UP and CANCEL events of this
                // press come here.
                return true;
            case MotionEvent.ACTION_UP:
                // Release always stops and reports a stop, even while the cancel look is showing;
                // the listener learns of a cancel only from the last onRecordCancelable value.
                stopRecording();
                break;
            case MotionEvent.ACTION_MOVE:
                float currY = event.getY();
                if (recordListener != null) {
                    // downY - currY is how far the finger has risen. Example: press at y 300, move
                    // to 240 gives 60, above 50, so the cancel look shows; back to 270 gives 30
                    // and the pressed look returns. With no listener set, the look does not change
                    // while moving.
                    if (downY - currY > 50) {
                        setViewBackground(cancelBackground);
                        setText(cancelText);
                        setTextColor(cancelTextColor);
                        recordListener.onRecordCancelable(true);
                    } else {
                        setViewBackground(pressedBackground);
                        setText(pressedText);
                        setTextColor(pressedTextColor);
                        recordListener.onRecordCancelable(false);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stopRecording();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setRecordListener(OnRecordListener recordListener) {
        this.recordListener = recordListener;
    }

    /**
     * Initialized when the button is constructed, so the handler is bound to that thread's looper.
     */
    private CountdownHandler countdownHandler = new CountdownHandler(this);

    /**
     * Static and holding only a weak reference, so queued tick messages do not keep the button
     * reachable; once the button is collected, a tick does nothing.
     */
    private static class CountdownHandler extends Handler {
        private WeakReference<RecordRectButton> buttonRef;

        public CountdownHandler(RecordRectButton button) {
            buttonRef = new WeakReference<>(button);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RecordRectButton button = buttonRef.get();
            if(button == null) return;

            // Whole seconds, truncated. From 60000 with an immediate first tick, onRecordTimeout
            // gets 10 down to 0 on the ticks at 10000 through 0 ms left; on the 0 tick
            // remainingMillis falls to -1000 and stopRecording runs, about 60 seconds after the
            // press.
            long second = button.remainingMillis / 1000;
            if (second <= 10) {
                if (button.recordListener != null) {
                    button.recordListener.onRecordTimeout(second);
                }
            }
            button.remainingMillis = button.remainingMillis - 1000;
            if (button.remainingMillis < 0) {
                button.stopRecording();
            }
        }
    }

    /**
     * 开始计时
     */
    public void startCountDown() {
        initTimer();
        setEnabled(false);
        // initTimer must run first because it creates the timer and task used here; delay 0 fires
        // the first tick at once, then one every 1000 ms.
        timer.schedule(timerTask, 0, 1000);
        stopped = false;
    }
}
