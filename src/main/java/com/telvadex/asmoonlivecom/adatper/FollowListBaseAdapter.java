/*
 * Base adapter for follow lists, holding the context and the FollowUser list shared by its
 * subclasses. It supplies the count, a user id lookup by position, avatar loading and a row holder
 * type. Its getView and showOpenVipDialog do no work, so a subclass must override them to render
 * rows.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.FollowUser;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ImageHelper;

import java.util.List;

/**
 * 关注列表的Adapter
 */
public class FollowListBaseAdapter extends BaseAdapter {
    protected final String PHOTO_STATUS_0 = "0";
    protected final String PHOTO_STATUS_1 = "1";
    protected final String PHOTO_STATUS_2 = "2";

    protected Context context;
    protected List<FollowUser> followUserList;

    protected void loadFollowPhoto(ImageView imgView, String headImageStatus, String headImageUrl,
            int errResId) {
        // The placeholder depends on the current user's sex, not the followed user's: a User.MALE
        // viewer gets the female image, anyone else the male one.
        int errorResId = AppUser.getInstance().getUser().getSex() == User.MALE ? R.drawable.sy_ic_head_female : R.drawable.sy_ic_head_male;
        ImageHelper.loadCircleImage(headImageUrl, imgView, errorResId);
    }

    public void showOpenVipDialog(final String content) {
    }

    public String getFollowUserId(int position) {
        return followUserList.get(position).getId();
    }

    public FollowListBaseAdapter(Context context, List<FollowUser> followUserList) {
        this.context = context;
        this.followUserList = followUserList;
    }

    @Override
    public int getCount() {
        return followUserList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the FollowUser; use getFollowUserId or
        // followUserList to reach the row's data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    static class FollowItemHolder {
        public ImageView avatarView;
        public TextView nicknameView;
        public TextView ageView;
        public TextView cityView;
        public TextView actionView;
        public TextView photoNumView;
    }
}
