/*
 * Handles the phone-bill application reply for its owning activity. A failed request dismisses the
 * loading dialog and shows a network-error toast. Code 200 leaves the dialog up and hands off to
 * DelayedResultTask.
 */
package com.telvadex.asmoonlivecom.activity;

import android.os.Handler;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;

import org.json.JSONObject;

class PhoneBillApplyListener implements AsyncHttpHelper.OnHttpListener<JSONObject> {
    final LdpZActivitiesActivity owner;
    final boolean showTip;

    PhoneBillApplyListener(LdpZActivitiesActivity activity, boolean showTip) {
        this.owner = activity;
        this.showTip = showTip;
    }

    /**
     * 申请回调
     */
    @Override
    public void onHttpListener(boolean isSuccess, JSONObject json) {
        // 请求失败
        if (!isSuccess) {
            ApplicationUtil.dismissLoadingDialog();
            LdpZActivitiesActivity activity = this.owner;
            ApplicationUtil.showToast(activity, activity.getResources().getString(R.string.network_err));
            return;
        }
        // optInt returns 0 when "code" is absent, so such a reply takes the error path below.
        int code = json.optInt("code");
        if (code == 200) {
            // The 2000 ms delay keeps the loading dialog visible until the task dismisses it.
            new Handler().postDelayed(new DelayedResultTask(this), 2000);
            return;
        }
        ApplicationUtil.dismissLoadingDialog();
        //弹出系统给的描述信息
        LdpZActivitiesActivity activity = this.owner;
        // When desc is absent, the network-error string is shown instead.
        ApplicationUtil.showToast(activity, json.optString("desc", activity.getResources().getString(R.string.network_err)));
    }
}
