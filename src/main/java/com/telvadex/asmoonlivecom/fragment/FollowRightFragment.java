/*
 * Screen listing the users the current user follows, built on FollowBaseFragment with the action
 * "myidols". It wraps followUserList in a FollowListRightAdapter, opens user details on tap, and
 * pages like the base class describes. An unfollow reported back from the details screen removes
 * that user from the list, and returning true from isFollowRight swaps in the prompt-to-follow
 * empty tip.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.adatper.FollowListRightAdapter;
import com.telvadex.asmoonlivecom.bean.FollowUser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 关注列表（我关注谁）
 */

public class FollowRightFragment extends FollowBaseFragment {

    private final String actionType = "myidols";
    public FollowRightFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        pageName = "我关注谁";
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mBaseAdapter = new FollowListRightAdapter(getActivity(), followUserList);
        mPullToRefreshListView.setAdapter(mBaseAdapter);

        //设置列表点击事件
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The refresh header occupies row 0 of the wrapped ListView, hence position - 1.
                String userId = mBaseAdapter.getFollowUserId(position - 1);
                jump2UserDetailsActivityByUserId(userId);
            }
        });

        initData();

        return view;
    }

    private void initData() {

        //自动刷新
        autoRefresh();

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                PAGE = 1;
                requestFollowList(actionType);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                PAGE++;
                requestFollowList(actionType);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && requestCode == 36) {

            int follow = data.getIntExtra("FOLLOW", -1);
            // Only FOLLOW == 0 is acted on; a missing extra (-1) or any other value leaves the
            // list as is.
            if(follow == 0) {
                //取消关注了，需要找到这个人在列表的位置，将他移除出去
                String targetUserId = data.getStringExtra("ID");

                // Skips the search when the ID is empty or the list is empty; the adapter is still
                // notified below.
                if (!TextUtils.isEmpty(targetUserId) && followUserList != null && followUserList.size() > 0) {
                    for (FollowUser followUser : followUserList) {

                        if (followUser == null)
                            continue;

                        if (targetUserId.equals(followUser.getId())) {
                            // Removing inside the for-each is allowed only because the loop breaks
                            // right after; continuing to iterate would throw
                            // ConcurrentModificationException. Only the first matching entry is
                            // removed.
                            followUserList.remove(followUser);
                            break;
                        }
                    }
                }

                mBaseAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected boolean isFollowRight() {
        return true;
    }
}
