/*
 * Cycles a list of string arrays through a MarqueeAlarmView on a fixed timer, showing them in
 * order. Static fields allow one running task at a time: startScroll does nothing while a task
 * exists, and cancelScroll stops and clears both the task and the timer. Each timer tick forwards
 * a message to a Handler, so the view is updated on that handler's thread and not on the timer
 * thread. The task stops itself when the list is empty or after showing a single item.
 */
package com.telvadex.asmoonlivecom.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telvadex.asmoonlivecom.widget.MarqueeAlarmView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 公告滚动定时轮询工具类
 */
public class TimeTaskAlarmUtil {
    /**
     * currentTask is non-null exactly while a timer is scheduled; both are cleared together.
     */
    private static MarqueeAlarmTask currentTask;
    private static Timer timer;

    public static void cancelScroll() {
        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
            timer.cancel();
            timer = null;
        }
    }

    public static void startScroll(Context context, MarqueeAlarmView textView, List<String[]> contents, long delay, long period) {
        // A call made while a task is running is ignored, even with new contents; call
        // cancelScroll first to replace it.
        if (currentTask == null) {
            currentTask = new MarqueeAlarmTask(context, textView, contents);
            timer = new Timer();
            timer.schedule(currentTask, delay, period);
        }
    }


    static class MarqueeAlarmTask extends TimerTask {

        private MarqueeAlarmView alarmView;
        private List<String[]> contents;
        /**
         * Starts at -1 so the first tick shows item 0; with 3 items the positions run 0, 1, 2, 0,
         * and so on.
         */
        private int index = -1;
        private Context context;
        private int count;

        private MarqueeAlarmTask(Context context, MarqueeAlarmView textView, List<String[]> contents) {
            this.alarmView = textView;
            this.contents = contents;
            this.context = context;
            // The size is captured once, so items added to the list later are not reached by the
            // modulo.
            count = contents.size();
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }

        /**
         * The no-argument Handler binds to the looper of the thread that builds the task, that is,
         * the caller of startScroll.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (count <= 0) {
                    //没有数据就取消了
                    cancelScroll();
                    return;
                }
                index++;
                int pos = index % count;
                String[] poster = contents.get(pos);
                alarmView.setTextWithIndex(poster);

                // With one item it is shown once, then the timer is stopped.
                if (count <= 1) {
                    //只有一个对象 执行一次就取消吧
                    cancelScroll();
                }
            }
        };

    }
}
