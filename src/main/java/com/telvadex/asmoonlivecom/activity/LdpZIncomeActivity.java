/*
 * Shows the signed-in user's income details as a pull-to-refresh list filled page by page from the
 * income_expense endpoint. Pulling down resets pageIndex to 1 and calls loadPage in mode 1.
 * Pulling up advances pageIndex and calls loadPage in mode 2. The request callback passes the JSON
 * to handleResponse, which appends parsed rows to accountList, the list the adapter was built on.
 * On a failure in mode 2 it steps pageIndex back so the same page is requested again. The status
 * bar is set up in onCreate once the views are bound.
 */
package com.telvadex.asmoonlivecom.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.AccountDetailAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.AccountDetailBean;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收益
 */
public class LdpZIncomeActivity extends LdpZBaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;

    private PullToRefreshListView listView;
    private AccountDetailAdapter adapter;
    /**
     * The adapter reads this same list and it is changed in place, so each change needs
     * notifyDataSetChanged before it shows.
     */
    private List<AccountDetailBean> accountList = new ArrayList<>();
    /**
     * One-based number of the most recently requested page; onPullUpToRefresh raises it before the
     * request, so it already names the page in flight.
     */
    private int pageIndex = 1;
    private View statusBarView;

    /**
     * Mode 1 is a fresh load of page 1 and mode 2 appends the next page; the mode travels
     * unchanged into handleResponse. The user id and session come from AppUser, so a user must be
     * set before this runs.
     */
    private void loadPage(final int page, final int mode) {
        final AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", AppUser.getInstance().getUser().getId() + "");
        params.put("session_id", AppUser.getInstance().getUser().getSessionId());
        params.put("page", page + "");
        AppAsyncHttpHelper.httpsGet("/app/paycall/income_expense.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isOk, JSONObject entity) {
                handleResponse(isOk, entity, mode);
            }
        });
    }

    private void handleResponse(boolean isOk, JSONObject entity, int mode) {
        // A failed request may carry no entity, so this branch returns before reading it.
        if (!isOk) {
            // Undoes the pull-up increment: from page 3 a pull-up asks for 4, the request fails,
            // and pageIndex returns to 3 so the next pull-up tries 4 again.
            if (mode == 2) pageIndex--;
            adapter.notifyDataSetChanged();
            listView.onRefreshComplete();
            ApplicationUtil.showToast(LdpZIncomeActivity.this, getResources().getString(R.string.network_err));
            return;
        }
        int code = entity.optInt("code");
        if (code != 200) {
            if (mode == 2) pageIndex--;
            ApplicationUtil.showToast(LdpZIncomeActivity.this, getResources().getString(R.string.network_err));
            listView.onRefreshComplete();
            return;
        }
        JSONObject data = entity.optJSONObject("data");
        if (null == data) {
            if (mode == 2) pageIndex--;
            listView.onRefreshComplete();
            return;
        }

        int result = data.optInt("result");
        // A result other than 1 is treated as a missing login and shows a prompt to sign in.
        if (result != 1) {
            if (mode == 2) pageIndex--;
            ApplicationUtil.showToast(LdpZIncomeActivity.this, "请先登录");
            listView.onRefreshComplete();
            return;
        }
        // Only a page-1 load replaces the rows; later pages add to them.
        if (pageIndex == 1) {
            accountList.clear();
        }
        JSONArray msgArr = data.optJSONArray("msg");
        ArrayList<AccountDetailBean> incomeList = new Gson().fromJson(msgArr.toString(), new TypeToken<List<AccountDetailBean>>() {
        }.getType());
        // An empty later page marks the end. pageIndex goes back, for example from 5 to 4, and
        // nothing is appended.
        if (incomeList.size() == 0 && mode == 2) {
            pageIndex--;
            ApplicationUtil.showToast(LdpZIncomeActivity.this, "没有更多消息");
            listView.onRefreshComplete();
            return;
        }
        accountList.addAll(incomeList);
        //刷新数据，刷新完成，跳转到指定位置
        int offset = 0;
        if (mode == 1) {
            listView.getRefreshableView().smoothScrollToPosition(0);
            // After a successful fresh load both pull directions are enabled, so pull-up paging
            // becomes possible.
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        if (mode == 2) {
            // For appended pages the list later scrolls by this footer size so the new rows come
            // into view.
            offset = listView.getFooterSizeAgain();
        }
        final int scrollOffset = offset;
        // Posted to the list's queue so that the adapter update, the end of the refresh animation
        // and the 650 ms scroll run together on the UI thread after this callback.
        listView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
                listView.getRefreshableView().smoothScrollBy(scrollOffset, 650);
            }
        });
    }

    /**
     * 初始化Views
     */
    private void initViews() {
        statusBarView = findViewById(R.id.status_bar_view);
        //获取XML文件中的返回按钮以及标题文字
        backButton = (ImageView) findViewById(R.id.header_img_btn_back);
        titleView = (TextView) findViewById(R.id.header_tv_title);
        //设置标题
        titleView.setText("收益明细");
        backButton.setOnClickListener(this);

        listView = (PullToRefreshListView) findViewById(R.id.ptr_account_list);
        listView.autoRefresh();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPage(pageIndex, 1);
            }
        });
        //往前拉-刷新还是向下拉-刷新
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;
                loadPage(pageIndex, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex++;
                loadPage(pageIndex, 2);
            }
        });
        // The adapter is built on accountList, which handleResponse fills in place.
        adapter = new AccountDetailAdapter(LdpZIncomeActivity.this, accountList);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_btn_back:
                /**
                 * 标题栏－返回按钮
                 */
                AppSys.getInstance().removeActivity(this);
                break;
            //其他的点击事件
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);

        initViews();
        // 判断是否可以自定义状态栏
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        StatusBarUtil.setStatusBarDarkMode(this);
    }

    public void setCustomStatusBar() {
        // Only above KitKat: the placeholder view is given the status bar's height and shown, so
        // content starts below the transparent bar. The cast requires the view's parent to be a
        // LinearLayout.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = statusHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0f);
        }
    }

    //自定状态栏颜色，重写此方法
    public int initStatusBarColor(){
        // A subclass returns a nonzero color to have the bar tinted; 0 selects setCustomStatusBar.
        return 0;
    }
}
