/*
 * Shows a waiting dialog with a message and an mm:ss countdown that ticks once a second from
 * remainingSeconds. At zero the action button becomes activated and relabelled, and its click
 * switches from dismissing to showing a toast. The close icon dismisses in either state.
 * setContent and setTimeStamp return the dialog for chaining and take effect only if called before
 * it is first shown, since onCreate reads them.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;

public class WaitingDialog extends Dialog implements View.OnClickListener {
    private String message;
    private TextView timeText;
    private TextView contentText;
    private TextView actionButton;
    /**
     * Defaults to 150 seconds, displayed as 02:30 with a full-width colon.
     */
    private int remainingSeconds = 150;
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Stops ticking once the dialog is detached or hidden; a returned tick does not
            // reschedule.
            if (detached || !isShowing()) {
                return;
            }

            remainingSeconds--;
            updateTimeText();

            // At zero the chain ends and no further message is sent.
            if (remainingSeconds <= 0) {
                actionButton.setActivated(true);
                actionButton.setText("插队");
            } else {
                timerHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    private boolean detached;

    public WaitingDialog(@NonNull Context context) {
        super(context);
    }

    private void updateTimeText() {
        // Example: 75 seconds gives 1 minute and 15 seconds, displayed as 01 and 15; each part is
        // zero-padded to two digits.
        int minutes = remainingSeconds / 60;
        int seconds = remainingSeconds % 60;

        String minutesStr = minutes < 10 ? "0" + minutes : minutes + "";
        String secondsStr = seconds < 10 ? "0" + seconds : seconds + "";

        timeText.setText(minutesStr + "：" + secondsStr);
    }

    private void setupWindow() {
        Window window = getWindow();
        // An empty drawable replaces the default background; the width is 85% of the screen, e.g.
        // 918 px on a 1080 px display.
        window.setBackgroundDrawable(new BitmapDrawable());
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85);
        window.setAttributes(windowParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_action:
                // Activated only after the countdown has reached zero.
                if (actionButton.isActivated()) {
                    ApplicationUtil.showToast(v.getContext(), "插队咯");
                } else {
                    timerHandler.removeCallbacksAndMessages(null);
                    dismiss();
                }
                break;

            case R.id.iv_close:
                timerHandler.removeCallbacksAndMessages(null);
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_waiting);
        timeText = findViewById(R.id.tv_time);
        contentText = findViewById(R.id.tv_content);
        actionButton = findViewById(R.id.tv_action);

        contentText.setText(message);

        actionButton.setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);

        actionButton.setActivated(false);

        setupWindow();

        updateTimeText();
        // The starting value is shown just above; the first decrement comes one second later.
        timerHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The flag makes a tick already in handling return early; queued ticks are removed.
        detached = true;
        timerHandler.removeCallbacksAndMessages(null);
        timerHandler = null;
    }

    public WaitingDialog setContent(String content) {
        this.message = content;
        return this;
    }

    public WaitingDialog setTimeStamp(int seconds) {
        this.remainingSeconds = seconds;
        return this;
    }
}
