/*
 * Renders one task row from a TaskModel: a title, a progress bar, a progress label and an action
 * button whose text and state follow the task status. For timed tasks (type 1) progress is counted
 * in seconds, and a CountDownTimer advances the label once per second while the row is attached to
 * a window. Detaching cancels the timer, but the last remaining time is kept so reattaching
 * resumes from there. When the timer finishes, or a reward request succeeds, TaskManager is
 * refreshed and a TaskEvent is posted on EventBus.
 */
package com.telvadex.asmoonlivecom.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.TaskModel;
import com.telvadex.asmoonlivecom.bean.events.TaskEvent;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.TaskManager;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class TaskItemView extends RelativeLayout {
    /**
     * Formats elapsed milliseconds as a clock; initViews sets the zone to GMT, so a duration of
     * 150 000 ms prints 00:02:30 instead of shifting by the device's offset.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    private TaskModel task;

    private TextView titleText;
    private TextView progressText;
    private TextView actionText;
    private ProgressBar progressBar;

    private TaskCountDownTimer countDownTimer;
    /**
     * Milliseconds still to run on the timer; it is set by updateProgressText and by each tick,
     * and read on attach to start or resume the countdown.
     */
    private long remainMillis;

    public TaskItemView(Context context, TaskModel task) {
        super(context);
        this.task = task;
        initViews();
    }

    public TaskItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaskItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Zero when the task is not timed, is already complete, or its timer has finished, so no
        // timer starts.
        if (remainMillis > 0) {
            countDownTimer = new TaskCountDownTimer(remainMillis, 1000);
            countDownTimer.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops ticks from reaching a detached view; remainMillis keeps its last value
        // for the next attach.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_task, this);

        titleText = findViewById(R.id.tv_task_content);
        progressText = findViewById(R.id.tv_task_progress);
        actionText = findViewById(R.id.tv_task);
        progressBar = findViewById(R.id.pb_task);

        titleText.setText(task.getTitle());
        progressBar.setMax(task.getComplete());
        progressBar.setProgress(task.getCurrent());

        actionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only status "1", the state labelled receive, sends a reward request; taps in
                // other states do nothing.
                if ("1".equals(task.getStatus())) {
                    TaskManager.getInstance().requestTaskReward(task.getId());
                }
            }
        });

        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        updateActionState();
        updateProgressText();
    }

    /**
     * 更新按钮状态
     */
    private void updateActionState() {
        // Status "0" shows the not-received label as selected, "1" shows the receive label
        // unselected, and "2" or any other value disables the button with a received or finished
        // label.
        if ("0".equals(task.getStatus())) {
            actionText.setText(R.string.not_receive);
            actionText.setSelected(true);
        } else if ("1".equals(task.getStatus())) {
            actionText.setText(R.string.receive);
            actionText.setSelected(false);
        } else if ("2".equals(task.getStatus())) {
            actionText.setText(R.string.has_receive);
            actionText.setEnabled(false);
        } else {
            actionText.setText(R.string.has_finish);
            actionText.setEnabled(false);
        }
    }

    /**
     * 刷新任务数据
     */
    private void refreshTaskData() {
        TaskManager.getInstance().refreshData();
        EventBus.getDefault().post(new TaskEvent());
    }

    /**
     * 更新进度文本
     */
    private void updateProgressText() {
        if (task.getType() == 1) {
            // A timed task in progress gets its text from the timer ticks; a finished one shows
            // complete as a clock, so complete 600 gives 00:10:00.
            if (task.getCurrent() > 0 && task.getCurrent() < task.getComplete()) {
                long remainTime = task.getComplete() - task.getCurrent();
                // With complete 600 and current 150, the timer runs 450 000 ms and ticks once per
                // second, while the item is attached (see onAttachedToWindow).
                remainMillis = remainTime * 1000L;
            } else if (task.getCurrent() >= task.getComplete()) {
                progressText.setText(timeFormat.format(task.getComplete() * 1000));
            }
        } else {
            // Counted tasks show current over complete, such as 3/5.
            StringBuffer sb = new StringBuffer().append(task.getCurrent()).append("/").append(task.getComplete());
            progressText.setText(sb.toString());
        }
    }

    /**
     * 领取奖励
     */
    public void requestTaskReward() {
        // Shows a loading dialog, asks the server for the reward with the user id and task id, and
        // dismisses the dialog on any reply.
        ApplicationUtil.createLoadingDialog(getContext()).show();
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", AppUser.getInstance().getUser().getId() + "");
        params.put("task_id", task.getId());
        new StringBuilder().append("params").append(params);
        AppAsyncHttpHelper.httpsGet("/app/mailbox/anchor_task_reward.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject jsonObject) {
                ApplicationUtil.dismissLoadingDialog();
                if (success && jsonObject != null) {
                    // Only code 200 with a data object goes further; a failed call or any other
                    // code just closes the dialog.
                    if (jsonObject.optInt("code") == 200) {
                        JSONObject dataJsonObject = jsonObject.optJSONObject("data");
                        if (dataJsonObject == null) {
                            return;
                        }
                        final int result = dataJsonObject.optInt("result");
                        // Result 1 means the reward was granted: data is refreshed and a success
                        // toast is shown; any other result shows the server's desc text.
                        if (result == 1) {
                            refreshTaskData();
                            if (getContext() != null) {
                                ApplicationUtil.showToast(getContext(), R.string.has_receive_success);
                                return;
                            }
                        } else {
                            if (getContext() != null) {
                                ApplicationUtil.showToast(getContext(), jsonObject.optString("desc"));
                                return;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 任务倒计时定时器
     */
    private class TaskCountDownTimer extends CountDownTimer {
        public TaskCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Stored so a later attach resumes from this point.
            remainMillis = millisUntilFinished;
            // Shows elapsed time: complete 600 with 450 000 ms left gives 600 000 − 450 000 = 150
            // 000 ms, printed as 00:02:30.
            progressText.setText(timeFormat.format(task.getComplete() * 1000 - millisUntilFinished));
        }

        @Override
        public void onFinish() {
            remainMillis = 0;
            countDownTimer = null;
            refreshTaskData();
        }
    }
}
