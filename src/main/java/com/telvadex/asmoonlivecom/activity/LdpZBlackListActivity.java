/*
 * Shows the locally stored blacklist in a pull-to-refresh list. The list is loaded once, when the
 * page is created, from the chat-target DAO and given to a BlacklistAdapter. A detached empty view
 * is attached only when the list has no entries. The header back button closes the page through
 * AppSys.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.BlacklistAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.db.utils.DaoUtils;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravifen.lib.app.util.AppLog;

import org.json.JSONArray;

public class LdpZBlackListActivity extends LdpZBaseActivity implements View.OnClickListener {
    private View emptyView;
    private View statusBarView;
    private PullToRefreshListView listView;
    private BlacklistAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist);

        // Inflated with no parent so it can be handed to the list later. It must exist before
        // initViews, which sets its tips text.
        emptyView = LayoutInflater.from(this).inflate(R.layout.home_list_empty, null, false);
        initViews();
        initData();
    }

    private void initViews() {
        statusBarView = findViewById(R.id.status_bar_view);
        listView = findViewById(R.id.ptr_blacklist);

        TextView tvTitle = findViewById(R.id.header_tv_title);
        tvTitle.setText("黑名单");
        TextView noneText = emptyView.findViewById(R.id.tv_none_tips);
        noneText.setText("暂无黑名单");

        findViewById(R.id.header_img_btn_back).setOnClickListener(this);

        // initStatusBarColor always returns 0 here, so the placeholder-view path is always taken
        // before dark mode is applied.
        if (initStatusBarColor() == 0) {
            setCustomStatusBar();
        } else {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        }
        StatusBarUtil.setStatusBarDarkMode(this);
    }

    private void initData() {

        JSONArray arr = DaoUtils.getChatTargetManager().loadBlacklist();
        // A null result is replaced with an empty array, so the adapter and the length check below
        // never receive null.
        if (arr == null) {
            arr = new JSONArray();
        }

        AppLog.e("aaa", "blacklistArr:" + arr);

        adapter = new BlacklistAdapter(this, arr);
        listView.setAdapter(adapter);
        // The empty view is attached only when the array starts empty. Nothing in this class
        // reloads the data afterwards.
        if (arr.length() == 0) {
            listView.setEmptyView(emptyView);
        }
    }

    /**
     * Starts the page with no extras, since initData reads none.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LdpZBlackListActivity.class);
        context.startActivity(intent);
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


    public void setCustomStatusBar() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            // This cast succeeds only if the placeholder view's parent is a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0);
        }
    }

    public int initStatusBarColor() {
        return 0;
    }
}
