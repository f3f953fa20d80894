/*
 * Shows the current user's dates in a pull-to-refresh list, loaded page by page from
 * /app/date/my_date.php. A pull down sets page to 1 and calls loadDates(1), which replaces the
 * rows in the shared dates list. A pull up adds 1 to page and calls loadDates(2), which appends to
 * that list. Every response goes through handleListResponse, which fills dates (the adapter reads
 * this list directly) and switches the list between its data, empty and error states. It does this
 * by changing the pull mode and the empty view. initData and the error view's reload button both
 * call autoRefresh.
 */
package com.telvadex.asmoonlivecom.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.MineDateAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.MineDate;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LdpZMineDateActivity extends LdpZBaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private PullToRefreshListView listView;
    private MineDateAdapter adapter;
    /**
     * The adapter is built on this same list, so clearing or appending here and then calling
     * notifyDataSetChanged changes what the list shows.
     */
    private List<MineDate> dates = new ArrayList<>();
    private TextView dateTipView;
    private View errorView;
    private TextView emptyView;
    /**
     * This is the page number sent to the server. It starts at 0, a pull down sets it to 1 before
     * loading, and each pull up adds 1, so three pull ups after a refresh ask for pages 2, 3 and
     * 4.
     */
    private int page = 0;

    private void initView() {
        backButton = (ImageView) findViewById(R.id.header_img_btn_back);
        titleView = (TextView) findViewById(R.id.header_tv_title);
        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_date);
        adapter = new MineDateAdapter(this, dates);
        listView.setAdapter(adapter);

        titleView.setText("我的约会");
        backButton.setOnClickListener(this);
        addDateTip();
        initData();
    }

    /**
     * 处理响应状态
     *
     * @param success  请求是否成功，true则请求成功
     * @param jsonRoot 服务器返回的Json数据
     * @param type     请求类型：type = 1 下拉刷新
     *                 type = 2　上拉加载
     */
    private void handleListResponse(boolean success, JSONObject jsonRoot, int type) {
        // A network failure returns before the try block, so the finally step never runs here;
        // showErrorView ends the refresh itself.
        if (!success) {// 网络异常
            showErrorView();
            return;
        }
        // Any code other than 200 counts as a server error, including a missing code read as -1.
        // The toast shows the server's desc, or the network_err string when desc is absent.
        if (jsonRoot.optInt("code", -1) != 200) {// 服务器处理异常
            showErrorView();
            ApplicationUtil.showToast(LdpZMineDateActivity.this,
                    jsonRoot.optString("desc", getResources().getString(R.string.network_err)));
            return;
        }
        try {
            JSONObject json = jsonRoot.getJSONObject("data");
            // 操作成功
            if (json.optInt("result", -1) == 1) {
                JSONArray jsonArray = json.getJSONObject("msg").getJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    Gson gson = new Gson();
                    List<MineDate> mineDates = gson.fromJson(jsonArray.toString(), new TypeToken<List<MineDate>>() {
                    }.getType());
                    // Only page 1 clears first, so a refresh replaces the rows and later pages
                    // append. For example, 10 rows on page 1 plus 10 on page 2 gives 20.
                    if (page == 1) {
                        dates.clear();
                    }
                    dates.addAll(mineDates);
                    adapter.notifyDataSetChanged();
                    if (type == 1) {// 只有在下拉刷新的时候才滚动
                        listView.getRefreshableView().smoothScrollToPosition(0);
                        // Pull-up loading becomes available only after a refresh that returned
                        // rows; until then the mode is PULL_FROM_START.
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                } else {// 没数据
                    // An empty first page shows the empty view and turns pulling off. An empty
                    // later page keeps the rows and shows a no-more toast after 1200 ms.
                    if (page == 1) {
                        showEmptyView();
                    } else {
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ApplicationUtil.showToast(LdpZMineDateActivity.this, "没有更多的信息了");
                            }
                        }, 1200);
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed body is only logged, and the finally block still completes the refresh.
            e.printStackTrace();
        } finally {
            // After a pull up, the list scrolls down by getFooterSizeAgain() over 650 ms. After a
            // pull down, dy is 0, so nothing scrolls.
            final int dy = type == 2 ? listView.getFooterSizeAgain() : 0;
            // Posted, so the refresh completion and the scroll run after this method returns, on
            // the list view's queue.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    listView.getRefreshableView().smoothScrollBy(dy, 650);
                }
            });
        }
    }

    /**
     * 添加底部的文字
     */
    private void addDateTip() {
        // The tip view is built once and reused. Passing isSelectable as false to addFooterView
        // keeps the tip from acting as a clickable row.
        if (dateTipView == null) {
            dateTipView = new TextView(this);
            dateTipView.setText("送花可在女生应邀列表中优先显示");
            dateTipView.setTextColor(Color.parseColor("#e2e2e2"));
            dateTipView.setTextSize(14);
            dateTipView.setPadding(0, ApplicationUtil.dip2px(72), 0,
                    ApplicationUtil.dip2px(36));
            dateTipView.setGravity(Gravity.CENTER_HORIZONTAL);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            dateTipView.setLayoutParams(lp);
        }
        listView.getRefreshableView().addFooterView(dateTipView, null, false);
    }

    /**
     * 加载数据
     *
     * @param type 数据来源：1 下拉刷新
     *             ２上拉加载
     */
    private void loadDates(final int type) {
    	// Hides an earlier error view before a new request so it does not stay on screen during
    	// loading.
    	if(errorView != null && errorView.getVisibility() ==View.VISIBLE) {
        	errorView.setVisibility(View.GONE);
        }
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        // uid comes from the user held by AppUser. page is read when the request is built, so the
        // refresh listener must set it before calling here.
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("page", String.valueOf(page));
        AppAsyncHttpHelper.httpsGet("/app/date/my_date.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject t) {
                // type is captured by the callback so the handler knows whether this was a refresh
                // (1) or a load-more (2).
                handleListResponse(success, t, type);
            }
        });
    }

    private void showEmptyView() {
        if (emptyView == null) {
            emptyView = new TextView(this);
            emptyView.setText("等什么呢！妹子都浴火难耐了！还不去约会撩妹！！");
            emptyView.setTextColor(Color.parseColor("#e2e2e2"));
            emptyView.setTextSize(14);
            emptyView.setPadding(0, ApplicationUtil.dip2px(103),
                    0, 0);
            emptyView.setGravity(Gravity.BOTTOM);
            emptyView.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            emptyView.setLayoutParams(lp);
        }
        // Emptying dates makes the adapter empty, so the list shows the empty view set on the next
        // line.
        dates.clear();
        listView.setEmptyView(emptyView);
        adapter.notifyDataSetChanged();
        // DISABLED turns off both pull directions while the empty state is shown.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.onRefreshComplete();
    }

    /**
     * 展示错误视图
     */
    private void showErrorView() {
        if (errorView == null) {
            // Inflated once with no parent. Its reload button routes to onClick, which calls
            // autoRefresh.
            errorView = getLayoutInflater().inflate(R.layout.partial_common_error, null);
            errorView.findViewById(R.id.btn_reload).setOnClickListener(this);
        }
        dates.clear();
        listView.setEmptyView(errorView);
        adapter.notifyDataSetChanged();
        // Only pull-down stays enabled after an error, so the user can retry by pulling but cannot
        // load more pages.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.onRefreshComplete();
    }

    private void initData() {
        // autoRefresh is called before the refresh listener below is registered.
        autoRefresh();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to page 1 makes handleListResponse clear the old rows before adding
                // the new ones.
                page = 1;
                loadDates(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is increased before the request so that loadDates sends the next page
                // number.
                page += 1;
                loadDates(2);
            }
        });
    }

    protected void autoRefresh() {
        // Starts the list's refresh, then limits pulling to the start, the same mode used after an
        // error.
        listView.autoRefresh();
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.header_img_btn_back:
                // The header back button passes this activity to AppSys.removeActivity.
                AppSys.getInstance().removeActivity(LdpZMineDateActivity.this);
                break;
            case R.id.btn_reload:// 重新加载
                autoRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up views by id.
        setContentView(R.layout.activity_mine_date);
        initView();
    }
}
