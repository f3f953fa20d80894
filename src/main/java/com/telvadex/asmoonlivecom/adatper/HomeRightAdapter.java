/*
 * Shows home-page users two per row in a list. getView fills a left and a right square card from
 * entries 2*position and 2*position+1, with level badge, online status, avatar, and either anchor
 * price and label or noble marks. Tapping a card opens the user details screen. Tapping its video
 * button runs loadUserInfo, whose response handler stores call_video in the callVideo field and
 * then calls startVideoCall. startVideoCall checks the signed-in user's sex, phone binding and
 * identity before opening the video chat screen, and buildCall reads callVideo, so it must be set
 * before a call is built.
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
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.AVideo;
import com.telvadex.asmoonlivecom.bean.Call;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.bean.UserHome;
import com.telvadex.asmoonlivecom.dialog.ThemeDialog;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.RankHelper;
import com.telvadex.asmoonlivecom.util.SoPatchManager;
import com.telvadex.asmoonlivecom.widget.RoundImageView;
import com.telvadex.asmoonlivecom.widget.RoundTextView;

import java.util.List;

import org.json.JSONObject;

public class HomeRightAdapter extends BaseAdapter {

    /**
     * The list passed to the constructor, kept by reference; indexes 2*position and 2*position+1
     * of it fill one row.
     */
    private List<UserHome> users;
    /**
     * Used for inflation, strings and navigation; the video-call paths cast it to Activity, so a
     * call can only start when it is an Activity.
     */
    private Context context;
    /**
     * call_video value from the latest user_info response; onUserInfoLoaded writes it just before
     * startVideoCall, and buildCall copies it into each Call.
     */
    private String callVideo;



    public HomeRightAdapter(Context context, List<UserHome> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        // Rounds size/2 up so an odd last user gets its own row: 5 users give 5/2+1 = 3 rows, 4
        // users give 2, and an empty list gives 0.
        if (users.size() % 2 > 0) {
            return users.size() / 2 + 1;
        } else {
            return users.size() / 2;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the row index itself, not a user; callers that need data must index users
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        RowHolder rowHolder =null;
        // View lookups are cached only for a newly inflated row; a recycled row reuses the
        // RowHolder from its tag, so each field below must be set on every call or values from the
        // row it last showed remain.
        if (view == null) {
            rowHolder = new RowHolder();
            view = LayoutInflater.from(context).inflate(R.layout.fragment_home_right_items, parent, false);
            rowHolder.leftContainer = (RelativeLayout) view.findViewById(R.id.rl_inside_left);
            rowHolder.leftPhoto = (RoundImageView) view.findViewById(R.id.home_inside_user_photo_left);
            rowHolder.leftName = (TextView) view.findViewById(R.id.tv_user_name_left);
            rowHolder.leftStatus = (TextView) view.findViewById(R.id.tv_status_left);
            rowHolder.leftVip = view.findViewById(R.id.home_inside_user_vip_left);
            rowHolder.leftLevel = (TextView) view.findViewById(R.id.home_inside_user_level_left);
            rowHolder.leftPrice = (TextView) view.findViewById(R.id.tv_home_price_left);
            rowHolder.leftBg = view.findViewById(R.id.view_bg_left);
            rowHolder.leftAnchorInfo = view.findViewById(R.id.ll_anchor_info_left);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rowHolder.leftContainer.getLayoutParams();
            // Each card is half the screen width less 12dp, and its height equals its width, so it
            // is square; e.g. a 1080px screen where dip2px(12) is 36 gives 522x522.
            int width = (ApplicationUtil.getScreenWidth(context) - ApplicationUtil.dip2px(12))/2;
            layoutParams.width = width;
            layoutParams.height = width*1;
            rowHolder.leftContainer.setLayoutParams(layoutParams);
            rowHolder.leftNobleIcon = view.findViewById(R.id.iv_ic_home_noble_left);
            rowHolder.leftNobleStroke = view.findViewById(R.id.v_noble_stroke_left);
            rowHolder.leftRating =view.findViewById(R.id.rb_star_rank_left);
            rowHolder.leftLabel =view.findViewById(R.id.rtv_label_left);
            rowHolder.leftVideoButton = view.findViewById(R.id.iv_video_left);//视讯按钮

            rowHolder.rightContainer = (RelativeLayout) view.findViewById(R.id.rl_inside_right);
            rowHolder.rightPhoto = (RoundImageView) view.findViewById(R.id.home_inside_user_photo_right);
            rowHolder.rightName = view.findViewById(R.id.tv_user_name_right);
            rowHolder.rightStatus = view.findViewById(R.id.tv_status_right);
            rowHolder.rightVip = view.findViewById(R.id.home_inside_user_vip_right);
            rowHolder.rightLevel = view.findViewById(R.id.home_inside_user_level_right);
            rowHolder.rightPrice = view.findViewById(R.id.tv_home_price_right);
            rowHolder.rightBg = view.findViewById(R.id.view_bg_right);
            rowHolder.rightAnchorInfo = view.findViewById(R.id.ll_anchor_info_right);
            LinearLayout.LayoutParams rightLayoutParams = (LinearLayout.LayoutParams) rowHolder.rightContainer.getLayoutParams();
            int rightWidth = (ApplicationUtil.getScreenWidth(context) - ApplicationUtil.dip2px(12))/2;
            rightLayoutParams.width = rightWidth;
            rightLayoutParams.height = rightWidth*1;
            rowHolder.rightContainer.setLayoutParams(rightLayoutParams);
            rowHolder.rightNobleIcon = view.findViewById(R.id.iv_ic_home_noble_right);
            rowHolder.rightNobleStroke = view.findViewById(R.id.v_noble_stroke_right);
            rowHolder.rightRating =view.findViewById(R.id.rb_star_rank_right);
            rowHolder.rightLabel =view.findViewById(R.id.rtv_label_right);
            rowHolder.rightVideoButton = view.findViewById(R.id.iv_video_right);//视讯按钮
            view.setTag(rowHolder);
        } else {
            rowHolder = (RowHolder) view.getTag();
        }
        //左边的视频
        if (users.size() > 2 * position) {
            final UserHome user = users.get(2 * position);
            int leftRankIcon = RankHelper.getHelper().getRankIconBy(user.getLevel(), user.getSex());
            rowHolder.leftLevel.setBackgroundResource(leftRankIcon);
            rowHolder.leftLevel.setText(user.getLevel() + "");
            rowHolder.leftName.setText(user.getNickname());
            // Online values 0 and 1 share the same dot drawable and differ only in status text;
            // any other value uses the third drawable and the busy text.
            if (0 == user.getOnline()) {
                rowHolder.leftBg.setBackgroundResource(dotIcons[1]);
                rowHolder.leftStatus.setText("可私信");
            } else if (1 == user.getOnline()) {
                rowHolder.leftBg.setBackgroundResource(dotIcons[1]);
                rowHolder.leftStatus.setText("可视频");
            } else {
                rowHolder.leftBg.setBackgroundResource(dotIcons[2]);
                rowHolder.leftStatus.setText("忙碌中");
            }
            // Sex 2 gets the anchor layout with price, placeholder avatar and evaluation label;
            // the noble marks are hidden here so a recycled row that showed them does not keep
            // them.
            if (2 == user.getSex()) {
                rowHolder.leftAnchorInfo.setVisibility(View.VISIBLE);
                rowHolder.leftNobleIcon.setVisibility(View.GONE);
                rowHolder.leftNobleStroke.setVisibility(View.GONE);
                rowHolder.leftPrice.setText(String.format(context.getString(R.string.anchor_info_price), user.getVideo_price()));
                ImageHelper.loadRoundImageForHome(user.getHead_image(), rowHolder.leftPhoto,10, R.drawable.sy_shape_placeholder);
               //主播显示的
                rowHolder.leftRating.setNumStars(user.getStar_rank());
                rowHolder.leftRating.setVisibility(View.GONE);
                // Text and colour are set only when present, but the visibility line below hides
                // the label unless both are present, so stale text from a recycled row is never
                // shown.
                if (!TextUtils.isEmpty(user.getEvaluate())) {
                    rowHolder.leftLabel.setText(user.getEvaluate());
                }
                if (!TextUtils.isEmpty(user.getEvaluate_color())) {
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse, so evaluate_color has to be a colour string such as #RRGGBB.
                    rowHolder.leftLabel.setBackgroungColor(Color.parseColor(user.getEvaluate_color()));
                }
                rowHolder.leftLabel .setVisibility(TextUtils.isEmpty(user.getEvaluate()) || TextUtils.isEmpty(user.getEvaluate_color()) ? View.GONE : View.VISIBLE);
            } else {
                // Other users hide the anchor info, rating and label; the noble icon and stroke
                // show only when getNoble() is non-zero.
                rowHolder.leftAnchorInfo.setVisibility(View.GONE);
                ImageHelper.loadRoundImageForHome(user.getHead_image(), rowHolder.leftPhoto,10, R.drawable.vnmk_header_list_defualt);
                if (0 == user.getNoble()) {
                    rowHolder.leftNobleIcon.setVisibility(View.GONE);
                    rowHolder.leftNobleStroke.setVisibility(View.GONE);
                } else {
                    rowHolder.leftNobleIcon.setVisibility(View.VISIBLE);
                    rowHolder.leftNobleStroke.setVisibility(View.VISIBLE);
                }
                //男用户显示的
                rowHolder.leftRating.setVisibility(View.GONE);
                rowHolder.leftLabel .setVisibility(View.GONE);
            }
            // Listeners are replaced on every bind so they capture this row's user rather than the
            // user the view showed before recycling.
            rowHolder.leftContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("USER_ID", user.getId());
                    ApplicationUtil.jumpToActivity(context, LdpZUserDetailsActivity.class, bundle);
                }
            });
            rowHolder.leftVideoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does not start a call directly: it first fetches fresh user info, and the
                    // call starts only from onUserInfoLoaded.
                    loadUserInfo(user);
                }
            });
           //右边的视频
            if (users.size() > 2 * position + 1) {
                rowHolder.rightContainer.setVisibility(View.VISIBLE);
                final UserHome rightUser = users.get(2 * position + 1);
                int rightRankIcon = RankHelper.getHelper().getRankIconBy(rightUser.getLevel(), rightUser.getSex());
                rowHolder.rightLevel.setBackgroundResource(rightRankIcon);
                rowHolder.rightLevel.setText(rightUser.getLevel() + "");
                rowHolder.rightName.setText(rightUser.getNickname());
                if (0 == rightUser.getOnline()) {
                    rowHolder.rightBg.setBackgroundResource(dotIcons[1]);
                    rowHolder.rightStatus.setText("可私信");
                } else if (1 == rightUser.getOnline()) {
                    rowHolder.rightBg.setBackgroundResource(dotIcons[1]);
                    rowHolder.rightStatus.setText("可视频");
                } else {
                    rowHolder.rightBg.setBackgroundResource(dotIcons[2]);
                    rowHolder.rightStatus.setText("忙碌中");
                }
                if (2 == rightUser.getSex()) {
                    rowHolder.rightAnchorInfo.setVisibility(View.VISIBLE);
                    rowHolder.rightNobleIcon.setVisibility(View.GONE);
                    rowHolder.rightNobleStroke.setVisibility(View.GONE);
                    rowHolder.rightPrice.setText(String.format(context.getString(R.string.anchor_info_price), rightUser.getVideo_price()));
                    ImageHelper.loadRoundImageForHome(rightUser.getHead_image(), rowHolder.rightPhoto, 10,R.drawable.sy_shape_placeholder);

                    //主播显示
                    rowHolder.rightRating.setNumStars(rightUser.getStar_rank());
                    rowHolder.rightRating.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(rightUser.getEvaluate())) {
                        rowHolder.rightLabel.setText(rightUser.getEvaluate());
                    }
                    if (!TextUtils.isEmpty(rightUser.getEvaluate_color())) {
                        rowHolder.rightLabel.setBackgroungColor(Color.parseColor(rightUser.getEvaluate_color()));
                    }
                    rowHolder.rightLabel .setVisibility(TextUtils.isEmpty(rightUser.getEvaluate()) || TextUtils.isEmpty(rightUser.getEvaluate_color()) ? View.GONE : View.VISIBLE);
                } else {
                    rowHolder.rightAnchorInfo.setVisibility(View.GONE);
                    ImageHelper.loadRoundImageForHome(rightUser.getHead_image(), rowHolder.rightPhoto, 10, R.drawable.vnmk_header_list_defualt);
                    if (0 == rightUser.getNoble()) {
                        rowHolder.rightNobleIcon.setVisibility(View.GONE);
                        rowHolder.rightNobleStroke.setVisibility(View.GONE);
                    } else {
                        rowHolder.rightNobleIcon.setVisibility(View.VISIBLE);
                        rowHolder.rightNobleStroke.setVisibility(View.VISIBLE);
                    }
                    //男用户显示的
                    rowHolder.rightRating.setVisibility(View.GONE);
                    rowHolder.rightLabel .setVisibility(View.GONE);
                }
                rowHolder.rightContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("USER_ID", rightUser.getId());
                        ApplicationUtil.jumpToActivity(context, LdpZUserDetailsActivity.class, bundle);
                    }
                });
                rowHolder.rightVideoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadUserInfo(rightUser);
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the right half's space in the row layout.
                rowHolder.rightContainer.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }

    /**
     * Status dot drawables read by getView: index 1 for online values 0 and 1, index 2 for any
     * other value; index 0 is not read in this class.
     */
    private final int[] dotIcons = new int[]{R.drawable.sy_white_dot, R.drawable.sy_green_dot, R.drawable.sy_msg_dot};

    /**
     * Holds the views of both cards of one row; it is stored in the row view's tag so findViewById
     * runs once per inflated view.
     */
    static class RowHolder {
        public  View leftBg,leftAnchorInfo,rightBg,rightAnchorInfo,leftNobleStroke,rightNobleStroke;
        public RoundImageView leftPhoto,rightPhoto;
        public TextView leftName,rightName,leftStatus,rightStatus,leftLevel,rightLevel,leftPrice,rightPrice;
        public ImageView leftVip,leftNobleIcon,leftVideoButton,rightVip, rightNobleIcon ,rightVideoButton;
        public RelativeLayout leftContainer,rightContainer;
        public RatingBar leftRating,rightRating;
        public RoundTextView leftLabel,rightLabel;
    }

    /**
     * Requests user_info for the tapped user and passes that same user to the callback, so the
     * call targets the card that was tapped even if the row is rebound meanwhile.
     */
    private void loadUserInfo(final UserHome user) {

        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("user_id", user.getId());
        AppAsyncHttpHelper.httpsGet("/app/index/user_info.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject datas) {
                onUserInfoLoaded(success, datas, user);
            }
        });
    }

    private void onUserInfoLoaded(boolean success, JSONObject datas, UserHome user) {
        // Network failure closes the loading dialog and shows the network error toast, and no call
        // starts.
        if (!success) {
            //网络有问题，无法获取网络
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(context, context.getResources().getString(R.string.network_err));
            return;
        }
        //网络获取成功，但是code不等于200，则提示错误信息
        if (datas.optInt("code") != 200) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(context, datas.optString("desc", context.getResources().getString(R.string.network_err)));
            return;
        }
        try {
            // optJSONObject returns null when data or msg is missing, so the chained call then
            // throws NullPointerException; the catch swallows it and no call starts.
            callVideo = datas.optJSONObject("data").optJSONObject("msg").optString("call_video");

            // Must follow the assignment above, because buildCall copies callVideo into the Call.
            startVideoCall(user);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the Call object for a call this user places: callId is -1 and receiver is false, and
     * type and callVideo are copied in unchanged.
     */
    private Call buildCall(UserHome user, int type) {
        AVideo aVideo = new AVideo();
        aVideo.setName(user.getNickname());
        aVideo.setId(user.getId());
        aVideo.setAvatar(user.getHead_image());
        aVideo.setLevel(user.getLevel());

        // Prices come from the side with sex 2: when the signed-in user has sex 2, AVideo gets sex
        // 1 and the signed-in user's own prices; otherwise it gets sex 2 and the callee's prices.
        if (AppUser.getInstance().getUser().getSex() == 2) {
            aVideo.setSex(1);
            aVideo.setVideoPrice(AppUser.getInstance().getUser().getVideoPrice());
            aVideo.setAudioPrice(AppUser.getInstance().getUser().getAudioPrice());
        } else {
            aVideo.setSex(2);
            aVideo.setVideoPrice(user.getVideo_price());
            aVideo.setAudioPrice(user.getAudio_price());
        }
        Call call = new Call();
        call.setCallId(-1);
        call.setCallMass(0);
        call.setAVideo(aVideo);
        call.setReceiver(false);
        call.setType(type);
        call.setCallVideo(callVideo);
        return call;
    }
    /**
     *
     * Describe:自己未通过认证，提示去认证
     */
    private void showAuthDialog(String msg) {
        // Item 0 only closes the dialog; item 1 (pos == 1) opens the membership screen with an
        // empty bundle.
        new ThemeDialog(context).setMessageTips(msg)
                .setItems(new String[]{"取消", "我要认证"}).setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
            @Override
            public void onActionClick(int pos) {
                if (pos == 1) {
                    Bundle bundle = new Bundle();
                    ApplicationUtil.jumpToActivity(context, LdpZMembershipActivity.class, bundle);
                }
            }
        }).show();
    }
    private void startVideoCall(UserHome user) {

            // Male users skip the binding, identity and library checks and start the chat screen
            // for a result with request code 50; this cast needs context to be an Activity.
            if (AppUser.getInstance().getUser().getSex() == User.MALE) {
                //CALL通话数据对象
                Bundle bundle = new Bundle();
                bundle.putSerializable("CALL", buildCall(user, Call.VIDEO));
                Intent intent = new Intent(context, LdpZVideoChatViewActivity.class);
                intent.putExtras(bundle);
                ((Activity) context).startActivityForResult(intent, 50);
            } else {
               //判断是否绑定手机号码
                if (AppUser.getInstance().getUser().getIsBinding().equals("1")) {
                    if (1 == AppUser.getInstance().getUser().getIdentity()) {
                        // When SoPatchManager reports dynamic loading enabled and checkAbiPath
                        // fails for the app's custom ABI directory, its dialog is shown instead of
                        // the call.
                        if (SoPatchManager.soDynamicLoadEnable() && !SoPatchManager.checkAbiPath(AppSys.getInstance(), AppSys.getInstance().getCustomAbiDir())) {
                            SoPatchManager.showForePatchSoDialog((Activity) context);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("CALL", buildCall(user, Call.VIDEO));
                            ApplicationUtil.jumpToActivity(context, LdpZVideoChatViewActivity.class, bundle);

                        }
                    } else {
                        showAuthDialog("您还没有通过认证，无法向对方发起视频通话");
                    }
                } else {
                    // Passes a null bundle, so the binding screen gets no extras.
                    ApplicationUtil.jumpToActivity(context, LdpZBindPhoneActivity.class, null);
                }
            }

    }



}
