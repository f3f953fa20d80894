/*
 * Shows a reward popup for one TaskEvent given to the constructor. onCreate fills the amount with
 * a yuan sign in front and a title formatted from a string resource. Tapping the award image
 * closes the dialog and reports the event's task id to the listener.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.events.TaskEvent;

public class TaskAwardDialog extends Dialog {
    private TextView moneyView, titleView;
    private OnActionClickListener actionClickListener;
    private TaskEvent taskEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_task_award);
        moneyView = (TextView) findViewById(R.id.tv_award_money);
        titleView = (TextView) findViewById(R.id.tv_award_title);
        // The protected constructor leaves taskEvent null, and the texts then stay as the layout
        // defines them.
        if(taskEvent!=null){
            moneyView.setText("￥"+taskEvent.getMoney());
            titleView.setText(String.format(getContext().getString(R.string.task_award_title),taskEvent.getTitle()));
        }
        findViewById(R.id.iv_award).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap does nothing and the dialog stays open.
                if (actionClickListener != null) {
                    dismiss();
                    actionClickListener.onActionClick(taskEvent.getTask_id());
                }
            }
        });
    }

    public TaskAwardDialog(Context context, TaskEvent taskEvent) {
        super(context);
        this.taskEvent = taskEvent;
    }

    public TaskAwardDialog(Context context, TaskEvent taskEvent, int themeResId) {
        super(context, themeResId);
        this.taskEvent = taskEvent;
    }

    protected TaskAwardDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Returns this so it can be chained straight after the constructor.
     */
    public TaskAwardDialog setOnActionClickListener(OnActionClickListener listener) {
        actionClickListener = listener;
        return this;
    }

    public interface OnActionClickListener {
        void onActionClick(String taskId);
    }
}
