/*
 * Shows the signed-in user's withdrawal records in a pull-to-refresh list, loaded one server page
 * at a time. onCreate binds the header and status bar. initData then registers the pull listeners
 * and an adapter over the shared withdrawList. Each pull calls requestRecords with a page and a
 * mode (1 for pull-down, 2 for pull-up). The HTTP callback goes to handleRecordsResult, which
 * updates withdrawList and pageNo and ends the refresh animation.
 */
package com.telvadex.asmoonlivecom.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.WithdrawAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.WithdrawBean;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LdpZWithdrawNotesActivity extends AppCompatActivity implements View.OnClickListener{

    private View statusBarView;

    private ImageView backButton;
    private TextView titleView;
    private PullToRefreshListView listView;
    private WithdrawAdapter adapter;

    /**
     * The adapter gets this list by reference. It is changed in place and never reassigned, so
     * notifyDataSetChanged shows the current rows.
     */
    private List<WithdrawBean> withdrawList = new ArrayList<>();

    /**
     * This is a 1-based page index. A pull-down resets it to 1 and a pull-up increments it before
     * the request; a failed or empty pull-up steps it back to the last page loaded.
     */
    private int pageNo = 1;

    private void initViews() {
        statusBarView = findViewById(R.id.status_bar_view);
        backButton = (ImageView) findViewById(R.id.header_img_btn_back);
        titleView = (TextView) findViewById(R.id.header_tv_title);
        listView = findViewById(R.id.lv_account_account);

        titleView.setText("提现记录");
        backButton.setOnClickListener(this);

        // initStatusBarColor returns 0 in this class, so the spacer path runs; a subclass
        // returning a colour would tint the bar instead.
        if (initStatusBarColor() == 0) {
            //设置顶栏颜色
            setCustomStatusBar();
        } else {
            StatusBarUtil.tintStatusBar(LdpZWithdrawNotesActivity.this, initStatusBarColor());
        }
        StatusBarUtil.setStatusBarDarkMode(LdpZWithdrawNotesActivity.this);
    }

    /**
     * Handles one page response: mode 1 replaces the list from page 1 and mode 2 appends the next
     * page. Every exit path calls onRefreshComplete, so the list always leaves its loading state.
     */
    private void handleRecordsResult(boolean success, JSONObject json, int mode) {
        if (!success) {
            // Only a pull-up advanced pageNo before its request, so only that is undone. For
            // example, a failed pull-up from page 3 asked for page 4 and returns pageNo to 3.
            if (mode == 2) {
                pageNo--;
            }
            adapter.notifyDataSetChanged();
            listView.onRefreshComplete();
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }
        if (json.optInt("code", -1) == 200) {
            JSONObject dataObject = json.optJSONObject("data");
            if (dataObject == null) {
                listView.onRefreshComplete();
                return;
            }
            // A result of 2 inside a 200 response is treated as not signed in, and the list is
            // left unchanged.
            if (dataObject.optInt("result") == 2) {
                ApplicationUtil.showToast(this, "请先登录");
                listView.onRefreshComplete();
                return;
            }
            // Page 1 replaces the list instead of appending, so a pull-down does not duplicate
            // rows already shown.
            if (pageNo == 1) {
                withdrawList.clear();
            }
            JSONArray array = dataObject.optJSONArray("msg");
            List<WithdrawBean> tempWithdrawList = new Gson().fromJson(array.toString(), new TypeToken<List<WithdrawBean>>() {}.getType());
            // An empty pull-up page steps pageNo back, so the next pull-up asks for the same page
            // again. An empty first page falls through and leaves the list cleared.
            if (tempWithdrawList.size() == 0 && mode == 2) {
                ApplicationUtil.showToast(this, "没有更多消息");
                pageNo--;
                listView.onRefreshComplete();
                return;
            }
            withdrawList.addAll(tempWithdrawList);

            int scrollOffset = 0;
            // After a pull-down the list returns to the top and both pull directions are enabled.
            // After a pull-up the scroll distance is the footer's height, which nudges the new
            // rows into view.
            if (mode == 1) {
                listView.getRefreshableView().smoothScrollToPosition(0);
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }else if (mode == 2){
                scrollOffset = listView.getFooterSizeAgain();
            }

            int finalScrollOffset = scrollOffset;
            // The data change, the end of the refresh and the 650 ms scroll are posted together
            // and run on a later UI pass.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    listView.getRefreshableView().smoothScrollBy(finalScrollOffset, 650);
                }
            });
        } else {
            // Any code other than 200 shows the server's desc text, which is empty if desc is
            // absent.
            ApplicationUtil.showToast(this, json.optString("desc", ""));
            listView.onRefreshComplete();
        }
    }

    /**
     * Sends the current user's uid and session_id with the page number. The mode is only carried
     * to the callback to choose between replace and append.
     */
    private void requestRecords(int page, int mode) {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", AppUser.getInstance().getUser().getId() + "");
        params.put("session_id", AppUser.getInstance().getUser().getSessionId());
        params.put("page", page + "");
        AppAsyncHttpHelper.httpsGet("/app/paycall/cash_record.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject json) {
                handleRecordsResult(success, json, mode);
            }
        });
    }

    /**
     * The single listener asks for whatever pageNo currently holds with mode 1. The two-direction
     * listener carries the page logic.
     */
    private void initData() {
        listView.autoRefresh();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                requestRecords(pageNo, 1);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                requestRecords(pageNo, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo++;
                requestRecords(pageNo, 2);
            }
        });

        adapter = new WithdrawAdapter(this, withdrawList);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // The back button asks AppSys to remove this activity instead of calling finish here.
        switch (v.getId()) {
            case R.id.header_img_btn_back:
                AppSys.getInstance().removeActivity(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_notes);
        initViews();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Above KitKat (API 19), the placeholder view is shown at the status bar's height, and the bar
     * is then made immersive with alpha 0f. This makes content start below the bar. The view's
     * parent must give LinearLayout.LayoutParams, or the cast fails.
     */
    public void setCustomStatusBar() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statuBarHeight = StatusBarUtil.getStatusBarHeight(LdpZWithdrawNotesActivity.this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = statuBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(LdpZWithdrawNotesActivity.this, 0f);
        }
    }

    public int initStatusBarColor() {
        return 0;
    }
}
