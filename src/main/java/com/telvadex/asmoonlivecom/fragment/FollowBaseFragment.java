/*
 * Shared base for follow-list screens such as FollowLeftFragment and FollowRightFragment. It
 * inflates a pull-to-refresh list plus separate error and empty-state views, then fetches one page
 * of users from "/app/user/followlist.php" using the action string a subclass passes in. The
 * reply's "data.msg" array is parsed with Gson into followUserList. PAGE is shared state: page 1
 * replaces the list and later pages append to it. Subclasses must create mBaseAdapter and attach
 * it after calling super.onCreateView, because the result handler calls notifyDataSetChanged on
 * it.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZUserDetailsActivity;
import com.telvadex.asmoonlivecom.adatper.FollowListBaseAdapter;
import com.telvadex.asmoonlivecom.bean.FollowUser;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注基础的Fragment
 */

public class FollowBaseFragment extends BaseFragment {

    /**
     * One-based page index sent as the "page" parameter; subclasses set it to 1 on pull-down and
     * increment it on pull-up before each request.
     */
    protected int PAGE = 1;

    /**
     * Created once in the constructor and only cleared or refilled afterwards, so an adapter built
     * over this instance keeps seeing the current data.
     */
    protected List<FollowUser> followUserList;

    protected PullToRefreshListView mPullToRefreshListView;

    protected FollowListBaseAdapter mBaseAdapter;

    /**
     * Inflated separately from the list and shown only by passing them to setEmptyView, so at most
     * one of them is visible when the list is empty.
     */
    protected View errorView, noDataView;


    public FollowBaseFragment() {
        followUserList = new ArrayList<>();
    }

    /**
     * Hook for subclasses; returning true replaces the empty-state tip text in onCreateView.
     */
    protected boolean isFollowRight() {
        return false;
    }

    //跳转到UserDetailsActivity
    protected void jump2UserDetailsActivityByUserId(String userId) {
        Intent intent = new Intent(getContext(), LdpZUserDetailsActivity.class);
        intent.putExtra("USER_ID", userId);
        // Request code 36 is the value the subclasses check in onActivityResult to pick up
        // follow-state changes from the details screen.
        startActivityForResult(intent, 36);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_follow, container, false);
        mPullToRefreshListView = view.findViewById(R.id.pull_refresh_list);
        // attachToRoot is false, so the view stays detached until it is handed to setEmptyView.
        errorView = inflater.inflate(R.layout.partial_common_error, container, false);

        noDataView = inflater.inflate(R.layout.partial_common_no_data, container, false);
        TextView tvTip = noDataView.findViewById(R.id.tv_follow_tip);
        if (isFollowRight()) {
            tvTip.setText("快去关注你心仪的对象吧！");
        }

        View btnReload = errorView.findViewById(R.id.btn_reload);
        btnReload.setOnClickListener(mOnClickListener);

        setLoadingLabels();


        return view;
    }

    /**
     * Only pull-down is enabled at first; the result handler switches to BOTH after a successful
     * first page, so load-more cannot start before page 1 exists.
     */
    protected void autoRefresh() {
        //自动刷新
        mPullToRefreshListView.autoRefresh();
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    /**
     * 关注接口请求
     *
     * @param action 关注接口的地址标识
     */
    protected void requestFollowList(final String action) {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("page", "" + PAGE);
        params.put("action", action);

        AsyncHttpHelper.OnHttpListener<JSONObject> onHttpListener = new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject result) {
                handleFollowListResult(success, result);
            }
        };

        AppAsyncHttpHelper.httpsGet("/app/user/followlist.php", params, onHttpListener);
    }

    /**
     * 关注接口返回处理
     *
     * @param success true: 获取用户列表成功
     * @param result  结果json
     */
    private void handleFollowListResult(boolean success, JSONObject result) {
        // On failure the whole list is cleared whatever the page, pull-up is disabled, and the
        // error view becomes the empty view; the reload button then starts over.
        if (!success) {
            followUserList.clear();
            mBaseAdapter.notifyDataSetChanged();
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mPullToRefreshListView.setEmptyView(errorView);
            mPullToRefreshListView.onRefreshComplete();
            return;
        }

        try {

            JSONObject data = result.getJSONObject("data");
            // A missing key yields 0, and 0 leaves the stored concern time unchanged.
            int concern_time = data.optInt("concern_time", 0);
            if(concern_time!= 0)
                AppUser.getInstance().setConcernTime(concern_time);

            // getJSONArray throws JSONException when "msg" is absent; the catch logs it and the
            // finally block still completes the refresh.
            JSONArray msg = result.getJSONObject("data").getJSONArray("msg");
            // An empty page clears the list only on page 1, so on a later page the loaded items
            // stay. The early return still runs the finally block, which refreshes the adapter.
            if (msg == null || msg.length() == 0) {
                if (PAGE == 1) {
                    followUserList.clear();
                }
                errorView.setVisibility(View.GONE);
                mPullToRefreshListView.setEmptyView(noDataView);
                return;
            }

            Type type = new TypeToken<List<FollowUser>>() {
            }.getType();
            List<FollowUser> dataList = new Gson().fromJson(msg.toString(), type);
            if (PAGE == 1) {
                followUserList.clear();
            }
            followUserList.addAll(dataList);

            //第一次刷新重置模式
            if (PAGE == 1) {
                mPullToRefreshListView.getRefreshableView().smoothScrollToPosition(0);
                // After a first page the list scrolls to the top and pull-up becomes available for
                // loading page 2.
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            //这里处理大于一页的情况
            final int scrollOffset = (PAGE != 1) ? mPullToRefreshListView.getFooterSizeAgain() : 0;

            // Posting defers the adapter notify, refresh completion and scroll to the list's
            // message queue, so they run on the UI thread after the current pass.
            mPullToRefreshListView.post(new Runnable() {
                @Override
                public void run() {
                    mBaseAdapter.notifyDataSetChanged();
                    mPullToRefreshListView.onRefreshComplete();
                    mPullToRefreshListView.getRefreshableView().smoothScrollBy(scrollOffset, 650);
                }
            });
        }
    }

    /**
     * 刷新 Label 设置
     */
    private void setLoadingLabels() {
        // Arguments (true, false) select only the pull-down header, so these labels do not change
        // the pull-up footer.
        ILoadingLayout startLabels = mPullToRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉锁定你的Ta");
        startLabels.setRefreshingLabel("正在锁定你的Ta");
        startLabels.setReleaseLabel("松开锁定你的Ta");
    }

    protected View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the reload button is handled; it hides the error view and restarts loading
            // through the list's autoRefresh.
            if (v.getId() == R.id.btn_reload) {
                errorView.setVisibility(View.GONE);
                mPullToRefreshListView.autoRefresh();
            }
        }
    };
}
