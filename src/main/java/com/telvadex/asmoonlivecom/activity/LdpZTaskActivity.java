/*
 * Shows today's task list as one TaskItemView per TaskModel inside a LinearLayout. The list comes
 * from TaskManager and is reloaded on creation, on every resume and whenever a TaskEvent arrives
 * on the main thread. Each reload clears the container before adding views, so repeated loads do
 * not stack duplicate rows. The EventBus registration made in onCreate is released in onDestroy.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.TaskModel;
import com.telvadex.asmoonlivecom.bean.events.TaskEvent;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.telvadex.asmoonlivecom.util.TaskManager;
import com.telvadex.asmoonlivecom.widget.TaskItemView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LdpZTaskActivity extends LdpZBaseActivity implements View.OnClickListener {
    private ListView taskListView;//任务列表
    private LinearLayout taskContainer;
    private List<TaskModel> tasks;
    private View statusBarView;

    /**
     * Builds one row per entry of tasks, in list order; it relies on loadTasks having set tasks
     * first.
     */
    private void addTaskViews() {
        for (TaskModel task : tasks) {
            taskContainer.addView(new TaskItemView(this, task));
        }
    }

    /**
     * The listener replaces tasks and rebuilds the rows from scratch; with five tasks, the
     * container ends with exactly five children after each callback.
     */
    private void loadTasks() {
        TaskManager.getInstance().getTaskList(new TaskManager.TaskListener() {
            @Override
            public void onSuccess(List<TaskModel> taskList) {
                tasks = taskList;
                if (taskContainer.getChildCount() > 0) {
                    taskContainer.removeAllViews();
                }
                addTaskViews();
            }
        });
    }

    private void initData() {
    }

    private void initViews() {
        statusBarView = findViewById(R.id.status_bar_view);
        TextView headerTitleTV = (TextView) findViewById(R.id.header_tv_title);
        headerTitleTV.setText(R.string.task_today);
        taskListView = (ListView) findViewById(R.id.lv_task);
        taskContainer = (LinearLayout) findViewById(R.id.ll_task);
        findViewById(R.id.header_img_btn_back).setOnClickListener(this);
        // initStatusBarColor returns 0 in this class, so the custom status-bar branch is taken
        // unless a subclass overrides it.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        StatusBarUtil.setStatusBarDarkMode(this);
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, LdpZTaskActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_btn_back:
                this.finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        initViews();
        initData();
        // Data is refreshed before loading, so the listener receives TaskManager's refreshed list.
        TaskManager.getInstance().refreshData();
        loadTasks();
        // The isRegistered check guards against registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check skips reloading until initViews has found the container.
        if (taskContainer != null) {
            TaskManager.getInstance().refreshData();
            loadTasks();
        }
    }

    public void setCustomStatusBar() {
        // The placeholder is sized only above KITKAT (API 19); on KITKAT and below the status bar
        // is left alone.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            params.height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0f);
        }
    }

    /**
     * Runs on the main thread because the view rebuild in loadTasks touches UI widgets.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTaskList(TaskEvent event) {
        loadTasks();
    }

    public int initStatusBarColor() {
        return 0;
    }
}
