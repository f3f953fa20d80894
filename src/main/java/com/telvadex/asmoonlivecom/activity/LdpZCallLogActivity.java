/*
 * Lists the user's call records page by page from call_list.php: pull-down reloads page 1 and
 * pull-up requests the next page. type 1 marks a refresh and type 2 a load-more. The reply's
 * data.records array is parsed by Gson into CallLogBean objects and appended to callLogs, the list
 * the adapter was built on. The page field is shared between the listeners and the response
 * handler. The handler moves it back by one when a load-more fails or returns nothing, so the same
 * page is requested again.
 */
package com.telvadex.asmoonlivecom.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.CallLogAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.CallLogBean;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravifen.lib.app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LdpZCallLogActivity extends LdpZBaseActivity implements View.OnClickListener {

    private RelativeLayout headerLayout;
    private TextView titleView;
    private View statusBarView;
    private PullToRefreshListView listView;
    private CallLogAdapter adapter;
    /**
     * This list is handed to CallLogAdapter by reference. It must only be cleared and appended to
     * in place, followed by notifyDataSetChanged, never reassigned.
     */
    private List<CallLogBean> callLogs = new ArrayList<>();
    /**
     * One-based number of the most recently requested page. The handler reads this field, not the
     * value passed to loadCallLog.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_log);
        initViews();
    }

    private void initViews() {
        titleView = findViewById(R.id.header_tv_title);
        titleView.setText("通话记录");
        statusBarView = findViewById(R.id.status_bar_view);
        headerLayout = findViewById(R.id.rl_header);

        listView = findViewById(R.id.ptr_call_list);
        listView.autoRefresh();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadCallLog(page, 1);
            }
        });

        // Pull-down resets to page 1 and pull-up advances the page before requesting. Both rely on
        // the handler to step the page back if the load fails.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                loadCallLog(page, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page += 1;
                loadCallLog(page, 2);
            }
        });

        adapter = new CallLogAdapter(this, callLogs);
        listView.setAdapter(adapter);
        findViewById(R.id.header_img_btn_back).setOnClickListener(this);

        if (initStatusBarColor() == 0) {
            setCustomStatusBar();
        } else {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        }

        // The header height is the platform status bar height (or dip2px(20) if that is not found)
        // plus dip2px(46). The top padding equals the bar height.
        int statusBarHeight = ApplicationUtil.dip2px(20);
        int resourceId =
                getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        layoutParams.height = statusBarHeight + ApplicationUtil.dip2px(46);
        headerLayout.setPadding(0, statusBarHeight, 0, 0);
        headerLayout.setLayoutParams(layoutParams);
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

    // type: 1 = refresh, 2 = load more
    private void loadCallLog(int page, final int type) {
        // Only the page number goes to the server. type is carried through the callback so the
        // handler knows whether rows are replaced or appended.
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("page", "" + page);

        AppAsyncHttpHelper.httpsGet("/app/paycall/call_list.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject result) {
                handleCallLogResponse(success, result, type);
            }
        });
    }

    private void handleCallLogResponse(boolean success, JSONObject json, int type) {
        AppLog.e("aaa", "CALL_LIST:" + json);
        if (!success) {
            // Stepping back keeps page at the last page that loaded. For example, a failed load of
            // page 3 leaves page at 2, so the next pull-up asks for 3 again. Page 1 is never
            // lowered.
            if (type == 2 && page > 1) page -= 1;
            adapter.notifyDataSetChanged();
            listView.onRefreshComplete();
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }
        // optInt without a default gives 0 when code is missing, which also counts as a failure
        // here.
        if (json.optInt("code") != 200) {
            if (type == 2 && page > 1) page -= 1;
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            listView.onRefreshComplete();
            return;
        }
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            if (type == 2 && page > 1) page -= 1;
            listView.onRefreshComplete();
            return;
        }

        // Clearing on page 1 makes a pull-down replace the rows, because page was reset to 1
        // before that request.
        if (page == 1) {
            callLogs.clear();
        }
        JSONArray array = data.optJSONArray("records");
        List<CallLogBean> callLogBeans = new Gson().fromJson(array.toString(), new TypeToken<List<CallLogBean>>() {
        }.getType());
        // An empty load-more page marks the end of the data: page goes back by one and no rows are
        // added.
        if (callLogBeans.size() == 0 && type == 2) {
            page -= 1;
            ApplicationUtil.showToast(this, "没有更多消息");
            listView.onRefreshComplete();
            return;
        }

        callLogs.addAll(callLogBeans);
        int scrollOffset = 0;
        if (type == 1) {
            listView.getRefreshableView().smoothScrollToPosition(0);
            // A successful refresh re-enables both pull directions. If the first page comes back
            // empty, the list is narrowed to pull-down only, so no further pages can be requested
            // until a refresh returns rows.
            listView.setMode(PullToRefreshBase.Mode.BOTH);

            if (callLogBeans.size() == 0) {
                View emptyView = LayoutInflater.from(this).inflate(R.layout.rank_info_empty, null, false);
                TextView emptyTips = emptyView.findViewById(R.id.tv_empty_tip);
                emptyTips.setText("您还没有通话记录哦~");
                listView.setEmptyView(emptyView);
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }

        if (type == 2) {
            // After a load-more, the list scrolls down by the size getFooterSizeAgain reports so
            // the new rows come into view. A refresh scrolls by 0.
            scrollOffset = listView.getFooterSizeAgain();
        }

        final int offset = scrollOffset;
        // Posting to the list runs the adapter update, refresh completion and 650 ms scroll
        // together in one later step, after the rows have been added.
        listView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
                listView.getRefreshableView().smoothScrollBy(offset, 650);
            }
        });

    }


    public void setCustomStatusBar() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            // This cast assumes statusBarView sits inside a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0);
        }
    }

    /**
     * Always returns 0, so initViews always takes the setCustomStatusBar path.
     */
    public int initStatusBarColor() {
        return 0;
    }
}
