/*
 * A button that counts down after startCountDown. It disables itself, and a Timer fires every
 * second on its own thread, handing each tick through a Handler to the UI thread, where the label
 * shows the zero-padded seconds plus textAfter. When the count passes zero, the button re-enables,
 * shows textBefore and cancels the timer; detaching from the window cancels it as well.
 */
package com.telvadex.asmoonlivecom.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

public class TimerButton extends Button {

    //默认60000ms,1分钟
    private long duration = 60000;
    //使用Timer和TimerTask来完成倒计时任务
    private Timer timer;
    private TimerTask timerTask;
    //以1000ms为单位倒计时
    private long remainingMillis;
    private String textAfter = "秒后重试";
    private String textBefore = "发送验证码";

    public TimerButton(Context context) {
        super(context);
    }

    public TimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * 初始化timer、timertask
     */
    private void setupTimer() {
        // Each start restores the full duration, so a restart counts down from the top again.
        remainingMillis = duration;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTimer();
    }

    /**
     * The setters return this for chaining and take effect on the next startCountDown.
     */
    public TimerButton setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public TimerButton setTextAfter(String textAfter) {
        this.textAfter = textAfter;
        return this;
    }

    public TimerButton setTextBefore(String textBefore) {
        this.textBefore = textBefore;
        return this;
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // With the 60 000 ms default, the ticks show 60 down to 00; the tick that shows 00
            // drops remainingMillis to -1000, so the button resets within that same message.
            long second = remainingMillis / 1000;
            String seconds = String.valueOf(second);
            if (second < 10) {
                seconds = "0" + seconds;
            }
            setText(new SpannableString(seconds + textAfter));
            remainingMillis -= 1000;
            if (remainingMillis < 0) {
                setEnabled(true);
                setText(textBefore);
                cancelTimer();
            }
        }
    };

    public void startCountDown() {
        setupTimer();
        setText(remainingMillis / 1000 + textAfter);
        setEnabled(false);
        // A delay of 0 makes the first tick run at once, replacing the unpadded label set just
        // above.
        timer.schedule(timerTask, 0, 1000);
    }

}
