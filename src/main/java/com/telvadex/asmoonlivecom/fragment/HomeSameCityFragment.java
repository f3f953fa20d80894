/*
 * Shows a paged, pull-to-refresh list of users fetched from the server with the device's last
 * network location, and opens a user's detail screen on tap. Pull-down resets to page 1 and
 * pull-up asks for the next page, both through requestUserList, whose callback handleUserList
 * merges the parsed rows into mUserHomeList and advances page. The first load starts from
 * onCreateView or setUserVisibleHint, whichever finds the other condition already met.
 * lastLoadTime, recorded when the fragment is hidden or stopped, decides whether becoming visible
 * again triggers an automatic refresh. The adapter reports which row is playing a voice clip, so
 * the list can stop it once scrolled past.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZUserDetailsActivity;
import com.telvadex.asmoonlivecom.adatper.SameCityListAdapter;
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

public class HomeSameCityFragment extends BaseFragment implements View.OnClickListener, SameCityListAdapter.OnVoiceClickListener {

    private PullToRefreshListView pullRefreshListView;
    protected SameCityListAdapter mBaseAdapter;
    /**
     * Backing list shared with the adapter: it is filled only in handleUserList, so the adapter
     * must be notified after each change.
     */
    protected List<UserHome> mUserHomeList = new ArrayList<UserHome>();
    /**
     * Next page to request: a refresh resets it to 1 and each non-empty response adds one, so
     * after a refresh, pull-up asks for page 2, then 3.
     */
    private int page = 1;
    private final String requestType = "2";
    private boolean viewCreated = false;
    private boolean userVisible = false;
    /**
     * Set once any response has been handled, successful or not; it stops setUserVisibleHint from
     * reloading on every later show.
     */
    private boolean responseHandled = false;
    private boolean hidden;    //fragment是否隐藏
    private boolean autoRefreshEnabled;
    /**
     * Zero means no time recorded yet, which isAutoRefreshDue treats as not due.
     */
    private boolean autoRefreshNeeded = true;
    private long lastLoadTime; //最后一次加载时间
    private boolean noMoreData;//没有更多
    /**
     * Adapter position of the row last reported as playing; the scroll listener compares it with
     * the first visible row.
     */
    private int voicePosition; //播放语音的item的position
    private TextView tvNoLocation;
    public static final long AUTO_REFRESH_TIME = 3 * 60 * 1000; //自动刷新的间隔时间 3分钟
    private View emptyView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup
            container, @Nullable Bundle savedInstanceState) {
        pageName = "同城";
        View view = inflater.inflate(R.layout.fragment_home_left, container, false);
        emptyView =  inflater.inflate(R.layout.home_list_empty,container,false);

        initViews(view);
        // Covers the case where the fragment was marked visible before its view existed, so
        // setUserVisibleHint could not load yet.
        if (userVisible) {
            refreshUserList();
        }

        return view;
    }

    private void initLoadingLabels(){
        // The start (pull-down) and end (pull-up) loading layouts get separate labels;
        // updateFooterLabels later swaps the end labels depending on noMoreData.
        ILoadingLayout startLabels = pullRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getResources().getString(R.string.list_start_pull_label));// 下拉刷新
        startLabels.setRefreshingLabel(getResources().getString(R.string.list_start_refreshing_label));// 正在载入
        startLabels.setReleaseLabel(getResources().getString(R.string.list_start_release_label));// 释放刷新

        ILoadingLayout endLabels = pullRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getResources().getString(R.string.list_end_pull_label));
        endLabels.setRefreshingLabel(getResources().getString(R.string.list_end_refreshing_label));
        endLabels.setReleaseLabel(getResources().getString(R.string.list_end_release_label));
        endLabels.setLoadingDrawable(null);
    }

    private void initViews(View view) {
        pullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        tvNoLocation = (TextView) view.findViewById(R.id.tv_no_location);
        tvNoLocation.setOnClickListener(this);

        mBaseAdapter = new SameCityListAdapter(getActivity(), mUserHomeList, this);
        pullRefreshListView.setAdapter(mBaseAdapter);

        pullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list reports positions one higher than the data index, so row 1 maps to
                // mUserHomeList index 0.
                UserHome userHome = mUserHomeList.get(position - 1);
                    Bundle bundle = new Bundle();
                    bundle.putString("USER_ID", userHome.getId());
                    AppUser.getInstance().getUser().getSex();
                ApplicationUtil.jumpToActivity(getContext(), LdpZUserDetailsActivity.class, bundle);
            }
        });

        pullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Uses the same one-row offset as the item click handler; with voicePosition 3,
                // playback stops once firstVisibleItem reaches 5, meaning the playing row has
                // scrolled off the top.
                if (firstVisibleItem - 1 > voicePosition) {
                    stopListVoice();
                }
            }
        });

        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshUserList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Completes the refresh at once so the footer does not stay spinning when the last
                // response was empty.
                if (noMoreData) {
                    pullRefreshListView.onRefreshComplete();
                    return;
                }
                loadMoreUsers();
            }
        });
        initLoadingLabels();

        // Top margin is the status bar height plus 65dp; it falls back to 20dp when the system
        // dimension resource is not found.
        int status_bar_height = ApplicationUtil.dip2px(20);
        int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            status_bar_height = getActivity().getResources().getDimensionPixelSize(resourceId);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pullRefreshListView
                .getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, status_bar_height + ApplicationUtil.dip2px(65),
                layoutParams.rightMargin, layoutParams.bottomMargin);
        pullRefreshListView.setLayoutParams(layoutParams);
        // Read by setUserVisibleHint so a visibility change before the views exist does not start
        // a request on a null list.
        viewCreated = true;
    }

    private void loadMoreUsers() {
        // Uses the current page unchanged because the previous successful response already
        // advanced it.
        requestUserList(page, 2);
    }

    private void refreshUserList() {
        page = 1;
        requestUserList(page, 1);
    }

    //获取当前系统时间与上次加载数据的间隔，是否大于设定值
    private boolean isAutoRefreshDue() {
        // Never-recorded time counts as not due, so the very first display does not auto-refresh
        // here.
        if (lastLoadTime == 0) {
            return false;
        }
        // Due only when more than 180000 ms have passed since the fragment was last hidden or
        // stopped.
        return System.currentTimeMillis() - lastLoadTime > AUTO_REFRESH_TIME;
    }

    private void updateFooterLabels() {
        ILoadingLayout endLabels = pullRefreshListView.getLoadingLayoutProxy(false, true);
        if (noMoreData) {
            // All three end-label states show the same no-more text, so pulling up gives the same
            // feedback at every stage.
            endLabels.setPullLabel(getResources().getString(R.string.nomore));
            endLabels.setRefreshingLabel(getResources().getString(R.string.nomore));
            endLabels.setReleaseLabel(getResources().getString(R.string.nomore));
        } else { //是否还有更多
            // 使用默认值
            endLabels.setPullLabel(getResources().getString(R.string.list_end_pull_label));
            endLabels.setRefreshingLabel(getResources().getString(R.string.list_end_refreshing_label));
            endLabels.setReleaseLabel(getResources().getString(R.string.list_end_release_label));
        }
        endLabels.setLoadingDrawable(null);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_no_location:
                //打开对应 APP 设置页面
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                // Opens this app's system settings page so the user can grant location, which
                // getNetworkLocation depends on.
                startActivityForResult(intent, 8);
                break;
            default:
                break;
        }
    }

    /**
     * @param isVisibleToUser 如果可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // Loads only the first time the fragment becomes visible after its view exists; later
        // shows rely on autoRefreshList.
        if (viewCreated && isVisibleToUser && !responseHandled) {
            refreshUserList();
        }

        if (isVisibleToUser) {
            autoRefreshList();
        } else {
            // 记录列表停留时间
            setLastLoadTime();
            // Stops voice playback when the page is no longer visible.
            stopListVoice();
        }
    }

    public void autoRefreshList() {
        if (isAutoRefreshDue()) {
            autoRefresh();
        }
    }

    public void activeRefresh() {
        // 即时触发
        if (getUserVisibleHint()) {
            autoRefresh();
        }
    }

    public void autoRefresh() {
        if (pullRefreshListView != null) {
            // Switching to PULL_FROM_START disables pull-up until a successful non-empty refresh
            // restores BOTH in handleUserList.
            pullRefreshListView.autoRefresh();
            pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (autoRefreshEnabled) {
            setLastLoadTime();
        }

    }

    public void setLastLoadTime() {
        lastLoadTime = System.currentTimeMillis();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Acts only when autoRefreshEnabled is set; otherwise hiding or showing changes nothing.
        if (!autoRefreshEnabled) {
            return;
        }

        this.hidden = hidden;
        autoRefresh();

    }

    /**
     * type为1，刷新，需滑到顶部；为2，加载更多，需滑到刚好显示出本页新加载数据
     */
    private void handleUserList(boolean isSuccess, JSONObject jsonObject, int requestPage, int loadType) {
        AppLog.e("aaa", "同城列表--->" + jsonObject);
        if (!isSuccess) {

            // On failure only pull-down stays enabled, so the user can retry from the top but
            // cannot page further.
            pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

            pullRefreshListView.onRefreshComplete();

            pullRefreshListView.setEmptyView(emptyView);
            return;
        }

        try {
            JSONObject object = jsonObject.getJSONObject("data");
            // A missing data or msg key throws here; the catch swallows it and the finally block
            // still completes the refresh.
            JSONArray listArray = object.getJSONArray("msg");

            //如果新获取的数据为0 、显示没有更多数据的提示文字
            if (listArray == null || listArray.length() == 0) {
                // An empty first page clears old rows so the empty view appears; an empty later
                // page keeps the loaded rows.
                if (requestPage == 1) {
                    mUserHomeList.clear();
                }
                pullRefreshListView.setEmptyView(emptyView);
                noMoreData = true;
                updateFooterLabels();
                // Returning from inside try still runs the finally block, so the spinner stops and
                // responseHandled is set.
                return;
            }

            noMoreData = false;
            updateFooterLabels();

            Gson gson = new Gson();
            List<UserHome> list = gson.fromJson(listArray.toString(), new TypeToken<List<UserHome>>() {
            }.getType());
            if (requestPage == 1) {
                mUserHomeList.clear();
            }

            int size = list.size();
            for (int i = 0; i < size; i++) {
                mUserHomeList.add(list.get(i));
            }

            // Advances only after rows were appended, so an empty or failed response retries the
            // same page.
            page++;
            if(loadType == 1) {
                pullRefreshListView.getRefreshableView().smoothScrollToPosition(0);
                // Re-enables pull-up paging after a successful refresh.
                pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //加载更多时，获取需要滑动的距离
            final int scrollSize = loadType == 2 ? pullRefreshListView.getFooterSizeAgain() : 0;

            // Posted to the list's message queue so the adapter refresh and scroll run on the UI
            // thread after this callback returns.
            pullRefreshListView.post(new Runnable() {
                @Override
                public void run() {
                    mBaseAdapter.notifyDataSetChanged();
                    pullRefreshListView.onRefreshComplete();
                    pullRefreshListView.getRefreshableView().smoothScrollBy(scrollSize, 650);

                }
            });

            //动画暂停
            if (getParentFragment() != null) {
                ((HomeFragment) getParentFragment()).stopAnimation();
            }

            // Set even on parse errors, so a bad response is not retried automatically when the
            // page is shown again.
            responseHandled = true;
        }
    }

    protected void requestUserList(final int requestPage, final int loadType) {

        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("type", requestType);
        params.put("page", String.valueOf(requestPage));

        // Coordinates are sent only when a network-provider fix exists; otherwise the request
        // carries just uid, type and page.
        Location location = getNetworkLocation();
        if (location != null) {
            params.put("longitude", location.getLongitude() + "");
            params.put("latitude", location.getLatitude() + "");
        }

        AppLog.e("aaa","同城 -- params:" + params);

        AppAsyncHttpHelper.httpsGet("/app/index/user_list.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject jsonObject) {

                handleUserList(isSuccess, jsonObject, requestPage, loadType);
            }
        });
    }


    private Location getNetworkLocation() {

        LocationManager locationManager = (LocationManager) AppSys
                .getInstance().getSystemService(Context.LOCATION_SERVICE);

        List<String> providers = locationManager
                .getProviders(true);

        Location loc = null;
        // Checks only enabled providers, so a disabled network provider yields null rather than a
        // stale fix.
        if (providers != null && providers.contains(LocationManager.NETWORK_PROVIDER)) {
            loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return loc;
    }


    @Override
    public void onVoiceClick(int position) {
        voicePosition = position;

    }

    //停止播放语音的方法
    public void stopListVoice() {
        // Guards calls from setUserVisibleHint or the scroll listener that can arrive before
        // onCreateView has built the adapter.
        if (mBaseAdapter != null) {
            mBaseAdapter.stopPlayVoice();
        }
    }
}
