/*
 * Shows a vertically paged list of short videos, using one shared player that is moved into
 * whichever page is selected, with an overlay for likes, follow, calls and a noble lock. The list
 * comes either from the arguments (recommend and VIP lists) or from paged requests to the dynamic
 * video endpoint (home tab), and the adapter and this fragment read the same videoList instance.
 * Selecting a page runs bindModel, which decides canPlay and fills the overlay, and then
 * bindPlayer, which moves the player into that page and starts it. playVideo only starts when both
 * canPlay and visibleToUser are true. Like, follow and call actions send HTTP requests whose
 * callbacks update the list entry and the overlay, while EventBus events pause playback for calls
 * and unlock it after a noble change.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZBindPhoneActivity;
import com.telvadex.asmoonlivecom.activity.LdpZDynamicVideoActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMembershipActivity;
import com.telvadex.asmoonlivecom.activity.LdpZNobleActivity;
import com.telvadex.asmoonlivecom.activity.LdpZUserDetailsActivity;
import com.telvadex.asmoonlivecom.activity.LdpZVideoChatViewActivity;
import com.telvadex.asmoonlivecom.adatper.RecyclerPageAdapter;
import com.telvadex.asmoonlivecom.bean.AVideo;
import com.telvadex.asmoonlivecom.bean.Call;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.bean.VideoModel;
import com.telvadex.asmoonlivecom.bean.events.CallEvent;
import com.telvadex.asmoonlivecom.bean.events.RefreshNobleEvent;
import com.telvadex.asmoonlivecom.dialog.ThemeDialog;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.DialogFragmentHelper;
import com.telvadex.asmoonlivecom.util.FollowManager;
import com.telvadex.asmoonlivecom.util.GlideUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.UserBehaviorScriptManager;
import com.telvadex.asmoonlivecom.util.VideoManager;
import com.telvadex.asmoonlivecom.widget.recyclerpage.CacheIjkVideoView;
import com.telvadex.asmoonlivecom.widget.recyclerpage.OnViewPagerListener;
import com.telvadex.asmoonlivecom.widget.recyclerpage.RecyclerPageController;
import com.telvadex.asmoonlivecom.widget.recyclerpage.ViewPagerLayoutManager;
import com.telvadex.asmoonlivecom.widget.viewpager.CViewPager;
import com.dueeeke.videoplayer.player.BaseIjkVideoView;
import com.dueeeke.videoplayer.player.PlayerConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pili.pldroid.player.widget.PLVideoView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态视频播放列表Fragment
 */
public class VideoListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Source codes stored under TAG_FROM. Only FROM_HOME_TAB loads its own data, enables
     * pull-to-refresh, prefetches further pages and hides the back icon.
     */
    public static final int FROM_HOME_TAB = 1;
    public static final int FROM_RECOMMENT_LIST = 2;
    public static final int FROM_VIP_LIST = 3;

    /**
     * Argument keys written by newInstance and read back in readArguments.
     */
    public static final String TAG_LIST = "TAG_LIST";
    public static final String TAG_FROM = "TAG_FROM";
    public static final String TAG_POSITION = "TAG_POSITION";

    // -- UI控件
    private CViewPager viewPager;
    private PLVideoView plVideoView;
    private ImageView playIcon;
    private TextView descText;
    private TextView userNameText;
    private TextView likeCountText;
    private ImageView followIcon;
    private View coverView;
    private ImageView backIcon;
    // 大心
    private ImageView redLikeIcon;
    // 小心
    private ImageView likeIcon;
    private ImageView hasLikeIcon;
    // 用户头像
    private ImageView userIcon;
    // 发起视频通话
    private ImageView videoCoverIcon;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private View nobleButton;
    private View nobleLayout;

    // -- 成员变量
    // 视频列表数据
    private List<VideoModel> videoList;
    // 当前页面位置
    private int currentPosition;
    /**
     * True while the user has paused the current video with a single tap. It is reset on each page
     * change, so the first tap on a new page pauses.
     */
    private boolean pausedByTap;
    /**
     * Mirrors setUserVisibleHint and starts false. playVideo does nothing until the host reports
     * the fragment visible.
     */
    private boolean visibleToUser;
    // 是否允许播放
    private boolean canPlay;

    // 是否允许点击
    private boolean canClick = true;
    /**
     * Next page to request from the server, starting at 1. Page 1 replaces the list and higher
     * pages append to it.
     */
    private int page = 1;
    // 是否最后一页数据
    private boolean lastPage;
    // 当前页面分类
    private int fromType;

    private GestureDetector gestureDetector;
    private Animator showAnimator;
    private Animator hideAnimator;
    private AnimatorSet likeAnimatorSet;

    private CacheIjkVideoView videoView;
    private RecyclerPageController pageController;
    private RecyclerPageAdapter pageAdapter;
    // 是否有待刷新页面数据
    private boolean pendingRefresh;
    // 是否正在请求视频列表
    private boolean loading;

    /**
     * Follow state of the current video's anchor. It is seeded from the model and overridden by
     * FollowManager's local record when one exists.
     */
    private boolean followed;

    /**
     * The only action value sent to the follow endpoint, so this screen can follow but has no
     * unfollow path.
     */
    private final String concernAction = "concern";

    // 视频通话信息
    private String nickname;
    /**
     * Call details copied from the bound model in bindModel and read later by buildCall.
     */
    private int identity;
    private int level;
    private int videoPrice;
    private int status;
    private String avatar;
    private String callVideo;
    // 用户id
    private String anchorId;

    /**
     * 构造Fragment
     *
     * @param fromType 从哪个列表过来
     * @param list     列表数据
     * @param position 初始位置
     * @return
     */
    public static VideoListFragment newInstance(int fromType, List<VideoModel> list, int position) {
        // The cast requires the list to be Serializable at runtime, as ArrayList is, otherwise it
        // throws ClassCastException. The list and position are only read back for the recommend
        // and VIP sources.
        Bundle bundle = new Bundle();
        bundle.putInt(TAG_FROM, fromType);
        bundle.putInt(TAG_POSITION, position);
        bundle.putSerializable(TAG_LIST, (Serializable) list);

        VideoListFragment fragment = new VideoListFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dynamic_left, container, false);
        // keepScreenOn is applied right away when the fragment is already the visible page.
        if (getUserVisibleHint()) {
            keepScreenOn(true);
        }

        // The order matters. readArguments needs refreshLayout from bindListViews, setupPlayer
        // needs videoList from readArguments to hand to the adapter, and initAnimators needs the
        // overlay icons that setupPlayer binds from the controller's root view.
        bindListViews(view);
        readArguments();
        setupPlayer();
        initAnimators();

        try {
            // The check stops a recreated view from registering the same subscriber twice, which
            // EventBus rejects with an exception.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }


    private void bindListViews(View view) {
        recyclerView = view.findViewById(R.id.rcv_video_dynamic);
        refreshLayout = view.findViewById(R.id.sl_dynamic);
    }

    /**
     * 读取参数信息
     */
    private void readArguments() {
        // Starts with an empty list so the home tab has an instance to share with the adapter.
        // Later responses append into this same instance.
        videoList = new ArrayList<>();

        if (getArguments() != null) {
            fromType = getArguments().getInt(TAG_FROM);
            // Pull-to-refresh is enabled only for the home tab, since the other sources show the
            // list they were given.
            refreshLayout.setEnabled(fromType == FROM_HOME_TAB);

            if (fromType == FROM_RECOMMENT_LIST || fromType == FROM_VIP_LIST) {
                // For the passed-in lists, the serialized list replaces the empty one before
                // setupPlayer runs, so the adapter receives it. It is null if the bundle has no
                // list.
                videoList = (List<VideoModel>) getArguments().getSerializable(TAG_LIST);
                currentPosition = getArguments().getInt(TAG_POSITION);
            } else {
                // 请求视频列表
                requestVideoList();
            }
        }
    }

    @SuppressLint({"ObjectAnimatorBinding", "ResourceType"})
    private void initAnimators() {
        likeAnimatorSet = new AnimatorSet();
        // Each animator is built on the fragment and then retargeted to redLikeIcon. Played
        // together, the big heart fades in and out over 1.5 s while its scale pulses to 1.6, 1.4
        // and 1.2 over 1 s.
        Animator leftAlphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f, 0f);
        Animator leftScaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.6f, 1f, 1.4f, 1f, 1.2f, 1f);
        Animator leftScaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", 1f, 1.6f, 1f, 1.4f, 1f, 1.2f, 1f);
        leftAlphaAnimator.setDuration(1500);
        leftAlphaAnimator.setTarget(redLikeIcon);
        leftScaleXAnimator.setTarget(redLikeIcon);
        leftScaleYAnimator.setTarget(redLikeIcon);
        leftScaleXAnimator.setDuration(1000);
        leftScaleYAnimator.setDuration(1000);
        likeAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The big heart is visible only while the set runs.
                redLikeIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                redLikeIcon.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        likeAnimatorSet.playTogether(leftAlphaAnimator, leftScaleXAnimator, leftScaleYAnimator);

        // showAnimator and hideAnimator come from animation resources and drive the small liked
        // heart. Their end callbacks are where canClick is re-enabled after a successful like or
        // unlike on the page still shown.
        showAnimator = AnimatorInflater.loadAnimator(getActivity(), R.anim.sy_scale_show);
        hasLikeIcon.invalidate();
        showAnimator.setTarget(hasLikeIcon);
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                hasLikeIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                canClick = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        hideAnimator = AnimatorInflater.loadAnimator(getActivity(), R.anim.sy_scale_hide);
        hasLikeIcon.invalidate();
        hideAnimator.setTarget(hasLikeIcon);
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE, unlike GONE, keeps the heart's space in the layout.
                hasLikeIcon.setVisibility(View.INVISIBLE);
                canClick = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void setListeners() {
        playIcon.setOnClickListener(this);
        followIcon.setOnClickListener(this);
        videoCoverIcon.setOnClickListener(this);
        hasLikeIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        likeIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        nobleButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1, which makes onVideoListResult clear the list and
                // reset currentPosition.
                page = 1;
                // 刷新列表数据
                requestVideoList();
            }
        });

        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return super.onDown(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap only likes and never unlikes. Unlike the heart buttons, it neither
                // checks nor sets canClick.
                VideoModel model = videoList.get(currentPosition);
                if (model.getIs_click() != 1) {
                    requestLike(model.getId(), 1);
                }
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (videoView != null) {
                    // onPageSelected resets pausedByTap to false, so the first tap on a new page
                    // pauses and the next tap resumes.
                    if (pausedByTap) {
                        playVideo();
                    } else {
                        videoView.pause();
                    }
                    pausedByTap = !pausedByTap;

                    // When the video is locked, the play icon stays visible so the user can still
                    // tap it to reach the recharge dialog.
                    if (canPlay) {
                        playIcon.setVisibility(pausedByTap ? View.VISIBLE : View.GONE);
                    } else {
                        playIcon.setVisibility(View.VISIBLE);
                    }
                }

                return super.onSingleTapUp(e);
            }
        });

        // Touches on the controller overlay, which covers the player, are passed to the gesture
        // detector.
        pageController.getRootView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    private void setupPlayer() {
        // One player instance serves every page; bindPlayer moves it into the selected page's
        // container.
        videoView = new CacheIjkVideoView(getActivity(), false);
        PlayerConfig playerConfig = new PlayerConfig.Builder()
                .setLooping()
                .build();
        // Looping makes each video repeat until the page changes.
        videoView.setPlayerConfig(playerConfig);

        pageController = new RecyclerPageController(getActivity());
        // The controller supplies the overlay views and the thumbnail. Because it is attached to
        // the single player, it moves with it.
        videoView.setVideoController(pageController);

        // The adapter shares videoList by reference, so appending to it and calling
        // notifyDataSetChanged is enough to show new items.
        pageAdapter = new RecyclerPageAdapter(videoList, getActivity());

        ViewPagerLayoutManager layoutManager = new ViewPagerLayoutManager(getActivity(), OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(pageAdapter);

        // Jumps to the tapped video from a passed-in list; position 0 needs no scroll.
        if (currentPosition > 0) {
            recyclerView.scrollToPosition(currentPosition);
        }

        layoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
                // The first layout binds whatever currentPosition points at, which is the argument
                // position or 0.
                VideoModel model = videoList.get(currentPosition);

                bindModel(model);
                bindPlayer(model);
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                // Only the page holding the player releases it. Releasing a neighbouring page
                // leaves playback alone.
                if (currentPosition == position) {
                    videoView.release();
                }
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                // Repeat callbacks for the current page are ignored. This is why a page-1 reload,
                // where currentPosition is already 0, binds page 0 itself.
                if (currentPosition == position) {
                    return;
                }

                pausedByTap = false;

                VideoModel model = videoList.get(position);
                bindModel(model);

                bindPlayer(model);
                currentPosition = position;
                // canClick is reset here because a like result for the previous page never
                // re-enables it through the animations.
                canClick = true;

                if (fromType == FROM_HOME_TAB) {// 时时刷新
                    // The home tab prefetches when fewer than three videos remain after the
                    // current one. With 10 loaded and position 8, 10 - 8 = 2, so page is
                    // incremented and requested, unless a request is already in flight or an empty
                    // page has been seen.
                    if (videoList.size() - currentPosition < 3 && !loading && !lastPage) {
                        page++;
                        requestVideoList();
                    }

                    // The last-video toast on the home tab needs lastPage, because more pages may
                    // still arrive.
                    if (lastPage && (videoList.size() - 1) == currentPosition) {
                        ApplicationUtil.showToast(getActivity(), "这是最后一个视频了呢");
                    }
                } else if (videoList.size() - 1 == currentPosition) {
                    ApplicationUtil.showToast(getActivity(), "这是最后一个视频了呢");
                }
            }
        });

        // The overlay views live in the controller's root view, so they can only be bound and
        // wired after the controller exists.
        bindViews(pageController.getRootView());
        setListeners();
    }

    /**
     * Runs on the main thread for each CallEvent. Exceptions are caught and printed, so an event
     * arriving without views does not propagate an error.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void stopPlayVideo(CallEvent event) {
        try {
            if (videoView != null) {
                // Pauses and shows the play icon; pausedByTap is left unchanged.
                videoView.pause();
            }

            if (playIcon != null) {
                playIcon.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only sets canPlay. The noble panel and the blurred thumbnail stay until playVideo or
     * refreshFollowState changes them, and nothing is started here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateNoble(RefreshNobleEvent event) {
        // 贵族状态刷新，允许播放
        try {
            if (getActivity() != null) {
                // The subscriber already runs on the main thread, so this only defers the flag
                // change to a later main-thread turn.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        canPlay = true;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews(View view) {
        viewPager = view.findViewById(R.id.cvp_video);
        plVideoView = view.findViewById(R.id.plvv_video);
        playIcon = view.findViewById(R.id.iv_play);
        userIcon = view.findViewById(R.id.iv_user_icon);
        hasLikeIcon = view.findViewById(R.id.iv_has_like);
        videoCoverIcon = view.findViewById(R.id.iv_video);
        likeIcon = view.findViewById(R.id.iv_like);
        likeCountText = view.findViewById(R.id.tv_like_count);
        userNameText = view.findViewById(R.id.tv_user_name);
        descText = view.findViewById(R.id.tv_desc);
        coverView = view.findViewById(R.id.rl_cover);
        followIcon = view.findViewById(R.id.iv_follow);
        redLikeIcon = view.findViewById(R.id.iv_red_like);
        backIcon = view.findViewById(R.id.iv_back);
        nobleLayout = view.findViewById(R.id.ll_noble);
        nobleButton = view.findViewById(R.id.btn_get_noble);

        // The back icon is hidden on the home tab and shown for the passed-in lists.
        backIcon.setVisibility(fromType == FROM_HOME_TAB ? View.GONE : View.VISIBLE);
    }

    /**
     * 请求用户信息
     */
    private void loadUserInfo() {
        // Fetches the anchor's profile only to read call_video before a call is started.
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("user_id", anchorId);

        AppAsyncHttpHelper.httpsGet("/app/index/user_info.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject jsonObject) {
                onUserInfoResult(success, jsonObject);
            }
        });
    }

    private void bindPlayer(VideoModel model) {
        // The first attached child of the recycler is taken as the page that receives the player,
        // through its container view.
        FrameLayout frameLayout = ((FrameLayout) recyclerView.getChildAt(0).findViewById(R.id.container));
        // 加载视频封面图
        if (model.getIs_show() == 0 && AppUser.getInstance().getUser().getNoble() == 0 && !VideoManager.getInstance().hasPlayed(model.getId())) {
            GlideUtil.loadBlurImage(pageController.getThumb(), model.getFirst_photo(), 15, 3, R.drawable.vnmk_bg_loading_default);
        } else {
            GlideUtil.loadImage(pageController.getThumb(), model.getFirst_photo(), R.drawable.vnmk_bg_loading_default);
        }

        // A view can have only one parent, so the player is removed from the previous page's
        // container first; addView would throw otherwise.
        ViewParent parent = videoView.getParent();
        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).removeView(videoView);
        }
        frameLayout.addView(videoView);
        videoView.setUrl(model.getUrl());
        videoView.setScreenScale(5);
        // Starts only if canPlay and visibleToUser. A locked video keeps showing its thumbnail and
        // play icon instead.
        playVideo();
    }

    /**
     * 获取当前视频列表的数据
     *
     * @return
     */
    public List<VideoModel> getModelList() {
        // Returns the live list rather than a copy, so callers see later appends and clears.
        return videoList;
    }


    /**
     * 更新当前视频是否允许播放
     *
     * @param model
     */
    private void updatePlayPermission(VideoModel model) {
        // A video is locked only when all three hold: is_show is 0, the user has no noble status,
        // and VideoManager has no play record for its id. If any one fails, playback is allowed.
        if (model.getIs_show() == 0 && AppUser.getInstance().getUser().getNoble() == 0 && !VideoManager.getInstance().hasPlayed(model.getId())) {
            // 视频需要贵族权限
            canPlay = false;
        } else {
            canPlay = true;
        }
    }

    private void bindModel(VideoModel model) {
        // canPlay must be decided first, because the noble panel and play icon visibility at the
        // end depend on it.
        updatePlayPermission(model);
        likeCountText.setText("" + model.getClick());
        hasLikeIcon.setVisibility(model.getIs_click() == 1 ? View.VISIBLE : View.INVISIBLE);
        ImageHelper.loadCircleImage(model.getHead_image(), userIcon, R.drawable.sy_ic_head_female);
        hasLikeIcon.setScaleX(1f);
        hasLikeIcon.setScaleY(1f);

        nickname = model.getNickname();
        avatar = model.getHead_image();
        descText.setText(model.getSignature());
        userNameText.setText(model.getNickname());

        status = model.getStatus();
        identity = model.getIs_identity();

        // followed and anchorId are set before refreshFollowState so that it checks the new
        // anchor.
        followed = model.getIs_follow() == 1;
        anchorId = model.getAnchor_id();
        refreshFollowState();

        try {
            // Both numbers share one try. If video_price cannot be parsed, level is not updated
            // either, and both keep the previous video's values.
            videoPrice = Integer.parseInt(model.getVideo_price());
            level = Integer.parseInt(model.getLevel());
        } catch (Exception e) {
            e.printStackTrace();
        }

        nobleLayout.setVisibility(canPlay ? View.GONE : View.VISIBLE);
        playIcon.setVisibility(canPlay ? View.GONE : View.VISIBLE);
    }

    private void refreshFollowState() {
        // Returns early when called from onResume or setUserVisibleHint before the overlay has
        // been bound.
        if (followIcon == null) {
            return;
        }

        // A local FollowManager record, such as the one onFollowResult adds, takes precedence over
        // the model's is_follow value.
        if (FollowManager.getInstance().hasLocalRecord(anchorId)) {
            followed = FollowManager.getInstance().isFollowed(anchorId);
        }
        followIcon.setVisibility(followed ? View.INVISIBLE : View.VISIBLE);

        // 判断贵族特权是否已展开
        if (videoList != null && videoList.size() > 0) {
            // The unlock check runs only while the noble panel is showing. It lifts the lock when
            // the current video now has a play record or the user now has noble status, but it
            // does not start playback.
            if (nobleLayout.getVisibility() == View.VISIBLE) {
                // 已展开特权提示，判断是否要隐藏
                boolean shouldHide = false;

                if (VideoManager.getInstance().hasPlayed(videoList.get(currentPosition).getId())) {
                    // 已有播放记录
                    shouldHide = true;
                } else if (AppUser.getInstance().getUser().getNoble() != 0) {
                    // 已是贵族
                    shouldHide = true;
                }

                if (shouldHide) {
                    canPlay = true;
                    nobleLayout.setVisibility(View.GONE);
                    // 重新加载封面图
                    GlideUtil.loadImage(pageController.getThumb(), videoList.get(currentPosition).getFirst_photo());
                }
            }
        }
    }

    private void playVideo() {
        // Both conditions are required: canPlay from the lock rule and visibleToUser from
        // setUserVisibleHint.
        if (canPlay && visibleToUser) {
            if (videoView != null) {
                videoView.start();
                playIcon.setVisibility(View.GONE);
                nobleLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the shared player and the EventBus registration, and clears keep-screen-on.
        super.onDestroy();
        if (videoView != null) {
            videoView.release();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        keepScreenOn(false);
    }

    @Override
    public void onPause() {
        // pausedByTap is left unchanged, and onResume does not restart playback. The video stays
        // paused until a tap, the play icon or a visibility change calls playVideo.
        super.onPause();

        if (videoView != null) {
            videoView.pause();
        }

        if (playIcon != null) {
            playIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up follows or noble purchases made on other screens while this one was paused.
        refreshFollowState();
    }

    /**
     * 请求刷新第一页数据
     */
    public void refreshFirstPageData() {
        // pendingRefresh makes onVideoListResult scroll back to the top once the first page
        // arrives.
        pendingRefresh = true;
        refreshLayout.setRefreshing(true);
        page = 1;
        requestVideoList();
    }

    /**
     * 请求视频列表
     */
    private void requestVideoList() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        // user_id carries anchorId as last set by bindModel.
        params.put("user_id", anchorId);
        params.put("page", "" + page);
        params.put("type", "2");
        // loading blocks further prefetches from onPageSelected until onVideoListResult clears it.
        loading = true;

        AppAsyncHttpHelper.httpsGet("/app/index/dynamic_video_list.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject jsonObject) {
                jsonObject.toString();
                onVideoListResult(success, jsonObject);
            }
        });
    }

    /**
     * 视频列表请求回调
     *
     * @param success    是否成功
     * @param jsonObject 返回数据
     */
    private void onVideoListResult(boolean success, JSONObject jsonObject) {
        // The spinner and loading flag are cleared before any check, so every outcome, errors
        // included, allows the next request.
        refreshLayout.setRefreshing(false);
        loading = false;

        // A detached fragment has no activity for toasts or resources, so the response is dropped.
        if (getActivity() == null) {
            return;
        }

        if (!success) {
            ApplicationUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.network_err));
            return;
        }

        if (jsonObject.optInt("code") != 200) {
            ApplicationUtil.showToast(getActivity(), jsonObject.optString("desc", getActivity().getResources().getString(R.string.network_err)));
            return;
        }

        JSONObject dataJson = jsonObject.optJSONObject("data");
        // Items are read from data.msg and converted with Gson into VideoModel objects.
        JSONArray videoListJsonArray = dataJson.optJSONArray("msg");

        List<VideoModel> data = new Gson().fromJson(videoListJsonArray.toString(), new TypeToken<List<VideoModel>>() {
        }.getType());

        if (videoList == null) {
            videoList = new ArrayList<>();
        }

        // Page 1 replaces the list. The position returns to 0, and the adapter together with
        // bindFirstPage then shows the new first video.
        if (page == 1) {
            // 需要清空老数据
            videoList.clear();

            currentPosition = 0;
        }

        // The end of the list is only known once a page comes back empty. For example, if page 4
        // returns nothing, lastPage becomes true and prefetching stops, while page stays at 4.
        lastPage = data.isEmpty();

        // Appending into the instance shared with the adapter keeps the adapter in step without
        // handing it a new list.
        videoList.addAll(data);

        pageAdapter.notifyDataSetChanged();

        // After a notify the next layout replaces the attached pages, and onPageRelease releases
        // the player with the page at currentPosition. Posted after a notify, this runs once that
        // layout is done. When page 0's view is laid out it is the first child, and the new first
        // video is bound here; onPageSelected skips position 0 while currentPosition is 0.
        final Runnable bindFirstPage = new Runnable() {
            @Override
            public void run() {
                if (recyclerView.findViewHolderForAdapterPosition(0) != null) {
                    bindModel(videoList.get(0));
                    bindPlayer(videoList.get(0));
                }
            }
        };
        // Only a first-page reload needs an explicit bind; appended pages leave the playing page
        // where it is.
        if (page == 1) {
            recyclerView.post(bindFirstPage);
        }

        // After refreshFirstPageData, the list scrolls smoothly back to the top.
        if (pendingRefresh) {
            // 刷新数据后，切到第一页数据
            pendingRefresh = false;
            currentPosition = 0;
            recyclerView.smoothScrollToPosition(0);

            // The second notify runs one second later, giving the smooth scroll to position 0 time
            // to run; the first page is bound again after it.
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pageAdapter.notifyDataSetChanged();
                    recyclerView.post(bindFirstPage);
                }
            }, 1000);
        }
    }

    /**
     * 请求点赞
     *
     * @param id
     * @param type 1-点赞，0-取消点赞
     */
    private void requestLike(int id, final int type) {
        // Without a logged-in user, nothing is sent.
        User user = AppUser.getInstance().getUser();

        if (user == null) {
            return;
        }

        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", user.getId() + "");
        params.put("session_id", user.getSessionId() + "");
        params.put("id", id + "");
        params.put("type", type + "");
        // The position is captured now, so the result updates the video that was liked even if the
        // user has swiped on before it arrives.
        final int position = currentPosition;

        AppAsyncHttpHelper.httpsPost("/app/mailbox/dian_zan.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject jsonObject) {
                onLikeResult(success, jsonObject, type, position);
            }
        });
    }

    /**
     * 点赞请求回调
     *
     * @param success    是否成功
     * @param jsonObject 返回数据
     * @param likePosition 点赞请求对应的列表位置
     */
    private void onLikeResult(boolean success, JSONObject jsonObject, int type, int likePosition) {
        // On network failure the like buttons are re-enabled here, since no animation will do it.
        if (!success) {
            ApplicationUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.network_err));
            canClick = true;
            return;
        }

        JSONObject dataJson = jsonObject.optJSONObject("data");
        int result = dataJson.optInt("result");
        // The count is adjusted locally rather than read from the response. Liking a video with 10
        // likes shows 11, and unliking it then shows 10.
        int likeCount = videoList.get(likePosition).getClick();

        if (result == 1) {
            videoList.get(likePosition).setIs_click(type);
            // Animations and the counter text change only when the liked video is still on screen.
            // Otherwise onPageSelected has already reset canClick, and only the stored model is
            // updated.
            boolean shown = likePosition == currentPosition;

            if (type == 1) {
                if (shown) {
                    showAnimator.start();
                }
                likeCount++;

                if (shown) {
                    likeAnimatorSet.start();
                }
            } else {
                if (shown) {
                    hideAnimator.start();
                }
                likeCount--;
            }

            videoList.get(likePosition).setClick(likeCount);
            if (shown) {
                likeCountText.setText("" + likeCount);
            }
        } else {
            // A result other than 1 leaves the model unchanged and unlocks the buttons.
            canClick = true;
        }
    }

    /**
     * 用户信息请求回调
     *
     * @param success    是否成功
     * @param jsonObject 返回数据
     */
    private void onUserInfoResult(boolean success, JSONObject jsonObject) {
        if (!success) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(getActivity(), getResources().getString(R.string.network_err));
            return;
        }

        if (jsonObject.optInt("code") != 200) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(getActivity(), jsonObject.optString("desc", getResources().getString(R.string.network_err)));
            return;
        }

        try {
            JSONObject dataJson = jsonObject.optJSONObject("data");
            JSONObject msgJson = dataJson.optJSONObject("msg");

            // call_video is kept for buildCall. A missing data or msg object throws inside the
            // try, and no call is started.
            callVideo = msgJson.optString("call_video");
            startVideoChat();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始进行通话
     */
    private void startVideoChat() {
        // Users with sex 1 go straight to the call screen with request code 50. Others need a
        // bound phone and identity 1, otherwise they get the verification dialog or the bind-phone
        // screen.
        if (AppUser.getInstance().getUser().getSex() == 1) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("CALL", buildCall(1));
            // 视频聊天界面
            Intent intent = new Intent(getActivity(), LdpZVideoChatViewActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 50);
        } else {
            if (AppUser.getInstance().getUser().getIsBinding().equals("1")) {
                if (AppUser.getInstance().getUser().getIdentity() == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("CALL", buildCall(1));
                    ApplicationUtil.jumpToActivity(getActivity(), LdpZVideoChatViewActivity.class, bundle);//视频界面
                } else {
                    showVipDialog("您还没有通过认证，无法向对方发起视频通话");
                }
            } else {
                // 跳转至绑定手机界面
                ApplicationUtil.jumpToActivity(getActivity(), LdpZBindPhoneActivity.class, null);
            }
        }
    }

    /**
     * 构建通话会话数据
     *
     * @param type 通话类型
     * @return
     */
    private Call buildCall(int type) {
        // AVideo describes the other party, filled from the fields bindModel stored.
        AVideo aVideo = new AVideo();
        aVideo.setName(nickname);
        aVideo.setId(String.valueOf(anchorId));
        aVideo.setAvatar(avatar);
        aVideo.setLevel(level);

        // The caller's own sex chooses the values. A caller with sex 2 gets a callee marked sex 1
        // and the caller's own video and audio prices. Any other caller gets a callee marked sex
        // 2, priced with the video's video_price.
        if (AppUser.getInstance().getUser().getSex() == 2) {
            aVideo.setSex(1);
            aVideo.setVideoPrice(AppUser.getInstance().getUser().getVideoPrice());
            aVideo.setAudioPrice(AppUser.getInstance().getUser().getAudioPrice());
        } else {
            aVideo.setSex(2);
            aVideo.setVideoPrice(videoPrice);
        }

        Call call = new Call();
        // receiver false makes this side the caller. callId is -1, callMass is 0, and type is
        // passed in, which is 1 in every call shown.
        call.setCallId(-1);
        call.setCallMass(0);
        call.setAVideo(aVideo);
        call.setReceiver(false);
        call.setType(type);
        call.setCallVideo(callVideo);

        return call;
    }

    /**
     * 关注用户
     */
    private void toggleFollow() {
        // Following oneself is refused by comparing anchorId with the user's id as text.
        if (anchorId.equals(String.valueOf(AppUser.getInstance().getUser().getId()))) {
            ApplicationUtil.showToast(getActivity(), "无法关注自己");
            return;
        }

        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("user_id", anchorId);
        params.put("action", concernAction);

        AppAsyncHttpHelper.httpsGet("/app/user/follow.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject jsonObject) {
                onFollowResult(success, jsonObject);
            }
        });
    }

    private void onFollowResult(boolean success, JSONObject jsonObject) {
        if (!success) {
            ApplicationUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.network_err));
            return;
        }

        int code = jsonObject.optInt("code");

        // A 400 shows the server's desc and a 500 shows a generic network error. Codes other than
        // 200 get no success handling.
        if (code == 400) {
            ApplicationUtil.showToast(getActivity(), jsonObject.optString("desc", ""));
            return;
        } else if (code == 500) {
            ApplicationUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.network_err));
            return;
        }

        try {
            if (code == 200) {
                // getJSONObject and getInt throw JSONException when a field is missing, and the
                // catch absorbs it.
                JSONObject dataObject = jsonObject.getJSONObject("data");
                if (dataObject != null) {
                    int result = dataObject.getInt("result");
                    if (result == 1) {
                        ApplicationUtil.showToast(getActivity(), "您已成功关注");
                        followIcon.setVisibility(View.INVISIBLE);
                        followed = true;
                        // The anchor is recorded in UserBehaviorScriptManager and in
                        // FollowManager; the FollowManager record is what refreshFollowState reads
                        // on later binds.
                        UserBehaviorScriptManager.getInstance().addAnchorId(Integer.parseInt(anchorId));

                        // 更新关注列表
                        FollowManager.getInstance().addFollowUserId(anchorId);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play:
                // A locked video opens the recharge dialog instead of playing.
                if (!canPlay) {
                    showRechargeDialog(videoList.get(currentPosition));
                } else {
                    if (videoView != null) {
                        playVideo();
                        if (canPlay) {
                            playIcon.setVisibility(View.GONE);
                        }
                    }
                }

                break;
            case R.id.iv_follow:
                toggleFollow();
                break;
            case R.id.iv_has_like:
                // canClick locks both hearts until the request fails or a show or hide animation
                // ends. The filled heart only unlikes and the outline heart only likes, so a
                // mismatched tap just unlocks again.
                if (canClick) {
                    canClick = false;
                    VideoModel model = videoList.get(currentPosition);
                    if (model.getIs_click() == 1) {
                        requestLike(model.getId(), 0);
                    } else {
                        canClick = true;
                    }
                }
                break;
            case R.id.iv_like:
                if (canClick) {
                    canClick = false;
                    VideoModel model = videoList.get(currentPosition);
                    if (model.getIs_click() != 1) {
                        requestLike(model.getId(), 1);
                    } else {
                        canClick = true;
                    }
                }
                break;
            case R.id.iv_back:
                // Back only acts when the host is LdpZDynamicVideoActivity.
                if (getActivity() instanceof LdpZDynamicVideoActivity) {
                    getActivity().onBackPressed();
                }
                break;
            // Starting a call first fetches the anchor's info for call_video, and onUserInfoResult
            // then continues to startVideoChat.
            case R.id.iv_video:
                // 发起视频通话
                loadUserInfo();
                break;
            case R.id.iv_user_icon:
                // 点击用户头像
                Bundle bundle = new Bundle();
                // Opens the profile of the current video's anchor.
                bundle.putString("USER_ID", videoList.get(currentPosition).getAnchor_id());
                ApplicationUtil.jumpToActivity(getActivity(), LdpZUserDetailsActivity.class, bundle);
                break;
            case R.id.btn_get_noble:
                // 跳转到贵族界面
                Bundle bundle2 = new Bundle();
                // order_from_type 22 is the same value passed as the last argument to the recharge
                // dialog.
                bundle2.putInt("order_from_type", 22);
                ApplicationUtil.jumpToActivity(getActivity(), LdpZNobleActivity.class, bundle2);
                break;
            default:
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The host pager can call this before onCreateView, which is why the player and icons are
        // null-checked.
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
        // The screen is kept on only while this page is visible.
        keepScreenOn(isVisibleToUser);

        if (isVisibleToUser) {
            if (videoView != null) {
                playVideo();
            }

            refreshFollowState();
        } else {
            if (videoView != null) {
                videoView.pause();
            }

            if (playIcon != null) {
                playIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置视频播放状态
     *
     * @param play
     */
    public void setVideoPlayStatus(boolean play) {
        // Behaves like the two branches of setUserVisibleHint, except that visibleToUser is not
        // changed. Playing therefore only takes effect if the fragment is already marked visible.
        keepScreenOn(play);
        if (play) {
            if (videoView != null) {
                playVideo();
            }

            refreshFollowState();
        } else {
            if (videoView != null) {
                videoView.pause();
            }

            if (playIcon != null) {
                playIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 显示余额充值对话框
     */
    private void showRechargeDialog(VideoModel model) {
        // Nothing is shown once the fragment is detached.
        if (getActivity() == null) {
            return;
        }

        RechargeDialogFragment fragment = RechargeDialogFragment.newInstance(R.drawable.vnmk_gz_hg, getActivity().getString(R.string.watch_video_need_vip), getActivity().getString(R.string.buy_vip), 2, 22);
        DialogFragmentHelper.showDialogFragment(getFragmentManager(), fragment);
    }

    private void showVipDialog(String str) {
        String[] strings = new String[]{"取消", "我要认证"};

        // actionId 1 is the second item, "我要认证", which opens LdpZMembershipActivity; "取消" only
        // closes the dialog.
        new ThemeDialog(getActivity()).setMessageTips(str).setItems(strings).setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
            @Override
            public void onActionClick(int actionId) {
                if (actionId == 1) {
                    Bundle bundle = new Bundle();
                    ApplicationUtil.jumpToActivity(getActivity(), LdpZMembershipActivity.class, bundle);
                }
            }
        }).show();
    }
}
