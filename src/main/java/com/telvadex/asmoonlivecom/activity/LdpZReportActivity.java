/*
 * Lets the user report another user with a screenshot. The intent extras "SHOT" (an image file
 * path) and "USER_ID" say what is being reported. The user must choose one of five reason labels
 * and may add free text. submitReport uploads the label text, the extra text and the screenshot
 * file. handleReportResponse closes the progress dialog, and only a result of 1 finishes through
 * finishWithResult with FLAG true, while cancel and back finish with FLAG false.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.dialog.CircleLoadingDialog;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

/**
 * 举报页面
 */
public class LdpZReportActivity extends LdpZBaseActivity implements View.OnClickListener {
    private ImageView shotView;
    private TextView pornView;
    private TextView disgustView;
    private TextView nakedView;
    private TextView politicalView;
    private TextView otherView;
    private EditText reasonInput;

    /**
     * Holds the selected reason view, or null until one is picked.
     */
    private TextView selectedReasonView;
    private CircleLoadingDialog dialog;

    /**
     * 截取照片路径
     */
    private String shotPath;

    /**
     * 被举报人的ID
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These window flags let the page show over the lock screen and keep the screen on while
        // it is open.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_report);

        ((TextView) findViewById(R.id.header_tv_title)).setText("举报");
        shotView = (ImageView) findViewById(R.id.iv_shot);
        pornView = (TextView) findViewById(R.id.tv_porn);
        disgustView = (TextView) findViewById(R.id.tv_disgust);
        nakedView = (TextView) findViewById(R.id.tv_naked);
        politicalView = (TextView) findViewById(R.id.tv_polity);
        otherView = (TextView) findViewById(R.id.tv_other);
        reasonInput = (EditText) findViewById(R.id.et_reason);

        findViewById(R.id.header_img_btn_back).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        pornView.setOnClickListener(this);
        disgustView.setOnClickListener(this);
        nakedView.setOnClickListener(this);
        politicalView.setOnClickListener(this);
        otherView.setOnClickListener(this);

        Intent intent = getIntent();
        shotPath = intent.getStringExtra("SHOT");
        userId = intent.getStringExtra("USER_ID");
        // The preview is decoded from the same path that submitReport later uploads.
        shotView.setImageBitmap(BitmapFactory.decodeFile(shotPath));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_btn_back:
            case R.id.tv_cancel:
                finishWithResult(false);
                break;

            case R.id.tv_submit:
                submitReport();
                break;

            case R.id.tv_porn:
            case R.id.tv_naked:
            case R.id.tv_disgust:
            case R.id.tv_polity:
            case R.id.tv_other:
                // All five reason labels share one handler, and only the last one tapped counts as
                // the reason.
                selectReason((TextView) v);
                break;

            default:
                break;
        }
    }

    /**
     * 关闭当前页面，并返回操作结果
     *
     * @param flag 操作结果：true:操作成功，false:操作失败
     */
    private void finishWithResult(boolean flag) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("FLAG", flag);
        intent.putExtras(bundle);
        // Both outcomes use result code 49, so the caller tells them apart by the FLAG boolean in
        // the extras.
        setResult(49, intent);
        finish();
    }

    private void handleReportResponse(boolean success, JSONObject result) {
        // The dialog was created and shown in submitReport before the request, so every response
        // path closes it first.
        dialog.dismiss();
        if (!success) {
            ApplicationUtil.showToast(LdpZReportActivity.this, getResources().getString(R.string.network_err));
        } else {
            int code = result.optInt("code");
            if (code == 200) {
                JSONObject data = result.optJSONObject("data");
                if (data != null) {
                    int success_result = data.optInt("result");
                    // Only result 1 closes the page with success; any other result or code leaves
                    // the user here to retry.
                    if (success_result == 1) {
                        finishWithResult(true);
                    }
                }
            }
            // Shown for every response that reached the server, including right after a successful
            // finish; optString yields "" when desc is missing.
            ApplicationUtil.showToast(LdpZReportActivity.this, result.optString("desc"));
        }
    }

    /**
     * 记录选中的理由
     */
    private void selectReason(TextView textView) {
        // The previous label is cleared first, so at most one label shows as selected.
        if (selectedReasonView != null) {
            selectedReasonView.setSelected(false);
        }
        textView.setSelected(true);
        selectedReasonView = textView;
    }

    /**
     * 上传举报信息和截图
     */
    private void submitReport() {
        // A reason is required, so no request or dialog is created without one.
        if (selectedReasonView == null) {
            ApplicationUtil.showToast(this, "请选择您的举报原因");
            return;
        }
        try {
            dialog = new CircleLoadingDialog(this);
            // The dialog cannot be cancelled, which blocks further taps until the upload answers.
            dialog.setCancelable(false);
            dialog.show();
            AsyncHttpHelper.RequestParams requestParams = new AsyncHttpHelper.RequestParams();
            requestParams.put("user_id", userId);
            // The reason is sent as the label's displayed text, not as an id.
            requestParams.put("user_reason", selectedReasonView.getText().toString());
            requestParams.put("extend", reasonInput.getText().toString());
            // Adding the file can throw FileNotFoundException, for example when the screenshot
            // path no longer exists.
            requestParams.put("screenshot", new File(shotPath));

            AppAsyncHttpHelper.httpsPost("/app/report/tipoff2.php", requestParams, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                @Override
                public void onHttpListener(boolean success, JSONObject result) {
                    handleReportResponse(success, result);
                }
            });

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // The dialog was already shown above, so it has to be closed before the error toast.
            dialog.dismiss();
            ApplicationUtil.showToast(this, "上传图片异常，请重新截取图片");
        }
    }
}
