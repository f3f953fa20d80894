/*
 * Shows a list of followed-user rows and lets the viewer follow a user straight from a row.
 * getView binds each FollowUser to a recycled row; for a row not yet followed, it tags the action
 * TextView with the user and attaches the shared click listener. A click runs toggleFollow, which
 * shows a loading dialog and sends a GET to the follow endpoint with an action chosen from the
 * button text. Its callback closes the dialog and passes the reply to handleFollowResult, which
 * flips the button text, background and the user's is_concern flag and updates the FollowManager
 * id set.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.FollowUser;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.FollowManager;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.UserBehaviorScriptManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowListRightAdapter extends FollowListBaseAdapter {

    /**
     * One listener is shared by every unfollowed row, and it finds its user only through the
     * clicked view's tag, so getView has to set the tag before attaching it.
     */
    private View.OnClickListener followClickListener;
    /**
     * These are the two values sent as the request's action parameter.
     */
    private final String concernAction = "concern";
    private final String cancelAction = "cancel";

    public FollowListRightAdapter(Context context, List<FollowUser> data) {
        super(context, data);

        followClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The casts expect the clicked view to be the action TextView that getView tagged
                // with this row's FollowUser.
                FollowUser user = (FollowUser) v.getTag();
                toggleFollow(user, (TextView) v);
            }
        };
    }

    private void toggleFollow(final FollowUser user, final TextView textView) {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        // uid is the signed-in user's id and user_id is the target's, so AppUser has to hold a
        // user before any click.
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("user_id", user.getId());
        // The button's current text picks the action: the followed label sends "cancel", any
        // other text sends "concern".
        String action = textView.getText().toString().equals("已关注") ? cancelAction : concernAction;
        params.put("action", action);
        // The dialog is shown before the request, and it is dismissed in the callback before the
        // reply is handled, on failure as well as success.
        ApplicationUtil.createLoadingDialog(context).show();
        AppAsyncHttpHelper.httpsGet("/app/user/follow.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject entry) {
                ApplicationUtil.dismissLoadingDialog();
                handleFollowResult(isSuccess, entry, textView, user);
            }
        });
    }

    /**
     * A failed request or code 500 shows the network error, and code 400 shows the server's desc
     * text. Only code 200 with data.result equal to 1 changes the row; every other code or result
     * leaves it as it is.
     */
    private void handleFollowResult(boolean isSuccess, JSONObject entry, TextView textView, FollowUser user) {
        if (!isSuccess) {
            ApplicationUtil.showToast(context, context.getResources().getString(R.string.network_err));
            return;
        }

        int code = entry.optInt("code");
        if (code == 400) {
            ApplicationUtil.showToast(context, entry.optString("desc", ""));
            return;
        } else if (code == 500) {
            ApplicationUtil.showToast(context, context.getResources().getString(R.string.network_err));
            return;
        }

        try {
            if (code == 200 ) {
                // getJSONObject and getInt throw when data or result is missing; the exception is
                // only printed, so the button and user stay unchanged.
                JSONObject data = entry.getJSONObject("data");
                int result = data.getInt("result");
                if (result == 1) {
                    // The same text test as the request decides which way to flip the
                    // button, using the text as it is when the reply arrives.
                    if (!textView.getText().toString().equals("已关注")) {
                        // After a follow, the listener stays on the view until the row is rebound,
                        // so a second click on this same button sends cancel.
                        textView.setText("已关注");
                        textView.setBackgroundResource(R.drawable.sy_bg_pink_stroke);
                        user.setIs_concern(1);
                        ApplicationUtil.showToast(context, "您已成功关注");
                        UserBehaviorScriptManager.getInstance().addAnchorId(Integer.parseInt(user.getId()));
                        FollowManager.getInstance().addFollowUserId(user.getId());
                    } else {
                        // With the text cleared, the next click sends concern again, because only
                        // the followed label maps to cancel.
                        textView.setText("");
                        textView.setBackgroundResource(R.drawable.sy_bg_mine_follow);
                        user.setIs_concern(0);
                        ApplicationUtil.showToast(context, "您已取消关注");
                        FollowManager.getInstance().removeFollowUserId(user.getId());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Views are recycled. The holder is attached only when a row is first inflated. Text, tag,
     * selection and the click listener of an unfollowed row are rebound on every call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FollowItemHolder holder;
        if (convertView == null) {
            holder = new FollowItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_follow_list_items, parent, false);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.img_follow_photo);
            holder.nicknameView = (TextView) convertView.findViewById(R.id.tv_follow_nick);
            holder.ageView = (TextView) convertView.findViewById(R.id.tv_follow_age);
            holder.cityView = (TextView) convertView.findViewById(R.id.tv_follow_city);
            holder.photoNumView = (TextView) convertView.findViewById(R.id.tv_follow_photo_num);
            holder.actionView = (TextView) convertView.findViewById(R.id.tv_follow_action);
            convertView.setTag(holder);

        } else {
            holder = (FollowItemHolder) convertView.getTag();
        }

        // With an empty list, nothing is bound and the row is returned as inflated or recycled.
        if (followUserList.size() > 0) {
            FollowUser user = followUserList.get(position);
            // The fallback avatar is the opposite sex's icon: a male viewer gets the female
            // placeholder, and any other viewer gets the male one.
            int failPic = (AppUser.getInstance().getUser().getSex() == User.MALE) ? R.drawable.sy_ic_head_female : R.drawable.sy_ic_head_male;
            ImageHelper.loadCircleImage(user.getHead_image(), holder.avatarView, failPic);
            holder.nicknameView.setText(user.getNickname());
            holder.ageView.setText(user.getAge() + "岁");
            holder.cityView.setText(user.getCity());
            holder.photoNumView.setText(user.getPhoto_num() + "照片");

            // A followed row loses its listener, so its clicks send nothing. Selection is false
            // for followed rows and true for unfollowed ones, and this styles the two states
            // differently.
            if (user.getIs_concern() == 1) {
                holder.actionView.setText("已关注");
                holder.actionView.setOnClickListener(null);
                holder.actionView.setSelected(false);
            } else {
                holder.actionView.setText("关注TA");
                holder.actionView.setTag(user);
                holder.actionView.setOnClickListener(followClickListener);
                holder.actionView.setSelected(true);
            }
        }

        return convertView;
    }
}
