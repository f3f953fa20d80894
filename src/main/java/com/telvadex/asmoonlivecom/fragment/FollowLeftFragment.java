/*
 * Screen listing users who follow the current user, built on FollowBaseFragment with the action
 * "myfans". After the base inflation it wraps followUserList in a FollowListLeftAdapter, opens the
 * details screen on tap, and pages through pull-down and pull-up. When the details screen returns
 * a follow state, matching entries are updated in place.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.adatper.FollowListLeftAdapter;
import com.telvadex.asmoonlivecom.bean.FollowUser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝列表（谁关注我）
 */

public class FollowLeftFragment extends FollowBaseFragment {

    private final String actionType = "myfans";

    public FollowLeftFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        pageName = "谁关注我";
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mBaseAdapter = new FollowListLeftAdapter(getContext(), followUserList);
        mPullToRefreshListView.setAdapter(mBaseAdapter);

        //设置列表点击事件
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // PullToRefreshListView places its refresh header at row 0 of the inner ListView,
                // so the tapped row is offset by one from the adapter index.
                String userId = mBaseAdapter.getFollowUserId(position - 1);
                jump2UserDetailsActivityByUserId(userId);
            }
        });

        // Must run after the adapter is set, because autoRefresh leads to requests whose handler
        // notifies mBaseAdapter.
        initData();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 36 matches the request code used by jump2UserDetailsActivityByUserId.
        if (data != null && requestCode == 36) {
            // -1 means the result carried no FOLLOW extra. Any other value, including 0, is
            // compared against each matching user's is_concern.
            int follow = data.getIntExtra("FOLLOW", -1);
            if (follow != -1) {
                //关注状态有变化，更新列表中对应用户
                String targetUserId = data.getStringExtra("ID");

                // users collects the same objects in the same order, so refilling followUserList
                // from it leaves the contents unchanged apart from the is_concern updates. Every
                // entry with the target ID is updated, not just the first.
                boolean isChanged = false;
                List<FollowUser> users = new ArrayList<>();
                for (FollowUser followUser : followUserList) {
                    if (targetUserId.equals(followUser.getId())) {
                        if (followUser.getIs_concern() != follow) {
                            followUser.setIs_concern(follow);
                            isChanged = true;
                        }
                    }
                    users.add(followUser);
                }

                // The adapter is notified only when at least one is_concern value actually
                // changed.
                if (isChanged) {
                    followUserList.clear();
                    for (FollowUser followUser : users) {
                        followUserList.add(followUser);
                    }
                    mBaseAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void initData() {

        //自动刷新
        autoRefresh();

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 1, which makes the handler replace the list.
                PAGE = 1;
                requestFollowList(actionType);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up requests the next page; the handler appends it to the list.
                PAGE++;
                requestFollowList(actionType);
            }
        });
    }


}
