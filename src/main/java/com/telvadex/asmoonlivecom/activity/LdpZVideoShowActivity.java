/*
 * Shows one user's video page. onCreate reads the video id from the intent, binds the views, then
 * fetches the video owner's info; a successful reply fills the header and the profile labels,
 * lines up the label column, and only then requests the list of users who sent flowers. Playback
 * is gated: VIP users download right away (after a confirmation when not on WiFi), while others
 * must already have unlocked the video or spend one flower through a send-gift request, which adds
 * their own row to the list and then starts playback. The owner field, set by the first reply, is
 * read by almost every handler, and several of them return early while it is null. Play and flower
 * counts take the larger of the server value and a count saved per video in AppSys, and the final
 * play count goes back to the caller when the page closes.
 */
package com.telvadex.asmoonlivecom.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.bean.VideoOwner;
import com.telvadex.asmoonlivecom.bean.VideoWatcher;
import com.telvadex.asmoonlivecom.dialog.ThemeDialog;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.VideoDownloadManager;
import com.telvadex.asmoonlivecom.widget.ColorfulTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravifen.lib.app.util.AppUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频秀
 *
 */
public class LdpZVideoShowActivity extends LdpZBaseActivity implements View.OnClickListener, VideoDownloadManager.OnPlay {
    /**
     * Sent as the "type" parameter of the send-gift request in showGiftUnlockDialog.
     */
    private final static int ROSE_COUNT = 1;

    private RelativeLayout loadingLayout;
    private ProgressBar giftProgressBar;
    private ImageView backButton;
    private TextView headerTitleView;
    private TextView videoTitleView;
    private ImageView playButton;
    private ImageView frameImage;
    private TextView giveButton;
    private TextView playCountView;
    private ImageView iconImage;
    private TextView nickView;
    private TextView locationView;
    private ColorfulTextView conceptView;
    private ColorfulTextView purposeView;
    private ColorfulTextView ageView;
    private ColorfulTextView bustView;
    private TextView roseSumView;
    private TextView chatButton;
    private TextView checkButton;
    private LinearLayout watcherContainer;
    private View watcherBottomView;
    private TextView emptyTipView;
    /**
     * Preferences from AppUser. getDateInfo stores one generated date place and time here under
     * each owner uid, so the date dialog shows the same values each time it is opened.
     */
    private SharedPreferences settings;

    /**
     * Id of the video shown, from the "videoId" extra (-1 when absent). It is sent as "vid" in
     * each request and is the key for the counts saved in AppSys.
     */
    private int videoId;
    /**
     * Replaced as a whole by the parsed flower list rather than appended to; showWatchers reads it
     * to build the rows.
     */
    private List<VideoWatcher> watchers;
    private VideoDownloadManager downloadManager;
    /**
     * Parsed from the video info reply and null until that reply succeeds; several handlers test
     * it before use, and addSelfWatcher and play() update its isbuy and click fields.
     */
    private VideoOwner owner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_show);
        videoId = getIntent().getIntExtra("videoId", -1);
        // Views must be bound before the request starts, because its callback writes into them.
        bindViews();
        requestVideoInfo();
    }

    @Override
    public void onBackPressed() {
        // Back goes through finishWithResult, so the caller receives the play count and video id
        // however the page is left.
        finishWithResult();
    }

    /**
     * findViewByID、实例化
     */
    private void bindViews() {
        loadingLayout = (RelativeLayout) findViewById(R.id.progress_loading);
        giftProgressBar = (ProgressBar) findViewById(R.id.pb_gift_list);
        backButton = (ImageView) findViewById(R.id.header_img_btn_back);
        headerTitleView = (TextView) findViewById(R.id.header_tv_title);
        videoTitleView = (TextView) findViewById(R.id.tv_video_title);
        playButton = (ImageView) findViewById(R.id.img_play);
        frameImage = (ImageView) findViewById(R.id.img_frame);
        giveButton = (TextView) findViewById(R.id.tv_give);
        playCountView = (TextView) findViewById(R.id.tv_play_count);
        iconImage = (ImageView) findViewById(R.id.img_icon);
        nickView = (TextView) findViewById(R.id.tv_nick);
        locationView = (TextView) findViewById(R.id.tv_location);
        conceptView = (ColorfulTextView) findViewById(R.id.tv_concept);
        purposeView = (ColorfulTextView) findViewById(R.id.tv_purpose);
        ageView = (ColorfulTextView) findViewById(R.id.tv_age);
        bustView = (ColorfulTextView) findViewById(R.id.tv_cup);
        roseSumView = (TextView) findViewById(R.id.tv_rose_sum);
        chatButton = (TextView) findViewById(R.id.tv_chat);
        checkButton = (TextView) findViewById(R.id.tv_check);
        watcherContainer = (LinearLayout) findViewById(R.id.ll_watcher_container);

        // Each of the four labels gets its own color resource.
        conceptView.setTextColor(ApplicationUtil.getColor(R.color.theme_color, this));
        purposeView.setTextColor(ApplicationUtil.getColor(R.color.label_pink, this));
        ageView.setTextColor(ApplicationUtil.getColor(R.color.label_blue, this));
        bustView.setTextColor(ApplicationUtil.getColor(R.color.label_purple, this));

        headerTitleView.setText("视频秀");
        backButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        // VIP users can play without spending a flower, so the give button is hidden for them from
        // the start.
        if (AppUser.getInstance().getUser().isVip()) {
            giveButton.setVisibility(View.GONE);
        }

        // The downloader and the list exist before any reply can arrive, so the callbacks never
        // meet them unset.
        downloadManager = new VideoDownloadManager();
        watchers = new ArrayList<>();
        settings = AppUser.getInstance().getSettings();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_img_btn_back:
                finishWithResult();
                break;

            case R.id.img_play:
                playVideo();
                break;

            // This case is reached only once handleWatchersResponse has attached the listener to
            // the give button.
            case R.id.tv_give:
                showGiftUnlockDialog(); //送花
                break;

            case R.id.tv_chat:
                showDateRequirementDialog();
                break;

            case R.id.tv_check:
                openOwnerDetails();
                break;
        }
    }

    /**
     * 请求视频信息
     */
    private void requestVideoInfo() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        // uid and vid both go out as strings.
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("vid", "" + videoId);
        AppAsyncHttpHelper.httpsGet("/app/video/video_info.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject result) {
                handleVideoInfoResponse(success, result);
            }
        });
    }

    /**
     * 处理视频信息
     */
    private void handleVideoInfoResponse(boolean success, JSONObject result) {
        // A network failure shows the generic error; a code other than 200 shows the server's
        // desc; otherwise data.msg is parsed into the owner.
        if (!success) {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
        } else if (result.optInt("code", -1) != 200) {
            ApplicationUtil.showToast(this, result.optString("desc", ""));
        } else {
            try {
                // getJSONObject throws if data or msg is missing; the catch below then leaves the
                // loading layout showing and no flower list is requested.
                JSONObject msgObject = result.getJSONObject("data").getJSONObject("msg");
                if (msgObject != null) {
                    owner = new Gson().fromJson(msgObject.toString(), new TypeToken<VideoOwner>() {}.getType());
                    if (owner != null) {
                        ImageHelper.loadImage(owner.getThumb(), frameImage, R.drawable.sy_ic_photo_loading);
                        ImageHelper.loadCircleImage(owner.getHead_image(), iconImage, R.drawable.sy_ic_head_loading);
                        videoTitleView.setText(owner.getTitle());
                        // The local count saved by play() can be ahead of the server, so the
                        // larger is shown; for example, local 12 and server 10 gives "12次播放".
                        int click = AppSys.getInstance().getLocalSessionCount(videoId, "click_count");
                        int ownerClick = Integer.parseInt(owner.getClick());
                        playCountView.setText(Math.max(click, ownerClick) + "次播放");
                        nickView.setText(owner.getNickname());
                        conceptView.setText(owner.getIdea());
                        purposeView.setText(owner.getPurpose());
                        ageView.setText(owner.getAge() + "岁");
                        locationView.setText(owner.getPlace());
                        // An empty bust value hides that label, and alignRightColumn later checks
                        // this visibility.
                        String bustString = owner.getBust();
                        if (TextUtils.isEmpty(bustString)) {
                            bustView.setVisibility(View.GONE);
                        } else {
                            bustView.setText(bustString + "罩杯");
                        }
                        // Sex "2" picks gender drawable 2; any other value, null included, picks
                        // 1.
                        if ("2".equals(owner.getSex())) {
                            nickView.setCompoundDrawables(ApplicationUtil.getGenderDrawable(this, 2), null, null, null);
                        } else {
                            nickView.setCompoundDrawables(ApplicationUtil.getGenderDrawable(this, 1), null, null, null);
                        }
                        // isbuy "1" is the same test playVideo uses to play without a flower, so
                        // there is nothing left to unlock and the give button goes.
                        if ("1".equals(owner.getIsbuy())) {
                            giveButton.setVisibility(View.GONE);
                        }
                        // It measures the text set just above, so it has to run after the labels
                        // are filled.
                        alignRightColumn();
                        loadingLayout.setVisibility(View.GONE);
                        // The flower list is requested only after owner is set, because
                        // showWatchers reads the owner's gift count.
                        requestWatchers();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 使右边的列右对齐
     */
    private void alignRightColumn() {
        // measureText gives the width, in pixels, that the whole string needs with the view's
        // paint, whether or not the view is wide enough.
        float conceptWidth = conceptView.getPaint().measureText(conceptView.getText().toString());
        float purposeWidth = purposeView.getPaint().measureText(purposeView.getText().toString());
        // The wider of the concept and purpose texts decides which view is watched and what width
        // all four labels get.
        final ColorfulTextView target;
        final float targetWidth;
        if (conceptWidth > purposeWidth) {
            target = conceptView;
            targetWidth = conceptWidth;
        } else {
            target = purposeView;
            targetWidth = purposeWidth;
        }
        // A measured width exists only after layout, so the work waits for a global layout pass.
        target.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Until the measured width exceeds the text width, the listener returns and stays
                // registered, so it runs again on the next pass; for example, text 120 px and
                // measured 140 px gives a common width of 146.
                if (target.getMeasuredWidth() <= targetWidth) {
                    return;
                }
                final int width = target.getMeasuredWidth() + 6;
                // Purpose is pinned to the parent's right and to the icon's top, concept sits to
                // its left, age is pinned right at the icon's bottom and bust sits left of age,
                // all with the same width, forming a two-by-two block.
                RelativeLayout.LayoutParams purposeParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
                purposeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                purposeParams.addRule(RelativeLayout.ALIGN_TOP, iconImage.getId());
                purposeParams.rightMargin = ApplicationUtil.dip2px(4);
                purposeParams.topMargin = ApplicationUtil.dip2px(6);
                purposeView.setLayoutParams(purposeParams);
                RelativeLayout.LayoutParams conceptParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
                conceptParams.addRule(RelativeLayout.LEFT_OF, purposeView.getId());
                conceptParams.addRule(RelativeLayout.ALIGN_TOP, iconImage.getId());
                conceptParams.topMargin = ApplicationUtil.dip2px(6);
                conceptParams.rightMargin = ApplicationUtil.dip2px(4);
                conceptView.setLayoutParams(conceptParams);
                RelativeLayout.LayoutParams ageParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
                ageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                ageParams.addRule(RelativeLayout.ALIGN_BOTTOM, iconImage.getId());
                ageParams.rightMargin = ApplicationUtil.dip2px(4);
                ageParams.bottomMargin = ApplicationUtil.dip2px(6);
                ageView.setLayoutParams(ageParams);
                // Bust gets new params only while visible, since it is GONE when the owner has no
                // bust value.
                if (bustView.getVisibility() == View.VISIBLE) {
                    RelativeLayout.LayoutParams bustParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    bustParams.addRule(RelativeLayout.LEFT_OF, ageView.getId());
                    bustParams.addRule(RelativeLayout.ALIGN_BOTTOM, iconImage.getId());
                    bustParams.bottomMargin = ApplicationUtil.dip2px(6);
                    bustParams.rightMargin = ApplicationUtil.dip2px(4);
                    bustView.setLayoutParams(bustParams);
                }
                // The listener removes itself after one successful pass, so later layouts do not
                // rebuild the params.
                ApplicationUtil.removeOnGlobalLayoutListener(target, this);
            }
        });
    }

    /**
     * 打开作者信息页面
     */
    private void openOwnerDetails() {
        if (owner == null) {
            return;
        }
        // Opens the owner's detail page with the owner uid, HI_FLAG false and request code 36.
        Intent intent = new Intent(LdpZVideoShowActivity.this, LdpZUserDetailsActivity.class);
        intent.putExtra("USER_ID", owner.getUid());
        intent.putExtra("HI_FLAG", false);
        startActivityForResult(intent, 36);
    }

    /**
     * 请求送花列表
     */
    private void requestWatchers() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("vid", "" + videoId);
        AppAsyncHttpHelper.httpsGet("/app/video/send_gift_list.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject result) {
                handleWatchersResponse(success, result);
            }
        });
    }

    /**
     * 处理送花列表
     */
    private void handleWatchersResponse(boolean success, JSONObject result) {
        // Only a reply with code 200 reaches the result check; any other outcome falls through to
        // the same empty tip as result 3.
        if (success && result.optInt("code", -1) == 200) {
            try {
                JSONObject object = result.getJSONObject("data");
                int resultCode = object.optInt("result", -1);
                // Result 1 carries the list and 3 means no senders; any other value adds no rows.
                if (resultCode == 1) {
                    // 有人送花
                    JSONArray msgArray = object.getJSONArray("msg");
                    if (msgArray != null && msgArray.length() > 0) {
                        // Gson builds the typed list from the array's JSON text.
                        watchers = new Gson().fromJson(msgArray.toString(), new TypeToken<List<VideoWatcher>>() {}.getType());
                        if (watchers != null) {
                            showWatchers();
                        }
                    }
                } else if (resultCode == 3) {
                    // 没有人送花
                    emptyTipView = new TextView(this);
                    emptyTipView.setText("该视频暂时还没有收到过鲜花");
                    emptyTipView.setGravity(Gravity.CENTER);
                    emptyTipView.setTextColor(ApplicationUtil.getColor(R.color.gray_text, this));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // These margins are raw pixels, not dip.
                    layoutParams.setMargins(0, 50, 0, 50);
                    layoutParams.gravity = Gravity.CENTER;
                    emptyTipView.setLayoutParams(layoutParams);
                    watcherContainer.addView(emptyTipView);
                    giftProgressBar.setVisibility(View.GONE);
                }
                // The give button listener is set here, on every code 200 reply that parses data,
                // whatever the result value.
                giveButton.setOnClickListener(this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // 没有人送花
            emptyTipView = new TextView(this);
            emptyTipView.setText("该视频暂时还没有收到过鲜花");
            emptyTipView.setGravity(Gravity.CENTER);
            emptyTipView.setTextColor(ApplicationUtil.getColor(R.color.gray_text, this));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 50, 0, 50);
            layoutParams.gravity = Gravity.CENTER;
            emptyTipView.setLayoutParams(layoutParams);
            watcherContainer.addView(emptyTipView);
            giftProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 显示送花列表
     */
    private void showWatchers() {
        // One row per watcher is inflated and appended in the order the server returned them.
        int count = watchers.size();
        for (int i = 0; i < count; i++) {
            View view = getLayoutInflater().inflate(R.layout.activity_video_watcher_item, null);
            ImageView watcherIcon = (ImageView) view.findViewById(R.id.img_watcher_icon);
            TextView watcherNick = (TextView) view.findViewById(R.id.tv_watcher_nick);
            TextView watcherLocation = (TextView) view.findViewById(R.id.tv_watcher_location);
            VideoWatcher watcher = watchers.get(i);
            // Watcher display data comes from the nested user object.
            ImageHelper.loadCircleImage(watcher.getUser().getHead_image(), watcherIcon, R.drawable.sy_ic_head_loading);
            watcherNick.setText(watcher.getUser().getNickname());
            watcherLocation.setText(watcher.getUser().getCity());
            if ("2".equals(watcher.getUser().getSex())) {
                watcherNick.setCompoundDrawables(ApplicationUtil.getGenderDrawable(this, 2), null, null, null);
            } else {
                watcherNick.setCompoundDrawables(ApplicationUtil.getGenderDrawable(this, 1), null, null, null);
            }
            watcherContainer.addView(view);
        }
        // Exactly 20 rows adds a footer view; addSelfWatcher looks at this field to decide which
        // child to remove.
        if (count == 20) {
            watcherBottomView = getLayoutInflater().inflate(R.layout.activity_video_watcher_bottom, null);
            watcherContainer.addView(watcherBottomView);
        }
        // The flower total is the larger of the locally saved rose_count and the server's
        // send_gift_count; for example, local 5 and server 4 shows 5. The "#*" placeholder in the
        // rose_sum string is replaced before the HTML is parsed.
        int rose = AppSys.getInstance().getLocalSessionCount(videoId, "rose_count");
        int serverRose = Integer.parseInt(owner.getSend_gift_count());
        rose = Math.max(rose, serverRose);
        roseSumView.setText(Html.fromHtml(getResources().getString(R.string.rose_sum).replace("#*", "" + rose)));
        giftProgressBar.setVisibility(View.GONE);
    }

    private void playVideo() {
        // VIP users are gated only by network: no network shows a toast, WiFi downloads at once,
        // and any other network asks first.
        if (AppUser.getInstance().getUser().isVip()) {
            // 会员下载视频
            if (AppUtil.getNetWorkState(this) == AppUtil.NetWorkEnum.NETWORK_NONE) {
                ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
                return;
            } else if (AppUtil.getNetWorkState(this) == AppUtil.NetWorkEnum.NETWORK_WIFI) {
                if (owner != null) {
                    // The activity passed here also implements VideoDownloadManager.OnPlay through
                    // play().
                    downloadManager.enqueue(this, owner);
                }
                return;
            } else {
                // 可以流量播放
                new ThemeDialog(this).setMessageTips("无可用WiFi，使用移动网络继续播放?")
                        .setItems(new String[]{"取消", "继续播放"})
                        .setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
                            @Override
                            public void onActionClick(int index) {
                                // Index 1 is the second item ("继续播放"); choosing the first item
                                // does nothing.
                                switch (index) {
                                    case 1:
                                        if (owner != null) {
                                            downloadManager.enqueue(LdpZVideoShowActivity.this, owner);
                                        }
                                        break;
                                }
                            }
                        }).show();
            }
        } else {
            // Non-VIP order: an already unlocked video plays, a user with flowers is offered the
            // unlock, and anyone else is offered the membership page.
            if (owner == null) {
                return;
            }
            if ("1".equals(owner.getIsbuy())) {
                // 已送花
                downloadManager.enqueue(this, owner);
            } else {
                if (AppUser.getInstance().getUser().getGiftCount() > 0) {
                    // 有鲜花可以送花解锁
                    showGiftUnlockDialog();
                } else {
                    new ThemeDialog(LdpZVideoShowActivity.this).setMessageTips("开通会员或者购买鲜花即可解锁观看用户视频?")
                            .setItems(new String[]{"考虑一下", "马上充值"})
                            .setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
                                @Override
                                public void onActionClick(int index) {
                                    switch (index) {
                                        case 1:
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("orderFromType", 25);
                                            // Opens the membership page with orderFromType 25 in
                                            // the bundle.
                                            ApplicationUtil.jumpToActivity(LdpZVideoShowActivity.this, LdpZMembershipActivity.class, bundle);
                                            break;
                                    }
                                }
                            }).show();
                }
            }
        }
    }

    /**
     * 展示充值dialog
     */
    private void showRechargeDialog() {
        // Opens the membership page with orderFromType 16 when the second item is picked; it is
        // shown both on a local zero balance and when the server answers result 3.
        new ThemeDialog(this).setMessageTips("您的鲜花余额已不足，请及时充值?")
                .setItems(new String[]{"取消", "马上充值"})
                .setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
                    @Override
                    public void onActionClick(int index) {
                        switch (index) {
                            case 1:
                                Bundle bundle = new Bundle();
                                bundle.putInt("orderFromType", 16);
                                ApplicationUtil.jumpToActivity(LdpZVideoShowActivity.this, LdpZMembershipActivity.class, bundle);
                                break;
                        }
                    }
                }).show();
    }

    /**
     * 显示解锁dialog
     */
    private void showGiftUnlockDialog() {
        // The local balance decides whether to offer the unlock; the server can still refuse with
        // result 3.
        if (AppUser.getInstance().getUser().getGiftCount() > 0) {
            new ThemeDialog(this).setMessageTips("消耗一朵鲜花，解锁该视频?")
                    .setItems(new String[]{"取消", "解锁"})
                    .setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
                        @Override
                        public void onActionClick(int index) {
                            switch (index) {
                                case 1:
                                    AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
                                    params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
                                    params.put("vid", "" + videoId);
                                    // The owner uid is the receiver and exactly one flower is
                                    // sent.
                                    params.put("receive_uid", owner.getUid());
                                    params.put("count", "1");
                                    params.put("type", ROSE_COUNT + "");
                                    // The loading dialog is dismissed first thing in the callback,
                                    // whatever the outcome.
                                    ApplicationUtil.createLoadingDialog(LdpZVideoShowActivity.this).show();
                                    AppAsyncHttpHelper.httpsPost("/app/user/send_gift.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                                        @Override
                                        public void onHttpListener(boolean success, JSONObject result) {
                                            ApplicationUtil.dismissLoadingDialog();
                                            // Both network failure and a non-200 code show the
                                            // network error here, unlike the info handler, which
                                            // shows the server's desc.
                                            if (!success || result.optInt("code", -1) != 200) {
                                                ApplicationUtil.showToast(LdpZVideoShowActivity.this, getResources().getString(R.string.network_err));
                                            } else {
                                                try {
                                                    JSONObject object = result.getJSONObject("data");
                                                    int count = object.optInt("result", -1);
                                                    if (count == 1) {
                                                        JSONObject msgObject = object.getJSONObject("msg");
                                                        // The balance reported by the server replaces the
                                                        // locally held gift count.
                                                        int giftCount = msgObject.getInt("user_gift_count");
                                                        AppUser.getInstance().getUser().setGiftCount(giftCount);
                                                        // addSelfWatcher then updates the list and starts
                                                        // playback.
                                                        addSelfWatcher();
                                                    } else if (count == 3) {
                                                        showRechargeDialog();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                    break;
                            }
                        }
                    }).show();
        } else {
            showRechargeDialog();
        }
    }

    /**
     * 添加赠送用户
     */
    private void addSelfWatcher() {
        // The row for the current user is built from the local User, not from a server reply.
        View view = getLayoutInflater().inflate(R.layout.activity_video_watcher_item, null);
        ImageView watcherIcon = (ImageView) view.findViewById(R.id.img_watcher_icon);
        TextView watcherNick = (TextView) view.findViewById(R.id.tv_watcher_nick);
        TextView watcherLocation = (TextView) view.findViewById(R.id.tv_watcher_location);
        User user = AppUser.getInstance().getUser();
        ImageHelper.loadCircleImage(user.getAvatarUrl(), watcherIcon, R.drawable.sy_ic_head_loading);
        watcherNick.setText(user.getNickName());
        // Location falls back from the geo city to the profile city to "定位中..." when both are null
        // or empty.
        String location = AppSys.getInstance().getUserConfigManager().getGeoCity();
        if (location == null || "".equals(location)) {
            if (user.getCity() == null || "".equals(user.getCity())) {
                location = "定位中...";
            } else {
                location = user.getCity();
            }
        }
        watcherLocation.setText(location);
        // Here sex is an int on User, while owner and watcher sex are compared as strings.
        if (user.getSex() == 2) {
            watcherNick.setCompoundDrawables(ApplicationUtil.getGenderDrawable(this, 2), null, null, null);
        } else {
            watcherNick.setCompoundDrawables(ApplicationUtil.getGenderDrawable(this, 1), null, null, null);
        }
        // If the empty tip exists it is hidden; otherwise, when the footer exists, the child just
        // above it is removed. For example, 20 rows plus footer is 21 children, so index 19 (the
        // last row) goes, and adding the new row at index 0 restores 20 rows plus footer.
        if (emptyTipView != null) {
            emptyTipView.setVisibility(View.GONE);
        } else if (watcherBottomView != null) {
            int index = watcherContainer.getChildCount() - 2;
            watcherContainer.removeViewAt(index);
        }
        watcherContainer.addView(view, 0);

        // The new total is the server's send_gift_count plus one, without the local count; for
        // example, 4 gives 5. Saving it as rose_count lets showWatchers show it on a later visit
        // through its max.
        int rose = Integer.parseInt(owner.getSend_gift_count()) + 1;
        String tips = getResources().getString(R.string.rose_sum).replace("#*", "" + rose);
        roseSumView.setText(Html.fromHtml(tips));
        // Hiding the button and setting isbuy to "1" makes the playVideo call below take the
        // unlocked branch for non-VIP users.
        giveButton.setVisibility(View.GONE);
        owner.setIsbuy("1");
        ApplicationUtil.showToast(this, "送礼成功，视频下载完成将自动播放！");

        AppSys.getInstance().saveLocalCountSession(videoId, rose, "rose_count");
        playVideo();
    }

    /**
     * 显示会员操作对话框
     */
    private void showMembershipDialog() {
        // getSex() minus one picks the word, so sex 1 gives the first entry and 2 gives the
        // second; only those two values map to an entry.
        String[] sex = {"美眉", "帅哥"};
        User user = AppUser.getInstance().getUser();
        int index = user.getSex() - 1;
        new ThemeDialog(this).setMessageTips("只有会员才可以发起约会哦，赶紧开通会员，和周围的" + sex[index] + "开启浪漫的约会吧！")
                .setItems(new String[]{"考虑一下", "马上开通"})
                .setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
                    @Override
                    public void onActionClick(int index) {
                        switch (index) {
                            case 1:
                                Bundle bundle = new Bundle();
                                bundle.putInt("orderFromType", 26);
                                // Opens the membership page with orderFromType 26 when the second
                                // item is picked.
                                ApplicationUtil.jumpToActivity(LdpZVideoShowActivity.this, LdpZMembershipActivity.class, bundle);
                                break;
                        }
                    }
                }).show();
    }

    /**
     * 显示完善授权信息dialog
     */
    private void showCompleteProfileDialog() {
        new ThemeDialog(this).setMessageTips("需要完整填写资料才可以发布哦。")
                .setItems(new String[]{"先逛逛", "完善资料"})
                .setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
                    @Override
                    public void onActionClick(int index) {
                        switch (index) {
                            case 1:
                                // The second item opens the personal profile page with no bundle.
                                ApplicationUtil.jumpToActivity(LdpZVideoShowActivity.this, LdpZPersonalActivity.class, null);
                                break;
                        }
                    }
                }).show();
    }

    /**
     * 显示约会dialog
     */
    private void showDateRequirementDialog() {
        // Without owner info there is no uid to invite and no condition to show.
        if (owner == null) {
            return;
        }
        VideoOwner.DateCondition condition = owner.getDate_condition();
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_date_requirement);
        // The condition fields are filled only when the reply included date_condition; the dialog
        // and its invite button appear either way.
        if (condition != null) {
            String content = condition.getContent();
            String site = condition.getSite();
            String other = condition.getTips();
            // Returns place at index 0 and date at index 1.
            String[] info = getDateInfo(); // 约会地点、约会时间
            String place = info[0];
            String date = info[1];
            TextView contentView = (TextView) dialog.findViewById(R.id.tv_date_content);
            // append keeps any label text already in the layout and adds the value after it.
            contentView.append(content);
            TextView siteView = (TextView) dialog.findViewById(R.id.tv_date_site);
            siteView.append(site);
            TextView otherView = (TextView) dialog.findViewById(R.id.tv_date_any);
            otherView.append(other);
            TextView placeView = (TextView) dialog.findViewById(R.id.tv_date_place);
            placeView.append(place); // 约会地点
            TextView timeView = (TextView) dialog.findViewById(R.id.tv_date_time);
            timeView.append(date); // 约会时间
        }
        TextView inviteHer = (TextView) dialog.findViewById(R.id.tv_date_her);
        inviteHer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = AppUser.getInstance().getUser();
                // All three profile parts must be complete before VIP status is checked; the
                // dialog is dismissed in every branch.
                if (user.isCompleteContact() && user.isCompleteLivingPlace() && user.isCompleteDetails()) {
                    // 授权信息已经完整
                    if (user.isVip()) {
                        // 已经是会员
                        sendDateInvite();
                    } else {
                        // 试图发布约会弹出会员操作dialog
                        showMembershipDialog();
                    }
                } else {
                    // 授权信息没有填写完整
                    showCompleteProfileDialog();
                }
                dialog.dismiss();
            }
        });
        // Window attributes are changed after show().
        dialog.show();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The dialog takes 90% of the screen width, anchored to the top with a 13% vertical
        // margin.
        layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        layoutParams.gravity = Gravity.TOP;
        layoutParams.verticalMargin = 0.13f;
        window.setAttributes(layoutParams);
    }

    /**
     * 发送约会邀请
     * 地址 /app/date/invite.php
     * 参数 uid user_id   uid=>当前用户，user_id=>对方uid
     */
    private void sendDateInvite() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        // The owner uid is sent as user_id; this runs only from the date dialog, which is not
        // built while owner is null.
        params.put("user_id", owner.getUid());
        ApplicationUtil.createLoadingDialog(this).show();
        AppAsyncHttpHelper.httpsGet("/app/date/invite.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject result) {
                handleInviteResponse(success, result);
            }
        });
    }

    /**
     * 处理约会邀请结果
     */
    private void handleInviteResponse(boolean success, JSONObject result) {
        // The loading dialog from sendDateInvite is dismissed before any result check.
        ApplicationUtil.dismissLoadingDialog();
        if (!success) {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
        } else if (result.optInt("code", -1) != 200) {
            // Falls back to the network error text when the reply has no desc.
            ApplicationUtil.showToast(this, result.optString("desc", getResources().getString(R.string.network_err)));
        } else {
            try {
                JSONObject object = result.getJSONObject("data");
                int resultCode = object.optInt("result", -1);
                // Only result 1 gives feedback; other values close silently.
                if (resultCode == 1) {
                    ApplicationUtil.showToast(this, "发起成功，可在我的约会中查看进展！！");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 随机获取约会时间、地点
     */
    private String[] getDateInfo() {
        // The cached JSON is keyed by owner uid. The first time, a place and date are generated
        // and stored; later they are read back. If the stored text fails to parse, fresh random
        // values are shown but not saved.
        String info = settings.getString(owner.getUid(), null);
        String[] array = new String[2];
        if (info == null) {
            String date = randomDate();
            String place = randomPlace();
            array[0] = place;
            array[1] = date;
            try {
                JSONObject object = new JSONObject();
                object.put("publish_time", date);
                object.put("place", place);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(owner.getUid(), object.toString());
                // apply() writes the preference in the background without blocking the UI.
                editor.apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject object = new JSONObject(info);
                array[0] = object.getString("place");
                array[1] = object.getString("publish_time");
            } catch (JSONException e) {
                e.printStackTrace();
                array[0] = randomPlace();
                array[1] = randomDate();
            }
        }
        return array;
    }

    /**
     * 随机获取地点
     */
    private String randomPlace() {
        String place = "待定";
        // A random district is picked when any exist; otherwise the configured city name is used
        // if it is non-empty, else "待定".
        List<String> districts = AppSys.getInstance().getUserConfigManager().getGeoPlaceDistricts();
        int size = districts.size();
        if (size > 0) {
            int index = new Random().nextInt(size);
            place = districts.get(index);
        } else {
            String cityName = AppSys.getInstance().getUserConfigManager().getGeoConfig("[[市]]");
            if (cityName != null && !cityName.equals("")) {
                place = cityName;
            }
        }
        return place;
    }

    /**
     * 随机获取约会时间
     */
    private String randomDate() {
        long current = Calendar.getInstance().getTimeInMillis();
        // nextInt(5) gives 0 to 4 whole days back; for example, 3 gives 259,200,000 ms, a date
        // three days before today. Even 4 days stays within int range.
        long period = new Random().nextInt(5) * 24 * 60 * 60 * 1000;
        current = current - period;
        // Formats as year/month/day in the default locale.
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date(current));
    }

    /**
     * 点击播放的时候回调(播放次数+1)
     */
    @Override
    public void play() {
        // Bumps the owner's click count, saves it locally so a later visit shows at least this
        // value, and updates the label.
        int count = Integer.parseInt(owner.getClick()) + 1;
        owner.setClick("" + count);
        AppSys.getInstance().saveLocalCountSession(videoId, count, "click_count");
        playCountView.setText(count + "次播放");
    }

    /**
     * 结束视频列表活动
     */
    private void finishWithResult() {
        Intent data = new Intent();
        // Stays -1 when owner never loaded; otherwise the larger of the owner's count (which
        // play() may have raised) and the local count.
        int count = -1;
        if (owner != null) {
            count = Integer.parseInt(owner.getClick());
        }
        if (count != -1) {
            int localCount = AppSys.getInstance().getLocalSessionCount(videoId, "click_count");
            count = (count > localCount) ? count : localCount;
        }
        data.putExtra("click", count);
        data.putExtra("vid", videoId);
        // Result code 39 carries "click" and "vid"; the activity is then handed to
        // AppSys.removeActivity rather than closed by a direct finish() here.
        setResult(39, data);
        AppSys.getInstance().removeActivity(this);
    }
}
