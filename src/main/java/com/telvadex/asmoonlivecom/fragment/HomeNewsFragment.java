/*
 * Shows a paged list of users from the user-list endpoint, with a banner header above it and a
 * pulsing button that starts one-tap matching. onCreateView builds the views, then requests the
 * banner and page 1 at the same time. Pull-down restarts at page 1 and pull-up asks for the page
 * held in `page`. Every answer ends in afterDataLoad, which refreshes the adapter and closes the
 * refresh indicator. The banner loop is started and paused along with the lifecycle and hidden
 * state, but only once bannerLoaded is true. lastLoadTime is stamped when the fragment leaves
 * view, and on its return the list reloads if more than AUTO_REFRESH_TIME has passed.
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
import com.telvadex.asmoonlivecom.adatper.HomeRightAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.Banner;
import com.telvadex.asmoonlivecom.bean.UserHome;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.BannerNewestManager;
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

public class HomeNewsFragment extends BaseFragment {

    /**
     * 180000 ms is three minutes; shouldAutoRefresh compares the time since lastLoadTime against
     * it.
     */
    public static final long AUTO_REFRESH_TIME = 180000L;

    private PullToRefreshListView listView;
    private LinearLayout matchLayout;
    protected List<UserHome> mUserHomeList = new ArrayList<>();
    protected View emptyView;
    /**
     * Sent as the "type" parameter on every user-list request.
     */
    private final String type = "1";
    /**
     * Next page to request: reset to 1 by refreshFirstPage and raised by one only after a
     * non-empty page arrives, so a failed or empty answer asks for the same page again.
     */
    private int page = 1;
    private HomeRightAdapter adapter;
    /**
     * Zero means the time was never stamped, and shouldAutoRefresh then returns false.
     */
    private long lastLoadTime;
    /**
     * Set when a response carries no items; while it is true, pull-up ends at once without a
     * request.
     */
    private boolean noMoreData;

    private BannerNewestManager bannerManager;
    private RelativeLayout bannerView;
    /**
     * Passed to every startLoop call on the banner manager.
     */
    private boolean loopEnabled = true;
    /**
     * Last hidden value seen by onHiddenChanged, so that onStart does not restart the banner loop
     * while the fragment is hidden.
     */
    private boolean hiddenState;
    /**
     * True only after a banner response with result 1 was bound to a main activity; every loop
     * call on bannerManager checks it first.
     */
    private boolean bannerLoaded;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        pageName = "最新";
        View view = inflater.inflate(R.layout.fragment_home_inside, container, false);
        emptyView = inflater.inflate(R.layout.home_list_empty, container, false);
        initViews(view);
        // Both requests are asynchronous, so the banner and the first page can arrive in either
        // order.
        requestBanner(bannerView);
        refreshFirstPage();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bannerLoaded) {
            bannerManager.cancelLoop();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When no banner was loaded, this also skips the hiddenState update and the auto refresh
        // below.
        if (!bannerLoaded) return;

        if (hidden) {
            bannerManager.pauseLoop();
        } else {
            bannerManager.startLoop(loopEnabled);
        }
        hiddenState = hidden;
        // Runs on both hiding and showing, so the list reloads from page 1 either way.
        autoRefresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (bannerLoaded && !hiddenState) {
            bannerManager.startLoop(loopEnabled);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (bannerLoaded) {
            bannerManager.pauseLoop();
            // lastLoadTime is only stamped here when a banner was loaded; setUserVisibleHint
            // stamps it independently.
            setLastLoadTime();
        }

    }

    private void initViews(View view) {
        matchLayout = (LinearLayout) view.findViewById(R.id.ll_match);
        listView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list_home_right);
        ListView refreshableView = listView.getRefreshableView();
        bannerView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.activity_banner,
                refreshableView, false);
        // Added as a non-selectable header, so the banner takes list position 0 and scrolls with
        // the rows.
        refreshableView.addHeaderView(bannerView, null, false);

        // A 20 dp fallback is used when the system has no status_bar_height dimension, since
        // getIdentifier returns 0 in that case.
        int statusBarHeight = ApplicationUtil.dip2px(20);
        int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getActivity().getResources().getDimensionPixelSize(resourceId);
        }

        RelativeLayout.LayoutParams listLayoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        // The top margin is status bar height plus 65 dp, e.g. a 72 px status bar and dip2px(65)
        // returning 195 give a 267 px top margin.
        listLayoutParams.setMargins(listLayoutParams.leftMargin, statusBarHeight + ApplicationUtil.dip2px(65),
                listLayoutParams.rightMargin, listLayoutParams.bottomMargin);
        listView.setLayoutParams(listLayoutParams);

        configureLoadingLabels();

        view.findViewById(R.id.tvVideoChat).setOnClickListener(v -> {
            int presetCount = PreferenceHelper.getInstance().getMatchCount();
            int currentBalance = AppUser.getInstance().getUser().getGiftCount();

            int callForceVip = PreferenceHelper.getInstance().getCallForceVip();
            int nobleLevel = AppUser.getInstance().getUser().getNoble();

            // The VIP gate is checked before the balance, so a user with callForceVip 1 and noble
            // level 0 gets the VIP dialog even with enough coins.
            if (callForceVip == 1 && nobleLevel == 0) {
                RechargeDialogFragment dialog = RechargeDialogFragment.newInstance(R.drawable.vnmk_gz_hg,
                        getActivity().getString(R.string.video_call_need_vip),
                        getActivity().getString(R.string.buy_vip),
                        2,
                        5);
                DialogFragmentHelper.showDialogFragment(getFragmentManager(), dialog);
                return;
            }

            // For example, a match count of 50 with 30 coins shows the recharge dialog; 50 coins
            // or more goes on to matching.
            if (presetCount > currentBalance) {
                showRechargeDialog(presetCount);
                return;
            }
            LdpZMatchingActivity.start(getContext(), 0);
        });

        // Scales from 100% to 90% around the view's centre over 500 ms, then reverses, forever,
        // giving a one-second pulse.
        ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(500);
        scaleAnim.setRepeatCount(Animation.INFINITE);
        scaleAnim.setRepeatMode(Animation.REVERSE);
        view.findViewById(R.id.tvVideoChat).startAnimation(scaleAnim);

        // The adapter is given mUserHomeList itself; the response callback changes that list and
        // afterDataLoad notifies the adapter afterwards.
        adapter = new HomeRightAdapter(getActivity(), mUserHomeList);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshFirstPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNextPage();
            }
        });

        // While isVerifying is true, the whole match area is hidden.
        matchLayout.setVisibility(PreferenceHelper.getInstance().isVerifying() ? View.GONE : View.VISIBLE);
    }

    private void refreshFirstPage() {
        // A refresh always restarts from page 1; the list is cleared only once page 1 answers.
        page = 1;
        // Update type 1 tells afterDataLoad not to scroll after the reload.
        int reqType = 1;
        requestUserList(type, page, reqType);
    }

    private void loadNextPage() {
        if (noMoreData) {
            listView.onRefreshComplete();
            return;
        }
        // Update type 2 makes afterDataLoad scroll the list by the footer height once the rows are
        // added.
        int reqType = 2;
        // page already points past the last page received, e.g. after page 1 loads it is 2.
        requestUserList(type, page, reqType);
    }

    private void requestBanner(View parent) {
        bannerManager = BannerNewestManager.getInstance();
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        AsyncHttpHelper.OnHttpListener listener = new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject response) {
                // Only code 200 with data.result equal to 1 builds the banner; any other answer or
                // a JSONException hides the header.
                if (success && response.optInt("code") == 200) {
                    try {
                        JSONObject dataObject = response.getJSONObject("data");
                        if (dataObject.getInt("result") == 1) {
                            JSONArray banners = dataObject.getJSONArray("msg");
                            if (banners != null) {
                                Gson gson = new Gson();
                                List<Banner> bannerList = gson.fromJson(banners.toString(), new TypeToken<List<Banner>>() {
                                }.getType());
                                LdpZMainActivity mainActivity = AppSys.getInstance().getMainActivity();
                                // With no main activity registered nothing is initialised,
                                // bannerLoaded keeps its value and the header stays visible but
                                // unbound.
                                if (mainActivity != null) {
                                    // The chain binds the manager to the header view and its vp_ad
                                    // pager, hands it the parsed banners and starts
                                    // auto-scrolling.
                                    bannerManager.init(mainActivity, parent)
                                            .attachViewPager(R.id.vp_ad).setRemoteSource(bannerList).startLoop(loopEnabled);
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
        };
        AppAsyncHttpHelper.httpsGet("/app/index/banner.php", params, listener);
    }

    public void noNeedToShowBanner() {
        bannerView.setVisibility(View.GONE);
    }

    protected void requestUserList(String type, final int page, final int updateType) {
        // The empty view is hidden before each request and shown again only by an empty or failed
        // answer.
        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("type", type);
        params.put("page", String.valueOf(page));
        // Coordinates are sent only when a network-provider fix exists; otherwise the request goes
        // without them.
        Location location = getLocation();
        if (location != null) {
            params.put("longitude", "" + location.getLongitude());
            params.put("latitude", "" + location.getLatitude());
        }
        AppLog.e("aaa", "USER_LIST,params-->" + params);
        AsyncHttpHelper.OnHttpListener listener = new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject response) {
                AppLog.e("aaa", "推荐列表--->" + response);
                if (success) {
                    // A successful answer enables both pull directions again, undoing the
                    // PULL_FROM_START set on failure.
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                    try {
                        JSONObject dataObject = response.getJSONObject("data");
                        JSONArray msg = dataObject.getJSONArray("msg");
                        // An empty or missing page marks the end: the footer switches to the "no
                        // more" labels and the existing items stay, unless it is page 1.
                        if (msg != null && msg.length() != 0) {
                            noMoreData = false;
                            updateFooterLabels();
                            Gson gson = new Gson();
                            List<UserHome> list = gson.fromJson(msg.toString(),
                                    new TypeToken<List<UserHome>>() {
                                    }.getType());
                            // `page` here is the parameter holding the requested page, which the
                            // field shadows; page 1 replaces the rows and later pages append. The
                            // field is raised through HomeNewsFragment.this, e.g. 1 becomes 2
                            // after a first page with items.
                            if (page == 1) {
                                mUserHomeList.clear();
                            }
                            mUserHomeList.addAll(list);
                            HomeNewsFragment.this.page++;
                        } else {
                            if (page == 1) {
                                mUserHomeList.clear();
                            }
                            listView.setEmptyView(emptyView);
                            noMoreData = true;
                            updateFooterLabels();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        afterDataLoad(updateType);
                    }
                } else {
                    // On a failed request, pulling up is turned off until the next successful
                    // response, leaving only pull-down refresh. The empty view appears only if
                    // nothing was loaded before.
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    listView.onRefreshComplete();
                    if (mUserHomeList.size() == 0) {
                        listView.setEmptyView(emptyView);
                    }
                }
            }
        };
        AppAsyncHttpHelper.httpsGet("/app/index/user_list.php", params, listener);
    }

    protected void afterDataLoad(int updateType) {
        int footHeight;
        if (updateType == 2) {
            // After a pull-up, the list is scrolled down by the footer's height in pixels over 650
            // ms.
            footHeight = listView.getFooterSizeAgain();
        } else {
            footHeight = 0;
        }
        final int finalFootHeight = footHeight;
        // Posting runs the adapter refresh and scroll on the view's message queue, after the
        // current callback returns.
        listView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
                listView.getRefreshableView().smoothScrollBy(finalFootHeight, 650);
            }
        });
        // The parent HomeFragment, when that is the parent, is told to stop its animation after
        // every completed load.
        if (getParentFragment() instanceof HomeFragment) {
            ((HomeFragment) getParentFragment()).stopAnimation();
        }
    }

    private void configureLoadingLabels() {
        // The (true, false) proxy holds the pull-down header labels, and (false, true) holds the
        // pull-up footer labels.
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getResources().getString(R.string.list_start_pull_label));
        startLabels.setRefreshingLabel(getResources().getString(R.string.list_start_refreshing_label));
        startLabels.setReleaseLabel(getResources().getString(R.string.list_start_release_label));

        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getResources().getString(R.string.list_end_pull_label));
        endLabels.setRefreshingLabel(getResources().getString(R.string.list_end_refreshing_label));
        endLabels.setReleaseLabel(getResources().getString(R.string.list_end_release_label));
        endLabels.setLoadingDrawable(null);
    }

    private void updateFooterLabels() {
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        // At the end of the data, all three footer states show the same "no more" text.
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

    @SuppressLint("MissingPermission")
    private Location getLocation() {
        // Only the network provider's last known fix is used, which may be null; no permission
        // check is made here.
        LocationManager locationManager = (LocationManager) AppSys.getInstance().getSystemService(Context.LOCATION_SERVICE);
        // 获取所有可用的位置提供器
        List<String> providers = locationManager.getProviders(true);
        if (providers != null && providers.contains(LocationManager.NETWORK_PROVIDER)) {
            return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);// 获得网络位置信息
        } else {
            return null;
        }
    }

    private boolean shouldAutoRefresh() {
        // For example, a stamp taken 200000 ms ago returns true, while 100000 ms ago or a zero
        // stamp returns false.
        if (lastLoadTime == 0) {
            return false;
        } else if (System.currentTimeMillis() - lastLoadTime > AUTO_REFRESH_TIME) {
            return true;
        }
        return false;
    }

    private void showRechargeDialog(int presetCount) {
        if (getContext() == null) {
            return;
        }
        RechargeDialogFragment dialog = RechargeDialogFragment.newInstance(R.drawable.cjk_jb_cz,
                ("您的余额低于" + presetCount + "金币，无法开启一键匹配"),
                getString(R.string.recharge),
                1,
                6);
        DialogFragmentHelper.showDialogFragment(getFragmentManager(), dialog);
    }

    public void activeRefresh() {
        // Only refreshes when the fragment is marked visible to the user.
        if (getUserVisibleHint()) {
            autoRefresh();
        }
    }

    public void autoRefresh() {
        if (listView != null) {
            // listView is null until onCreateView has run, so calls before that do nothing;
            // setSelection(0) jumps back to the banner header.
            listView.autoRefresh();
            listView.getRefreshableView().setSelection(0);
        }
    }

    public void autoRefreshList() {
        if (shouldAutoRefresh()) {
            autoRefresh();
        }
    }

    public void setLastLoadTime() {
        this.lastLoadTime = System.currentTimeMillis();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible reloads only if the list is stale; leaving view stamps the time that
        // staleness is measured from.
        if (isVisibleToUser) {
            autoRefreshList();
        } else {
            setLastLoadTime();
        }
    }


}
