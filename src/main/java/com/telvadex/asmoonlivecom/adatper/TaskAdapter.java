/*
 * Binds TaskModel rows into the item_task layout, using the data list and inflater held by
 * CommonBaseAdapter. getView inflates a row only when no recycled view is given and finds its
 * three text views through ViewHolder.get. It then fills the title, the status label and the
 * progress text from the task at that position.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.TaskModel;

import java.util.List;

public class TaskAdapter extends CommonBaseAdapter<TaskModel> {

    public TaskAdapter(List<TaskModel> list, Context context) {
        super(list, context);
    }

    /**
     * Status codes are strings: "0" shows a selected, enabled label, "1" an enabled but unselected
     * one, "2" a disabled one, and any other value, null included, shows the finished text,
     * disabled.
     */
    private void setStatusLabel(String status, TextView tv) {
        if ("0".equals(status)) {
            tv.setText(R.string.not_receive);
            tv.setSelected(true);
            tv.setEnabled(true);
        } else if ("1".equals(status)) {
            tv.setText(R.string.receive);
            tv.setSelected(false);
            tv.setEnabled(true);
        } else if ("2".equals(status)) {
            tv.setText(R.string.has_receive);
            tv.setSelected(false);
            tv.setEnabled(false);
        } else {
            tv.setText(R.string.has_finish);
            tv.setEnabled(false);
        }
    }

    private void setProgressLabel(TaskModel tk, TextView tv) {
        // Type 1 shows no progress; other types show current over complete, so current 3 and
        // complete 5 give "3/5".
        if(tk.getType()!=1) {
            tv.setText(new StringBuffer().append(tk.getCurrent())
                    .append("/")
                    .append(tk.getComplete())
                    .toString());
        } else {
            tv.setText("");
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskModel tk = data.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_task, null);
        }
        TextView task_content = (TextView) ViewHolder.get(convertView, R.id.tv_task_content);
        TextView task_progress = (TextView) ViewHolder.get(convertView, R.id.tv_task_progress);
        TextView task_state = (TextView) ViewHolder.get(convertView, R.id.tv_task);

        task_content.setText(tk.getTitle());
        setStatusLabel(tk.getStatus(), task_state);
        setProgressLabel(tk, task_progress);
        return convertView;
    }
}
