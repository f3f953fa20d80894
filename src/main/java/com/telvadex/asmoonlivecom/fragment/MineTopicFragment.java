/*
 * Shows the user's own posts in a pull-to-refresh list that loads pages from the server and lets
 * posts be checked for batch deletion. onCreateView builds the list and requests page 1 right
 * away. Pulling down calls refresh and pulling up calls loadMore; both go through requestTopics,
 * whose callback merges the page into the shared topics list and advances the page counter. To
 * delete, a host must call getDeleteIds first, which collects the checked topics, and only then
 * deleteLocalData, which removes those same topics locally.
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
import com.telvadex.asmoonlivecom.adatper.MineTopicAdapter;
import com.telvadex.asmoonlivecom.bean.Topic;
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

/**
 * description:个人中心我的帖子
 */
public class MineTopicFragment extends BaseFragment {
    private MineTopicAdapter adapter;
    /**
     * The adapter holds this same list instance, so it is cleared and appended in place, never
     * reassigned.
     */
    private List<Topic> topics = new ArrayList<>();
    private final String type = "1";
    private PullToRefreshListView listView;
    /**
     * Next page to request. refresh sets it to 1 and each non-empty page adds one, so after page 1
     * loads it is 2 and a pull-up asks for page 2.
     */
    private int page = 1;
    /**
     * Set by an empty response; while true, loadMore ends the pull without sending a request.
     */
    private boolean noMore;
    /**
     * Topics collected by the last getDeleteIds call, consumed by deleteLocalData.
     */
    private List<Topic> deleteTopics = new ArrayList<>();
    private View emptyView;

    private void initListView(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_mine_topic);
        //设置适配器
        adapter = new MineTopicAdapter(getActivity(), topics);
        listView.setAdapter(adapter);
        setupLoadingLabels();
    }

    private void setupLoadingLabels() {
        // The pair (true, false) addresses the pull-down header; (false, true) below addresses the
        // pull-up footer.
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getResources().getString(R.string.list_start_pull_label));// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel(getResources().getString(R.string.list_start_refreshing_label));// 刷新时
        startLabels.setReleaseLabel(getResources().getString(R.string.list_start_release_label));// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getResources().getString(R.string.list_end_pull_label));// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel(getResources().getString(R.string.list_end_refreshing_label));// 刷新时
        endLabels.setReleaseLabel(getResources().getString(R.string.list_end_release_label));// 上拉达到一定距离时，显示的提示
        endLabels.setLoadingDrawable(null);
    }

    private void refresh() {
        // The next successful page moves the counter to 2, ready for loadMore.
        page = 1;
        requestTopics(1, 1);
    }

    private void loadMore() {
        if (noMore) {
            // Still completes the pull so the footer indicator closes even though nothing is
            // fetched.
            listView.onRefreshComplete();
        } else {
            requestTopics(page, 2);
        }
    }

    private void requestTopics(final int page, final int requestFrom) {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("type", type);
        params.put("page", String.valueOf(page));
        AppAsyncHttpHelper.httpsGet("/app/topic/my_topic.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject result) {
                handleTopicsResponse(success, result, page, requestFrom);
            }
        });
    }

    private void handleTopicsResponse(boolean success, JSONObject result, final int page, final int requestFrom) {
        AppLog.e("aaa", "MY_TOPIC--->" + result);
        // On failure only the pull indicator closes; the list, page counter and noMore flag stay
        // as they were.
        if (!success) {
            listView.onRefreshComplete();
            return;
        }
        try {
            // A missing data or msg key throws here; the catch only prints it, and the finally
            // block still finishes the refresh.
            JSONArray array = result.getJSONObject("data").getJSONArray("msg");
            // An empty page leaves the loaded topics in place, marks the end of the list and
            // switches the footer to the no-more text.
            if (array == null || array.length() == 0) {
                listView.setEmptyView(emptyView);
                noMore = true;
                updateFooterLabels();
            } else {
                noMore = false;
                updateFooterLabels();
                //解析数据
                Gson gson = new Gson();
                List<Topic> pageTopics = gson.fromJson(array.toString(), new TypeToken<List<Topic>>() {
                }.getType());
                // Tests the requested page, not the field, so only a page-1 response replaces the
                // rows; later pages append.
                if (page == 1) {
                    topics.clear();
                }
                topics.addAll(pageTopics);
                adapter.notifyDataSetChanged();
                // Refers to the field. It advances only on a non-empty page, so after an empty one
                // the next request repeats the same page number.
                this.page++;
                if (requestFrom == 1) {
                    listView.getRefreshableView().smoothScrollToPosition(0);
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // For a load-more, the list is later scrolled by the footer height so newly appended
            // rows come into view; after a refresh this stays 0 and nothing scrolls.
            int footerSize = 0;
            if (requestFrom == 2) {
                footerSize = listView.getFooterSizeAgain();
            }
            final int finalFooterSize = footerSize;
            // Posted to the list's queue, so the last notify, the refresh completion and the 650
            // ms scroll run after this callback returns, whether the page was full, empty or
            // failed to parse.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    listView.getRefreshableView().smoothScrollBy(finalFooterSize, 650);
                }
            });
        }
    }

    private void updateFooterLabels() {
        ILoadingLayout loadingLayout = listView.getLoadingLayoutProxy(false, true);
        if (noMore) {
            loadingLayout.setPullLabel(getResources().getString(R.string.nomore));
            loadingLayout.setRefreshingLabel(getResources().getString(R.string.nomore));
            loadingLayout.setReleaseLabel(getResources().getString(R.string.nomore));
        } else {
            loadingLayout.setPullLabel(getResources().getString(R.string.list_end_pull_label));
            loadingLayout.setRefreshingLabel(getResources().getString(R.string.list_end_refreshing_label));
            loadingLayout.setReleaseLabel(getResources().getString(R.string.list_end_release_label));
        }
        loadingLayout.setLoadingDrawable(null);
    }

    private void initData() {
        refresh();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMore();
            }
        });
    }

    public static MineTopicFragment newInstance() {
        Bundle args = new Bundle();
        MineTopicFragment fragment = new MineTopicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void checkAll(boolean isCheck) {
        for (Topic topic : topics) {
            topic.setCheck(isCheck);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes what getDeleteIds collected. When nothing is left, page 1 is requested again to
     * refill the list.
     */
    public void deleteLocalData() {
        topics.removeAll(deleteTopics);
        adapter.notifyDataSetChanged();
        if (topics.size() == 0) {
            refresh();
        }
    }

    /**
     * Rebuilds deleteTopics from the checked rows and joins their ids with commas. For example,
     * checked ids 5 and 9 give "5,9", with the trailing comma cut at its last index. With nothing
     * checked the result is an empty string.
     */
    public String getDeleteIds() {
        deleteTopics.clear();
        StringBuffer stringBuffer = new StringBuffer();
        for (Topic topic : topics) {
            if (topic.isCheck()) {
                deleteTopics.add(topic);
                stringBuffer.append(topic.getId());
                stringBuffer.append(",");
            }
        }
        String result = stringBuffer.toString();
        if (!TextUtils.isEmpty(result)) {
            result = result.substring(0, result.lastIndexOf(","));
        }
        return result;
    }

    public void manageTopic(boolean managing) {
        adapter.setManaging(managing);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine_topic, container, false);
        emptyView = inflater.inflate(R.layout.home_list_empty, container, false);
        TextView tvTips = (TextView) emptyView.findViewById(R.id.tv_none_tips);
        tvTips.setText("您还没有发过帖呢～");
        // Must run before initData, which attaches the listener to the list and refreshes into the
        // adapter that this call creates.
        initListView(view);
        initData();
        return view;
    }

}
