/*
 * Keeps a process-wide cache of task records fetched from the server, and lets the user claim a
 * task's reward. getTaskList answers from the cache or fetches and parses the list, and
 * hasReceiveAward scans the same cache. showAwardDialog opens a dialog on the main activity whose
 * action button calls requestTaskReward. A successful claim clears the cache through refreshData
 * before posting a TaskEvent, so the next getTaskList goes back to the server; it then shows a
 * toast and plays a sound. Claim requests and sound playback share the main activity and the
 * single player field.
 */
package com.telvadex.asmoonlivecom.util;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZMainActivity;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.TaskModel;
import com.telvadex.asmoonlivecom.bean.events.TaskEvent;
import com.telvadex.asmoonlivecom.dialog.TaskAwardDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravifen.lib.app.util.AppLog;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class TaskManager {
    
    private MediaPlayer mediaPlayer;
    
    /**
     * Safe to call repeatedly: nulling the field after release makes a second call a no-op. It
     * runs both before a new sound starts and from the completion callback.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    
    /**
     * Plays the bundled sound once. The player is released from the completion callback, or when
     * the next sound starts.
     */
    private void playAwardSound() {
        // Releasing first means at most one player exists at a time, even when rewards are claimed
        // in quick succession.
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor assetFileDescriptor = AppSys.getInstance().getApplicationContext()
                    .getAssets().openFd("thony.wav");
            try {
                mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(),
                        assetFileDescriptor.getLength());
            } finally {
                // The descriptor is closed as soon as setDataSource returns or throws, so it is
                // not held open for the length of playback.
                assetFileDescriptor.close();
            }
            // prepare() is synchronous, so the calling thread waits until the asset is ready to
            // play.
            mediaPlayer.prepare();
            mediaPlayer.setLooping(false);
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    releasePlayer();
                }
            });
        } catch (IOException e) {
            // When opening, setting or preparing fails, the player created above stays in the
            // field until the next call releases it.
            e.printStackTrace();
        }
    }
    
    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        static TaskManager instance = new TaskManager();
    }
    
    public static TaskManager getInstance() {
        return InstanceHolder.instance;
    }
    
    /**
     * Null means not fetched yet or invalidated by refreshData; it is assigned only after a
     * response passes every check in getTaskList.
     */
    private List<TaskModel> taskList;
    
    /**
     * The cache is used only when a listener is given; a null listener with a filled cache still
     * refetches and replaces the cache. Every failure path returns without calling the listener,
     * so callers get no callback on error.
     */
    public void getTaskList(TaskListener listener) {
        if (taskList != null && listener != null) {
            listener.onSuccess(taskList);
            return;
        }
        AsyncHttpHelper.RequestParams requestParams = new AsyncHttpHelper.RequestParams();
        requestParams.put("uid", "" + AppUser.getInstance().getUser().getId());
        AppLog.e("aaa", "params" + requestParams);
        AppAsyncHttpHelper.httpsGet("/app/mailbox/anchor_task.php", requestParams, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject content) {
                AppLog.e("aaa", "ANCHOR_TASK:" + content);
                // Each check must pass in turn: transport success, code 200, a data object, result
                // 1, then the msg field.
                if (!isSuccess || content == null) {
                    return;
                }
                if (content.optInt("code") != 200) {
                    return;
                }
                JSONObject dataObj = content.optJSONObject("data");
                if (dataObj == null) {
                    return;
                }
                if (dataObj.optInt("result") != 1) {
                    return;
                }
                String msg = dataObj.optString("msg");
                if (msg == null) {
                    return;
                }
                Gson gson = new Gson();
                // msg carries the task list as a JSON array string; the TypeToken keeps the
                // element type, so Gson builds TaskModel objects and not generic maps.
                taskList = gson.fromJson(msg, new TypeToken<List<TaskModel>>() {
                }.getType());
                if (listener != null) {
                    listener.onSuccess(taskList);
                }
            }
        });
    }
    
    /**
     * True when any cached task has status "1"; false when nothing is cached. Each cached task's
     * status must be non-null, because equals is called on it.
     */
    public boolean hasReceiveAward() {
        if(taskList == null) {
            return false;
        }
        for(TaskModel taskInfo : taskList) {
            if(taskInfo.getStatus().equals("1")) {
                return true;
            }
        }
        return false;
    }
    
    public void refreshData(){
        this.taskList = null;
    }
    
    /**
     * The loading dialog is dismissed first thing in the callback, so it closes whatever the
     * outcome.
     */
    public void requestTaskReward(String settleId) {
        ApplicationUtil.createLoadingDialog(AppSys.getInstance().getMainActivity()).show();
        AsyncHttpHelper.RequestParams requestParams = new AsyncHttpHelper.RequestParams();
        requestParams.put("uid", "" + AppUser.getInstance().getUser().getId());
        requestParams.put("task_id", settleId);
        AppAsyncHttpHelper.httpsGet("/app/mailbox/anchor_task_reward.php", requestParams, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject content) {
                ApplicationUtil.dismissLoadingDialog();
                if (!isSuccess || content == null) {
                    return;
                }
                
                if (content.optInt("code") != 200) {
                    return;
                }
                JSONObject dataObj = content.optJSONObject("data");
                if (dataObj == null) {
                    return;
                }
                if (dataObj.optInt("result") == 1) {
                    // The cache is cleared before the event is posted, so subscribers that call
                    // getTaskList get a fresh list and not the pre-claim one.
                    refreshData();
                    EventBus.getDefault().post(new TaskEvent());
                    ApplicationUtil.showToast(AppSys.getInstance().getMainActivity(), R.string.has_receive_success);
                    playAwardSound();
                }else{
                    // On a non-1 result the message is read from the top-level desc field, not
                    // from data.
                    ApplicationUtil.showToast(AppSys.getInstance().getMainActivity(), content.optString("desc"));
                }
            }
        });
    }
    
    
    public void showAwardDialog(TaskEvent event){
        final TaskEvent taskEvent = event;
        LdpZMainActivity activity = AppSys.getInstance().getMainActivity();
        // With no main activity, no dialog is shown. runOnUiThread runs the dialog code at once on
        // the UI thread, or posts it there from any other thread.
        if(activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TaskAwardDialog taskAwardDialog = new TaskAwardDialog(activity, taskEvent, R.style.DialogTheme);
                    taskAwardDialog.setOnActionClickListener(new TaskAwardDialog.OnActionClickListener() {
                        @Override
                        public void onActionClick(String settleId) {
                            // The id chosen in the dialog is sent to the server as task_id.
                            requestTaskReward(settleId);
                        }
                    });
                    taskAwardDialog.show();
                }
            });
        }
    }
    
    public interface TaskListener {
        void onSuccess(List<TaskModel> taskList);
    }
}
