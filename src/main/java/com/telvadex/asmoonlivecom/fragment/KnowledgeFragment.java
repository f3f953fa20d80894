/*
 * Shows a paged, pull-to-refresh list of topics from the server and opens a posting screen from a
 * write button. onCreateView inflates the views, binds the adapter to the topics list and issues
 * the first load. Pull-down restarts at page 1 and pull-up asks for the current page; both go
 * through requestTopics, whose callback runs handleTopicResponse. That handler replaces or appends
 * topics, advances page and sets noMore. noMore makes later pull-ups end without a request and
 * switches the footer labels through updateFooterLabels.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZLogActivity;
import com.telvadex.asmoonlivecom.adatper.TopicListAdapter;
import com.telvadex.asmoonlivecom.bean.Topic;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.DialogFragmentHelper;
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

public class KnowledgeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Passed to the adapter at creation; the response handler clears and appends to this same
     * list, then calls notifyDataSetChanged.
     */
    private List<Topic> topics = new ArrayList<>();
    private PullToRefreshListView listView;
    private TopicListAdapter adapter;
    /**
     * Next page to request. A refresh resets it to 1 and each non-empty response increments it: a
     * refresh with items sets 2, a pull-up then asks for page 2 and, if that has items, moves it
     * to 3.
     */
    private int page = 1;
    /**
     * Set by a response with an empty list; while true, a pull-up ends at once without sending a
     * request.
     */
    private boolean noMore;
    private View emptyView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_knowledge, container, false);
        // Shown by the list only after a failed request or an empty response has set it.
        emptyView = inflater.inflate(R.layout.home_list_empty, container, false);
        ((TextView)emptyView.findViewById(R.id.tv_none_tips)).setText("暂无帖子，快来发帖吧~");
        initViews(view);
        // initViews must run first because initData uses listView.
        initData();
        return view;
    }

    private void initViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_knowledge);
        adapter = new TopicListAdapter(getActivity(), topics);
        listView.setAdapter(adapter);

        view.findViewById(R.id.iv_write).setOnClickListener(this);
        setupLoadingLabels();
    }

    private void setupLoadingLabels() {
        // The proxy flags pick the labels: (true, false) for the header and (false, true) for the
        // footer.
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
        // The first load is sent before the listener is attached and goes through the same handler
        // as a pull-down.
        refreshTopics();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshTopics();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNextPage();
            }
        });
    }

    private void refreshTopics() {
        page = 1;
        // request mode 1: pull-down refresh
        requestTopics(page, 1);
    }

    private void loadNextPage() {
        if (noMore) {
            // Ends the pull-up the library has already started; without it the footer would stay
            // in its refreshing state.
            listView.onRefreshComplete();
            return;
        }
        // request mode 2: pull-up load more
        requestTopics(page, 2);
    }

    /**
     * page and reqMode are captured as finals, so the handler sees this request's values rather
     * than the field's value when the response arrives.
     */
    private void requestTopics(final int page, final int reqMode) {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("page", String.valueOf(page));
        AppAsyncHttpHelper.httpsGet("/app/topic/topic_list.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject result) {
                handleTopicResponse(success, result, page, reqMode);
            }
        });
    }

    /**
     * 处理话题请求响应
     */
    private void handleTopicResponse(boolean success, JSONObject result, final int page, final int reqMode) {
        AppLog.e("aaa","TOPIC_LIST--->"+result);
        if (!success) {
            // A transport failure does not reach the finally block below, so it completes here.
            listView.setEmptyView(emptyView);
            listView.onRefreshComplete();
        }else{
            try {
                // A missing key or wrong type throws here and is caught below, and the finally
                // block still ends the refresh.
                JSONArray jsonArray = result.getJSONObject("data").getJSONArray("msg");
                if (jsonArray != null && jsonArray.length() != 0) {
                    noMore = false;
                    updateFooterLabels();
                    Gson gson = new Gson();
                    List<Topic> list = gson.fromJson(jsonArray.toString(), new TypeToken<List<Topic>>() {
                    }.getType());
                    // Tests the parameter, so only a first-page response replaces the list; later
                    // pages append.
                    if (page == 1) {
                        topics.clear();
                    }
                    topics.addAll(list);
                    adapter.notifyDataSetChanged();
                    // Increments the field, not the parameter of the same name.
                    this.page++;
                    // After a refresh that returned data, scroll back to the top and allow pulling
                    // both ways so that load-more becomes available.
                    if (reqMode == 1) {
                        listView.getRefreshableView().smoothScrollToPosition(0);
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                } else {
                    // An empty page sets noMore even when earlier pages loaded, so the footer then
                    // shows the nomore text.
                    listView.setEmptyView(emptyView);
                    noMore = true;
                    updateFooterLabels();
                }
            } catch (Exception e) {
            e.printStackTrace();
            }finally{
                // Only a load-more scrolls, by the footer size the list reports; a refresh scrolls
                // by 0.
                final int footerOffset = reqMode == 2 ? listView.getFooterSizeAgain() : 0;
                // Posted to the view's queue so it runs after the current handling, whichever
                // branch above ran.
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

    }

    private void updateFooterLabels() {
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        // Label choice follows noMore, which the caller must set before calling this.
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

    public static KnowledgeFragment newInstance() {
        Bundle args = new Bundle();
        KnowledgeFragment fragment = new KnowledgeFragment();
        // Arguments are an empty Bundle; the fragment reads none of them.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_write) {
            // A user whose noble value is 0 gets the recharge dialog instead; the return keeps the
            // jump to the posting screen from also running.
            if (AppUser.getInstance().getUser().getNoble() == 0){
                RechargeDialogFragment dialogFragment = RechargeDialogFragment.newInstance(
                        R.drawable.vnmk_gz_hg, getActivity().getString(R.string.publish_need_vip),
                        getActivity().getString(R.string.buy_vip), 2, 25);
                DialogFragmentHelper.showDialogFragment(getFragmentManager(), dialogFragment);
                return;
            }
            ApplicationUtil.jumpToActivity(getActivity(), LdpZLogActivity.class, null);
        }
    }
}
