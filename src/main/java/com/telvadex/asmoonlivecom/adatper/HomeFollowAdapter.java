/*
 * Backs a list view of UserHome entries using BaseAdapter and the ViewHolder pattern. getView
 * inflates fragment_home_follow_items once per recycled view, forces its root square, and binds
 * the same fields HomeCardAdapter binds. Tapping the row opens user details; tapping the video
 * icon sends a user_info request whose call_video goes into the shared callVideo field, which
 * buildCall then copies into the Call. The call checks in startVideoCall match HomeCardAdapter
 * except that there is no .so patch check. Because every row writes the one callVideo field, it
 * holds whichever response arrived last.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZBindPhoneActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMembershipActivity;
import com.telvadex.asmoonlivecom.activity.LdpZUserDetailsActivity;
import com.telvadex.asmoonlivecom.activity.LdpZVideoChatViewActivity;
import com.telvadex.asmoonlivecom.bean.AVideo;
import com.telvadex.asmoonlivecom.bean.Call;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.bean.UserHome;
import com.telvadex.asmoonlivecom.dialog.ThemeDialog;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.GlideUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.RankHelper;
import com.telvadex.asmoonlivecom.widget.RoundImageView;
import com.telvadex.asmoonlivecom.widget.RoundTextView;

import java.util.List;

import org.json.JSONObject;

public class HomeFollowAdapter extends BaseAdapter {

    /**
     * Used for inflation, resources, toasts and navigation, and cast to Activity in
     * startVideoCall, so a video tap requires an Activity context.
     */
    private Context context;
    private List<UserHome> items;
    /**
     * Only indexes 1 and 2 are read when binding: 1 for online values 0 and 1, and 2 for every
     * other value.
     */
    private final int[] dotColors = { R.drawable.sy_white_dot,
            R.drawable.sy_green_dot, R.drawable.sy_msg_dot };

    /**
     * Set in onUserInfoResult right before startVideoCall and read by buildCall; empty when
     * call_video is absent from the reply.
     */
    private String callVideo;

    public HomeFollowAdapter(Context context, List<UserHome> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list never calls getView for it.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Goes straight to List.get, so an out-of-range position throws from the list itself.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row inflates once and caches its children in a ViewHolder stored as the tag; a
        // recycled row reads that holder back, avoiding repeated findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing parent with attachToRoot false lets the list create layout params for the
            // inflated root without adding it.
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_home_follow_items, parent, false);
            holder.root = (RelativeLayout) convertView.findViewById(R.id.rl_inside);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
            holder.photo = (RoundImageView) convertView.findViewById(R.id.home_inside_user_photo);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rb_star_rank);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
            holder.levelText = (TextView) convertView.findViewById(R.id.home_inside_user_level);
            holder.signatureText = (TextView) convertView.findViewById(R.id.tv_home_signature);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_home_price);

            holder.bgView = convertView.findViewById(R.id.view_bg);
            holder.anchorInfo = convertView.findViewById(R.id.ll_anchor_info);

            // The cast works only because rl_inside is the inflated root and so carries the
            // AbsListView params created from parent.
            AbsListView.LayoutParams lp = (AbsListView.LayoutParams) holder.root.getLayoutParams();
            // Both sides use the same value, making the row square; for example, if dip2px(8)
            // gives 24 px, a 1080 px wide screen yields 1056 × 1056 px.
            lp.height = lp.width = ApplicationUtil.getScreenWidth(context) - ApplicationUtil.dip2px(8);
            holder.root.setLayoutParams(lp);

            holder.nobleIcon = (ImageView) convertView.findViewById(R.id.iv_ic_home_noble);
            holder.nobleStroke = convertView.findViewById(R.id.v_noble_stroke);
            holder.labelText = (RoundTextView) convertView.findViewById(R.id.rtv_label);

            holder.videoIcon = (ImageView) convertView.findViewById(R.id.iv_video);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // With an empty list the view is returned unbound; getCount already reports zero rows in
        // that case.
        if (items.size() > 0) {
            final UserHome item = items.get(position);
            // The badge depends on level and sex together.
            int rankIcon = RankHelper.getHelper().getRankIconBy(item.getLevel(), item.getSex());
            holder.levelText.setBackgroundResource(rankIcon);
            holder.levelText.setText(item.getLevel() + "");
            // 昵称
            holder.nameText.setText(item.getNickname());
            // 星级
            if (item.getStar_rank() > 0) {
                // The star count equals the rank, e.g. rank 4 shows four stars; 0 or below hides
                // the bar.
                holder.ratingBar.setNumStars(item.getStar_rank());

                holder.ratingBar.setVisibility(View.VISIBLE);
            } else {
                holder.ratingBar.setVisibility(View.GONE);
            }

            // The bottom margin is 10dp without a signature and 6dp with one, and reassigning the
            // params applies it even on recycled rows.
            LinearLayout.LayoutParams contentLayoutLp = (LinearLayout.LayoutParams) holder.contentLayout.getLayoutParams();
            // 签名
            if (TextUtils.isEmpty(item.getSignature())) {
                holder.signatureText.setVisibility(View.GONE);

                contentLayoutLp.setMargins(contentLayoutLp.leftMargin, contentLayoutLp.topMargin,
                        contentLayoutLp.rightMargin, ApplicationUtil.dip2px(10));
            } else {
                holder.signatureText.setText(item.getSignature());
                holder.signatureText.setVisibility(View.VISIBLE);
                // Capping the width at 15 ems with END ellipsizing shortens a long signature with
                // a trailing ellipsis.
                holder.signatureText.setMaxEms(15);
                holder.signatureText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

                contentLayoutLp.setMargins(contentLayoutLp.leftMargin, contentLayoutLp.topMargin,
                        contentLayoutLp.rightMargin, ApplicationUtil.dip2px(6));
            }
            holder.contentLayout.setLayoutParams(contentLayoutLp);
            // 判断在线状态
            if (item.getOnline() == 0) {
                // Online 0 and 1 share the green dot but differ in text ("can message" vs "can
                // video"); any other value shows the busy dot.
                holder.bgView.setBackgroundResource(dotColors[1]);
                holder.statusText.setText("可私信");
            } else if (item.getOnline() == 1) {
                holder.bgView.setBackgroundResource(dotColors[1]);
                holder.statusText.setText("可视频");
            } else {
                holder.bgView.setBackgroundResource(dotColors[2]);
                holder.statusText.setText("忙碌中");
            }
            // 主播
            if (item.getSex() == 2) {
                // Sex 2 is treated as an anchor: the video price fills the anchor_info_price
                // format string, a radius-10 placeholder image loads, and noble marks are hidden.
                holder.priceText.setText(String.format(context.getString(R.string.anchor_info_price), item.getVideo_price()));
                ImageHelper.loadRoundImageForHome(item.getHead_image(), holder.photo, 10, R.drawable.sy_shape_placeholder);
                holder.nobleIcon.setVisibility(View.GONE);
                holder.nobleStroke.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(item.getEvaluate())) {
                    holder.labelText.setText(item.getEvaluate());
                    holder.labelText.setVisibility(View.VISIBLE);
                } else {
                    holder.labelText.setVisibility(View.GONE);
                }

                // The label colour is set even when the label is hidden; an unparsable colour
                // string makes Color.parseColor throw IllegalArgumentException, while an empty one
                // falls back to label_pink.
                if (!TextUtils.isEmpty(item.getEvaluate_color())) {
                    holder.labelText.setBackgroungColor(Color.parseColor(item.getEvaluate_color()));
                } else {
                    holder.labelText.setBackgroungColor(ApplicationUtil.getColor(R.color.label_pink, context));
                }

            } else {
                // Non-anchor rows load through GlideUtil, which takes the view first, then clear
                // the price and label and show noble marks only for a non-zero noble value.
                GlideUtil.loadRectangleImage(holder.photo, item.getHead_image(), 10, R.drawable.vnmk_header_list_defualt);
                holder.priceText.setText("");
                holder.labelText.setVisibility(View.GONE);
                if (item.getNoble() == 0) {
                    holder.nobleIcon.setVisibility(View.GONE);
                    holder.nobleStroke.setVisibility(View.GONE);
                } else {
                    holder.nobleIcon.setVisibility(View.VISIBLE);
                    holder.nobleStroke.setVisibility(View.VISIBLE);
                }
            }

            // Both listeners are reassigned on every getView call so a recycled row acts on its
            // current item.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("USER_ID", item.getId());

                    ApplicationUtil.jumpToActivity(context, LdpZUserDetailsActivity.class, bundle);
                }
            });

            holder.videoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The call is not opened here; fresh user info is fetched first so callVideo
                    // can be filled.
                    requestUserInfo(item);
                }
            });
        }
        return convertView;
    }

    private void requestUserInfo(final UserHome userHome) {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        // The tapped user's id is the only parameter, and the reply is handled by
        // onUserInfoResult.
        params.put("user_id", userHome.getId());
        AppAsyncHttpHelper.httpsGet("/app/index/user_info.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject data) {
                onUserInfoResult(success, data, userHome);
            }
        });
    }

    private void onUserInfoResult(boolean success, JSONObject data, UserHome userHome) {
        // Network failure or a non-200 code dismisses the loading dialog and shows a toast; for a
        // non-200 code the server's desc is preferred over network_err.
        if (!success) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(context, context.getResources().getString(R.string.network_err));
            return;
        }

        int code = data.optInt("code");
        if (code != 200) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(context, data.optString("desc", context.getResources().getString(R.string.network_err)));
            return;
        }

        try {
            // A missing data or msg object causes a NullPointerException on the next line, which
            // the catch absorbs, so no call starts and no message is shown.
            JSONObject jsonData = data.optJSONObject("data");
            JSONObject userMsg = jsonData.optJSONObject("msg");

            callVideo = userMsg.optString("call_video");
            startVideoCall(userHome);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * type becomes the call type. A sex 2 caller gets a peer of sex 1 and uses its own prices;
     * any other caller gets a peer of sex 2 and uses the peer's prices.
     */
    private Call buildCall(UserHome userHome, int type) {
        AVideo video = new AVideo();
        video.setName(userHome.getNickname());
        video.setId(userHome.getId());
        video.setAvatar(userHome.getHead_image());
        video.setLevel(userHome.getLevel());
        if (AppUser.getInstance().getUser().getSex() == 2) {
            video.setSex(1);
            video.setVideoPrice(AppUser.getInstance().getUser().getVideoPrice());
            video.setAudioPrice(AppUser.getInstance().getUser().getAudioPrice());
        } else {
            video.setSex(2);
            video.setVideoPrice(userHome.getVideo_price());
            video.setAudioPrice(userHome.getAudio_price());
        }
        Call call = new Call();
        // Every outgoing call built here carries id -1, mass 0 and receiver false, plus the most
        // recently fetched callVideo.
        call.setCallId(-1);
        call.setCallMass(0);
        call.setAVideo(video);
        call.setReceiver(false);
        call.setType(type);
        call.setCallVideo(callVideo);
        return call;
    }

    private void showCertifyDialog(String info) {

        new ThemeDialog(context)
                .setMessageTips(info)
                .setItems(new String[]{"取消", "我要认证"})
                .setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
                    @Override
                    public void onActionClick(int which) {
                        if (which == 1) {
                            Bundle bundleCert = new Bundle();
                            ApplicationUtil.jumpToActivity(context, LdpZMembershipActivity.class, bundleCert);
                        }
                    }
                }).show();

    }

    private void startVideoCall(UserHome userHome) {
        // User.MALE callers go straight to the chat screen with request code 50, returned to the
        // hosting Activity's onActivityResult.
        if (AppUser.getInstance().getUser().getSex() == User.MALE) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("CALL", buildCall(userHome, Call.VIDEO));
            Intent intent = new Intent(context, LdpZVideoChatViewActivity.class);
            intent.putExtras(bundle);
            ((Activity) context).startActivityForResult(intent, 50);
        } else {
            // Other callers must have isBinding "1" (else the phone binding screen opens) and
            // identity 1 (else the certification dialog shows); this adapter has no .so patch
            // check before opening the call.
            if (AppUser.getInstance().getUser().getIsBinding().equals("1")) {
                if (AppUser.getInstance().getUser().getIdentity() == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("CALL", buildCall(userHome, Call.VIDEO));
                    ApplicationUtil.jumpToActivity(context, LdpZVideoChatViewActivity.class, bundle);
                } else {
                    showCertifyDialog("您还没有通过认证，无法向对方发起视频通话");
                }
            } else {
                ApplicationUtil.jumpToActivity(context, LdpZBindPhoneActivity.class, null);
            }
        }
    }

    /**
     * Holds one row's child views so getView can rebind a recycled row without looking them up
     * again; it is stored in the row's tag.
     */
    static class ViewHolder {
        public RelativeLayout root;
        public LinearLayout contentLayout;
        public RoundImageView photo;
        public TextView nameText;
        public RatingBar ratingBar;
        public TextView statusText;
        public TextView levelText;
        public TextView priceText;
        public TextView signatureText;
        public View bgView;
        public View anchorInfo;
        public ImageView nobleIcon;
        public View nobleStroke;
        public RoundTextView labelText;

        public ImageView videoIcon;
    }
}
