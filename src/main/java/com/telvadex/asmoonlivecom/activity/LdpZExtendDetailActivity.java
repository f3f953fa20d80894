/*
 * Lists the invite records passed in by the caller. initData reads a JSON string extra named
 * invite_list, turns it into a list of Invite with Gson and hands it to ExtendDetailAdapter on the
 * pull-to-refresh list. Nothing is fetched here, so the list shows exactly what the caller sent.
 * initViews must run first because initData uses titleView and listView.
 */
package com.telvadex.asmoonlivecom.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.ExtendDetailAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.Invite;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class LdpZExtendDetailActivity extends LdpZBaseActivity implements View.OnClickListener {
    private View statusBarView;
    private TextView titleView;
    private PullToRefreshListView listView;
    private ExtendDetailAdapter adapter;
    private List<Invite> inviteList;

    private void initViews() {
        statusBarView = findViewById(R.id.status_bar_view);
        titleView = (TextView) findViewById(R.id.header_tv_title);
        listView = (PullToRefreshListView) findViewById(R.id.ptr_extend_list);

        findViewById(R.id.header_img_btn_back).setOnClickListener(this);

        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        StatusBarUtil.setStatusBarDarkMode(this);
    }

    private void initData() {
        titleView.setText("推广明细");
        
        // A missing or empty extra gives an empty list rather than null, so the adapter always
        // receives a list; malformed JSON makes Gson throw here.
        String inviteListStr = getIntent().getStringExtra("invite_list");
        if (!TextUtils.isEmpty(inviteListStr)) {
            // The anonymous TypeToken subclass keeps the generic List<Invite> type, so the
            // elements become Invite objects rather than generic maps.
            inviteList = new Gson().fromJson(inviteListStr, new TypeToken<List<Invite>>(){}.getType());
        } else {
            inviteList = new ArrayList<>();
        }

        adapter = new ExtendDetailAdapter(this, inviteList);
        // No refresh listener is attached here, so only the adapter is set on the list.
        listView.setAdapter(adapter);
    }

    /**
     * Returning 0 makes initViews take the setCustomStatusBar path.
     */
    public int initStatusBarColor() {
        return 0;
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
        setContentView(R.layout.activity_extend_detail);

        initViews();
        initData();
    }

    public void setCustomStatusBar() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusbarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = statusbarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0f);
        }
    }
}
