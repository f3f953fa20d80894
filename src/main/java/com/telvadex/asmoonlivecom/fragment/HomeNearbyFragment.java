/*
 * Shows a "nearby" user list: it fetches one page of users from the server with the device's last
 * network location, fills a pull-to-refresh list, and plays the first user's video muted and
 * looping in a header area. The first load starts from onCreateView or setUserVisibleHint,
 * whichever runs when the view exists and the fragment is visible. Later loads come from
 * pull-to-refresh, or from auto-refresh once more than three minutes have passed since the
 * fragment was last hidden or stopped. Every response goes through handleListResponse, which
 * refills the shared mUserHomeList in place. Visibility changes pause and resume the video.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZUserDetailsActivity;
import com.telvadex.asmoonlivecom.adatper.NearbyListAdapter;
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
import com.pili.pldroid.player.PlayerState;
import com.pili.pldroid.player.widget.PLVideoView;
import com.dravifen.lib.app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeNearbyFragment extends BaseFragment implements View.OnClickListener {


    private String currentVideoUrl;
    /**
     * 3 * 60 * 1000 = 180000 ms, the gap isRefreshDue compares against.
     */
    public static final long AUTO_REFRESH_TIME = 3 * 60 * 1000;

    private PullToRefreshListView pullRefreshList;
    /**
     * Passed to NearbyListAdapter's constructor and only ever cleared and refilled in place, never
     * reassigned; item clicks and the video header index into it.
     */
    protected List<UserHome> mUserHomeList = new ArrayList<UserHome>();

    protected NearbyListAdapter nearbyListAdapter;
    private View emptyView;
    private TextView tvNoLocation;
    private RelativeLayout rlContent;
    private PLVideoView mVideoView;

    /**
     * Sent as the "type" parameter on every list request from this fragment.
     */
    private final String listType = "5";//附近
    /**
     * Set at the end of initViews so setUserVisibleHint only requests once the list and adapter
     * exist.
     */
    private boolean mIsCreateView = false;
    private boolean mIsVisibleToUser = false;//当前是否对用户可见
    /**
     * Stays 0 until the fragment is first hidden or stopped; isRefreshDue treats 0 as not due.
     */
    private long lastLoadTime;
    /**
     * Set in the finally block only after a successful status, even if parsing fails; once true,
     * setUserVisibleHint stops issuing its first-load request.
     */
    private boolean mHasLoadData;
    /**
     * Chooses which footer labels updateFooterLabels applies.
     */
    private boolean noMoreData;


    public HomeNearbyFragment() {

    }

    private void requestDefaultList() {
         requestUserList(listType);
    }

    /**
     * Uses only the network provider: returns null when it is not among the enabled providers, and
     * can also return null when that provider has no cached fix.
     */
    private Location getLastLocation() {
        LocationManager locationManager = (LocationManager) AppSys.getInstance().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        if (providers != null && providers.contains(LocationManager.NETWORK_PROVIDER)) {    // 判断是否存在网络定位
            bestLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } else {
            return null;
        }

        return bestLocation;
    }

    /**
     * 设置下拉刷新文案
     */
    private void setupLoadingLabels() {

        // The (true, false) proxy covers the start (pull-down) layouts and (false, true) the end
        // layouts; updateFooterLabels later rewrites the end labels on each response.
        ILoadingLayout startLabels = pullRefreshList.getLoadingLayoutProxy(
                true, false);
        startLabels.setPullLabel(getResources().getString(
                R.string.list_start_pull_label));
        startLabels.setRefreshingLabel(getResources().getString(
                R.string.list_start_refreshing_label));
        startLabels.setReleaseLabel(getResources().getString(
                R.string.list_start_release_label));

        ILoadingLayout endLabels = pullRefreshList.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel(getResources().getString(
                R.string.list_end_pull_label));
        endLabels.setRefreshingLabel(getResources().getString(
                R.string.list_end_refreshing_label));
        endLabels.setReleaseLabel(getResources().getString(
                R.string.list_end_release_label));
        endLabels.setLoadingDrawable(null);
    }

    /**
     * A failed status clears the rows and shows the empty view without touching noMoreData or
     * mHasLoadData, so the next visibility change can retry the first load.
     */
    private void handleListResponse(boolean status, JSONObject response) {
        AppLog.e("aaa","附近列表--->"+response);
        if (!status) {
            mUserHomeList.clear();
            nearbyListAdapter.notifyDataSetChanged();
            pullRefreshList.onRefreshComplete();
            pullRefreshList.setEmptyView(emptyView);
            return;
        }
        try {
            // A missing "data" or "msg" key throws here and lands in the catch, which shows the
            // empty view but leaves the previous rows in place.
            JSONArray array = response.getJSONObject("data").getJSONArray("msg");
            // An empty page clears the current rows, ends the refresh and switches the footer to
            // the "no more" labels.
            if (array == null || array.length() == 0) {
                //没有更多数据
                mUserHomeList.clear();
                nearbyListAdapter.notifyDataSetChanged();
                pullRefreshList.onRefreshComplete();
                pullRefreshList.setEmptyView(emptyView);
                noMoreData = true;
                updateFooterLabels();
                return;
            }
            noMoreData = false;
            updateFooterLabels();
            // Gson maps each element of the array to a UserHome; the list then replaces the old
            // rows entirely, since only page 1 is ever requested.
            List<UserHome> list = new Gson().fromJson(array.toString(), new TypeToken<List<UserHome>>() {
            }.getType());
            mUserHomeList.clear();
            mUserHomeList.addAll(list);
            // Only reads index 0, so it can run before the adapter is notified.
            playFirstVideo();

            // The adapter refresh and the end of the refresh animation are queued on the list's
            // message queue rather than run inline.
            pullRefreshList.post(new Runnable() {
                @Override
                public void run() {
                    nearbyListAdapter.notifyDataSetChanged();
                    pullRefreshList.onRefreshComplete();
                    pullRefreshList.getRefreshableView().smoothScrollBy(0, 650);
                }
            });

            // Assumes the parent is a HomeFragment; a null parent or a different type throws
            // inside the try and is handled by the catch.
            HomeFragment homeFragment = (HomeFragment) getParentFragment();
            homeFragment.stopAnimation();

        } catch (Exception e) {
            e.printStackTrace();
            pullRefreshList.onRefreshComplete();
            pullRefreshList.setEmptyView(emptyView);
        } finally {
            mHasLoadData = true;
        }

    }


    /**
     * Wires the adapter, click and refresh listeners; it must run before any request, because
     * requestUserList and handleListResponse use the adapter and list without null checks.
     */
    private void initViews(View view) {
        pullRefreshList = view.findViewById(R.id.pull_refresh_list);
        tvNoLocation = view.findViewById(R.id.tv_no_location);
        rlContent = view.findViewById(R.id.rl_video_content);
        mVideoView = view.findViewById(R.id.play_view_nearby);


        nearbyListAdapter = new NearbyListAdapter(getActivity(), mUserHomeList);
        pullRefreshList.setAdapter(nearbyListAdapter);
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The click position is shifted down by one to index mUserHomeList, e.g. position
                // 1 opens the first user.
                bundle.putString("USER_ID", mUserHomeList.get(position - 1).getId());
                ApplicationUtil.jumpToActivity(getContext(), LdpZUserDetailsActivity.class, bundle);
            }
        });
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Every pull re-requests page 1 with the same type.
                requestDefaultList();
            }
        });
        tvNoLocation.setOnClickListener(this);
        rlContent.setOnClickListener(this);

        setupLoadingLabels();
        mIsCreateView = true;


    }

    /**
     * The no-location banner opens this app's system settings page so location access can be
     * granted. The video header opens the details of the first user, whose video it plays.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_no_location:
                Intent intent = new Intent(
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:"+getActivity().getPackageName()));
                startActivityForResult(intent, 8);
                break;

            case R.id.rl_video_content:
                if (mUserHomeList.size() > 0) {
                    UserHome userHome = mUserHomeList.get(0);
                    Bundle bundle = new Bundle();
                    bundle.putString("USER_ID", userHome.getId());
                    ApplicationUtil.jumpToActivity(getContext(), LdpZUserDetailsActivity.class, bundle);
                }

                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        pageName = "附近";
        View view = inflater.inflate(R.layout.fragment_home_nearby, container, false);
        // Inflated with the container's layout params but not attached; it reaches the screen only
        // through setEmptyView in handleListResponse.
        emptyView = inflater.inflate(R.layout.home_list_empty, container, false);
        initViews(view);
        // Covers the case where the visibility hint arrived before the view existed.
        if (mIsVisibleToUser) {
            requestDefaultList();
        }

        return view;

    }

    @Override
    public void onStop() {
        super.onStop();
        // Stamps the time so a later show can trigger autoRefreshList.
        setLastLoadTime();
    }

    /**
     * Hides the empty view, then builds the page-1 request with optional coordinates. The banner
     * is decided per API level. Below M it depends on whether a location was found. On M and up it
     * depends only on whether coarse location permission is granted, so a granted permission with
     * no fix hides the banner while no coordinates are sent.
     */
    protected void requestUserList(String type) {
        if(emptyView.getVisibility()==View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        // Requires a logged-in user; getUser() is dereferenced directly.
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("type", type);
        params.put("page", "1");
        Location location = getLastLocation();
        if (location != null) {
            // Appending "" turns each double into its decimal string form.
            params.put("longitude", location.getLongitude() + "");
            params.put("latitude", location.getLatitude() + "");
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (location != null) {
                tvNoLocation.setVisibility(View.GONE);
                nearbyListAdapter.setHasLocation(true);
            } else {
                tvNoLocation.setVisibility(View.VISIBLE);
                nearbyListAdapter.setHasLocation(false);
            }
        } else {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                tvNoLocation.setVisibility(View.VISIBLE);
                nearbyListAdapter.setHasLocation(false);
            } else {
                tvNoLocation.setVisibility(View.GONE);
                nearbyListAdapter.setHasLocation(true);

            }
        }

        AppLog.e("aaa", "附近 -- params:" + params.toString());

        AppAsyncHttpHelper.httpsGet("/app/index/user_list.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean status, JSONObject result) {
                handleListResponse(status, result);

            }
        });
    }

    public void activeRefresh() {
        // Refreshes only while the fragment is the visible page.
        if (getUserVisibleHint()) {
            autoRefresh();
        }
    }

    /**
     * 自动显示刷新
     */
    public void autoRefresh() {
        // Guards calls that arrive before initViews has run.
        if (pullRefreshList != null) {
            pullRefreshList.autoRefresh();
        }
    }

    public void autoRefreshList() {
        if (isRefreshDue()) {
            autoRefresh();
        }
    }

    /**
     * Starts the first user's video muted, looping and filling its parent, or hides the header if
     * that user has no video; an empty list leaves the header unchanged.
     */
    private void playFirstVideo() {
        if (mUserHomeList.size() > 0) {
            UserHome userHome = mUserHomeList.get(0);
            String videoUrl = userHome.getVideo();
            if (!TextUtils.isEmpty(videoUrl)) {
                currentVideoUrl = videoUrl;
                mVideoView.setVideoPath(videoUrl);
                mVideoView.setVolume(0, 0);
                mVideoView.setDisplayAspectRatio(PLVideoView.ASPECT_RATIO_PAVED_PARENT);
                mVideoView.setLooping(true);
                mVideoView.start();
                rlContent.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(videoUrl)) {
                rlContent.setVisibility(View.GONE);

            }
        }
    }

    private void updateFooterLabels() {
        ILoadingLayout endLabels = pullRefreshList.getLoadingLayoutProxy(
                false, true);

        // noMoreData is set only for an empty response, so these "no more" labels show until the
        // next non-empty page.
        if (noMoreData) {
            endLabels.setPullLabel(getResources().getString(
                    R.string.nomore));
            endLabels.setRefreshingLabel(getResources().getString(
                    R.string.nomore));
            endLabels.setReleaseLabel(getResources().getString(
                    R.string.nomore));
        } else {
            endLabels.setPullLabel(getResources().getString(
                    R.string.list_end_pull_label));
            endLabels.setRefreshingLabel(getResources().getString(
                    R.string.list_end_refreshing_label));
            endLabels.setReleaseLabel(getResources().getString(
                    R.string.list_end_release_label));
        }
        endLabels.setLoadingDrawable(null);

    }

    /**
     * Example: hidden at t and shown at t + 200000 ms gives 200000 > 180000, so due; exactly
     * 180000 ms is not due, and a 0 timestamp is never due.
     */
    private boolean isRefreshDue() {
        if (lastLoadTime == 0) {
            return false;
        }

        long timeInterval = System.currentTimeMillis() - lastLoadTime;

        return timeInterval > AUTO_REFRESH_TIME;

    }

    public void setLastLoadTime() {
        lastLoadTime = System.currentTimeMillis();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        // First load for a fragment whose view already exists but was created while hidden.
        if (mIsCreateView && isVisibleToUser && !mHasLoadData) {
            requestDefaultList();
        }
        // Showing checks for a due auto-refresh and resumes the video; hiding records the time and
        // pauses it.
        if (isVisibleToUser) {
            autoRefreshList();
            restartVideo();
        } else {
            setLastLoadTime();
            stopListVideo();
        }


    }

    public void stopListVideo() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    public void restartVideo() {
        // Resumes only a player left PAUSED, so a view that never got a path is not started.
        if (mVideoView != null && mVideoView.getPlayerState() == PlayerState.PAUSED) {
            mVideoView.start();
        }
    }
}
