/*
 * Shows a rolling line of text in an UpMarqueeTextView on a fixed timer. Each tick picks a random
 * template from the user config and replaces "[昵称]" with the next name from contents, taking the
 * names in turn. The same static single-task start and cancel scheme applies: startScroll is
 * ignored while a task runs. Timer ticks are forwarded to a Handler bound to startScroll's calling
 * thread. Unlike the alarm variant, it keeps running until cancelScroll is called.
 */
package com.telvadex.asmoonlivecom.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.widget.UpMarqueeTextView;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class TimeTaskScrollUtil {
    private static ScrollTask currentTask;
    private static Timer timer;

    public static void cancelScroll() {
        if (currentTask != null) {
            currentTask.cancel();
            timer.cancel();
            timer = null;
            currentTask = null;
        }
    }

    public static void startScroll(Context context, UpMarqueeTextView textView, List<String> contents, long delay, long period) {
        if (currentTask == null) {
            currentTask = new ScrollTask(context, textView, contents);
            timer = new Timer();
            timer.schedule(currentTask, delay, period);
        }
    }


    static class ScrollTask extends TimerTask {

        private UpMarqueeTextView view;
        private List<String> contents;
        /**
         * Static, so every ScrollTask shares it and cancelScroll does not reset it; a restarted
         * scroll continues the name rotation where the last one stopped.
         */
        private static int index = -1;
        private Context context;
        private int count;

        private ScrollTask(Context context, UpMarqueeTextView view, List<String> contents) {
            this.view = view;
            this.contents = contents;
            this.context = context;
            // count is the number of configured templates, not of names; the two lists can differ
            // in size.
            count = AppSys.getInstance().getUserConfigManager().getScrollContent().size();
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }

        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (count <= 0) {
                    //没有数据就取消了
                    cancelScroll();
                    return;
                }
                // contents must be non-empty, because index % contents.size() divides by its size.
                // With 2 names the rotation runs 0, 1, 0, 1 while templates are chosen at random.
                index++;
                int contentPos = new Random().nextInt(count);
                String c = AppSys.getInstance().getUserConfigManager().getScrollContent().get(contentPos);
                c = c.replace("[昵称]", contents.get(index % contents.size()));
                view.setText(c);
            }
        };
    }
}
