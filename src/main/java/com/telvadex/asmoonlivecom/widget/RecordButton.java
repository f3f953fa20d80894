/*
 * An image button that records while held, for up to 60 seconds. A press swaps in the pressed
 * drawable, starts a Timer that ticks once a second and reports the start; each tick goes through
 * countdownHandler, which counts remainingMillis down, reports the last seconds and stops when
 * time runs out. Release, a cancelled gesture and the timeout all end in stopRecording, which
 * cancels the timer and reports the stop once. Moving more than 50 pixels up only reports
 * cancelable and does not end recording.
 */
package com.telvadex.asmoonlivecom.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.telvadex.asmoonlivecom.R;

import java.util.Timer;
import java.util.TimerTask;

public class RecordButton extends ImageView {
    private final Drawable normalDrawable;
    private final Drawable pressedDrawable;
    /**
     * Length of one recording in milliseconds; initTimer copies it into remainingMillis at each
     * press.
     */
    private long totalDuration = 1000 * 60;
    private Timer timer;
    private TimerTask timerTask;
    private float downY;
    private OnRecordListener recordListener;
    private long remainingMillis;
    /**
     * Set once onRecordStop is sent and cleared by startCountDown, so the release and the timeout
     * cannot both report a stop for the same press.
     */
    private boolean stopped;

    public interface OnRecordListener {
        /**
         * 开始录音
         */
        void onRecordStart();

        /**
         * 停止录音
         */
        void onRecordStop();

        /**
         * 可取消的状态
         */
        void onRecordCancelable(boolean cancelable);

        /**
         * 剩余时间不超过10s时回调。倒数
         */
        void onRecordTimeout(long timeLeft);
    }

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RecordButton, defStyleAttr, 0);

        normalDrawable = a.getDrawable(R.styleable.RecordButton_btn_normal_drawable);

        if (normalDrawable != null) {
            setImageDrawable(normalDrawable);
        }

        pressedDrawable = a.getDrawable(R.styleable.RecordButton_btn_pressed_drawable);
        a.recycle();
    }

    /**
     * 初始化计时器
     */
    private void initTimer() {
        remainingMillis = totalDuration;
        timer = new Timer();
        // Timer runs tasks on its own background thread, so the task only sends a message and all
        // countdown work happens on the handler's thread.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                countdownHandler.sendEmptyMessage(1);
            }
        };
    }

    /**
     * 取消计时器
     */
    private void cancelTimer() {
        if (timer != null) {
            // Cancelling drops future ticks, but a tick message already queued can still reach the
            // handler; the stopped flag keeps it from sending a second stop.
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * 停止计秒，还原按钮背景图
     */
    private void stopRecording() {
        setImageDrawable(normalDrawable);
        cancelTimer();
        if (recordListener != null && !stopped) {
            recordListener.onRecordStop();
            stopped = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                setImageDrawable(pressedDrawable);
                startCountDown();
                if (recordListener != null) {
                    recordListener.onRecordStart();
                }
                return true;
            case MotionEvent.ACTION_UP:
                stopRecording();
                break;
            case MotionEvent.ACTION_MOVE:
                float currY = event.getY();
                if (recordListener != null) {
                    // Y grows downward, so a finger 60 px above the press point gives 60 > 50 and
                    // reports cancelable; the release still goes to stopRecording either way.
                    if (downY - currY > 50) {
                        recordListener.onRecordCancelable(true);
                    } else {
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
     * Created without a looper, so messages are handled on the thread that built the button.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Whole seconds, truncated. From 60000 the listener gets 10, 9, ... 0 on the ticks
            // where remainingMillis is 10000 down to 0; on that last tick it falls to -1000 and
            // recording stops, 60 seconds after the first tick.
            long second = remainingMillis / 1000;
            if (second <= 10) {
                if (recordListener != null) {
                    recordListener.onRecordTimeout(second);
                }
            }
            remainingMillis = remainingMillis - 1000;
            if (remainingMillis < 0) {
                stopRecording();
            }
        }
    };

    /**
     * 开始计秒
     */
    public void startCountDown() {
        initTimer();
        setEnabled(false);
        // A delay of 0 makes the first tick immediate, so the first handled tick still sees the
        // full duration.
        timer.schedule(timerTask, 0, 1000);
        stopped = false;
    }
}
