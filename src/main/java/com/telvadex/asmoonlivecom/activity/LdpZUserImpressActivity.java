/*
 * Shows a user's impression labels, passed in the "evaluateArray" extra as a JSON string. Gson
 * parses them into ImpressLabel objects, which a LabelAdapter lays out in a FlowLayout. The header
 * title is set here, and the back button closes the screen through AppSys.removeActivity.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.LabelAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.ImpressLabel;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.library.flowlayout.FlowLayout;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 用户印象
 */
public class LdpZUserImpressActivity extends LdpZBaseActivity implements View.OnClickListener {

    private RelativeLayout headerLayout;
    private View statusBarView;

    private FlowLayout impressFlow;

    //印象标签
    private List<ImpressLabel> impressLabels;

    //标签适配器
    private LabelAdapter labelAdapter;

    /**
     * Returns 0 here, so initViews takes the custom status bar path rather than tinting.
     */
    public int initStatusBarColor() {
        return 0;
    }

    /**
     * Binds the views and sizes the header to cover the status bar; must run before initData,
     * which uses the flow layout.
     */
    private void initViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
        statusBarView = findViewById(R.id.status_bar_view);
        impressFlow = (FlowLayout) findViewById(R.id.flow_user_impress);

        TextView headerTitle = (TextView) findViewById(R.id.header_tv_title);
        headerTitle.setText("用户印象");
        findViewById(R.id.header_img_btn_back).setOnClickListener(this);

        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }

        // Uses 20dp when the system status_bar_height dimen cannot be found.
        int statusHeight = ApplicationUtil.dip2px(20);
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        // The header grows by the status bar height, and the same amount of top padding pushes its
        // content below the bar, e.g. 46dp plus a 72px bar.
        layoutParams.height = ApplicationUtil.dip2px(46) + statusHeight;
        headerLayout.setPadding(0, statusHeight, 0, 0);
        headerLayout.setLayoutParams(layoutParams);

    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        String labelsJson = intent.getStringExtra("evaluateArray");
        // A missing or empty extra leaves the flow layout without an adapter, so no labels appear.
        if (TextUtils.isEmpty(labelsJson)) {
            return;
        }

        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the full List<ImpressLabel> type for Gson, which
        // erasure would otherwise lose.
        Type type = new TypeToken<List<ImpressLabel>>() {
        }.getType();

        impressLabels = gson.fromJson(labelsJson, type);
        labelAdapter = new LabelAdapter(this, impressLabels, 0, false, true);
        impressFlow.setAdapter(labelAdapter);
    }

    public void setCustomStatusBar() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            params.height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0.0f);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_btn_back:
                AppSys.getInstance().removeActivity(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are bound first because initData fills the flow layout found in initViews.
        setContentView(R.layout.activity_user_impress);
        initViews();
        initData();
    }
}
