/*
 * Lists the current user's replies in a paged pull-to-refresh list and supports checking rows for
 * bulk deletion. refreshReplies and loadNextPage both call requestReplies, and handleReplyResponse
 * replaces or appends rows, advances page and sets noMore. Deletion is driven by outside callers
 * in a fixed order: manageReply switches the adapter's managing state, checkAll marks rows,
 * getDeleteIds gathers the checked rows and a comma-separated id list, and deleteLocalData then
 * removes exactly the gathered rows.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.MineReplyAdapter;
import com.telvadex.asmoonlivecom.bean.Reply;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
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

public class MineReplyFragment extends BaseFragment {
    /**
     * Constant sent as the type parameter on every request to this endpoint.
     */
    private final String type = "2";
    private List<Reply> replies = new ArrayList<>();
    /**
     * Filled only by getDeleteIds and read by deleteLocalData, so it holds the rows that were
     * checked at the last id collection.
     */
    private List<Reply> selectedReplies = new ArrayList<>();
    private PullToRefreshListView listView;
    private MineReplyAdapter adapter;
    /**
     * Reset to 1 by a refresh and incremented after each non-empty page, as in the other list
     * fragments.
     */
    private int page = 1;
    /**
     * While true, a pull-up ends at once with no request.
     */
    private boolean noMore;
    private View emptyView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mine_topic, container, false);
        emptyView = inflater.inflate(R.layout.home_list_empty, container, false);

        ((TextView)emptyView.findViewById(R.id.tv_none_tips)).setText("您还没有回过帖呢～");
        initViews(view);
        initData();
        return view;
    }

    private void initViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_mine_topic);
        adapter = new MineReplyAdapter(getActivity(), replies);
        listView.setAdapter(adapter);
        setupLoadingLabels();
    }

    private void setupLoadingLabels() {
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

    private void initData() {
        // The first load runs before the listener is set and uses the same path as a pull-down.
        refreshReplies();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshReplies();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNextPage();
            }
        });
    }

    private void refreshReplies() {
        page = 1;
        // request mode 1: pull-down refresh
        requestReplies(page, 1);
    }

    private void loadNextPage() {
        if (noMore) {
            // Ends the pull-up the library started, so the footer does not stay in its refreshing
            // state.
            listView.onRefreshComplete();
            return;
        }
        // request mode 2: pull-up load more
        requestReplies(page, 2);
    }

    /**
     * Only type and page are sent; page and reqMode are captured as finals for the callback.
     */
    private void requestReplies(final int page, final int reqMode) {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("type", type);
        params.put("page", String.valueOf(page));
        AppAsyncHttpHelper.httpsGet("/app/topic/my_topic.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject result) {
                handleReplyResponse(success, result, page, reqMode);
            }
        });
    }

    /**
     * 处理帖子请求响应
     */
    private void handleReplyResponse(boolean success, JSONObject result, final int page, final int reqMode) {
        AppLog.e("aaa", "MY_REPLY--->" + result);
        // On failure the early return skips the finally block, so the refresh is ended here; the
        // empty view is not set in this case.
        if (!success) {
            listView.onRefreshComplete();
            return;
        }
        try {
            // Parsing errors are caught below; the finally block still ends the refresh.
            JSONArray jsonArray = result.getJSONObject("data").getJSONArray("msg");
            if (jsonArray != null && jsonArray.length() != 0) {
                noMore = false;
                updateFooterLabels();
                Gson gson = new Gson();
                List<Reply> list = gson.fromJson(jsonArray.toString(), new TypeToken<List<Reply>>() {
                }.getType());
                // Tests the parameter: only a first-page response replaces the rows.
                if (page == 1) {
                    replies.clear();
                }
                replies.addAll(list);
                adapter.notifyDataSetChanged();
                // Increments the field, not the parameter of the same name.
                this.page++;
                // After a refresh with data, scroll to the top and allow pulling both ways.
                if (reqMode == 1) {
                    listView.getRefreshableView().smoothScrollToPosition(0);
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            } else {
                // An empty page sets noMore even after earlier pages, switching the footer to the
                // nomore text.
                listView.setEmptyView(emptyView);
                noMore = true;
                updateFooterLabels();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Only a load-more scrolls, by the reported footer size; a refresh scrolls by 0.
            final int footerOffset = reqMode == 2 ? listView.getFooterSizeAgain() : 0;
            listView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    listView.getRefreshableView().smoothScrollBy(footerOffset, 650);
                }
            });
        }
    }

    private void updateFooterLabels() {
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        if (noMore) {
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

    public static MineReplyFragment newInstance() {
        Bundle args = new Bundle();
        MineReplyFragment fragment = new MineReplyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void checkAll(boolean flag) {
        // Sets the flag on every loaded reply, not only the visible ones.
        for (Reply reply : replies) {
            reply.setCheck(flag);
        }
        adapter.notifyDataSetChanged();
    }
    public void deleteLocalData() {
        // Removes the rows gathered by the last getDeleteIds call, so that call must come first.
        replies.removeAll(selectedReplies);
        adapter.notifyDataSetChanged();
        // An emptied list triggers a page-1 reload, which shows the next server page or the empty
        // view.
        if (replies.size() == 0){
            refreshReplies();
        }
    }

    public String getDeleteIds(){
        String result;
        StringBuffer buffer = new StringBuffer();
        AppLog.e("aaa","mineReplyList:"+replies.toString());
        // Cleared first so that each call rebuilds the selection from the current check flags.
        selectedReplies.clear();
        for (Reply reply : replies) {
            if (reply.isCheck()){
                selectedReplies.add(reply);
                buffer.append(reply.getId());
                buffer.append(",");
            }
        }
        result = buffer.toString();
        AppLog.e("aaa", "result1:" + result);
        // Trims the trailing comma: checked ids 5 and 9 give "5,9," and then "5,9"; with nothing
        // checked the result stays an empty string.
        if (!TextUtils.isEmpty(result)){
            result = result.substring(0,result.lastIndexOf(","));
        }
        AppLog.e("aaa", "result2:" + result);
        return result;
    }

    public void manageReply(boolean managing){
        // Only forwards the flag; the adapter decides how rows look in managing mode.
        adapter.setManaging(managing);
    }
}
