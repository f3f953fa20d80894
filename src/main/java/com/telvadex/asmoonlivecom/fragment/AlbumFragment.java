/*
 * Shows an album grid built from a JSON string passed in the arguments. The grid is filled only
 * once the fragment's views exist and the page is visible to the user. onCreateView parses the
 * "msg" id and the "photos" array and wires the grid's click handler. If the visible hint has
 * already arrived, it fills the grid at once; otherwise setUserVisibleHint does it later, and
 * dataLoaded keeps that to one load per view. A tap on a recommended photo by a user whose noble
 * value is 0 opens a recharge dialog. Any other tap opens the gallery activity with the whole
 * list, and the list it returns replaces albums and refills the grid.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZUserDetailGalleryActivity;
import com.telvadex.asmoonlivecom.activity.LdpZUserDetailsActivity;
import com.telvadex.asmoonlivecom.adatper.AnchorAlbumAdapter;
import com.telvadex.asmoonlivecom.bean.AlbumRobot;
import com.telvadex.asmoonlivecom.bean.Call;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.DialogFragmentHelper;
import com.telvadex.asmoonlivecom.widget.MyGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravifen.lib.app.util.AppLog;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumFragment extends BaseFragment {


    /**
     * Bound in initViews; initData gives it an adapter only when albums has items.
     */
    private MyGridView gridView;

    /**
     * Set at the end of initViews so setUserVisibleHint knows the grid and empty views exist
     * before it calls initData.
     */
    private boolean viewsReady = false;
    /**
     * Last value given to setUserVisibleHint; onCreateView reads it to load at once when the page
     * became visible before its view was created.
     */
    private boolean visibleHint = false;
    /**
     * True once initData has run; cleared in onCreateView so a recreated view fills its new grid
     * again.
     */
    private boolean dataLoaded = false;

    /**
     * Raw JSON argument, expected to hold a "msg" object and a "photos" array.
     */
    private String data;
    private String albumId;
    /**
     * Photos parsed from the argument, or the list returned by the gallery activity.
     */
    private List<AlbumRobot> albums;
    private AnchorAlbumAdapter adapter;

    private View emptyView;
    private View emptyTipView;

    /**
     * Stores the JSON text under "data", where parseArguments reads it back each time the view is
     * created.
     */
    public static AlbumFragment newInstance(String data) {
        Bundle args = new Bundle();
        args.putString("data", data);
        AlbumFragment fragment = new AlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the "data" argument, takes albumId from msg.id and converts the "photos" array into
     * AlbumRobot objects with Gson; a JSONException is only printed, so albums keeps its earlier
     * value and initData may show the empty state.
     */
    private void parseArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            data = bundle.getString("data");
            try {
                JSONObject json = new JSONObject(data);
                JSONObject object = json.optJSONObject("msg");
                albumId = object.optString("id");

                // getJSONArray throws when "photos" is absent, unlike the opt calls above, so in
                // that case the Gson step is skipped.
                JSONArray jsonArray = json.getJSONArray("photos");
                albums = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<AlbumRobot>>() {
                }.getType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews(View view) {

        gridView = (MyGridView) view.findViewById(R.id.gv_gallery);
        emptyView = view.findViewById(R.id.iv_empty);
        emptyTipView = view.findViewById(R.id.tv_empty_tip);
        // position indexes albums directly, so the adapter must show photos in the list's own
        // order.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();

                //若是推荐相册，非vip的话，不能查看，跳出"成为vip"窗口
                if (albums.get(position).getIs_recommend() == 1 && AppUser.getInstance().getUser().getNoble() == 0) {
                    RechargeDialogFragment rechargeDialogFragment =
                        RechargeDialogFragment.newInstance(R.drawable.vnmk_gz_hg,
                            getActivity().getString(R.string.watch_pic_need_vip),
                            getActivity().getString(R.string.buy_vip), 2, 20);
                    DialogFragmentHelper.showDialogFragment(getActivity().getSupportFragmentManager(),
                        rechargeDialogFragment);
                } else {
                    // The host is cast to LdpZUserDetailsActivity to get the call target and
                    // status; nothing opens when the call target is null.
                    LdpZUserDetailsActivity anchorDetailsActivity = (LdpZUserDetailsActivity) getActivity();
                    if (anchorDetailsActivity != null) {
                        Call call = anchorDetailsActivity.getCallTarget();
                        int status =
                            anchorDetailsActivity.getStatus();
                        if (call != null) {
                            // Sent one-based: tapping the first cell (position 0) passes 1.
                            bundle.putInt("position", position + 1);
                            bundle.putInt("status", status);
                            bundle.putSerializable("call_target", call);
                            // The whole list goes along so the gallery can page through every
                            // photo and hand a list back as "resultAlbum".
                            bundle.putSerializable("album", (Serializable) albums);

                            Intent intent = new Intent(getActivity(), LdpZUserDetailGalleryActivity.class);
                            intent.putExtras(bundle);
                            // Request code 2022 is matched in onActivityResult to pick up the
                            // returned list.
                            startActivityForResult(intent, 2022);
                        }
                    }
                }
            }
        });
        // Set only after the listener is attached, so setUserVisibleHint cannot fill the grid
        // before its views are found.
        viewsReady = true;
    }

    /**
     * Sets dataLoaded first, then gives the grid a new adapter when albums has items, or else
     * shows the empty image and tip.
     */
    private void initData() {
        AppLog.e("aaa", "AlbumFragment -------- initData");
        dataLoaded = true;

        if (albums != null && albums.size() > 0) {
            adapter = new AnchorAlbumAdapter(getActivity(), albums);
            gridView.setAdapter(adapter);
        } else {
            emptyTipView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2022 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                albums = (List<AlbumRobot>) bundle.getSerializable("resultAlbum");
                AppLog.e("aaa", "onActivityResult--->" + albums.toString());
                initData();

            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_album, container, false);
        dataLoaded = false;
        // Arguments are parsed again on every view creation, and initViews must run before
        // initData because it binds the views initData uses.
        parseArguments();
        initViews(rootView);
        // 第一次滑到当前Fragment且View还没有初始化完成的时候调用，只有第一次滑到当前Fragment时会进到这里
        if (visibleHint) {
            initData();
        }
        return rootView;

    }

    // 切换显示隐藏Fragment时，会被调用
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint is recorded before viewsReady is checked, so a hint that arrives before
        // onCreateView is still acted on there.
        visibleHint = isVisibleToUser;
        if (viewsReady) {
            if (isVisibleToUser && !dataLoaded) {
                initData();
            }
        }
    }

}
