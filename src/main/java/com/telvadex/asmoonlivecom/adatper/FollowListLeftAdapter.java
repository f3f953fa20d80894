/*
 * Renders the follow list rows and lets the user follow an unfollowed person from the row's
 * button. getView binds each FollowUser and, for users not yet followed, stores the FollowUser in
 * the button tag and attaches followClickListener. A tap runs requestFollow, which sends a follow
 * request behind a loading dialog. The callback dismisses the dialog and passes the same button to
 * onFollowResponse, which on success updates the button and the FollowUser, then records the id
 * with UserBehaviorScriptManager and FollowManager.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZMembershipActivity;
import com.telvadex.asmoonlivecom.bean.FollowUser;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.dialog.ThemeDialog;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.FollowManager;
import com.telvadex.asmoonlivecom.util.UserBehaviorScriptManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注
 */
public class FollowListLeftAdapter extends FollowListBaseAdapter {

    /**
     * Keeps the last dialog built by showOpenVipDialog.
     */
    private ThemeDialog vipDialog;

    public FollowListLeftAdapter(Context context, List<FollowUser> followUserList) {
        super(context, followUserList);
    }

    /**
     * 关注按钮点击
     */
    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestFollow(v);
        }
    };

    /**
     * 关注响应
     *
     * @param isSuccess true responseJson是否可用
     * @param json      从网络获得的json对象
     */
    private void onFollowResponse(boolean isSuccess, JSONObject json, View view) {
        // A transport failure or a code other than 200 shows a toast; with code 200 only a
        // data.result of 1 changes anything, and a missing data object is caught and printed.
        if (!isSuccess) {
            ApplicationUtil.showToast(this.context,
                    this.context.getResources().getString(R.string.network_err));
        } else {
            int code = json.optInt("code", -1);
            if (code != 200) {
                ApplicationUtil.showToast(this.context, json.optString("desc",
                        this.context.getResources().getString(R.string.network_err)));
            } else {
                try {
                    int result = json.getJSONObject("data").optInt("result", -1);
                    if (result == 1) {
                        // Removing the listener and setting is_concern to 1 on the model keeps a
                        // later rebind of this row in the followed state rather than offering the
                        // follow action again.
                        view.setOnClickListener(null);
                        ((TextView) view).setText("已关注");
                        view.setSelected(false);
                        FollowUser followedUser = (FollowUser) view.getTag();
                        followedUser.setIs_concern(1);
                        String followedUserId = followedUser.getId();
                        // The id is parsed as an int here, so a non-numeric id throws
                        // NumberFormatException after the button has already changed.
                        UserBehaviorScriptManager.getInstance()
                                .addAnchorId(Integer.parseInt(followedUserId));
                        FollowManager.getInstance().addFollowUserId(followedUserId);
                        ApplicationUtil.showToast(context, "关注成功");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 执行关注请求
     *
     * @param followButtonView 关注按钮
     */
    private void requestFollow(final View followButtonView) {
        // The FollowUser comes from the tag set in getView, so only buttons bound in the
        // unfollowed branch may reach here.
        String followedUserId = ((FollowUser) followButtonView.getTag()).getId();

        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("user_id", followedUserId);
        params.put("action", "concern");

        ApplicationUtil.createLoadingDialog(context).show();
        AppAsyncHttpHelper.httpsGet("/app/user/follow.php", params,
                new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                    @Override
                    public void onHttpListener(boolean isSuccess, JSONObject json) {
                        // The dialog is dismissed before the response is handled, whatever the
                        // outcome.
                        ApplicationUtil.dismissLoadingDialog();
                        onFollowResponse(isSuccess, json, followButtonView);
                    }
                });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FollowListBaseAdapter.FollowItemHolder holder = null;
        if (convertView == null) {
            holder = new FollowListBaseAdapter.FollowItemHolder();

            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.fragment_follow_list_items, parent, false);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.img_follow_photo);
            holder.nicknameView = (TextView) convertView.findViewById(R.id.tv_follow_nick);
            holder.ageView = (TextView) convertView.findViewById(R.id.tv_follow_age);
            holder.cityView = (TextView) convertView.findViewById(R.id.tv_follow_city);
            holder.photoNumView = (TextView) convertView.findViewById(R.id.tv_follow_photo_num);
            holder.actionView = (TextView) convertView.findViewById(R.id.tv_follow_action);

            convertView.setTag(holder);
        } else {
            holder = (FollowListBaseAdapter.FollowItemHolder) convertView.getTag();
        }

        // Binding is skipped when the list is empty.
        if (followUserList.size() > 0) {
            FollowUser followUser = followUserList.get(position);

            int errImageResId =
                    AppUser.getInstance().getUser().getSex() == User.MALE ? R.drawable.sy_ic_head_female
                            : R.drawable.sy_ic_head_male;
            loadFollowPhoto(holder.avatarView, followUser.getHead_image_status(),
                    followUser.getHead_image(), errImageResId);

            holder.nicknameView.setText(followUser.getNickname());
            holder.ageView.setText(followUser.getAge() + "岁");
            holder.cityView.setText(followUser.getCity());
            holder.photoNumView.setText(followUser.getPhoto_num() + "照片");
            // Both branches set text, selected state and listener, since a recycled button may
            // carry the other state from an earlier row.
            if (followUser.getIs_concern() == 1) {
                holder.actionView.setText("已关注");
                holder.actionView.setOnClickListener(null);
                holder.actionView.setSelected(false);
            } else {
                holder.actionView.setText("关注TA");
                holder.actionView.setTag(followUser);
                holder.actionView.setSelected(true);
                holder.actionView.setOnClickListener(followClickListener);
            }
        }

        return convertView;
    }

    @Override
    public void showOpenVipDialog(final String content) {
        // Overrides the empty base method; item 1 opens the membership screen with orderFromType
        // 8, and item 0 triggers nothing here.
        vipDialog = new ThemeDialog(context).setMessageTips(content)
                .setItems(new String[]{"考虑一下", "马上开通"})
                .setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
                    @Override
                    public void onActionClick(int position) {
                        if (position == 1) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("orderFromType", 8);
                            ApplicationUtil.jumpToActivity(context,
                                    LdpZMembershipActivity.class, bundle);
                        }
                    }
                });
        vipDialog.show();
    }
}
