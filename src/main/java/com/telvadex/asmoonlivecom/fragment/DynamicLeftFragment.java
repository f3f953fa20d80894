/*
 * Shows a vertical, page-at-a-time video feed in which one shared player is moved into whichever
 * RecyclerView page is selected. The overlay controls for like, follow, noble prompt and call are
 * bound from the page controller's root view and refilled for the current item. Videos come either
 * from the arguments (recommend or VIP list plus a start position) or from paged server requests
 * on the home tab, which onVideoListResult merges. currentPosition and videoList are shared by
 * clicks, gestures, page callbacks and network results. likeEnabled blocks overlapping like
 * requests, and canPlay decides whether a video may start or shows the noble prompt and a blurred
 * cover.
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

public class DynamicLeftFragment extends BaseFragment implements View.OnClickListener {


    public static final String TAG_FROM = "TAG_FROM";//判断是从哪进入二级详情页
    /**
     * Argument key for the index of videoList to open on; it is read only when the list also comes
     * from the arguments.
     */
    public static final String TAG_POSITION = "TAG_POSITION";
    public static final String TAG_LIST = "TAG_LIST";
    /**
     * Values stored under TAG_FROM. Only FROM_HOME_TAB enables pull-to-refresh, load-more and
     * hides the back button; the two list values take the list and position from the arguments.
     */
    public static final int FROM_HOME_TAB = 1;
    public static final int FROM_RECOMMENT_LIST = 2;
    public static final int FROM_VIP_LIST = 3;
    /**
     * Backing list shared by reference with pageAdapter, so every change must be followed by a
     * notify call on the adapter.
     */
    private List<VideoModel> videoList;
    /**
     * The single player instance, re-parented into the selected page's container by
     * setupPlayerForModel.
     */
    private CacheIjkVideoView player;
    private RecyclerPageAdapter pageAdapter;
    /**
     * Index in videoList of the page that currently holds the player; click handlers and like
     * results read the current video through it.
     */
    private int currentPosition;
    private RecyclerPageController pageController;
    private RecyclerView recyclerView;
    /**
     * 1-based page number sent to the server. Pull-to-refresh and refreshFirstPageData reset it to
     * 1, and load-more increments it.
     */
    private int page = 1;
    private int fromType;
    private ImageView playButton;
    private ImageView userIcon;
    private ImageView likeButton;
    private ImageView videoCover;
    private CViewPager viewPager;//没用
    private PLVideoView videoView;//没用
    /**
     * Set when a server page comes back empty, which stops further load-more on the home tab.
     */
    private boolean hasNoMore;
    /**
     * True from loadVideoList until onVideoListResult, so onPageSelected does not start a second
     * load-more while one is in flight.
     */
    private boolean loading;
    private View coverView;//没用
    private ImageView followButton;
    private ImageView redLikeIcon;
    private ImageView hasLikeIcon;
    private ImageView backButton;
    private View nobleLayout;
    private View nobleButton;
    /**
     * Whether the current video may play; false for a locked video (is_show 0, user not noble,
     * never played).
     */
    private boolean canPlay;
    /**
     * Cleared when a like or unlike request starts and set again on failure, on a non-1 result, at
     * the end of the show/hide animation, or when the page changes.
     */
    private boolean likeEnabled = true;
    //动画
    private AnimatorSet likeAnimSet;
    private Animator hideAnim;
    private Animator showAnim;
    private TextView likeCountText;
    private TextView userNameText;
    private TextView descText;

    /**
     * Details of the current video's anchor, copied in showVideo so that buildCall and followUser
     * can use them without going back to the list.
     */
    private String nickname;
    private String avatarUrl;
    private int level;
    private int videoPrice;
    private String callVideoId;
    private int identity;
    private int status;
    private String anchorId;
    private boolean followed;
    /**
     * Sent as the "action" parameter of the follow request; this fragment only ever follows and
     * never unfollows.
     */
    private final String followAction = "concern";
    private GestureDetector gestureDetector;
    private SwipeRefreshLayout refreshLayout;
    /**
     * True after a single tap paused the video, so the next tap resumes it; reset whenever a new
     * page is selected.
     */
    private boolean pausedByTap;
    /**
     * Set by refreshFirstPageData so the next list result also scrolls back to the top and shows
     * the first video again.
     */
    private boolean refreshPending;

    public DynamicLeftFragment() {

    }

    /**
     * 请求主播信息
     */
    private void requestUserInfo() {
        // Fetches the current anchor's info because the call needs its call_video id;
        // onUserInfoResult stores it and only then starts the chat.
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("user_id", anchorId);
        AppAsyncHttpHelper.httpsGet("/app/index/user_info.php",
                params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                    @Override
                    public void onHttpListener(boolean flag, JSONObject response) {
                        onUserInfoResult(flag, response);
                    }
                });
    }

    /**
     * 请求关注
     */
    private void followUser() {
        // Compares the anchor id with the logged-in user's id as strings; following yourself is
        // refused locally without any request.
        if (anchorId.equals(String.valueOf(AppUser.getInstance().getUser().getId()))) {
            ApplicationUtil.showToast(getActivity(),
                    "无法关注自己");
            return;
        }
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("user_id", anchorId);
        params.put("action", followAction);
        AppAsyncHttpHelper.httpsGet("/app/user/follow.php",
                params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                    @Override
                    public void onHttpListener(boolean flag, JSONObject response) {
                        onFollowResult(flag, response);
                    }
                });
    }

    /**
     * 创建通话
     *
     * @param callType 1视频
     * @return
     */
    private Call buildCall(int callType) {
        // The AVideo describes the other party of the call. Its fields come from the values
        // showVideo last copied from the current video.
        AVideo aVideo = new AVideo();
        aVideo.setName(nickname);
        aVideo.setId(String.valueOf(anchorId));
        aVideo.setAvatar(avatarUrl);
        aVideo.setLevel(level);
        // When the logged-in user's sex is 2, the peer gets sex 1 and the prices come from the
        // user's own profile. Otherwise the peer gets sex 2 and the video price parsed from the
        // video model.
        if (AppUser.getInstance().getUser().getSex() == 2) {
            aVideo.setSex(1);
            aVideo.setVideoPrice(AppUser.getInstance().getUser().getVideoPrice());
            aVideo.setAudioPrice(AppUser.getInstance().getUser().getAudioPrice());
        } else {
            //接收者的信息
            aVideo.setSex(2);
            aVideo.setVideoPrice(videoPrice);
        }
        Call call = new Call();
        // The outgoing call starts with id -1, mass 0 and receiver false, and carries the
        // call_video id fetched by requestUserInfo.
        call.setCallId(-1);
        call.setCallMass(0);
        call.setAVideo(aVideo);
        call.setReceiver(false);
        call.setType(callType);
        call.setCallVideo(callVideoId);
        return call;
    }

    /**
     * 关注结果
     *
     * @param success
     * @param object
     */
    private void onFollowResult(boolean success, JSONObject object) {
        // Result handling by outcome: a transport failure or code 500 shows the generic network
        // error, code 400 shows the server's desc, and only code 200 with data.result 1 marks the
        // anchor followed. Any other code does nothing.
        if (!success) {
            ApplicationUtil.showToast(getActivity(),
                    getActivity().getResources().getString(
                            R.string.network_err));
            return;
        }
        int code = object.optInt("code");
        if (code == 400) {
            ApplicationUtil.showToast(getActivity(),
                    object.optString("desc", ""));
            return;
        }
        if (code == 500) {
            ApplicationUtil.showToast(getActivity(),
                    getActivity().getResources().getString(
                            R.string.network_err));
            return;
        }
        try {
            // getJSONObject and getInt throw when data or result is missing, and the catch below
            // swallows that without updating the UI.
            if (code == 200 && object.getJSONObject("data").getInt("result") == 1) {
                ApplicationUtil.showToast(getActivity(), "您已成功关注");
                // Hides the follow button and records the follow locally. refreshFollowState
                // prefers this local record over the server's is_follow when the page is shown
                // again.
                followButton.setVisibility(View.INVISIBLE);
                followed = true;
                UserBehaviorScriptManager.getInstance().addAnchorId(Integer.parseInt(anchorId));
                FollowManager.getInstance().addFollowUserId(anchorId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 点赞或取消赞视频
     *
     * @param id
     * @param type 1:点赞 0:取消赞
     */
    private void likeVideo(int id, final int type) {
        // Without a logged-in user no request is sent.
        User user = AppUser.getInstance().getUser();
        if (user == null) {
            return;
        }
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", user.getId() + "");
        params.put("session_id", user.getSessionId() + "");
        params.put("id", id + "");
        params.put("type", type + "");
        // Captures the video object now, so the result updates the video the request was for even
        // if the user has swiped to another page meanwhile.
        final VideoModel target = videoList.get(currentPosition);
        AppAsyncHttpHelper.httpsPost("/app/mailbox/dian_zan.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean flag, JSONObject response) {
                onLikeResult(flag, response, type, target);
            }
        });
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        // One player is created per fragment and moved between pages instead of one player per
        // page.
        player = new CacheIjkVideoView(getActivity(), false);
        //视频自动循环播放
        PlayerConfig config = new PlayerConfig.Builder().setLooping().build();
        player.setPlayerConfig(config);
        // The controller's root view holds the overlay controls, so bindViews and bindListeners
        // below depend on it existing.
        pageController = new RecyclerPageController(getActivity());
        player.setVideoController(pageController);
        pageAdapter = new RecyclerPageAdapter(videoList, getActivity());
        final ViewPagerLayoutManager layoutManager = new ViewPagerLayoutManager(getActivity(), OrientationHelper.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(pageAdapter);
        // Opening from a list jumps straight to the tapped item; position 0 needs no scroll.
        if (currentPosition > 0) {
            recyclerView.scrollToPosition(currentPosition);
        }
        layoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
                //第一个视频的回调
                VideoModel videoModel = videoList.get(currentPosition);
                showVideo(videoModel);
                setupPlayerForModel(videoModel);
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                //滑动释放当前视频
                if (currentPosition == position) {
                    // Releases the player only when the page leaving is the one that holds it, not
                    // for pre-laid-out neighbours.
                    player.release();
                }
            }

            @Override
            public void onPageSelected(int pos, boolean isNext) {
                //滑动到的当前视频
                if (currentPosition == pos) {
                    // Re-selecting the page already shown is ignored. This also skips page 0 while
                    // currentPosition is 0, which is why onVideoListResult shows the first video
                    // itself.
                    return;
                }
                // A newly selected video autoplays, so a pause from the previous page's tap no
                // longer applies.
                pausedByTap = false;
                VideoModel videoModel = videoList.get(pos);
                showVideo(videoModel);
                setupPlayerForModel(videoModel);
                currentPosition = pos;
                likeEnabled = true;
                //剩余视频不足3个时，加载更多数据
                if (fromType == FROM_HOME_TAB && ((videoList.size() - currentPosition) < 3) && !loading && !hasNoMore) {
                    page = page + 1;
                    loadVideoList();
                }

                // On the home tab the last-video toast only appears once the server has returned
                // an empty page. For a passed-in list it appears on reaching the final index.
                if (fromType == FROM_HOME_TAB) {
                    if (hasNoMore && videoList.size() - 1 == currentPosition) {
                        ApplicationUtil.showToast(getActivity(), "这是最后一个视频了呢");
                    }
                } else {
                    if (videoList.size() - 1 == currentPosition) {
                        ApplicationUtil.showToast(getActivity(), "这是最后一个视频了呢");
                    }
                }
            }
        });
        // Overlay views are looked up in the controller's view, not the fragment layout, and must
        // be bound before listeners and animators use them.
        bindViews(pageController.getRootView());
        bindListeners();
    }

    /**
     * 视频列表的结果
     *
     * @param success
     * @param object
     */
    private void onVideoListResult(boolean success, JSONObject object) {
        // The spinner and loading flag are cleared before the detached check, so a late response
        // cannot leave load-more blocked.
        refreshLayout.setRefreshing(false);
        loading = false;
        if (getActivity() == null) {
            return;
        }
        if (!success) {
            ApplicationUtil.showToast(getActivity(),
                    getActivity().getResources().getString(
                            R.string.network_err));
            return;
        }
        int code = object.optInt("code");
        // For any non-200 code the server's desc is shown, falling back to the generic network
        // error text.
        if (code != 200) {
            ApplicationUtil.showToast(getActivity(),
                    object.optString("desc", getActivity().getResources().getString(
                            R.string.network_err)));
            return;
        }
        // The videos sit in data.msg and are mapped to VideoModel with Gson through a TypeToken
        // for the generic list type.
        JSONArray dataArray = object.optJSONObject("data").optJSONArray("msg");
        Gson gson = new Gson();
        List<VideoModel> models = gson.fromJson(dataArray.toString(), new TypeToken<List<VideoModel>>() {
        }.getType());
        if (null == videoList) {
            videoList = new ArrayList<>();
        }
        // Page 1 replaces the whole list and returns to index 0, while later pages append. For
        // example, a second page of 10 after 10 gives 20 items.
        if (page == 1) {
            videoList.clear();
            currentPosition = 0;
        }
        // Only an empty page ends paging. A non-empty page clears hasNoMore again, so a refresh
        // re-enables load-more.
        hasNoMore = models.isEmpty();
        videoList.addAll(models);
        pageAdapter.notifyDataSetChanged();
        //刷新后的下一次布局会替换已显示的页面，currentPosition所在的页面被替换时播放器会被释放；
        //布局完成后若第一页已显示，它就是第一个子View，在这里展示第一个视频（currentPosition为0时onPageSelected会跳过第一页）
        final Runnable showFirstVideo = new Runnable() {
            @Override
            public void run() {
                // Shows video 0 only when its page is actually laid out; otherwise there is no
                // container to put the player into.
                if (recyclerView.findViewHolderForAdapterPosition(0) != null) {
                    showVideo(videoList.get(0));
                    setupPlayerForModel(videoList.get(0));
                }
            }
        };
        if (page == 1) {
            recyclerView.post(showFirstVideo);
        }
        // An external refresh also scrolls back to the top. The second notify and re-show, after
        // 1000 ms, let the smooth scroll finish first.
        if (refreshPending) {
            refreshPending = false;
            currentPosition = 0;
            recyclerView.smoothScrollToPosition(0);
            //延迟一秒再刷新一次列表，之后再展示第一个视频
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pageAdapter.notifyDataSetChanged();
                    recyclerView.post(showFirstVideo);
                }
            }, 1000);
        }
    }

    /**
     * 点赞的结果
     *
     * @param flag
     * @param jsonObject
     * @param likeType     1:点赞 0:取消赞
     * @param model      the video the request was sent for
     */
    private void onLikeResult(boolean flag, JSONObject jsonObject, int likeType, VideoModel model) {
        // On a transport failure the video's state is left unchanged and likes are re-enabled at
        // once.
        if (!flag) {
            ApplicationUtil.showToast(getActivity(),
                    getActivity().getResources().getString(R.string.network_err));
            likeEnabled = true;
            return;
        }
        JSONObject dataObject = jsonObject.optJSONObject("data");
        int result = dataObject.optInt("result");
        // Identity comparison: the UI (animations and count text) is touched only if the video the
        // request was for is still the one on screen.
        boolean shown = model == videoList.get(currentPosition);
        int currentCount = model.getClick();
        // On success the model's like flag and count are updated even when off screen. For
        // example, a count of 5 becomes 6 on a like and 4 on an unlike.
        if (result == 1) {
            model.setIs_click(likeType);
            // When shown, the show/hide animation's end listener sets likeEnabled again, so no
            // second request can start while the icon animates.
            if (likeType == 1) {
                if (shown) {
                    showAnim.start();
                    likeAnimSet.start();
                }
                currentCount += 1;
            } else {
                if (shown) {
                    hideAnim.start();
                }
                currentCount -= 1;
            }
            model.setClick(currentCount);
            if (shown) {
                likeCountText.setText(currentCount + "");
            }
        } else {
            likeEnabled = true;
        }
    }

    /**
     * 主播信息的结果
     *
     * @param flag
     * @param object
     */
    private void onUserInfoResult(boolean flag, JSONObject object) {
        // Both failure paths dismiss the loading dialog and show a toast, so no call is started.
        if (!flag) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(getActivity(),
                    getResources().getString(R.string.network_err));
            return;
        }
        int code = object.optInt("code");
        if (code != 200) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(getActivity(),
                    object.optString("desc", getResources().getString(R.string.network_err)));
            return;
        }
        try {
            //当前主播的请求视频id
            callVideoId = object.optJSONObject("data").optJSONObject("msg").optString("call_video");
            // The chat is started only after callVideoId is stored, because buildCall copies it
            // into the Call.
            startVideoChat();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化点赞爱心动画
     */
    @SuppressLint({"ObjectAnimatorBinding", "ResourceType"})
    private void initAnimators() {
        // Builds the heart animation. Alpha goes 0→1→0 over 1500 ms while both scales pulse 1.6,
        // 1.4 and 1.2 over 1000 ms, so the set ends after 1500 ms.
        likeAnimSet = new AnimatorSet();
        // The animators are created with the fragment as their target and retargeted to
        // redLikeIcon below; that icon must already be bound.
        final ObjectAnimator anim0 = ObjectAnimator.ofFloat(this, "alpha",
                new float[]{0, 1F, 0});
        final ObjectAnimator anim1 = ObjectAnimator.ofFloat(this, "scaleX",
                new float[]{1, 1.6F, 1, 1.4F, 1, 1.2F, 1});
        final ObjectAnimator anim2 = ObjectAnimator.ofFloat(this, "scaleY",
                new float[]{1, 1.6F, 1, 1.4F, 1, 1.2F, 1});
        anim0.setDuration(1500);
        anim0.setTarget(redLikeIcon);
        anim1.setTarget(redLikeIcon);
        anim2.setTarget(redLikeIcon);
        anim1.setDuration(1000);
        anim2.setDuration(1000);
        likeAnimSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The heart is visible only while the set runs and is removed from layout when it
                // ends.
                redLikeIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                redLikeIcon.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        likeAnimSet.playTogether(anim0, anim1, anim2);

        /**
         * 展示点赞小图标动画
         */
        showAnim = AnimatorInflater.loadAnimator(getActivity(), R.anim.sy_scale_show);
        hasLikeIcon.invalidate();
        showAnim.setTarget(hasLikeIcon);
        showAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                hasLikeIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                likeEnabled = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        /**
         * 隐藏点赞小图标动画
         */
        hideAnim = AnimatorInflater.loadAnimator(getActivity(), R.anim.sy_scale_hide);
        hasLikeIcon.invalidate();
        hideAnim.setTarget(hasLikeIcon);
        hideAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                hasLikeIcon.setVisibility(View.INVISIBLE);
                likeEnabled = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
    }

    /**
     * 初始化传过来的数据
     */
    private void readArguments() {
        // Starts with an empty list so later code never sees null. Without arguments, fromType
        // stays 0 and nothing is loaded.
        videoList = new ArrayList<>();
        if (getArguments() != null) {
            fromType = getArguments().getInt(TAG_FROM);
            if (fromType == FROM_RECOMMENT_LIST || fromType == FROM_VIP_LIST) {
                // The list must have been stored as a Serializable by newInstance, and
                // currentPosition is taken from the same bundle.
                videoList = (List<VideoModel>) getArguments().getSerializable(TAG_LIST);
                currentPosition = getArguments().getInt(TAG_POSITION);
            } else {
                // Every other source, including the home tab, requests page 1 from the server. The
                // result arrives asynchronously and fills the list.
                loadVideoList();
            }
        }
    }

    /**
     * 绑定监听
     */
    private void bindListeners() {
        playButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        videoCover.setOnClickListener(this);
        hasLikeIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nobleButton.setOnClickListener(this);

        // Pull-to-refresh only works on the home tab, because initRecyclerAndRefresh disables the
        // layout elsewhere; it reloads from page 1.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadVideoList();
            }
        });
        //手势：单击播放或暂停，双击点赞
        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap only likes. An already liked video, or a request in flight, is
                // ignored, and it never unlikes.
                VideoModel videoModel = videoList.get(currentPosition);
                if (likeEnabled && videoModel.getIs_click() != 1) {
                    likeEnabled = false;
                    likeVideo(videoModel.getId(), 1);
                }
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return super.onDown(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A tap toggles pausedByTap even when the video is locked. In that case playVideo
                // does nothing and the play button stays visible.
                if (player != null) {
                    //视频暂停和播放
                    if (pausedByTap) {
                        playVideo();
                    } else {
                        player.pause();
                    }
                    pausedByTap = !pausedByTap;
                    if (canPlay) {
                        playButton.setVisibility(pausedByTap ? View.VISIBLE : View.GONE);
                    } else {
                        playButton.setVisibility(View.VISIBLE);
                    }
                }
                // The result of onSingleTapUp is returned for the confirmed tap.
                return super.onSingleTapUp(e);
            }
        });
        //将事件给了手势对象
        pageController.getRootView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Whether the gesture detector consumed the event decides whether the touch counts
                // as handled by the overlay.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * 绑定视图
     *
     * @param view
     */
    private void bindViews(View view) {
        viewPager = view.findViewById(R.id.cvp_video);
        videoView = view.findViewById(R.id.plvv_video);
        playButton = view.findViewById(R.id.iv_play);
        userIcon = view.findViewById(R.id.iv_user_icon);
        hasLikeIcon = view.findViewById(R.id.iv_has_like);
        videoCover = view.findViewById(R.id.iv_video);
        likeButton = view.findViewById(R.id.iv_like);
        likeCountText = view.findViewById(R.id.tv_like_count);
        userNameText = view.findViewById(R.id.tv_user_name);
        descText = view.findViewById(R.id.tv_desc);
        coverView = view.findViewById(R.id.rl_cover);
        followButton = view.findViewById(R.id.iv_follow);
        redLikeIcon = view.findViewById(R.id.iv_red_like);
        backButton = view.findViewById(R.id.iv_back);
        // The back button is hidden on the home tab, where the feed is embedded rather than opened
        // as a detail page.
        backButton.setVisibility(fromType == FROM_HOME_TAB ? View.GONE : View.VISIBLE);
        nobleLayout = view.findViewById(R.id.ll_noble);
        nobleButton = view.findViewById(R.id.btn_get_noble);
    }

    /**
     * 初始化recycler
     */
    private void initRecyclerAndRefresh(View view) {
        recyclerView = view.findViewById(R.id.rcv_video_dynamic);
        refreshLayout = view.findViewById(R.id.sl_dynamic);
        refreshLayout.setEnabled(fromType == FROM_HOME_TAB);
    }

    private void updatePlayableState(VideoModel videoModel) {
        // A video is locked only when all three hold: is_show is 0, the user has no noble status,
        // and this video id has not been played before. For example, is_show 0 with noble 1 still
        // plays.
        if (videoModel.getIs_show() == 0
                && AppUser.getInstance().getUser().getNoble() == 0 && !VideoManager.getInstance().hasPlayed(videoModel.getId())) {
            canPlay = false;
        } else {
            canPlay = true;
        }
    }

    /**
     * 展示视频
     *
     * @param videoModel
     */
    private void showVideo(VideoModel videoModel) {
        // canPlay must be computed first, because the prompt and button visibility at the end of
        // this method depend on it.
        updatePlayableState(videoModel);

        likeCountText.setText(videoModel.getClick() + "");
        hasLikeIcon.setVisibility(videoModel.getIs_click() == 1 ? View.VISIBLE : View.INVISIBLE);
        ImageHelper.loadCircleImage(videoModel.getHead_image(), userIcon,
                R.drawable.sy_ic_head_female);
        // Resets the scale in case a show/hide animation was cut off mid-way on the previous
        // video.
        hasLikeIcon.setScaleX(1);
        hasLikeIcon.setScaleY(1);
        nickname = videoModel.getNickname();
        avatarUrl = videoModel.getHead_image();
        descText.setText(videoModel.getSignature());
        userNameText.setText(videoModel.getNickname());
        status = videoModel.getStatus();
        identity = videoModel.getIs_identity();


        // The server's follow flag is only a starting point; refreshFollowState replaces it when
        // FollowManager has a local record.
        followed = videoModel.getIs_follow() == 1;
        anchorId = videoModel.getAnchor_id();
        refreshFollowState();
        try {
            // If either string is not a number, the exception is logged and videoPrice and level
            // keep the previous video's values.
            videoPrice = Integer.parseInt(videoModel.getVideo_price());
            level = Integer.parseInt(videoModel.getLevel());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A locked video shows the noble prompt and the play button; the button's click then opens
        // the recharge dialog.
        nobleLayout.setVisibility(canPlay ? View.GONE : View.VISIBLE);
        playButton.setVisibility(canPlay ? View.GONE : View.VISIBLE);
    }

    /**
     * 刷新关注
     */
    private void refreshFollowState() {
        // Views are bound only in initPlayer. Visibility callbacks can arrive before that, so this
        // returns early without views.
        if (followButton == null) {
            return;
        }
        //如果关注列表里已有记录，就使用本地记录，无视服务器返回
        if (FollowManager.getInstance().hasLocalRecord(anchorId)) {
            followed = FollowManager.getInstance().isFollowed(anchorId);
        }
        // A followed anchor's follow button is hidden but keeps its space.
        followButton.setVisibility(followed ? View.INVISIBLE : View.VISIBLE);

        /**
         * 已播放过该视频或已是贵族时，隐藏贵族提示并展示预览图
         */
        if (videoList != null && videoList.size() > 0 && nobleLayout.getVisibility() == View.VISIBLE &&
                (VideoManager.getInstance().hasPlayed(videoList.get(currentPosition).getId()) || AppUser.getInstance().getUser().getNoble() != 0)) {
            canPlay = true;
            nobleLayout.setVisibility(View.GONE);
            GlideUtil.loadImage(pageController.getThumb(), videoList.get(currentPosition).getFirst_photo());
        }

    }

    /**
     * 播放视频
     */
    private void playVideo() {
        // A locked video does not start, and the player stays idle behind the blurred cover.
        if (canPlay && player != null) {
            player.start();
            playButton.setVisibility(View.GONE);
            nobleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 加载视频列表
     */
    private void loadVideoList() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        // The current anchor id is sent as user_id; before any video is shown, anchorId has not
        // been set yet.
        params.put("user_id", anchorId);
        params.put("page", page + "");
        //请求类型是视频
        params.put("type", 2 + "");
        // Set before sending, so load-more from onPageSelected is blocked until onVideoListResult
        // clears it.
        loading = true;
        AppAsyncHttpHelper.httpsGet("/app/index/dynamic_video_list.php",
                params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                    @Override
                    public void onHttpListener(boolean flag, JSONObject response) {
                        onVideoListResult(flag, response);
                    }
                });
    }

    private void showRechargeDialog(VideoModel videoModel) {
        // Returns when the fragment is detached, because the dialog texts are read through the
        // activity.
        if (getActivity() == null) {
            return;
        }

        RechargeDialogFragment dialogFragment = RechargeDialogFragment.newInstance(
                R.drawable.vnmk_gz_hg,
                getActivity().getString(R.string.watch_video_need_vip),
                getActivity().getString(R.string.buy_vip),
                2,
                22
        );
        DialogFragmentHelper.showDialogFragment(getFragmentManager(), dialogFragment);
    }

    /**
     * 显示认证提示框
     */
    private void showVerifyDialog(String content) {
        //提示用户认证
        ThemeDialog dialog = new ThemeDialog(getActivity());
        // Two actions; only the second (index 1) opens the membership screen, and the first just
        // closes the dialog.
        dialog.setMessageTips(content);
        String[] items = new String[]{"取消", "我要认证"};
        dialog.setItems(items);
        dialog.setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
            @Override
            public void onActionClick(int position) {
                if (position == 1) {
                    Bundle bundle = new Bundle();
                    ApplicationUtil.jumpToActivity(
                            getActivity(), LdpZMembershipActivity.class, bundle);
                }
            }
        });
        dialog.show();
    }

    /**
     * 开启视频聊天
     */
    private void startVideoChat() {
        // A user whose sex is 1 calls directly, with request code 50 for the activity result.
        // Other users must have a bound phone and identity 1; otherwise they are sent to phone
        // binding or shown the verification prompt.
        if (AppUser.getInstance().getUser().getSex() == 1) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("CALL", buildCall(1));
            Intent intent = new Intent(getActivity(), LdpZVideoChatViewActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 50);
        } else {
            if (AppUser.getInstance().getUser().getIsBinding().equals("1")) {
                if (AppUser.getInstance().getUser().getIdentity() == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("CALL", buildCall(1));
                    ApplicationUtil.jumpToActivity(getActivity(),
                            LdpZVideoChatViewActivity.class, bundle);
                } else {
                    showVerifyDialog("您还没有通过认证，无法向对方发起视频通话");
                }
            } else {
                ApplicationUtil.jumpToActivity(getActivity(),
                        LdpZBindPhoneActivity.class, null);
            }
        }
    }

    public static DynamicLeftFragment newInstance(int from, List<VideoModel> videoModels, int position) {
        // The list is stored with a Serializable cast, so it must be a serializable list such as
        // ArrayList. The position is read only for the two list sources.
        Bundle bundle = new Bundle();
        bundle.putInt(TAG_FROM, from);
        bundle.putInt(TAG_POSITION, position);
        bundle.putSerializable(TAG_LIST, (Serializable) videoModels);
        DynamicLeftFragment fragment = new DynamicLeftFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 把播放器放入当前页面，设置封面和播放地址
     *
     * @param model
     */
    private void setupPlayerForModel(VideoModel model) {
        // Relies on the selected page being the first attached child of the RecyclerView, which is
        // also what the note in onVideoListResult depends on.
        FrameLayout layout = recyclerView.getChildAt(0).findViewById(R.id.container);
        //视频封面
        if (model.getIs_show() == 0 && AppUser.getInstance().getUser().getNoble() == 0 && !VideoManager.getInstance().hasPlayed(model.getId())) {
            GlideUtil.loadBlurImage(pageController.getThumb(), model.getFirst_photo(), 15, 3, R.drawable.vnmk_bg_loading_default);
        } else {
            GlideUtil.loadImage(pageController.getThumb(), model.getFirst_photo(), R.drawable.vnmk_bg_loading_default);
        }
        // The player must leave its previous page's container first, since Android throws when
        // adding a view that already has a parent.
        ViewParent parent = player.getParent();
        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).removeView(player);
        }
        layout.addView(player);
        player.setUrl(model.getUrl());
        player.setScreenScale(5);
        // Autoplays the new video, unless it is locked.
        playVideo();
    }

    public List<VideoModel> getModelList() {
        // Returns the live list itself, so callers see later appends and refreshes.
        return videoList;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the noble purchase screen, passing the same order source value used by the
            // recharge dialog.
            case R.id.btn_get_noble: {
                Bundle bundle = new Bundle();
                bundle.putInt("order_from_type",
                        22);
                ApplicationUtil.jumpToActivity(
                        getActivity(), LdpZNobleActivity.class, bundle);
            }
            break;

            case R.id.iv_user_icon: {
                Bundle bundle = new Bundle();
                // Opens the anchor profile of the video currently shown.
                bundle.putString("USER_ID", videoList.get(currentPosition).getAnchor_id());
                ApplicationUtil.jumpToActivity(getActivity(),
                        LdpZUserDetailsActivity.class, bundle);
            }
            break;

            case R.id.iv_back: {
                // Back only works when hosted by the dynamic video activity; in any other host the
                // tap is ignored.
                if (getActivity() instanceof LdpZDynamicVideoActivity) {
                    ((LdpZDynamicVideoActivity) getActivity()).onBackPressed();
                }
            }
            break;
            case R.id.iv_like: {
                // The heart button only likes. If the video is already liked, the gate is reopened
                // at once, since no request or animation will reopen it.
                if (likeEnabled) {
                    likeEnabled = false;
                    VideoModel videoModel = videoList.get(currentPosition);
                    if (videoModel.getIs_click() != 1) {
                        //喜欢当前视频
                        likeVideo(videoModel.getId(), 1);
                    } else {
                        likeEnabled = true;
                    }
                }
            }
            break;
            case R.id.iv_has_like: {
                // The filled heart only unlikes, and it follows the same gate rules as the like
                // button.
                if (likeEnabled) {
                    likeEnabled = false;
                    VideoModel videoModel = videoList.get(currentPosition);
                    if (videoModel.getIs_click() == 1) {
                        //取消喜欢当前视频
                        likeVideo(videoModel.getId(), 0);
                    } else {
                        likeEnabled = true;
                    }
                }
            }
            break;
            case R.id.iv_video: {//打视频
                // The call starts from the anchor info request, not directly, because it needs the
                // anchor's call_video id.
                requestUserInfo();
            }
            break;
            case R.id.iv_follow: {
                followUser();
            }
            break;
            case R.id.iv_play: {
                // A locked video opens the recharge dialog instead of playing.
                if (!canPlay) {
                    showRechargeDialog(videoList.get(currentPosition));
                } else {
                    if (player != null) {
                        playVideo();
                        if (canPlay) {
                            playButton.setVisibility(View.GONE);
                        }
                    }
                }
            }
            break;

            default: {
            }
            break;

        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dynamic_left, container, false);
        // The screen is kept awake only while this fragment is the visible one.
        keepScreenOn(getUserVisibleHint());
        // The order matters: the refresh layout exists before any list result arrives, the player
        // and overlay are bound before the animators target their icons, and the page listener
        // exists before the first layout.
        initRecyclerAndRefresh(view);
        readArguments();
        initPlayer();
        initAnimators();
        try {
            // The isRegistered check avoids a double registration when the view is recreated while
            // the fragment instance lives on.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player and stops event delivery, so no pause or noble event reaches a
        // destroyed fragment.
        if (player != null) {
            player.release();
        }
        EventBus.getDefault().unregister(this);
        keepScreenOn(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the host pauses playback and shows the play button, so returning needs a tap or
        // a visibility change to resume.
        if (player != null) {
            player.pause();
        }
        if (playButton != null) {
            playButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up follows or noble status changed on other screens while this one was paused.
        refreshFollowState();
    }

    /**
     * 从外界刷新加载
     */
    public void refreshFirstPageData() {
        // refreshPending makes the result also scroll to the top and re-show the first video; the
        // spinner is shown by hand because no swipe started this refresh.
        refreshPending = true;
        refreshLayout.setRefreshing(true);
        page = 1;
        loadVideoList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Called by a pager when the tab becomes visible or hidden. The null checks cover calls
        // made before the view exists.
        super.setUserVisibleHint(isVisibleToUser);
        keepScreenOn(isVisibleToUser);
        if (isVisibleToUser) {
            playVideo();
            refreshFollowState();
        } else {
            if (player != null) {
                player.pause();
            }
            if (playButton != null) {
                playButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setVideoPlayStatus(boolean play) {
        // Same effect as a visibility change, for hosts that switch playback without changing the
        // visibility hint.
        keepScreenOn(play);
        if (play) {
            playVideo();
            refreshFollowState();
        } else {
            if (player != null) {
                player.pause();
            }
            if (playButton != null) {
                playButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void stopPlayVideo(CallEvent event) {
        // On a call event the feed pauses and shows the play button, so it does not play during
        // the call.
        try {
            if (player != null) {
                player.pause();
            }
            if (playButton != null) {
                playButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateNoble(RefreshNobleEvent event) {
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only lets the current video play; showVideo recomputes canPlay for the
                        // next video from the noble status and played history.
                        canPlay = true;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
