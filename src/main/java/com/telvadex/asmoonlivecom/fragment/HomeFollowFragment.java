/*
 * Shows a pull-to-refresh list of followed users, fetched page by page from a user-list endpoint
 * with type "4" and held in a list that the adapter also reads. Pulling down calls refreshList,
 * which resets pageIndex to 1 and requests page 1 with action 1. Pulling up calls loadNextPage,
 * which requests the current pageIndex with action 2 unless noMoreData is set.
 * handleUserListResponse parses the reply, updates noMoreData and the footer labels, and advances
 * pageIndex after each non-empty page. It then posts the adapter notification and refresh
 * completion to the list. lastLoadTime is stamped when the fragment stops or loses the
 * user-visible hint, and it allows an automatic refresh only after more than three minutes.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.HomeFollowAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.UserHome;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravifen.lib.app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页-关注界面
 */

public class HomeFollowFragment extends BaseFragment {

    private PullToRefreshListView listView;//滚动列表
    private HomeFollowAdapter adapter;
    /**
     * The adapter is built on this same list object, so changes made here appear once
     * notifyDataSetChanged runs.
     */
    protected List<UserHome> mUserHomeList = new ArrayList<>();
    /**
     * Next page to request. The handler increments it after each non-empty response, so after a
     * refresh of page 1 it holds 2 for the next pull-up.
     */
    private int pageIndex = 1;
    private final String type = "4";
    /**
     * Set when a response has an empty msg array. It stops further pull-up requests and switches
     * the footer text until a non-empty page arrives.
     */
    private boolean noMoreData;

    protected View emptyView;//空布局

    /**
     * Stays zero until the first stop or hide; shouldAutoRefresh returns false for zero.
     */
    private long lastLoadTime;
    /**
     * 3 * 60 * 1000 = 180000 ms.
     */
    public static final long AUTO_REFRESH_TIME = 3 * 60 * 1000;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        pageName = "关注";
        View layout = inflater.inflate(R.layout.fragment_home_follow, container, false);

        listView = (PullToRefreshListView) layout.findViewById(R.id.pull_refresh_follow_list);
        //空布局
        emptyView = inflater.inflate(R.layout.home_list_empty, container, false);
        TextView textView = (TextView) emptyView.findViewById(R.id.tv_none_tips);
        textView.setText("您关注过的小姐姐才会出现在这里~");

        adapter = new HomeFollowAdapter(getActivity(), mUserHomeList);
        listView.setAdapter(adapter);
        // This 20dp fallback is used when the system status_bar_height dimen is not found, which
        // getIdentifier reports as 0.
        int statusBarHeight = ApplicationUtil.dip2px(20);
        int statusBarId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarId > 0) {
            statusBarHeight = getActivity().getResources().getDimensionPixelSize(statusBarId);
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
        // Places the list below the status bar plus 65dp; the cast requires the list's layout
        // params to be LinearLayout params.
        layoutParams.setMargins(layoutParams.leftMargin, statusBarHeight + ApplicationUtil.dip2px(65), layoutParams.rightMargin, 0);
        listView.setLayoutParams(layoutParams);
        // Issues the first page-1 request and registers the pull listeners.
        initData();
        setupLoadingLabels();
        return layout;
    }

    /**
     * 下拉刷新
     */
    private void refreshList() {
        // The response handler increments pageIndex, so resetting it here makes the next pull-up
        // ask for page 2.
        pageIndex = 1;
        requestUserList(type, 1, 1);
    }

    /**
     * 加载下一页
     */
    private void loadNextPage() {
        // No request is sent, so the pull-up indicator is finished here instead of by a response.
        if (noMoreData) {
            listView.onRefreshComplete();
            return;
        }
        // Action 2 marks a pull-up, so the handler scrolls by the footer height after appending.
        requestUserList(type, pageIndex, 2);
    }

    /**
     * 设置上拉/下拉提示文字
     */
    private void setupLoadingLabels() {
        //顶部
        ILoadingLayout headerLoadingLayout = listView.getLoadingLayoutProxy(true, false);
        headerLoadingLayout.setPullLabel(getResources().getString(R.string.list_start_pull_label));
        headerLoadingLayout.setRefreshingLabel(getResources().getString(R.string.list_start_refreshing_label));
        headerLoadingLayout.setReleaseLabel(getResources().getString(R.string.list_start_release_label));
        //底部
        ILoadingLayout footerLoadingLayout = listView.getLoadingLayoutProxy(false, true);
        footerLoadingLayout.setPullLabel(getResources().getString(R.string.list_end_pull_label));
        footerLoadingLayout.setRefreshingLabel(getResources().getString(R.string.list_end_refreshing_label));
        footerLoadingLayout.setReleaseLabel(getResources().getString(R.string.list_end_release_label));
        // A null drawable leaves the footer with text only.
        footerLoadingLayout.setLoadingDrawable(null);
    }

    private void updateFooterLabels() {
        ILoadingLayout footerLoadingLayout = listView.getLoadingLayoutProxy(false, true);
        // Uses the same "no more" text for all three footer states, so pulling up shows it
        // throughout.
        if (noMoreData) {
            String label = getResources().getString(R.string.nomore);
            footerLoadingLayout.setPullLabel(label);
            footerLoadingLayout.setRefreshingLabel(label);
            footerLoadingLayout.setReleaseLabel(label);
        } else {
            footerLoadingLayout.setPullLabel(getResources().getString(R.string.list_end_pull_label));
            footerLoadingLayout.setRefreshingLabel(getResources().getString(R.string.list_end_refreshing_label));
            footerLoadingLayout.setReleaseLabel(getResources().getString(R.string.list_end_release_label));
        }
        footerLoadingLayout.setLoadingDrawable(null);
    }

    private void initData() {
        refreshList();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNextPage();
            }
        });
    }

    /**
     * 自动加载数据
     */
    public void activeRefresh() {
        // Refreshes only while the user-visible hint is set.
        if (getUserVisibleHint()) {
            autoRefresh();
        }
    }

    /**
     * 自动下拉刷新
     */
    public void autoRefresh() {
        if (listView != null) {
            listView.autoRefresh();
            listView.getRefreshableView().setSelection(0);
            // Limits the list to pull-down; a successful pull-down response sets the mode back to
            // BOTH.
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    public void autoRefreshList() {
        if (shouldAutoRefresh()) {
            autoRefresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stamping here lets a return after more than three minutes trigger autoRefreshList.
        setLastLoadTime();
    }

    /**
     * 从网络上获取数据
     */
    protected void requestUserList(String type, final int page, final int action) {
        // Hidden during loading; the handler sets it again when a request fails with an empty
        // list, or when a page comes back empty.
        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        //用户ID
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("type", type);
        params.put("page", String.valueOf(page));

        // Coordinates are sent only when the network provider is enabled and has a last fix;
        // otherwise the parameters leave them out.
        Location location = getLastLocation();
        if (location != null) {
            params.put("longitude", "" + location.getLongitude());
            params.put("latitude", "" + location.getLatitude());
        }
        AppLog.e("aaa", "USER_LIST,params-->" + params);
        AppAsyncHttpHelper.httpsGet("/app/index/user_list.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean status, JSONObject data) {
                // page and action are final so the callback knows which request it is answering.
                handleUserListResponse(status, data, page, action);
            }
        });
    }

    /**
     * 获取地址信息
     */
    private Location getLastLocation() {
        LocationManager locationManager = (LocationManager) AppSys.getInstance().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        Location location = null;
        // Only the network provider is consulted, and getLastKnownLocation may still return null.
        if (providers != null && providers.contains(LocationManager.NETWORK_PROVIDER)) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    /**
     * 处理响应
     */
    private void handleUserListResponse(boolean status, JSONObject data, int page, int action) {
        AppLog.e("aaa", "关注列表--->" + data);
        // A failure returns before the try block, so it skips the finally steps, including the
        // parent's stopAnimation.
        if (!status) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            listView.onRefreshComplete();
            if (mUserHomeList.size() == 0) {
                listView.setEmptyView(emptyView);
            }
            return;
        }
        int footerScrollY = 0;
        try {
            // A missing data or msg key throws JSONException, which the catch logs; the finally
            // block still completes the refresh.
            JSONArray jsonArray = data.getJSONObject("data").getJSONArray("msg");
            if (jsonArray == null || jsonArray.length() == 0) {
                // An empty page 1 clears the old items, while an empty later page keeps what is
                // already loaded. The return still runs the finally block.
                if (page == 1) {
                    mUserHomeList.clear();
                }
                listView.setEmptyView(emptyView);
                noMoreData = true;
                updateFooterLabels();
                return;
            } else {
                noMoreData = false;
                updateFooterLabels();
            }
            // The anonymous TypeToken keeps the List<UserHome> generic type for Gson.
            List<UserHome> tmpList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<UserHome>>() {
            }.getType());
            // Page 1 replaces the list and later pages append; for example, 10 items on page 2
            // after 20 make 30.
            if (page == 1) {
                mUserHomeList.clear();
            }
            for (int i = 0, count = tmpList.size(); i < count; i++) {

                mUserHomeList.add(tmpList.get(i));
            }
            pageIndex++;
            // Only a successful pull-down restores pulling in both directions.
            if (action == 1) {// 下拉刷新
                listView.getRefreshableView().smoothScrollToPosition(0);
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // For a pull-up, scrolling by the footer size brings the newly appended rows into
            // view; a pull-down scrolls by 0.
            footerScrollY = action == 2 ? listView.getFooterSizeAgain() : footerScrollY;
            final int scrollY = footerScrollY;
            // Posted so that the notification, completion and scroll run together later on the
            // list's UI thread.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    listView.getRefreshableView().smoothScrollBy(scrollY, 650);
                }
            });
            // The cast requires the parent to be a HomeFragment.
            if (getParentFragment() != null) {
                ((HomeFragment) getParentFragment()).stopAnimation();
            }
        }
    }

    public void setLastLoadTime() {
        lastLoadTime = System.currentTimeMillis();
    }

    private boolean shouldAutoRefresh() {
        if (lastLoadTime == 0) {
            return false;
        }

        boolean shouldRefresh = false;
        long current = System.currentTimeMillis();
        // For example, if the fragment was hidden at t and becomes visible at t+200000 ms, then
        // 200000 > 180000 and it refreshes; exactly 180000 does not.
        if ((current - lastLoadTime) > AUTO_REFRESH_TIME) {
            shouldRefresh = true;
        }
        return shouldRefresh;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible checks the elapsed time, and becoming invisible stamps it.
        if (isVisibleToUser) {
            autoRefreshList();
        } else {
            setLastLoadTime();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on every change, whether hidden is true or false.
        autoRefresh();
    }
}
