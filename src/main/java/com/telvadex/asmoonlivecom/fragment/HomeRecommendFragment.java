/*
 * Shows a paged list of recommended users under a rotating banner header, plus a pulsing
 * video-match button, with the list and banner fetched over HTTPS. On view creation it requests
 * the banner and page 1 of the list. Pull-down reloads page 1 and pull-up asks for the page held
 * in pageIndex; both go through requestUserList, whose callback merges results into mUserHomeList,
 * the list the adapter reads. The banner loop is started, paused and cancelled from lifecycle
 * callbacks, but only after a successful banner response sets bannerLoaded. Leaving the fragment
 * records a timestamp, and returning more than AUTO_REFRESH_TIME later triggers a refresh.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZMainActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMatchingActivity;
import com.telvadex.asmoonlivecom.adatper.HomeFollowAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.Banner;
import com.telvadex.asmoonlivecom.bean.UserHome;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.BannerRecommendManager;
import com.telvadex.asmoonlivecom.util.DialogFragmentHelper;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravifen.lib.app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeRecommendFragment extends BaseFragment {

    /**
     * Sent unchanged as the "type" parameter of every user-list request, both first-page and
     * next-page.
     */
    private final String userType = "3";
    private PullToRefreshListView pullRefreshListView;
    private HomeFollowAdapter followAdapter;
    /**
     * Shared by reference with followAdapter, so the response handler edits this list in place and
     * then notifies the adapter instead of handing over a new list.
     */
    protected List<UserHome> mUserHomeList = new ArrayList<UserHome>();
    private RelativeLayout bannerLayout;
    private LinearLayout matchLayout;
    /**
     * Guards every bannerManager call in the lifecycle methods; it is true only after
     * handleBannerResponse has initialised the manager and started the loop.
     */
    private boolean bannerLoaded;
    private BannerRecommendManager bannerManager;
    private boolean loopBanner = true;
    /**
     * Set when a response returns an empty array; while true, pull-up ends at once without a
     * request and the footer shows the "no more" text.
     */
    private boolean noMoreData;
    /**
     * Next page to request; reset to 1 by loadFirstPage and incremented only after a non-empty
     * response, so an empty or failed page is asked for again.
     */
    private int pageIndex = 1;
    /**
     * Zero until the fragment first stops or becomes invisible; isAutoRefreshDue treats zero as
     * "never left" and does not refresh.
     */
    private long lastLoadTime;
    /**
     * 3 × 60 × 1000 = 180000 ms, so a refresh happens only after more than three minutes away.
     */
    public static final long AUTO_REFRESH_TIME = 3 * 60 * 1000;//自动刷新时间

    protected View emptyView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        pageName = "推荐";
        View view = inflater.inflate(R.layout.fragment_home_inside, container, false);
        emptyView = inflater.inflate(R.layout.home_list_empty, container, false);
        initViews(view);
        // The banner and the first list page are requested in parallel; neither waits for the
        // other, and bannerLayout must already exist because a failed banner response hides it.
        loadBanner(bannerLayout);
        loadFirstPage();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bannerLoaded) {
            bannerManager.cancelLoop();
        }
    }

    /**
     * Read by onStart so a fragment that is hidden but still started does not restart the banner
     * loop; it is only updated inside the bannerLoaded branch of onHiddenChanged.
     */
    private boolean hidden;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Before the banner has loaded, showing or hiding neither touches the loop nor refreshes
        // the list.
        if (bannerLoaded) {
            if (hidden) {
                bannerManager.pauseLoop();
            } else {
                bannerManager.startLoop(loopBanner);
            }
            this.hidden = hidden;
            // Runs on both hide and show, so the list refreshes even when the fragment is being
            // hidden.
            autoRefresh();
        }

    }

    /**
     * 通知自动更新列表数据
     */
    public void activeRefresh() {
        // Only the fragment currently marked visible to the user reacts, so an off-screen page is
        // not refreshed.
        if (getUserVisibleHint()) {
            autoRefresh();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (bannerLoaded && !hidden) {
            bannerManager.startLoop(loopBanner);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (bannerLoaded) {
            bannerManager.pauseLoop();
            // Stopping counts as leaving, so the time away is measured from here, but only when
            // the banner has loaded.
            setLastLoadTime();
        }
    }

    private void initViews(View view) {
        matchLayout = (LinearLayout) view.findViewById(R.id.ll_match);
        pullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list_home_right);
        ListView refreshableView = pullRefreshListView.getRefreshableView();

        //添加轮播图
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        bannerLayout = (RelativeLayout) layoutInflater.inflate(R.layout.activity_banner, refreshableView, false);
        // Passing false makes the banner row unselectable as a list item, and adding it as a
        // header keeps list positions for the adapter's rows after it.
        refreshableView.addHeaderView(bannerLayout, null, false);

        // 20 dp is the fallback when the platform "status_bar_height" dimen is not found; a
        // positive resource id replaces it with the real pixel size.
        int statusBarHeight = ApplicationUtil.dip2px(20);
        int resourceId = getActivity().getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getActivity().getResources().getDimensionPixelSize(resourceId);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pullRefreshListView.getLayoutParams();
        // Pushes the list below the status bar plus a further 65 dp, keeping the existing left,
        // right and bottom margins.
        params.setMargins(params.leftMargin, statusBarHeight + ApplicationUtil.dip2px(65), params.rightMargin, params.bottomMargin);
        pullRefreshListView.setLayoutParams(params);

        setupLoadingLabels();
        //视频聊天匹配
        view.findViewById(R.id.tvVideoChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int matchCount = PreferenceHelper.getInstance().getMatchCount();
                int giftCount = AppUser.getInstance().getUser().getGiftCount();
                // The VIP gate is checked first: when the preference forces VIP for calls and the
                // user's noble value is 0, the VIP dialog is shown regardless of balance.
                if (PreferenceHelper.getInstance().getCallForceVip() == 1 && AppUser.getInstance().getUser().getNoble() == 0) {
                    RechargeDialogFragment fragment = RechargeDialogFragment.newInstance(R.drawable.vnmk_gz_hg, getActivity().getString(R.string.video_call_need_vip), getActivity().getString(R.string.buy_vip), 2, 5);
                    DialogFragmentHelper.showDialogFragment(getFragmentManager(), fragment);
                } else if (matchCount > giftCount) {
                    showRechargeDialog(matchCount);
                } else {
                    LdpZMatchingActivity.start(getContext(), 0);
                }
            }
        });

        //视频聊天动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        // Repeats forever; REVERSE pulses between 100% and 90% around the centre, 500 ms each
        // way.
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        view.findViewById(R.id.tvVideoChat).startAnimation(scaleAnimation);

        //列表
        followAdapter = new HomeFollowAdapter(getActivity(), mUserHomeList);
        pullRefreshListView.setAdapter(followAdapter);
        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadFirstPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNextPage();
            }
        });

        // The whole match area is hidden while the verifying flag is set in preferences.
        matchLayout.setVisibility(PreferenceHelper.getInstance().isVerifying() ? View.GONE : View.VISIBLE);
    }

    private void loadFirstPage() {
        pageIndex = 1;
        // Mode 1 marks a refresh; it only affects the scroll after the response, where no extra
        // scroll is applied.
        requestUserList(userType, pageIndex, 1);
    }

    private void loadNextPage() {
        if (noMoreData) {
            // Ends the pull-up spinner immediately, because no request will arrive to end it.
            pullRefreshListView.onRefreshComplete();
            return;
        }
        // Mode 2 marks a load-more, which makes the response handler scroll down by the footer
        // height; pageIndex already points at the next unread page, for example 2 after a first
        // page succeeded.
        requestUserList(userType, pageIndex, 2);
    }

    private void setupLoadingLabels() {
        ILoadingLayout startLabels = pullRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getResources().getString(R.string.list_start_pull_label));
        startLabels.setRefreshingLabel(getResources().getString(R.string.list_start_refreshing_label));
        startLabels.setReleaseLabel(getResources().getString(R.string.list_start_release_label));

        ILoadingLayout endLabels = pullRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getResources().getString(R.string.list_end_pull_label));
        endLabels.setRefreshingLabel(getResources().getString(R.string.list_end_refreshing_label));
        endLabels.setReleaseLabel(getResources().getString(R.string.list_end_release_label));
        // Removes the footer's loading icon so only the text labels show.
        endLabels.setLoadingDrawable(null);

    }

    /**
     * 加载轮播图信息
     */
    private void loadBanner(final View view) {
        bannerManager = BannerRecommendManager.getInstance();
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        AppAsyncHttpHelper.httpsGet("/app/index/banner.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {

            @Override
            public void onHttpListener(boolean success, JSONObject info) {
                // Runs in the HTTP callback; the view passed in is the banner header the manager
                // attaches its pager to.
                handleBannerResponse(view, success, info);
            }
        });
    }

    /**
     * 处理banner请求回调
     */
    private void handleBannerResponse(View view, boolean success, JSONObject info) {
        // Every path other than code 200 with result 1 and a usable array hides the banner header
        // and leaves bannerLoaded false.
        if (success && info.optInt("code") == 200) {
            try {
                JSONObject dataObj = info.getJSONObject("data");
                if (dataObj.getInt("result") == 1) {
                    JSONArray jsonArr = dataObj.getJSONArray("msg");

                    if (jsonArr != null) {
                        List<Banner> list = new Gson().fromJson(jsonArr.toString(), new TypeToken<List<Banner>>() {
                        }.getType());
                        LdpZMainActivity mainActivityInstance = AppSys.getInstance().getMainActivity();
                        // With no main activity registered, the manager is not initialised and
                        // bannerLoaded is left unchanged, while the header stays visible.
                        if (mainActivityInstance != null) {
                            // The chain must run in this order: init binds the header view,
                            // attachViewPager finds the pager inside it, setRemoteSource supplies
                            // the items, and only then is the loop started.
                            bannerManager.init(mainActivityInstance, view).attachViewPager(R.id.vp_ad).setRemoteSource(list).startLoop(loopBanner);
                            bannerLoaded = true;
                        }
                    }
                } else {
                    noNeedToShowBanner();
                    bannerLoaded = false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                noNeedToShowBanner();
                bannerLoaded = false;
            }
        } else {
            bannerLoaded = false;
            noNeedToShowBanner();
        }
    }

    protected void requestUserList(String userType, int page, final int requestMode) {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("type", userType);
        params.put("page", String.valueOf(page));

        // Coordinates are added only when a last-known network location exists; otherwise the
        // request goes out without them.
        Location location = getLastLocation();
        if (location != null) {
            params.put("longitude", location.getLongitude() + "");
            params.put("latitude", location.getLatitude() + "");
        }
        AppLog.e("aaa", "USER_LIST,params-->" + params);
        AppAsyncHttpHelper.httpsGet("/app/index/user_list.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject info) {
                // page is the value captured at request time, so the handler compares against the
                // page actually requested even if pageIndex has changed since.
                handleUserListResponse(success, info, page, requestMode);
            }
        });
    }

    /**
     * 获取位置信息
     */
    @SuppressLint("MissingPermission")
    private Location getLastLocation() {
        LocationManager locationManager = (LocationManager) AppSys.getInstance().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        Location location = null;
        // Only the enabled network provider is consulted, and only its cached fix; no new location
        // update is requested, so the result may be null or stale.
        if (providers != null && providers.contains(LocationManager.NETWORK_PROVIDER)) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    private void handleUserListResponse(boolean success, JSONObject info, int requestPage, final int requestMode) {
        AppLog.e("aaa", "推荐列表--->" + info);
        if (success) {
            // A success restores pull-up, which a failure disables by switching to pull-from-start
            // only.
            pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            try {
                final JSONObject dataObj = info.getJSONObject("data");
                final JSONArray jsonArr = dataObj.getJSONArray("msg");

                if (jsonArr != null && jsonArr.length() != 0) {
                    noMoreData = false;
                    updateFooterLabel();
                    List<UserHome> list = new Gson().fromJson(jsonArr.toString(), new TypeToken<List<UserHome>>() {
                    }.getType());

                    // A refresh replaces the list while a later page appends to it; for example
                    // page 1 with 20 users clears and adds 20, then page 2 adds more and pageIndex
                    // becomes 3.
                    if (requestPage == 1) {
                        mUserHomeList.clear();
                    }
                    mUserHomeList.addAll(list);
                    pageIndex++;

                } else {
                    // An empty first page clears old items so the empty view shows; an empty later
                    // page keeps what is already loaded.
                    if (requestPage == 1) {
                        mUserHomeList.clear();
                    }
                    pullRefreshListView.setEmptyView(emptyView);
                    noMoreData = true;
                    updateFooterLabel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // 加载更多时滚过页脚高度，刷新时不滚动
                final int scrollOffset = requestMode == 2 ? pullRefreshListView.getFooterSizeAgain() : 0;
                // Posting defers the adapter update, spinner stop and scroll to the list's message
                // queue so they run together after the current callback; this still happens when
                // parsing failed.
                pullRefreshListView.post(new Runnable() {
                    @Override
                    public void run() {
                        followAdapter.notifyDataSetChanged();
                        pullRefreshListView.onRefreshComplete();
                        pullRefreshListView.getRefreshableView().smoothScrollBy(scrollOffset, 650);
                    }
                });
                // Lets an enclosing HomeFragment stop its own animation once a successful response
                // has been handled.
                if (getParentFragment() instanceof HomeFragment) {
                    ((HomeFragment) getParentFragment()).stopAnimation();
                }
            }
        } else {
            // After a failed request only pull-down stays enabled until a later request succeeds.
            pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            // The spinner is stopped here directly, since the posted block in the success path
            // does not run on failure.
            pullRefreshListView.onRefreshComplete();
            pullRefreshListView.setEmptyView(emptyView);
        }
    }

    /**
     * 设置是否还有更多
     *
     */
    private void updateFooterLabel() {
        ILoadingLayout endLabels = pullRefreshListView.getLoadingLayoutProxy(false, true);

        // The same "no more" text is used for pull, refreshing and release states so the footer
        // looks the same throughout a pull-up.
        if (noMoreData) {
            endLabels.setPullLabel(getResources().getString(R.string.nomore));
            endLabels.setRefreshingLabel(getResources().getString(R.string.nomore));
            endLabels.setReleaseLabel(getResources().getString(R.string.nomore));
        } else {
            endLabels.setPullLabel(getResources().getString(R.string.list_end_pull_label));
            endLabels.setRefreshingLabel(getResources().getString(R.string.list_end_refreshing_label));
            endLabels.setReleaseLabel(getResources().getString(R.string.list_end_release_label));
        }
        endLabels.setLoadingDrawable(null);
    }

    public void noNeedToShowBanner() {
        bannerLayout.setVisibility(View.GONE);
    }

    //充值
    private void showRechargeDialog(int count) {
        // Returns early when the fragment is detached, since the message and button text need
        // resources.
        if (getContext() == null)
            return;
        // The prompt embeds the cost the balance fell short of, for example 50 coins, so the user
        // sees how much is needed.
        RechargeDialogFragment fragment = RechargeDialogFragment.newInstance(R.drawable.cjk_jb_cz, "您的余额低于" + count + "金币，无法开启一键匹配", getString(R.string.recharge), 1, 6);
        DialogFragmentHelper.showDialogFragment(getFragmentManager(), fragment);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible refreshes only if enough time has passed; becoming invisible records
        // the time the three-minute interval is measured from.
        if (isVisibleToUser) {
            autoRefreshList();
        } else {
            setLastLoadTime();
        }
    }

    /**
     * 是否触发自动更新
     */
    private boolean isAutoRefreshDue() {
        // No recorded departure means no refresh; otherwise, leaving at time t and returning at t
        // + 200000 ms exceeds 180000 and refreshes, while t + 120000 ms does not.
        if (lastLoadTime == 0) {
            return false;
        } else if (System.currentTimeMillis() - lastLoadTime > AUTO_REFRESH_TIME) {
            return true;
        }
        return false;
    }

    /**
     * 自动更新列表数据
     */
    public void autoRefreshList() {
        // lastLoadTime is not reset here, so the interval keeps counting from the last departure
        // until the fragment leaves again.
        if (isAutoRefreshDue()) {
            autoRefresh();
        }
    }

    /**
     * 自动刷新
     */
    public void autoRefresh() {
        // Does nothing before onCreateView has built the list, so callers may invoke it early
        // without effect.
        if (pullRefreshListView != null) {
            pullRefreshListView.autoRefresh();
            // Jumps back to the first row so the refreshing header and the newly loaded results
            // are shown from the top.
            pullRefreshListView.getRefreshableView().setSelection(0);

        }
    }

    /**
     * 设置进入时间
     */
    public void setLastLoadTime() {
        // Called on stop and when the fragment stops being visible to the user; it is the only
        // place lastLoadTime changes.
        lastLoadTime = System.currentTimeMillis();
    }

}
