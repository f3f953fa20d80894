/*
 * Shows a paged, pull-to-refresh list of guard entries fetched from the server, in one of two
 * modes chosen by the "type" extra. onCreate reads the extras, initViews wires the views and the
 * list, then refreshData loads the first page. Pulling down calls refreshData and pulling up calls
 * loadMore; both go through requestGuardList, whose callback hands the response to
 * handleGuardList. The shared page counter and noMoreData flag decide which page is requested next
 * and whether load-more sends a request at all. In type "1" mode a guard button opens a dialog
 * whose success callback reloads the list from page 1.
 */
package com.telvadex.asmoonlivecom.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.MyGuardAdapter;
import com.telvadex.asmoonlivecom.bean.Guard;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.fragment.GuardHerFragment;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.DialogFragmentHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LdpZMyGuardActivity extends LdpZBaseActivity implements View.OnClickListener,
        GuardHerFragment.OnGuardListener {

    private ImageView backButton;
    private ImageView helpButton;
    private PullToRefreshListView listView;
    /**
     * The adapter is built on this same list instance, so handleGuardList mutates it in place and
     * only has to call notifyDataSetChanged.
     */
    private List<Guard> guards = new ArrayList<>();
    private MyGuardAdapter adapter;
    /**
     * Next page to request: reset to 1 by refreshData and advanced only after a non-empty page
     * parses, so a failed or empty response leaves it unchanged.
     */
    private int page = 1;
    /**
     * Set when a response has fewer than 20 entries or none; loadMore then stops the spinner
     * without sending a request.
     */
    private boolean noMoreData = false;
    private View emptyView;
    /**
     * Defaults to "0"; with "1" the title changes, the guard button appears and requests also send
     * user_id.
     */
    private String type = "0";
    private TextView titleView;
    private ImageView guardHerImage;
    private String userId = "";
    private String userHeadImg = "";

    private void loadMore() {
        if (noMoreData) {
            // Ends the pull-up state here too, otherwise the footer would stay in its refreshing
            // state with no request to finish it.
            listView.onRefreshComplete();
            return;
        }
        requestGuardList(page, 2);
    }

    private void initEmptyView() {
        User curUser = AppUser.getInstance().getUser();
        emptyView = LayoutInflater.from(this).inflate(R.layout.rank_info_empty, null, false);
        TextView tips = (TextView) emptyView.findViewById(R.id.tv_empty_tip);
        // The empty-state hint is picked by the signed-in user's sex, not by the listed user.
        if (curUser.getSex() == User.MALE)
            tips.setText(getResources().getString(R.string.guard_empty_hint));
        else
            tips.setText(getResources().getString(R.string.guard_empty_hint2));
        listView.setEmptyView(emptyView);
        // BOTH enables the pull-down refresh and the pull-up load-more handled by the listener
        // below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new MyGuardAdapter(this, guards, type);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMore();
            }
        });
    }

    private void initViews() {
        statusBarView = findViewById(R.id.status_bar_view);
        backButton = (ImageView) findViewById(R.id.back_btn);
        helpButton = (ImageView) findViewById(R.id.btn_guard_help);
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        titleView = (TextView) findViewById(R.id.guard_title);
        guardHerImage = (ImageView) findViewById(R.id.iv_guard_her);
        backButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        // Relies on onCreate having read the "type" extra before initViews runs.
        if (type.equals("1")) {
            titleView.setText(getResources().getString(R.string.guard_record));
            guardHerImage.setVisibility(View.VISIBLE);
            guardHerImage.setOnClickListener(this);
        }
        // initStatusBarColor returns 0 in this class, so the placeholder-bar path is taken unless
        // a subclass overrides it.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        StatusBarUtil.setStatusBarDarkMode(this);
        // Must follow the findViewById calls, since it configures listView.
        initEmptyView();
    }

    private void refreshData() {
        // The counter is reset so that a successful first page advances it to 2 for the next
        // load-more.
        page = 1;
        requestGuardList(1, 1);
    }

    /**
     * Here page is the page to fetch and loadKind is the request kind (1 = pull-down refresh, 2 =
     * load more).
     */
    private void requestGuardList(final int page, final int loadKind) {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("page", "" + page);
        params.put("type", this.type);
        if (this.type.equals("1"))
            params.put("user_id", userId);
        AppAsyncHttpHelper.httpsGet("/app/user/guard_list.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {

            @Override
            public void onHttpListener(boolean success, JSONObject obj) {
                // page and loadKind are the values captured at request time, so the handler knows
                // which request it answers even if the field has moved on.
                handleGuardList(success, obj, page, loadKind);
            }
        });
    }

    private void handleGuardList(boolean success, JSONObject obj, final int page, final int loadKind) {
        // On failure the list and page counter stay as they were, so the next pull-up asks for the
        // same page again.
        if (!success) {
            listView.onRefreshComplete();
            listView.setEmptyView(emptyView);
            return;
        }
        try {
            JSONArray array = obj.getJSONObject("data").getJSONArray("msg");
            if (array != null && array.length() != 0) {
                // A full page is taken as 20 entries: 20 returned keeps load-more open, 13
                // returned marks the end.
                noMoreData = array.length() < 20;
                List<Guard> curPage = new Gson().fromJson(array.toString(), new TypeToken<List<Guard>>() {
                }.getType());
                // A first page replaces the list; later pages append. Example: refresh loads page
                // 1 and sets the counter to 2, load-more fetches 2 and sets it to 3.
                if (page == 1) {
                    guards.clear();
                }
                guards.addAll(curPage);
                // Advances the field, not the parameter of the same name.
                this.page++;
            } else {
                noMoreData = true;
            }
        } catch (Exception e) {
            // Parse errors are only logged; the finally block still refreshes the UI and ends the
            // pull state.
            e.printStackTrace();
        } finally {
            // Only a load-more scrolls, by the value getFooterSizeAgain returns, so newly appended
            // rows slide into view; a refresh scrolls by 0.
            final int sizeAgain = loadKind == 2 ? listView.getFooterSizeAgain() : 0;
            // Posting defers the UI update until the list's message queue runs it, after the
            // current callback returns.
            listView.post(new Runnable() {

                @Override
                public void run() {
                    updateLoadingLabels();
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    listView.getRefreshableView().smoothScrollBy(sizeAgain, 650);
                }
            });

        }
    }

    private void updateLoadingLabels() {
        // The (false, true) arguments select only the end, pull-up labels, leaving the pull-down
        // header unchanged.
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        if (noMoreData) {
            endLabels.setPullLabel(getResources().getString(R.string.nomore));
            endLabels.setRefreshingLabel(getResources().getString(R.string.nomore));// 刷新时
            endLabels.setReleaseLabel(getResources().getString(R.string.nomore));
        } else {
            endLabels.setPullLabel(getResources().getString(R.string.list_end_pull_label));
            endLabels.setRefreshingLabel(getResources().getString(R.string.list_end_refreshing_label));// 刷新时
            endLabels.setReleaseLabel(getResources().getString(R.string.list_end_release_label));
        }
        // Clears the loading icon so only the text label shows in the footer.
        endLabels.setLoadingDrawable(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.btn_guard_help:
                Bundle b = new Bundle();
                b.putString("PROTOCO_TITLE", getResources().getString(R.string.guard_rule));
                b.putInt("PROTOCO_TYPE", 5);
                ApplicationUtil.jumpToActivity(this, LdpZProtocolActivity.class, b);
                break;
            case R.id.iv_guard_her:
                // Passes this activity as the listener, so a successful guard calls
                // onGuardSuccess.
                DialogFragmentHelper.showDialogFragment(getSupportFragmentManager(), GuardHerFragment.newInstance(userId, userHeadImg, this));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_guard);
        // Without extras the defaults remain: mode "0" and empty user id and image.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            type = b.getString("type", "0");
            userId = b.getString("user_id", "");
            userHeadImg = b.getString("user_head_img", "");
        }
        // Views and adapter must exist before refreshData, since its response handler uses
        // listView and adapter.
        initViews();
        refreshData();
    }

    @Override
    public void onGuardSuccess() {
        // Reloads from page 1 so the new guard appears in the list.
        refreshData();
    }

    /**
     * Assigned in initViews and used only by setCustomStatusBar.
     */
    private View statusBarView;

    /**
     * 显示占位状态栏视图并设置沉浸式状态栏
     */
    public void setCustomStatusBar() {
        // Below this API level the placeholder keeps its laid-out state and no immersive mode is
        // applied.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            // The cast requires the placeholder's parent in activity_my_guard to be a
            // LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            lp.height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0f);
        }
    }

    /**
     * 子类可重写此方法设置状态栏颜色
     */
    public int initStatusBarColor() {
        // You can set custom status bar color by return a color int .
        return 0;
    }
}
