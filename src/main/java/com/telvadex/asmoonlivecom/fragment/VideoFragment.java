/*
 * Shows a user's videos in a grid and loads them only once the fragment's view exists and the
 * fragment is visible; whichever of onCreateView or setUserVisibleHint happens last calls
 * initData. readArguments takes the user JSON and follow flag from the arguments and derives
 * userId, which requestVideoList sends to the video list endpoint. handleVideoList parses the
 * response into videoList and then either binds the adapter or shows the empty views. Tapping a
 * cell opens the player with the whole list and the tapped position. A RefreshVideoEvent whose
 * anchor id matches userId rebinds the adapter, and onDestroyView resets the flags so a rebuilt
 * view loads again.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZDynamicVideoActivity;
import com.telvadex.asmoonlivecom.adatper.ProfileVideoAdapter;
import com.telvadex.asmoonlivecom.bean.VideoModel;
import com.telvadex.asmoonlivecom.bean.events.RefreshVideoEvent;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.widget.MyGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravifen.lib.app.util.AppLog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频
 *
 */
public class VideoFragment extends BaseFragment {

    private MyGridView gridView;
    private ProfileVideoAdapter adapter;
    private View emptyView, emptyTipView;

    /**
     * Replaced by each successful response and passed whole to the player on tap, so it must be
     * the same list the grid was built from.
     */
    private List<VideoModel> videoList;
    /**
     * Raw user JSON from the arguments; userId is read from its id field, and the string itself is
     * forwarded to the player.
     */
    private String userInfo;

    private boolean follow;
    private String userId;

    /**
     * These three flags gate initData: isVisible mirrors the last visibility hint, isViewUsable
     * becomes true once the views are found, and dataRequested blocks a second load until the view
     * is destroyed.
     */
    private boolean isVisible = false;
    private boolean isViewUsable = false;
    private boolean dataRequested = false;

    /**
     * The result arrives through the listener and goes to handleVideoList; userId comes from
     * readArguments, so that method must have run first.
     */
    private void requestVideoList() {
        AppLog.e("aaa", "VideoFragment -------- initData");
        String subUrl = "/app/mailbox/video_list.php";

        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("user_id", userId);

        AppAsyncHttpHelper.httpsGet(subUrl, params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject sourceData) {
                handleVideoList(isSuccess, sourceData);
            }
        });
    }

    /**
     * If the user JSON cannot be parsed, the exception is only printed and userId keeps its
     * earlier value, which is null on first creation.
     */
    private void readArguments() {
        if (getArguments() != null) {
            userInfo = getArguments().getString("TAG_USER_INFO");
            follow = getArguments().getBoolean("TAG_FOLLOW");
            try {
                JSONObject object = new JSONObject(userInfo);
                userId = object.optString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void handleVideoList(boolean isSuccess, JSONObject sourceData) {
        // The response can arrive after the fragment has left its activity, and the toast below
        // needs that activity, so a detached fragment returns here.
        if (getActivity() == null) {
            return;
        }

        if (isSuccess) {
            // Expects the list under data.msg, as in {"data":{"msg":[...]}}, and Gson turns it
            // into VideoModel objects.
            JSONObject object = sourceData.optJSONObject("data");
            JSONArray array = object.optJSONArray("msg");
            this.videoList = new Gson().fromJson(array.toString(), new TypeToken<List<VideoModel>>() {
            }.getType());

            // On a null or empty list, the grid adapter is cleared so cells from an earlier load
            // do not stay on screen, and the empty image and tip are shown.
            if (videoList != null && videoList.size() > 0) {
                emptyTipView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                bindAdapter();
            } else {
                gridView.setAdapter(null);
                emptyTipView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            //网络错误
            ApplicationUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.network_err));
        }
    }

    /**
     * isViewUsable is set last, after the views and the click listener exist, so
     * setUserVisibleHint never starts a load that handleVideoList has no views to update.
     */
    private void initViews(View view) {
        gridView = view.findViewById(R.id.gv_video);
        emptyView = view.findViewById(R.id.iv_empty);
        emptyTipView = view.findViewById(R.id.tv_empty_tip);
        // The position indexes videoList directly, which is valid because bindAdapter builds the
        // adapter from that same list.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //启动视频播放页
                LdpZDynamicVideoActivity.start(getActivity(), videoList, position, userInfo, follow);
            }
        });
        isViewUsable = true;
    }

    /**
     * initData can run again after onDestroyView, and EventBus throws on a second register of the
     * same subscriber, so this checks isRegistered first; any other exception is only printed.
     */
    private void registerEventBus() {
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new adapter is built from the current videoList on every call instead of updating the old
     * one.
     */
    private void bindAdapter() {
        adapter = new ProfileVideoAdapter(videoList, getContext(), 0);
        gridView.setAdapter(adapter);
    }

    /**
     * The load is marked as started at once rather than when the response arrives, so a second
     * visibility hint in the meantime does not send a duplicate request.
     */
    private void initData() {
        requestVideoList();
        registerEventBus();
        dataRequested = true;
    }

    /**
     * Stores the user JSON and the follow flag under the keys that readArguments reads.
     */
    public static VideoFragment newInstance(String userInfo, boolean isFollow) {
        Bundle args = new Bundle();
        args.putString("TAG_USER_INFO", userInfo);
        args.putBoolean("TAG_FOLLOW", isFollow);
        VideoFragment fragment = new VideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        // The arguments are read before initData because the request needs userId.
        readArguments();
        initViews(view);
        // Handles a visibility hint that came before the view was built; otherwise
        // setUserVisibleHint starts the load later.
        if (isVisible) {
            initData();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // The next view loads and registers again once it is built and shown.
        isViewUsable = false;
        dataRequested = false;
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Updates the follow flag and reloads the list through handleVideoList without touching the
     * visibility flags or the EventBus registration.
     */
    public void refreshData(boolean isFollow) {
        refreshFollow(isFollow);
        requestVideoList();
    }

    public void refreshFollow(boolean isFollow) {
        follow = isFollow;
    }

    /**
     * Visibility is recorded even before the view exists so that onCreateView can act on it; a
     * load starts here only if the view is usable, the fragment is shown and nothing has been
     * requested for this view.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isViewUsable && isVisibleToUser && !dataRequested) {
            initData();
        }
    }

    /**
     * Runs on the main thread so bindAdapter can touch the grid. It rebinds from the videoList
     * already loaded without a new request, and only when the event's anchor id equals this
     * profile's userId; any exception is printed and ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVideo(RefreshVideoEvent event) {
        try {
            if (getActivity() == null) {
                return;
            }

            if (userId.equals(event.getAnchorId())) {
                bindAdapter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
