/*
 * Lists guard ranking rows from a JSONArray. Each row pairs an anchor (head image, nickname and
 * score) with a user taken from the nested user_info object. Tapping either head image opens
 * LdpZUserDetailsActivity with a USER_ID extra, and the id is picked by the signed-in viewer's
 * sex.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZUserDetailsActivity;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.widget.ImageCircleView;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuardRankItemAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private JSONArray guardList;

    public GuardRankItemAdapter(Context context, JSONArray guardList) {
        this.context = context;
        this.guardList = guardList;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * optString yields an empty string for a missing key, so a row lacking the chosen id opens
     * nothing.
     */
    private void jumpToUserDetails(String id) {
        if (TextUtils.isEmpty(id))
            return;

        Bundle bundle = new Bundle();
        bundle.putString("USER_ID", id);
        ApplicationUtil.jumpToActivity(context, LdpZUserDetailsActivity.class, bundle);
    }

    @Override
    public int getCount() {
        return guardList.length();
    }

    @Override
    public Object getItem(int position) {
        return guardList.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The binding below reads this object and its user_info without checks, so each entry is
        // expected to be an object holding a user_info object. Row numbers start at 4: position 0
        // shows 4, and position 6 shows 10.
        JSONObject json = guardList.optJSONObject(position);

        final ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_rank_guard, parent, false);
            holder = new ViewHolder();
            holder.rankNum = (TextView) view.findViewById(R.id.tv_num);
            holder.anchorHead = (ImageCircleView) view.findViewById(R.id.iv_anchor_head);
            holder.userHead = (ImageCircleView) view.findViewById(R.id.iv_user_head);
            holder.anchorNickname = (TextView) view.findViewById(R.id.tv_anchor_nickname);
            holder.userNickname = (TextView) view.findViewById(R.id.tv_user_nickname);
            holder.guardNum = (TextView) view.findViewById(R.id.tv_guard_num);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // 排名序号
        holder.rankNum.setText(String.valueOf(position + 4));

        // 主播头像
        ImageHelper.loadImage(json.optString("head_image"), holder.anchorHead, R.drawable.sy_ic_head_female);
        // 主播昵称
        holder.anchorNickname.setText(json.optString("nickname"));
        // 守护值
        holder.guardNum.setText(json.optString("score"));

        JSONObject userInfo = json.optJSONObject("user_info");
        // 用户头像
        ImageHelper.loadImage(userInfo.optString("user_head_image"), holder.userHead, R.drawable.sy_ic_head_male);
        // 用户昵称
        holder.userNickname.setText(userInfo.optString("user_nickname"));

        // Both ids are read on every bind and captured by fresh listeners, so a recycled row opens
        // the ids of the entry it currently shows.
        final String userId = json.optString("user_id");
        final String uid = userInfo.optString("uid");
        // A male viewer opens the row's user_id, and any other viewer opens the uid inside
        // user_info.
        holder.anchorHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int sex = AppUser.getInstance().getUser().getSex();
                if (sex == User.MALE) {
                    jumpToUserDetails(userId);
                } else {
                    jumpToUserDetails(uid);
                }
            }
        });
        // The user head follows the same sex-based rule as the anchor head, so both images open
        // the same page.
        holder.userHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int sex = AppUser.getInstance().getUser().getSex();
                if (sex == User.MALE) {
                    jumpToUserDetails(userId);
                } else {
                    jumpToUserDetails(uid);
                }
            }
        });

        return view;
    }

    private class ViewHolder {
        TextView rankNum;
        ImageCircleView anchorHead;
        ImageCircleView userHead;
        TextView anchorNickname;
        TextView userNickname;
        TextView guardNum;
    }
}
