/*
 * Shows one topic with its paged replies, lets the user like it and post a reply, and keeps the
 * header, like button and reply list in step with server responses. initData reads the topic id
 * from the launching intent and calls reloadTopic, which resets the shared page counter and goes
 * through requestTopicInfo to onTopicInfoLoaded. That callback binds the topic header through
 * bindTopic, merges parsed Reply objects into the replies list behind ReplyAdapter, and advances
 * page. A pull-up at the list end calls loadNextPage for the next page until noMore is set.
 * toggleLike flips isLiked before its request and onLikeResult flips it back on failure, while
 * sendReply posts the typed text and onReplyInserted reloads page 1 without rebinding the header.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.PostLogImgAdapter;
import com.telvadex.asmoonlivecom.adatper.ReplyAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.Reply;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.fragment.RechargeDialogFragment;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.DialogFragmentHelper;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.telvadex.asmoonlivecom.widget.SpaceGridItemDecoration;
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
 * Acts as its own click listener: onClick dispatches on view id for the topic body, like, reply,
 * send, back and backdrop views registered in initViews.
 */
public class LdpZTopicDetailActivity extends LdpZBaseActivity implements View.OnClickListener{
    private RelativeLayout headerLayout;
    private View statusBarView;
    private TextView headerTitleView;
    //topicId
    public static String TOPIC_ID = "top_id";
    public static String IS_JUMP_2_REPLY = "is_jump_2_reply";//跳转到回复
    // 话题ID
    private String topicId;

    // 下拉刷新列表
    private PullToRefreshListView refreshListView;
    // 帖子标题
    private TextView titleView;
    // 帖子信息区
    private RelativeLayout headerContentLayout;
    /**
     * Inflated from layout_topic_detail and added as a non-selectable list header, so the topic
     * body scrolls with the replies; the topic views below are looked up on it rather than on the
     * activity.
     */
    private View headerView;
    //头像
    private ImageView headerPhoto;
    //昵称
    private TextView nicknameView;

    // 帖子内容
    private TextView contentView;
    // 照片墙
    private RecyclerView photoRecycler;
    // 照片墙适配器
    private PostLogImgAdapter imgAdapter;

    /**
     * Review-state label next to the topic; bindTopic hides it for status "1" and fills it for "0"
     * and "2".
     */
    private TextView statusView;

    // 回复数
    private TextView replyCountView;
    // 回复按钮
    private TextView replyButton;
    // 点赞按钮
    private TextView likeView;

    // 评论区
    private RelativeLayout replyPanel;
    // 文本字数显示
    private TextView textCountView;
    // 评论编辑框
    private EditText replyEdit;
    // 发送按钮
    private TextView sendView;
    // 底部占位
    private View bottomGapView;

    // 评论信息列表适配器
    private ReplyAdapter replyAdapter;

    // 已回复列表
    private List<Reply> replies = new ArrayList<>();

    // 当前页
    private int page = 1;
    // 是否没有更多
    private boolean noMore;

    //是否没有评论
    private boolean noReplies = false;

    // 评论字数限制
    private int maxReplyLength = 400;
    // 回复给谁
    private String replyToUid = null;
    // 是否已点赞 0->未点赞 1->已点赞
    private int isLiked = 0;
    // 赞数
    private int likeCount = 0;
    // 当前话题状态
    private String topicStatus;

    // 键盘高度
    private int keyboardHeight = 0;

    /**
     * Launches this screen with the topic id stored under TOPIC_ID, the extra that initData reads
     * back.
     */
    public static void start(Context context,String topicId){
        Intent intent = new Intent(context,LdpZTopicDetailActivity.class);
        intent.putExtra(TOPIC_ID,topicId);
        context.startActivity(intent);
    }
    /**
     * Order matters: the layout must be set before initViews looks views up, and initViews must
     * create the adapter and listeners before initData sends the first request whose callback uses
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN makes the window pan rather than resize when the keyboard opens; the reply
        // panel gets room from bottomGapView, which the tv_reply handler sizes instead.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_topic_detail);
        initViews();
        initData();
    }

    /**
     * Finds the views, attaches the topic header to the list, wires listeners and input limits,
     * then sizes the title bar to sit below the status bar; it builds UI only and sends no
     * request.
     */
    private void initViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
        statusBarView = findViewById(R.id.rl_status_bar);

        headerTitleView = (TextView) findViewById(R.id.header_tv_title);
        headerTitleView.setText("帖子详情");
        statusView = (TextView) findViewById(R.id.tv_topic_status);
        // 点赞按钮
        likeView = (TextView) findViewById(R.id.tv_like);
        // 回复按钮
        replyButton = (TextView) findViewById(R.id.tv_reply);
        // 评论区
        replyPanel = (RelativeLayout) findViewById(R.id.rl_reply);
        // 评论字数
        textCountView = (TextView) findViewById(R.id.tv_txt_count);
        // 评论输入框
        replyEdit = (EditText) findViewById(R.id.et_reply_content);
        sendView = (TextView) findViewById(R.id.tv_send);
        // Send starts disabled at half opacity, matching what the text watcher sets for empty
        // input, so nothing can be sent before the user types.
        sendView.setAlpha(0.5f);
        sendView.setEnabled(false);
        bottomGapView = findViewById(R.id.v_bottom_gap);
        // 回复section
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_topic_detail);

        // All topic-body views below live inside this inflated header, so they are found through
        // headerView.
        headerView = LayoutInflater.from(this).inflate(R.layout.layout_topic_detail, photoRecycler, false);
        headerContentLayout = (RelativeLayout) headerView.findViewById(R.id.rl_header_content);
        headerPhoto = (ImageView) headerView.findViewById(R.id.iv_header_photo);
        nicknameView = (TextView) headerView.findViewById(R.id.tv_nickname);
        titleView = (TextView)headerView.findViewById(R.id.tv_title);

        contentView = (TextView) headerView.findViewById(R.id.tv_content);
        photoRecycler = (RecyclerView) headerView.findViewById(R.id.rcv_topic_detail);
        replyCountView = (TextView) headerView.findViewById(R.id.tv_reply_num);


        // Adding with isSelectable false keeps the header from acting as a clickable list item, so
        // the item listener only reacts to rows after the headers.
        refreshListView.getRefreshableView().addHeaderView(headerView, null, false);
        // 设置回复列表适配器
        replyAdapter = new ReplyAdapter(this, replies);
        // PullToRefreshListView forwards the adapter to its inner ListView; replyAdapter reads the
        // same replies list that onTopicInfoLoaded changes, so notifyDataSetChanged there is
        // enough to redraw rows.
        refreshListView.setAdapter(replyAdapter);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Every refresh gesture loads the next page; after the first load the mode is set
                // to PULL_FROM_END, so this fires on a pull-up at the list end.
                loadNextPage();
            }
        });
        // 评论列表item点击事件
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 前两项是头部，实际评论从第2项开始
                position = position - 2;
                Reply reply = replies.get(position);
                // The filler row with id "-1", shown when the topic has no replies, is skipped so
                // it never becomes a reply target; a real row changes the hint and stores its uid
                // for sendReply.
                if (!reply.getId().equals("-1")) {
                    // 评论昵称显示
                    replyButton.setHint("回复 " + reply.getNickname());
                    // 回复人
                    replyToUid = reply.getUid();
                }
            }
        });

        // 帖子内容点击,重置回复给谁为null
        headerContentLayout.setOnClickListener(this);
        // 点赞
        likeView.setOnClickListener(this);
        // Send, reply, back and the dimmed backdrop all go to onClick below, which switches on the
        // view id.
        sendView.setOnClickListener(this);
        replyButton.setOnClickListener(this);
        findViewById(R.id.header_img_btn_back).setOnClickListener(this);
        // 评论背景
        findViewById(R.id.v_hide).setOnClickListener(this);
        // 最多输入字数限制
        replyEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxReplyLength)});
        // 输入框文本监听器
        replyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Also fires when sendReply clears the field, which turns send back off and resets the
            // counter to "0/400".
            @Override
            public void afterTextChanged(Editable editable) {
                // 更新文本字数显示
                int length = editable.toString().length();
                // Send is enabled only for non-empty text; the counter shows length over the
                // limit, e.g. 12 typed characters give "12/400", and the LengthFilter set above
                // stops input at 400.
                if (length > 0) {
                    sendView.setAlpha(1.0f);
                    sendView.setEnabled(true);
                } else {
                    sendView.setAlpha(0.5f);
                    sendView.setEnabled(false);
                }
                textCountView.setText(length + "/" + maxReplyLength);
            }
        });
        // initStatusBarColor returns 0 in this class, so the custom status bar path runs unless a
        // subclass returns a color to tint with.
        if (initStatusBarColor() != 0){
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        }else {
            setCustomStatusBar();
        }
        // Falls back to 20dp when the system status_bar_height dimen is not found; getIdentifier
        // returns 0 in that case, hence the > 0 check.
        int statusHeight = ApplicationUtil.dip2px(20);
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        // The title bar grows by the status bar height and pads its content down by the same
        // amount, so the 46dp bar row sits just below the status bar; a 72px status bar gives a
        // height of 72 plus dip2px(46) and 72px of top padding.
        lp.height = statusHeight + ApplicationUtil.dip2px(46);
        headerLayout.setPadding(0, statusHeight, 0, 0);
        headerLayout.setLayoutParams(lp);

        setupLoadingLabels();
    }
    /**
     * 设置下拉刷新文本提示
     */
    private void setupLoadingLabels() {
        // The proxy for (true, false) covers the pull-down header labels and (false, true) the
        // pull-up footer labels.
        ILoadingLayout startLabels = refreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getResources().getString(R.string.list_start_pull_label));
        startLabels.setRefreshingLabel(getResources().getString(R.string.list_start_refreshing_label));
        startLabels.setReleaseLabel(getResources().getString(R.string.list_start_release_label));

        ILoadingLayout endLabels = refreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getResources().getString(R.string.list_end_pull_label));
        endLabels.setRefreshingLabel(getResources().getString(R.string.list_end_refreshing_label));
        endLabels.setReleaseLabel(getResources().getString(R.string.list_end_release_label));
        // Clears the footer's loading image so only the text labels show.
        endLabels.setLoadingDrawable(null);
    }
    /**
     * 更新底部文本提示
     */
    private void updateFooterLabels() {
        // Called after each successful page response; once noMore is true all three footer states
        // show the same no-more text, while loadNextPage ends such pulls without a request.
        ILoadingLayout endLabels = refreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(noMore ? getResources().getString(R.string.nomore) : getResources().getString(R.string.list_end_pull_label));
        endLabels.setRefreshingLabel(noMore ? getResources().getString(R.string.nomore) : getResources().getString(R.string.list_end_refreshing_label));
        endLabels.setReleaseLabel(noMore ? getResources().getString(R.string.nomore) : getResources().getString(R.string.list_end_release_label));
        endLabels.setLoadingDrawable(null);
    }
    /**
     * 起始化数据
     */
    private void initData() {
        Intent in = getIntent();
        // topicId must be set before reloadTopic, since requestTopicInfo, toggleLike and sendReply
        // all send it; getStringExtra gives null when the extra is missing.
        topicId = in.getStringExtra(TOPIC_ID);
        reloadTopic(false);
    }

    /**
     * 加载下一页数据
     */
    private void loadNextPage() {
        // After an empty later page no request is sent, but onRefreshComplete must still be called
        // or the pull-up indicator would stay in its refreshing state.
        if (noMore) {
            refreshListView.onRefreshComplete();
            return;
        }
        // Uses the page field, which onTopicInfoLoaded advanced after the previous page; pullType
        // 2 marks this as a pull-up load.
        requestTopicInfo(page, 2, false);
    }

    /**
     * 重新加载话题
     *
     * @param skipBind 是否跳过绑定
     */
    private void reloadTopic(boolean skipBind) {
        // Resets paging and requests page 1 with pullType 1, so the callback clears replies;
        // skipBind true leaves the header and like state untouched, which onReplyInserted relies
        // on.
        page = 1;
        requestTopicInfo(page, 1, skipBind);
    }

    /**
     * 点赞请求
     */
    private void toggleLike() {
        // The loading dialog is dismissed in the callback whatever the outcome.
        ApplicationUtil.createLoadingDialog(this).show();
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        // 0 取消点赞 1 点赞
        isLiked = Math.abs(isLiked - 1);
        params.put("type", isLiked+"");
        params.put("sub_type", "1");
        params.put("id", topicId);
        AppAsyncHttpHelper.httpsPost("/app/topic/topic_dian_zan.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject data) {
                ApplicationUtil.dismissLoadingDialog();
                onLikeResult(isSuccess, data);
            }
        });
    }

    /**
     * 处理点赞结果
     *
     * @param isSuccess
     * @param data
     */
    private void onLikeResult(boolean isSuccess, JSONObject data) {
        // Logs the raw response before any check.
        AppLog.e("aaa", "TOPIC_DIAN_ZAN:" + data);
        // Each failure path applies the same flip again, restoring isLiked to its value before
        // toggleLike.
        if (!isSuccess) {
            isLiked = Math.abs(isLiked - 1);
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }
        if (data.optInt("code") != 200) {
            isLiked = Math.abs(isLiked - 1);
            ApplicationUtil.showToast(this, data.optString("desc", getResources().getString(R.string.network_err)));
            return;
        }
        // A response without a data object throws a NullPointerException inside this try and only
        // gets its stack trace printed.
        try {
            JSONObject dataObject = data.optJSONObject("data");
            int result = dataObject.optInt("result");
            // Result 1 applies the requested state: likeCount changes locally by one instead of
            // being re-read, e.g. 7 becomes 8 on like and 6 on unlike, and the icon is swapped
            // with bounds set first because setCompoundDrawables draws using the drawable's own
            // bounds.
            if (result == 1) {
                // 点赞成功
                if (isLiked == 1) {
                    likeView.setText((++likeCount) + "");
                    Drawable likeDraw = getResources().getDrawable(R.drawable.cjk_ic_topic_liked);
                    likeDraw.setBounds(0, 0, likeDraw.getMinimumWidth(), likeDraw.getMinimumHeight());
                    likeView.setCompoundDrawables(likeDraw, null, null, null);
                } else {
                    likeView.setText((--likeCount) + "");
                    Drawable likeDraw = getResources().getDrawable(R.drawable.cjk_ic_topic_like_normal);
                    likeDraw.setBounds(0, 0, likeDraw.getMinimumWidth(), likeDraw.getMinimumHeight());
                    likeView.setCompoundDrawables(likeDraw, null, null, null);
                }
            } else if (result == 2) {
                // Result 2 undoes the flip and asks AppSys to show its account dialog.
                isLiked = Math.abs(isLiked - 1);
                AppSys.getInstance().showAccountDialog();
            }
            ApplicationUtil.showToast(this, dataObject.optString("msg", getResources().getString(R.string.network_err)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求话题信息
     *
     * @param page     页码
     * @param pullType 刷新类型 1 下拉刷新 2 上拉刷新
     * @param skipBind 是否跳过绑定
     */
    private void requestTopicInfo(final int page, final int pullType, final boolean skipBind) {
        // page, pullType and skipBind are captured so the callback knows which request it answers;
        // the page parameter shadows the field of the same name.
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("topic_id", topicId);
        params.put("page", page + "");
        AppAsyncHttpHelper.httpsGet("/app/topic/topic_info.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject data) {
                onTopicInfoLoaded(isSuccess, data, page, pullType, skipBind);
            }
        });
    }

    /**
     * 加载topic信息，回调
     *
     * @param isSuccess 是否成功
     * @param data      数据
     * @param page      页码
     * @param pullType  刷新类型
     * @param skipBind  是否跳过绑定
     */
    private void onTopicInfoLoaded(boolean isSuccess, JSONObject data, final int page, final int pullType, boolean skipBind) {
        AppLog.e("aaa", "TOPIC_INFO--->" + data);
        // On a transport failure the refresh indicator is just closed; this return comes before
        // the try, so the finally block's scroll does not run.
        if (!isSuccess) {
            refreshListView.onRefreshComplete();
            return;
        }
        try {
            // getJSONObject and getJSONArray throw when data, msg or reply is missing or of the
            // wrong type; that lands in the catch and the finally block still ends the refresh.
            JSONObject topic = data.getJSONObject("data").getJSONObject("msg");
            JSONArray reply = topic.getJSONArray("reply");
            // 帖子回复数
            replyCountView.setText("回帖（" + topic.optInt("reply_count") + "）");
            // An empty later page stops paging without touching replies or page; after pages 1 and
            // 2 the field is 3, and an empty page 3 sets noMore and leaves it at 3. An empty first
            // page goes to the else branch and gets the filler row.
            if (page > 1 && (reply == null || reply.length() == 0)) {
                // 暂无更多数据
                noMore = true;
                updateFooterLabels();
            } else {
                // 有更多
                noMore = false;
                updateFooterLabels();
                // bindTopic runs on every page unless skipBind, so the header and like state are
                // re-read from each page's response.
                if (!skipBind) {
                    bindTopic(topic);
                }
                List<Reply> newReplies = new Gson().fromJson(reply.toString(), new TypeToken<List<Reply>>() {
                }.getType());
                // Page 1 replaces the list and later pages append, which makes reloadTopic a full
                // reset of the replies.
                if (page == 1) {
                    replies.clear();
                }
                if (newReplies != null && newReplies.size() > 0) {
                    replies.addAll(newReplies);
                } else {
                    // 没有评论
                    noReplies = true;
                    // The filler Reply with id "-1" gives the list a row when there are no
                    // replies; the item click handler skips it and onReplyInserted clears it while
                    // noReplies is set.
                    Reply replyFiller = new Reply("-1");
                    replies.add(replyFiller);
                }
                replyAdapter.notifyDataSetChanged();
                // 页数+1
                this.page++;
                // After a first-page load the list returns to the top and switches to
                // pull-from-end only, so later gestures only fetch further pages.
                if (pullType == 1) {
                    // 滚动到顶部
                    refreshListView.getRefreshableView().smoothScrollToPosition(0);
                    // 下一页
                    refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after both parsed and failed-to-parse responses; a pull-up load scrolls by
            // getFooterSizeAgain() over 650 ms, while page 1 keeps an offset of 0.
            int scrollOffset = 0;
            if (pullType == 2) {
                scrollOffset = refreshListView.getFooterSizeAgain();
            }
            final int finalScrollOffset = scrollOffset;
            // Posting defers onRefreshComplete and the scroll to the view's message queue, so they
            // run after this callback returns.
            refreshListView.post(new Runnable() {
                @Override
                public void run() {
                    refreshListView.onRefreshComplete();
                    refreshListView.getRefreshableView().smoothScrollBy(finalScrollOffset, 650);
                }
            });
        }
    }

    /**
     * 加载topic
     *
     * @param topic
     */
    private void bindTopic(JSONObject topic) {
        // Status "1" hides the review label, "0" shows it as pending review and "2" as rejected;
        // any other value shows it with its previous text. onClick checks topicStatus again before
        // liking or replying.
        topicStatus = topic.optString("status");
        if ("1".equals(topicStatus)) {
            statusView.setVisibility(View.GONE);
        } else {
            // 话题未审核通过
            statusView.setVisibility(View.VISIBLE);
            if ("0".equals(topicStatus)) {
                statusView.setText("（审核中）");
            } else if ("2".equals(topicStatus)) {
                // 话题状态审核未通过
                statusView.setText("（审核不通过）");
            }
        }
        // 话题点赞数
        likeCount = topic.optInt("click");
        // 话题是否已被赞
        isLiked = topic.optInt("is_click");
        // likeCount and isLiked come from the server's click and is_click fields, replacing any
        // local change made by onLikeResult.
        likeView.setText(likeCount + "");
        if (isLiked == 1) {
            Drawable likeDraw = getResources().getDrawable(R.drawable.cjk_ic_topic_liked);
            likeDraw.setBounds(0, 0, likeDraw.getMinimumWidth(), likeDraw.getMinimumHeight());
            likeView.setCompoundDrawables(likeDraw, null, null, null);
        } else {
            Drawable likeDraw = getResources().getDrawable(R.drawable.cjk_ic_topic_like_normal);
            likeDraw.setBounds(0, 0, likeDraw.getMinimumWidth(), likeDraw.getMinimumHeight());
            likeView.setCompoundDrawables(likeDraw, null, null, null);
        }
        // The placeholder passed to loadCircleImage follows the sex of AppUser's current user,
        // while the image itself is the topic's head_image.
        int noSexLogo = AppUser.getInstance().getUser().getSex() == User.MALE ? R.drawable.sy_ic_head_male : R.drawable.sy_ic_head_female;
        ImageHelper.loadCircleImage(topic.optString("head_image"), headerPhoto, noSexLogo);
        // 呢称
        nicknameView.setText(topic.optString("nickname"));
        //标题
        String title = topic.optString("title");
        // An empty title or content hides its view instead of leaving blank space.
        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }else {
            titleView.setVisibility(View.GONE);
        }
        // 设置内容
        String content = topic.optString("content");
        if(!TextUtils.isEmpty(content)){
            contentView.setText(content);
            contentView.setVisibility(View.VISIBLE);
        }else {
            contentView.setVisibility(View.GONE);
        }
        // 设置图片
        JSONArray images = topic.optJSONArray("photo");
        // With no photo array the recycler keeps whatever adapter an earlier bind set.
        if (images != null) {
            final ArrayList<String> photos = new Gson().fromJson(images.toString(), new TypeToken<List<String>>() {
            }.getType());
            if (photos != null && photos.size() > 0) {
                // Each bind creates a new adapter and a three-column staggered vertical layout
                // manager.
                imgAdapter = new PostLogImgAdapter(this, photos);
                photoRecycler.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
                // bindTopic can run on every page load, so the 3dp spacing decoration is added
                // only while none is present; otherwise the gaps would stack up.
                if (photoRecycler.getItemDecorationCount() == 0) {
                    photoRecycler.addItemDecoration(new SpaceGridItemDecoration(ApplicationUtil.dip2px(3)));
                }
                photoRecycler.setHasFixedSize(true);
                // The grid takes no part in nested scrolling, since it sits inside the list
                // header.
                photoRecycler.setNestedScrollingEnabled(false);
                imgAdapter.setOnItemClickListener(new PostLogImgAdapter.OnItemClickListener() {//显示全部
                    @Override
                    public void onItemClick(int position) {
                        // The image viewer gets the tapped index and this topic's full photo
                        // string list.
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        bundle.putStringArrayList("str_list", photos);
                        ApplicationUtil.jumpToActivity(LdpZTopicDetailActivity.this, LdpZTopicImgDetailActivity.class, bundle);

                    }
                });
                photoRecycler.setAdapter(imgAdapter);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the reply panel is visible, Back only closes it and the event is consumed;
        // otherwise the key goes through normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (replyPanel.getVisibility() == View.VISIBLE) {
                replyPanel.setVisibility(View.GONE);
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // Tapping the topic body clears the target, so the next reply goes to the topic rather
            // than to a reply author.
            case R.id.rl_header_content:
                replyButton.setHint("写评论…");
                replyToUid = null;
                break;
            case R.id.tv_like:
                // 点赞事件
                if ("0".equals(topicStatus)) {
                    ApplicationUtil.showToast(this, "帖子审核中");
                } else if ("2".equals(topicStatus)) {
                    ApplicationUtil.showToast(this, "帖子审核不通过");
                } else {
                    toggleLike();
                }
                break;
            case R.id.tv_reply:
                // 操作主题
                if ("0".equals(topicStatus)) {
                    ApplicationUtil.showToast(this, "帖子审核中");
                } else if ("2".equals(topicStatus)) {
                    ApplicationUtil.showToast(this, "帖子审核不通过");
                } else {
                    // 主题已审核通过
                    if (AppUser.getInstance().getUser().getNoble() == 0) {
                        RechargeDialogFragment dialogFragment = RechargeDialogFragment.newInstance(R.drawable.vnmk_gz_hg, getString(R.string.reply_need_vip), getString(R.string.buy_vip), 2, 25);
                        DialogFragmentHelper.showDialogFragment(getSupportFragmentManager(), dialogFragment);
                    } else {
                        // The panel is shown and the field focused before the keyboard is toggled,
                        // so the keyboard opens for replyEdit.
                        replyPanel.setVisibility(View.VISIBLE);
                        replyEdit.setFocusable(true);
                        replyEdit.setFocusableInTouchMode(true);
                        replyEdit.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        // The 500 ms delay gives the keyboard time to open before its height is
                        // measured.
                        replyEdit.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final Rect rect = new Rect();
                                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                                int screenHeight = ApplicationUtil.getScreenHeight(LdpZTopicDetailActivity.this);
                                // The keyboard height is the screen height minus the visible
                                // frame's bottom and is kept only above a fifth of the screen: on
                                // a 2000px screen a bottom of 1200 gives 800, over 400, so
                                // bottomGapView becomes 800px tall; a smaller diff keeps the
                                // earlier keyboardHeight, 0 at first.
                                int diff = screenHeight - rect.bottom;
                                if (Math.abs(diff) > ApplicationUtil.getScreenHeight(LdpZTopicDetailActivity.this) / 5) {
                                    keyboardHeight = diff;
                                }
                                // runOnUiThread runs the layout change at once when already on the
                                // UI thread, as a postDelayed runnable is.
                                LdpZTopicDetailActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomGapView.getLayoutParams();
                                        lp.height = keyboardHeight;
                                        bottomGapView.setLayoutParams(lp);
                                    }
                                });
                            }
                        }, 500);
                    }
                }
                break;
            case R.id.tv_send:
                // 发送
                hideReplyPanel(v);
                sendReply();
                break;
            case R.id.header_img_btn_back:
                AppSys.getInstance().removeActivity(this);
                break;
            case R.id.v_hide:
                // 隐藏回复面板
                hideReplyPanel(v);
            default:
                break;
        }
    }

    /**
     * 发送回复
     */
    private void sendReply() {
        ApplicationUtil.createLoadingDialog(this).show();
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        // 回复谁
        if (!TextUtils.isEmpty(replyToUid)) {
            params.put("reply_uid", replyToUid);
        }
        // topic id
        params.put("topic_id", topicId);
        params.put("content", replyEdit.getText().toString().trim());
        // 回复清空，不保存草稿
        replyEdit.setText("");
        AppAsyncHttpHelper.httpsPost("/app/topic/insert_reply.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject data) {
                ApplicationUtil.dismissLoadingDialog();
                onReplyInserted(isSuccess, data);
            }
        });
    }

    /**
     * 处理回复发送结果
     *
     * @param isSuccess
     * @param data
     */
    private void onReplyInserted(boolean isSuccess, JSONObject data) {
        AppLog.e("aaa", "INSERT_REPLY:" + data);
        if (!isSuccess) {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }
        if (data.optInt("code") != 200) {
            ApplicationUtil.showToast(this, data.optString("desc", getResources().getString(R.string.network_err)));
            return;
        }
        // On code 200 the desc text is shown before result is examined, so it appears even when
        // result turns out to be 2.
        ApplicationUtil.showToast(this, data.optString("desc", getResources().getString(R.string.network_err)));
        try {
            JSONObject dataObject = data.optJSONObject("data");
            int result = dataObject.optInt("result");
            // Result 1: if the list held only the filler row, it is cleared and a fresh adapter
            // installed; then reloadTopic(true) refetches page 1 so the new reply appears without
            // rebinding the header or like state.
            if (result == 1) {
                if (noReplies) {
                    replies.clear();
                    replyAdapter = new ReplyAdapter(this, replies);
                    refreshListView.setAdapter(replyAdapter);
                    noReplies = false;
                }
                reloadTopic(true);
            } else if(result == 2){
                AppSys.getInstance().showAccountDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏评论区域
     *
     * @param v
     */
    private void hideReplyPanel(View v) {
        // Hides the keyboard using the tapped view's window token, then hides the panel.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        replyPanel.setVisibility(View.GONE);
    }

    public void setCustomStatusBar(){
        // Runs only above KITKAT (API 19): the placeholder view gets the status bar height and is
        // shown, then StatusBarUtil.immersiveStatusBar is called with 0.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);

            statusBarView.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) statusBarView.getLayoutParams()).height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0);
        }
    }
    /**
     * Returning 0 selects setCustomStatusBar in initViews; a non-zero color would tint the status
     * bar through StatusBarUtil instead.
     */
    public int initStatusBarColor(){
        return 0;
    }
}
