/*
 * Lets the user pick "impression" labels and submits them before moving on to the main screen.
 * Both start and onCreate send the user straight to LdpZMainActivity when the label list fetched
 * with argument 0 is empty. Otherwise initData fills the FlowLayout from the list fetched with
 * argument 2, and the adapter reports each selection change through onLabelClick, which enables
 * the confirm button. Confirm sends the checked ids to the evaluate endpoint, and
 * handleEvaluateResult decides whether to go on to the main screen or show the server's message.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.LabelAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.ImpressLabel;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.library.flowlayout.FlowLayout;
import com.dravifen.lib.app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LdpZSelectLabelActivity extends LdpZBaseActivity implements View.OnClickListener, LabelAdapter.OnLabelClickListener {

    private View                statusBarView;

    private FlowLayout          flowLayout;
    private Button              confirmButton;

    private LabelAdapter        labelAdapter;
    private List<ImpressLabel>  labels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_label);
        // Same guard as start: returning here skips initViews and initData, so no view of this
        // screen is bound when the label list is empty.
        if (AppSys.getInstance().getUserConfigManager().getGoodLabelList(0).size() == 0) {
            ApplicationUtil.jumpToActivity(LdpZSelectLabelActivity.this, LdpZMainActivity.class, null);
            return;
        }
        initViews();
        initData();
    }

    /**
     * Runs for the evaluate post. A failed request shows the network error. A code other than 200
     * shows desc, falling back to the network error text. Code 200 with data.result == 1 opens the
     * main screen, and any other result shows desc. A code-200 response without a data object does
     * nothing beyond dismissing the dialog, which happens first on every path.
     */
    private void handleEvaluateResult(boolean result, JSONObject response) {
        AppLog.e("aaa", "CALL_EVALUATE:" + response);
        ApplicationUtil.dismissLoadingDialog();
        if (result) {
            if (response.optInt("code") == 200) {
                try {
                    JSONObject data = response.optJSONObject("data");
                    if (null != data) {
                        if (1 == data.optInt("result")) {
                            ApplicationUtil.jumpToActivity(LdpZSelectLabelActivity.this, LdpZMainActivity.class, null);
                        } else {
                            ApplicationUtil.showToast(LdpZSelectLabelActivity.this, response.optString("desc"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ApplicationUtil.showToast(LdpZSelectLabelActivity.this, response.optString("desc", getResources().getString(R.string.network_err)));
            }
        } else {
            ApplicationUtil.showToast(LdpZSelectLabelActivity.this, getResources().getString(R.string.network_err));
        }
    }

    private void initViews() {
        statusBarView   = findViewById(R.id.status_bar_view);
        flowLayout      = findViewById(R.id.flow_user_register);
        confirmButton   = findViewById(R.id.btn_label_confirm);
        confirmButton.setOnClickListener(this);
        // initStatusBarColor returns 0 in this class, so the custom placeholder branch is the one
        // taken unless a subclass overrides it.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        StatusBarUtil.setStatusBarDarkMode(this);
    }

    private void submitLabels() {
        StringBuffer stringBuffer = new StringBuffer();
        // labels holds the same ImpressLabel objects the adapter was given, so isCheck reflects
        // the selections made in the FlowLayout.
        for (ImpressLabel impressLabel : labels) {
            if (impressLabel.isCheck()) {
                stringBuffer.append(impressLabel.getId() + ",");
            }
        }

        String labelIds   = stringBuffer.toString();
        // Drops the trailing comma, e.g. checked ids 3 and 7 give "3,7," and then "3,7".
        labelIds          = labelIds.substring(0, labelIds.length() - 1);

        AsyncHttpHelper.RequestParams requestParams = new AsyncHttpHelper.RequestParams();
        requestParams.put("eId", labelIds);
        requestParams.put("type", "1");

        // The dialog opened here is dismissed at the start of handleEvaluateResult.
        ApplicationUtil.createLoadingDialog(LdpZSelectLabelActivity.this).show();
        AppAsyncHttpHelper.httpsPost("/app/paycall/call_evaluate.php", requestParams, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean result, JSONObject response) {
                handleEvaluateResult(result, response);
            }
        });
    }

    private void initData() {
        labels = new ArrayList<>();
        // The list is copied into a new ArrayList that this activity keeps as labels, and
        // submitLabels later reads it.
        labels.addAll(AppSys.getInstance().getUserConfigManager().getGoodLabelList(2));
        labelAdapter = new LabelAdapter(LdpZSelectLabelActivity.this, labels, 2, true);
        // The adapter caps selection at 5, while onLabelClick requires at least 2 before confirm
        // is enabled, so a submission carries 2 to 5 ids.
        labelAdapter.setChoiceMax(5);
        flowLayout.setAdapter(labelAdapter);
        labelAdapter.setOnLabelClickListener(this);
    }

    public static void start(Context context) {
        //如果印象标签中标签为0个的话，就不跳转
        if (AppSys.getInstance().getUserConfigManager().getGoodLabelList(0).size() > 0) {
            Bundle bundle = new Bundle();
            // onBackPressed reads this flag to decide whether Back leads to the navigation screen.
            bundle.putBoolean("isBack2Nav", true);
            ApplicationUtil.jumpToActivity(context, LdpZSelectLabelActivity.class, bundle);
        } else {
            ApplicationUtil.jumpToActivity(context, LdpZMainActivity.class, null);
        }

    }

    @Override
    public void onBackPressed() {
        // super is never called, so without the isBack2Nav flag a Back press is consumed and the
        // screen stays open.
        if (getIntent().getBooleanExtra("isBack2Nav", false)) {
            ApplicationUtil.jumpToActivity(LdpZSelectLabelActivity.this, LdpZNavActivity.class, null);
        }
    }

    public int initStatusBarColor() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_label_confirm:
                submitLabels();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLabelClick(int checkNum) {
        AppLog.e("aaa", "onLabelClick:" + checkNum);
        // checkNum is the number of checked labels, e.g. 1 keeps confirm disabled and 2 through 5
        // enable it.
        if (checkNum >= 2) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    public void setCustomStatusBar() {
        // Above KitKat, sizes the placeholder view to the status bar height so the layout starts
        // below the bar, then makes the bar immersive.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusHeight = StatusBarUtil.getStatusBarHeight(LdpZSelectLabelActivity.this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = statusHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(LdpZSelectLabelActivity.this, 0);
        }
    }

}
