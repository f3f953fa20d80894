/*
 * Report dialog for a reply. Four category check boxes gate the submit button, and submitting
 * posts the reply id to /app/topic/report.php while a loading dialog is shown. The HTTP callback
 * hides the loading dialog and hands the result to handleReportResponse. That method dismisses
 * this dialog only on a code-200 reply and otherwise leaves it open with a toast. The context
 * passed to the constructor is kept for resources, toasts and the loading dialog.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.dravifen.lib.app.util.AppLog;

import org.json.JSONObject;

public class ReplyReportDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Context context;
    private String replyId;

    private AppCompatCheckBox advertisementBox;
    private AppCompatCheckBox yellowBox;
    private AppCompatCheckBox attackBox;
    private AppCompatCheckBox illegalBox;
    private TextView submitView;

    public ReplyReportDialog(Context context, String replyId) {
        super(context);
        this.context = context;
        this.replyId = replyId;
    }

    /**
     * Submit is enabled while any of the four boxes is checked. This runs on each check change, so
     * before the first change the button keeps the state set in the layout.
     */
    private void updateSubmitState() {
        if (advertisementBox.isChecked() || yellowBox.isChecked() || attackBox.isChecked() || illegalBox.isChecked()) {
            submitView.setEnabled(true);
        } else {
            submitView.setEnabled(false);
        }
    }

    private void handleReportResponse(boolean success, JSONObject data) {
        AppLog.e("aaa", "REPLY_REPORT:" + data);
        if (success) {
            // optInt returns 0 when code is absent, so a missing code takes the non-200 branch.
            int code = data.optInt("code");
            String desc;
            if (code == 200) {
                // The dialog closes before the toast, and a missing desc falls back to the network
                // error string. If the data object is missing, optInt on null throws before
                // dismiss, and the catch prints the trace and leaves the dialog open.
                try {
                    JSONObject resultData = data.optJSONObject("data");
                    resultData.optInt("result");
                    dismiss();
                    desc = data.optString("desc", context.getResources().getString(R.string.network_err));
                    ApplicationUtil.showToast(context, desc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A non-200 reply keeps the dialog open and shows the server's desc, or the
                // network error string when desc is absent.
                desc = data.optString("desc", context.getResources().getString(R.string.network_err));
                ApplicationUtil.showToast(context, desc);
            }
        } else {
            // On request failure, data is never read and only the generic network error toast is
            // shown.
            ApplicationUtil.showToast(context, context.getResources().getString(R.string.network_err));
        }
    }


    private void initViews() {
        getWindow().setBackgroundDrawable(new BitmapDrawable());

        advertisementBox = findViewById(R.id.cb_advertisement);
        yellowBox = findViewById(R.id.cb_yellow);
        attackBox = findViewById(R.id.cb_attack);
        illegalBox = findViewById(R.id.cb_illegal);
        submitView = findViewById(R.id.tv_submit);

        advertisementBox.setOnCheckedChangeListener(this);
        yellowBox.setOnCheckedChangeListener(this);
        attackBox.setOnCheckedChangeListener(this);
        illegalBox.setOnCheckedChangeListener(this);
        submitView.setOnClickListener(this);
        // ll_close and tv_submit both go through onClick, while the four boxes go through
        // onCheckedChanged.
        findViewById(R.id.ll_close).setOnClickListener(this);
    }

    private void submitReport() {
        // The loading dialog opens before the request, and the callback dismisses it whatever the
        // outcome.
        ApplicationUtil.createLoadingDialog(context).show();
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("reply_id", replyId);

        AppAsyncHttpHelper.httpsPost("/app/topic/report.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject data) {
                ApplicationUtil.dismissLoadingDialog();
                handleReportResponse(success, data);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_reply_report);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_close:
                dismiss();
                break;
            case R.id.tv_submit:
                submitReport();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateSubmitState();
    }
}
