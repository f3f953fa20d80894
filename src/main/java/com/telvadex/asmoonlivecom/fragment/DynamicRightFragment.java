/*
 * Shows a pull-to-refresh grid of videos of one type, fetched one page at a time from the dynamic
 * video list endpoint with the current page number and type. Pulling down resets to page 1 and
 * replaces the list, while pulling up asks for the next page and appends it. Each response goes
 * from the requestVideoList callback into handleVideoList, which updates the shared videoList and
 * hands it to the adapter through bindAdapter. onCreateView must read the arguments before
 * initView, because initView sends the first request using the type.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZDynamicVideoActivity;
import com.telvadex.asmoonlivecom.adatper.ProfileVideoAdapter;
import com.telvadex.asmoonlivecom.bean.VideoModel;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dravifen.lib.app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicRightFragment extends BaseFragment {

    /**
     * Bundle key that newInstance writes the type under and loadArguments reads it back from.
     */
    private static final String ARG_TYPE = "ARG_TYPE";

    private PullToRefreshGridView gridView;
    private View emptyView;

    /**
     * One-based page of the most recent request. The refresh listeners change it, and
     * handleVideoList reads it to pick replace or append and rolls it back on failure.
     */
    private int page = 1;
    /**
     * Created on the first successful response and then changed in place, never replaced. The
     * adapter, refreshData and the item click all use this one list.
     */
    private List<VideoModel> videoList;
    private ProfileVideoAdapter adapter;
    private int type;

    //初始化布局控件
    private void initView(View view) {
        gridView = view.findViewById(R.id.gv_video);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The player activity gets the whole loaded list plus the tapped index, not just
                // the single item.
                LdpZDynamicVideoActivity.start(getActivity(), videoList, position);
            }
        });
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                page = 1;
                requestVideoList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                page = page + 1;
                requestVideoList();
            }
        });
        requestVideoList();
    }

    private void handleVideoList(boolean success, JSONObject response) {
        // The response can arrive after the fragment has left its activity, so it stops here
        // before touching resources or toasts.
        if (getActivity() == null) return;
        if (!success) {
            // Undoes the increment from a failed pull-up so the next pull-up asks for the same
            // page again. For example, if page 3 fails the counter drops back to 2, and the next
            // pull-up requests 3 again; page 1 stays at 1.
            if (page > 1) {
                page = page - 1;
            }
            gridView.setEmptyView(emptyView);
            ApplicationUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.network_err));
        } else {
            // Expects the video array under data.msg in the response body.
            JSONArray jsonArray = response.optJSONObject("data").optJSONArray("msg");
            Gson gson = new Gson();
            List<VideoModel> modelList = gson.fromJson(jsonArray.toString(), new TypeToken<List<VideoModel>>() {
            }.getType());
            if (videoList == null) {
                videoList = new ArrayList<>();
            }
            // Page 1 replaces what was shown; any later page is appended to it.
            if (page == 1) {
                videoList.clear(); //首先清空上一屏的数据
            }
            videoList.addAll(modelList);
            AppLog.e("aaa", "modelList:" + videoList.size());
            // The adapter is only created when there is at least one item; an existing one is
            // refreshed either way.
            if (videoList.size() > 0) {
                bindAdapter();
            } else {
                gridView.setEmptyView(emptyView);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void loadArguments() {
        // Must run before initView, since the first request already sends this type.
        type = getArguments().getInt(ARG_TYPE);
    }

    //上拉下拉刷新,加载视频列表
    private void requestVideoList() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("page", page + "");
        params.put("type", type + "");
        AppAsyncHttpHelper.httpsGet("/app/index/dynamic_video_list.php", params,
                new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                    @Override
                    public void onHttpListener(boolean success, JSONObject response) {
                        AppLog.e("aaa", "DYNAMIC_VIDEO:" + response);
                        // Stops the refresh indicator before handling the result, so it ends
                        // whether the call succeeded or failed.
                        gridView.onRefreshComplete();
                        handleVideoList(success, response);
                    }
                });
    }

    public static DynamicRightFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        DynamicRightFragment fragment = new DynamicRightFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public so the tab host can rebind after a refresh event. It does nothing until onCreateView
     * has found the grid.
     */
    public void bindAdapter() {
        if (gridView == null) return;
        if (adapter == null) {
            adapter = new ProfileVideoAdapter(videoList, getContext(), 1);
            gridView.setAdapter(adapter);
        } else {
            adapter.setData(videoList);
            adapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dynamic_right, container, false);
        // Inflated without attaching it to the container, then handed to the grid as its empty
        // view when a load fails or returns nothing.
        emptyView = inflater.inflate(R.layout.home_list_empty, container, false);
        loadArguments();
        initView(view);
        return view;
    }

    /**
     * Replaces the contents in place and redraws. It is ignored until a response has created the
     * list.
     */
    public void refreshData(List<VideoModel> dataList) {
        if (videoList != null) {
            videoList.clear();
            videoList.addAll(dataList);
            adapter.notifyDataSetChanged();
        }
    }
}
