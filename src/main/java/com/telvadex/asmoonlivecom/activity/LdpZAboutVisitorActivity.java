/*
 * Shows the current user's recent visitors in a pull-to-refresh grid, with the user's avatar and
 * its review status above it. initViews wires the views, then starts the first visitor request for
 * page 1 and the avatar request. Both requests go through AppAsyncHttpHelper and return to
 * callbacks that update the views. The page field is shared by the refresh listener, which sets it
 * before each request, and by handleVisitorResponse, which reads it to decide between replacing
 * and appending and rolls it back after a failed load. Tapping a grid item opens that visitor's
 * profile.
 */
package com.telvadex.asmoonlivecom.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.VisitorAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.bean.VisitorUser;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dravifen.lib.app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LdpZAboutVisitorActivity extends LdpZBaseActivity implements View.OnClickListener {
    private VisitorAdapter visitorAdapter;
    private ImageView backButton, headerImage;
    private LinearLayout visitorContainer;
    private List<VisitorUser> visitorList;
    private RelativeLayout headerLayout;
    private PullToRefreshGridView visitorGrid;
    private TextView titleView, greetingText, visitorNumText, avatarStatusText;
    /**
     * Number of the last requested visitor page, starting at 1. Pull-down resets it, pull-up
     * increments it before the request, and handleVisitorResponse undoes the increment when a load
     * fails.
     */
    private int page = 1;
    private View statusBarView;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter maps the tapped position to the visitor id, which is passed on as
            // USER_ID.
            openUserDetails(visitorAdapter.getVisitorId(position));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_visitor);
        pageName = "最近访问";
        initViews();

        // initStatusBarColor returns 0 in this class, so the spacer-view path runs unless a
        // subclass returns a colour.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        // Falls back to 20dp when the platform status_bar_height dimen can't be found. For
        // example, with a 24px status bar the header becomes dip2px(46)+24 tall with 24px of top
        // padding, so its content sits below the bar.
        int mStatusBarHeight = ApplicationUtil.dip2px(20);
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            mStatusBarHeight = this.getResources().getDimensionPixelSize(resourceId);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        params.height = ApplicationUtil.dip2px(46) + mStatusBarHeight;
        headerLayout.setPadding(0, mStatusBarHeight, 0, 0);
        headerLayout.setLayoutParams(params);
    }

    public void setCustomStatusBar() {
        // Runs only on API levels above KitKat. The spacer view's params are cast to
        // LinearLayout.LayoutParams, so its parent in the layout must be a LinearLayout; it is
        // sized to the status bar height before the bar is made immersive with 0.0f.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0.0f);
        }
    }

    public int initStatusBarColor() {
        return 0;
    }

    private void initViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
        statusBarView = findViewById(R.id.status_bar_view);
        headerImage = (ImageView) findViewById(R.id.img_header);
        avatarStatusText = (TextView) findViewById(R.id.tv_avatar_status);
        backButton = (ImageView) findViewById(R.id.header_img_btn_back);
        titleView = (TextView) findViewById(R.id.header_tv_title);
        visitorContainer = (LinearLayout) findViewById(R.id.ll_visitor_container);
        greetingText = (TextView) findViewById(R.id.tv_hi_user);
        visitorNumText = (TextView) findViewById(R.id.tv_visitor_num);
        visitorGrid = (PullToRefreshGridView) findViewById(R.id.grid_view_visitors);

        backButton.setOnClickListener(this);
        titleView.setText("最近来访");
        greetingText.setText("Hi，" + AppUser.getInstance().getUser().getNickName());
        // Kept hidden until handleVisitorResponse gets a successful reply.
        visitorContainer.setVisibility(View.GONE);

        visitorList = new ArrayList<>();
        visitorAdapter = new VisitorAdapter(this, visitorList);
        // A transparent selector removes the default highlight on tapped cells.
        visitorGrid.getRefreshableView().setSelector(new ColorDrawable(0));
        visitorGrid.setAdapter(visitorAdapter);
        visitorGrid.setOnItemClickListener(itemClickListener);

        // The first page loads before the refresh listener is attached. The avatar request is
        // started separately, so the two replies may arrive in either order.
        loadVisitors(String.valueOf(page));
        visitorGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                page = 1;
                loadVisitors(String.valueOf(page));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The increment happens before the request. If the reply fails,
                // handleVisitorResponse decrements it again, so the next pull-up retries the same
                // page.
                page++;
                loadVisitors(String.valueOf(page));
            }
        });

        loadHeadImage();
    }

    private void openUserDetails(String uid) {
        Bundle bundle = new Bundle();
        bundle.putString("USER_ID", uid);
        ApplicationUtil.jumpToActivity(this, LdpZUserDetailsActivity.class, bundle);
    }

    /**
     * Colours just the number red. For count 12 the text is 共有12个用户来访: start is the index after 有
     * (2) and end is the index of 个 (4), so the span covers 12.
     */
    private void showVisitorCount(int count) {
        String text = "共有" + count + "个用户来访";
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        text.indexOf("7");
        int start = text.indexOf("有") + 1;
        int end = text.indexOf("个");

        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)),
                start,
                end,
                SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
        visitorNumText.setText(ssb);
    }

    /**
     * The parameter shadows the page field and is only sent as the page query value; the response
     * handler reads the field instead.
     */
    private void loadVisitors(String page) {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("page", page);
        AppAsyncHttpHelper.httpsGet("/app/user/visitor_list.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject json) {
                handleVisitorResponse(isSuccess, json);
            }
        });
    }

    private void loadHeadImage() {
        AppAsyncHttpHelper.httpsGet("/app/user/head_image.php", null, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject json) {
                AppLog.e("aaa", "HEAD_IMAGE:" + json);
                // A result of 2 shows the account dialog, but the avatar and status below are
                // still applied.
                if (isSuccess && json.optInt("code") == 200) {
                    JSONObject data = json.optJSONObject("data");
                    int result = data.optInt("result");
                    if (result == 2) {
                        AppSys.getInstance().showAccountDialog();
                    }
                    JSONObject msg = data.optJSONObject("msg");
                    String headImageStatus = msg.optString("head_image_status");
                    String headImageNew = msg.optString("head_image_new");

                    // The drawable matching the user's sex is passed to loadCircleImage as the
                    // default image.
                    int defHeaderId = AppUser.getInstance().getUser().getSex() == User.MALE
                            ? R.drawable.sy_ic_head_male : R.drawable.sy_ic_head_female;
                    ImageHelper.loadCircleImage(headImageNew, headerImage, defHeaderId);

                    // A status outside 0 to 3 matches no case and leaves the label as it was. This
                    // includes the empty string optString returns when the key is absent.
                    switch (headImageStatus) {
                        case "0":// 0 （不用显示状态）
                            avatarStatusText.setVisibility(View.GONE);
                            break;
                        case "1":// 1（显示审核中）
                            avatarStatusText.setText("审核中");
                            avatarStatusText.setVisibility(View.VISIBLE);
                            break;
                        case "2":// 2（显示审核失败）
                            avatarStatusText.setText("审核失败");
                            avatarStatusText.setVisibility(View.VISIBLE);
                            break;
                        case "3":
                            avatarStatusText.setVisibility(View.GONE);
                            break;
                    }
                }
            }
        });
    }

    private void handleVisitorResponse(boolean isSuccess, JSONObject json) {
        AppLog.e("aaa", "ABOUT_VISITOR:" + json);
        // Stops the refresh indicator first, whatever the outcome.
        visitorGrid.onRefreshComplete();
        if (isSuccess && json.optInt("code") == 200) {
            try {
                // Expected shape: data.visit_time, data.msg.total and data.msg.data (the visitor
                // array). A missing required key throws JSONException, which is only printed,
                // leaving the list and container unchanged.
                int visitTime = json.getJSONObject("data").getInt("visit_time");
                AppUser.getInstance().setVisitTime(visitTime);
                // visitor list
                JSONObject visitMsg = json.getJSONObject("data").getJSONObject("msg");
                JSONArray jsonArray = visitMsg.getJSONArray("data");
                int totalVisitor = visitMsg.optInt("total");
                // With a total of 0 the list is not touched, yet the container is still shown
                // below.
                if(totalVisitor > 0) {
                    showVisitorCount(totalVisitor);
                    Gson gson = new Gson();
                    java.lang.reflect.Type type = new TypeToken<List<VisitorUser>>() {
                    }.getType();
                    List<VisitorUser> visitors = gson.fromJson(jsonArray.toString(), type);
                    // Uses the page field at reply time: page 1 replaces the list and later pages
                    // append to it. The adapter holds this same list instance, so
                    // notifyDataSetChanged is enough to redraw.
                    if (page == 1) {
                        visitorList.clear();
                        visitorList.addAll(visitors);
                    } else {
                        visitorList.addAll(visitors);
                    }
                    visitorAdapter.notifyDataSetChanged();
                }
                visitorContainer.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Rolls back the pull-up increment; page 1 stays at 1.
            if (page > 1) {
                page--;
            }
            // Hidden only when nothing has been loaded yet, so a failed later page keeps the
            // visitors already shown.
            if (visitorList.isEmpty()) {
                visitorContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_btn_back:
                // Back removes this activity through AppSys.
                AppSys.getInstance().removeActivity(LdpZAboutVisitorActivity.this);
                break;
            case R.id.btn_reload:
                // Reload resets paging so the reply replaces the list rather than appending.
                page = 1;
                loadVisitors(String.valueOf(1));
                break;
            case R.id.header_tv_confirm:
                Bundle args1 = new Bundle();
                // orderFromType 1 is passed to the membership screen as an int extra.
                args1.putInt("orderFromType", 1);
                ApplicationUtil.jumpToActivity(this, LdpZMembershipActivity.class, args1);
                break;
            default:
                break;
        }
    }
}
