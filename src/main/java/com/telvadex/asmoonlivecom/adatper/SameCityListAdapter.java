/*
 * Shows nearby users as list rows and turns row taps into chat, audio-call and video-call flows.
 * getView inflates one of two layouts based on the signed-in user's sex, caches the row's views in
 * ItemViewHolder, and rebinds text, images and click listeners every time a row is shown. A video
 * tap first fetches the target's info over HTTP and stores its call_video value in a field.
 * startVideoCall then builds the Call through buildCall, which reads that field, so the fetch has
 * to finish before the call is built. An audio tap goes straight to startAudioCall, which runs
 * free-minute, VIP and balance checks, or binding and identity checks, before opening the audio
 * screen.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZAudioChatViewActivity;
import com.telvadex.asmoonlivecom.activity.LdpZBindPhoneActivity;
import com.telvadex.asmoonlivecom.activity.LdpZChatActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMembershipActivity;
import com.telvadex.asmoonlivecom.activity.LdpZVideoChatViewActivity;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.AVideo;
import com.telvadex.asmoonlivecom.bean.Call;
import com.telvadex.asmoonlivecom.bean.ChatUser;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.bean.UserHome;
import com.telvadex.asmoonlivecom.dialog.ThemeDialog;
import com.telvadex.asmoonlivecom.fragment.RechargeDialogFragment;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.DialogFragmentHelper;
import com.telvadex.asmoonlivecom.util.GuideUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;
import com.telvadex.asmoonlivecom.util.RankHelper;
import com.telvadex.asmoonlivecom.widget.RoundImageView;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

/**
 * Plain BaseAdapter over UserHome rows; most of the logic is in the private call helpers that the
 * row click listeners reach.
 */
public class SameCityListAdapter extends BaseAdapter {

    /**
     * This is the caller's list itself, kept by reference, so changes the caller makes appear
     * after the adapter is notified; it must not be null because getCount calls size() on it
     * directly.
     */
    private List<UserHome> userList;

    private Context context;

    private OnVoiceClickListener voiceClickListener;

    // 是否有定位的权限
    private boolean hasLocation;

    /**
     * Voice-playback state: the player, its animation and the icon and duration views of the row
     * that is playing; playingPosition is -1 when nothing plays, and stopPlayVoice resets all of
     * it.
     */
    private AnimationDrawable voiceAnimation;
    private MediaPlayer mediaPlayer;
    private int playingPosition = -1;
    private ImageView voiceIcon;
    private TextView voiceTimeText;

    private final int[] dotDrawables = new int[]{
            R.drawable.sy_white_dot,
            R.drawable.sy_green_dot,
            R.drawable.sy_msg_dot,
    };

    /**
     * Filled from data.msg.call_video by the last successful user-info fetch and copied into every
     * Call that buildCall makes, audio calls included; it is null until such a fetch completes.
     */
    private String callVideo;

    /**
     * Builds a full Call only to take its AVideo, then passes that and the call type to GuideUtil,
     * which shows the guide dialog.
     */
    private void showGuide(UserHome userHome,int type,boolean showNotHasGiftDialog){
        GuideUtil guideUtil = new GuideUtil(context,buildCall(userHome,type).getAVideo(),type);
        guideUtil.showGuideDialog(showNotHasGiftDialog);
    }

    /**
     * Sends an asynchronous GET for the tapped user's info; the callback captures the same
     * UserHome, so the response is matched to the row that was tapped.
     */
    private void fetchUserInfo(UserHome user) {
        AsyncHttpHelper.RequestParams requestParams = new AsyncHttpHelper.RequestParams();
        requestParams.put("user_id", user.getId());
        AppAsyncHttpHelper.httpsGet("/app/index/user_info.php",requestParams, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject response) {
                handleUserInfoResponse(success, response, user);
            }
        });
    }

    /**
     * Three outcomes. If the request fails or the code is not 200, the loading dialog is dismissed
     * and a toast shows desc, or the network error text. If the code is 200, call_video is stored
     * and the video call starts. If data or msg is missing, the exception is printed and no call
     * starts.
     */
    private void handleUserInfoResponse(boolean success, JSONObject response, UserHome user) {
        if (success) {
            int code = response.optInt("code");
            if (code != 200) {
                ApplicationUtil.dismissLoadingDialog();
                ApplicationUtil.showToast(this.context, response.optString("desc", this.context.getResources().getString(R.string.network_err)));
                return;
            }
            try {
                // optString returns an empty string when call_video is absent, so callVideo
                // becomes "" rather than null in that case.
                callVideo = response.optJSONObject("data").optJSONObject("msg").optString("call_video");
                startVideoCall(user);
                return;
            }
            catch (Exception exception) {
                exception.printStackTrace();
                return;
            }
        }
        ApplicationUtil.dismissLoadingDialog();
        ApplicationUtil.showToast(this.context, this.context.getResources().getString(R.string.network_err));
    }

    /**
     * Two-choice dialog; only index 1, the second item, acts here, by opening the membership
     * screen with an empty bundle.
     */
    private void showAuthDialog(String message) {
        ThemeDialog dialog = new ThemeDialog(context);
        dialog.setMessageTips(message)
                .setItems(new String[]{"取消", "我要认证"})
                .setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
                    @Override
                    public void onActionClick(int index) {
                        if (index == 1) {
                            Bundle bundle = new Bundle();
                            ApplicationUtil.jumpToActivity(context, LdpZMembershipActivity.class, bundle);
                        }
                    }
                })
                .show();
    }

    /**
     * Users whose sex equals User.MALE skip every check and go straight to the video screen for a
     * result with request code 50; this cast means context has to be an Activity. Other users need
     * isBinding "1" and identity 1; unbound users are sent to phone binding, and unverified ones
     * get the verification dialog.
     */
    private void startVideoCall(UserHome userHome) {
        if (AppUser.getInstance().getUser().getSex() == User.MALE) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("CALL", buildCall(userHome,Call.VIDEO));
            Intent intent = new Intent(context, LdpZVideoChatViewActivity.class);
            intent.putExtras(bundle);
            ((Activity) context).startActivityForResult(intent, 50);
            return;
        }
        if (AppUser.getInstance().getUser().getIsBinding().equals("1")) {
            if (AppUser.getInstance().getUser().getIdentity() == 1) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("CALL", buildCall(userHome,Call.VIDEO));
                ApplicationUtil.jumpToActivity(context, LdpZVideoChatViewActivity.class, bundle);
                return;
            }
            showAuthDialog("您还没有通过认证，无法向对方发起视频通话");
        } else {
            ApplicationUtil.jumpToActivity(context, LdpZBindPhoneActivity.class, null);
        }
    }

    /**
     * The AVideo describes the person being called, taken from the row. When the current user's
     * sex is 2, the peer's sex is set to 1 and the prices come from the current user's own video
     * and audio prices. Otherwise the peer's sex is 2 and the prices come from the target. callId
     * -1, callMass 0 and receiver false mark the call as started from this side.
     */
    private Call buildCall(UserHome userHome,int type) {
        AVideo aVideo = new AVideo();
        aVideo.setName(userHome.getNickname());
        aVideo.setId(userHome.getId());
        aVideo.setAvatar(userHome.getHead_image());
        aVideo.setLevel(userHome.getLevel());
        if (AppUser.getInstance().getUser().getSex() == 2) {
            aVideo.setSex(1);
            aVideo.setVideoPrice(AppUser.getInstance().getUser().getVideoPrice());
            aVideo.setAudioPrice(AppUser.getInstance().getUser().getAudioPrice());
        } else {
            aVideo.setSex(2);
            aVideo.setVideoPrice(userHome.getVideo_price());
            aVideo.setAudioPrice(userHome.getAudio_price());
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
     * This path runs only for users whose sex is 1. The checks go in order: free minutes, then the
     * forced-VIP gate, then the balance, then whether the target is online. All other users go
     * through the binding and identity checks below.
     */
    private void startAudioCall(UserHome user) {

        if ((AppUser.getInstance().getUser().getSex() == 1)) {
            // Any remaining super free video time opens the audio screen directly, skipping the
            // VIP and balance checks entirely.
            if (AppUser.getInstance().getUser().getSuper_free_video_time() > 0) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("CALL", buildCall(user,2));
                ApplicationUtil.jumpToActivity(context, LdpZAudioChatViewActivity.class, bundle);
            } else {
                // VIP is forced only when both the account's registerCallForceVip and the stored
                // preference equal 1; non-noble users then get the recharge dialog on the main
                // activity's fragment manager.
                boolean gift = AppUser.getInstance().getUser().getRegisterCallForceVip() == 1
                        && PreferenceHelper.getInstance().getCallForceVip() == 1
                        ;
                if(AppUser.getInstance().getUser().getNoble() == 0 && gift){
                    RechargeDialogFragment fragment = RechargeDialogFragment.newInstance(R.drawable.vnmk_gz_hg,
                            context.getString(R.string.video_call_need_vip),
                            context.getString(R.string.buy_vip),
                            2,5);
                    DialogFragmentHelper.showDialogFragment(AppSys.getInstance().getMainActivity().getSupportFragmentManager(), fragment);
                    return;
                }
                // Float division of the gift count by the audio price, giving how many price units
                // the balance covers. Examples: 30 / 50 = 0.6 is below 1, so the membership screen
                // opens with 6 and the parsed user id, and a toast shows; 100 / 50 = 2.0 passes. A
                // price of 0 gives Infinity or NaN, neither of which is below 1.
                float money = (float) AppUser.getInstance().getUser().getGiftCount() / user.getAudio_price();
                if (money < 1.0f) {
                    LdpZMembershipActivity.start(context, 6, Integer.parseInt(user.getId()));
                    ApplicationUtil.showToast(context, context.getResources().getString(R.string.no_money_tip));
                    return;
                }
                // Online users are called directly, with request code 51. Otherwise the guide
                // dialog is shown, with showNotHasGiftDialog true only when online is exactly 0.
                if (user.getOnline() == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("CALL", buildCall(user,2));
                    Intent intent = new Intent(context, LdpZAudioChatViewActivity.class);
                    intent.putExtras(bundle);
                    ((Activity) context).startActivityForResult(intent, 51);
                }else {
                    showGuide(user,2,user.getOnline() == 0);
                }
            }
        }
        else {
            // "1".equals does not throw when isBinding is null; a null value is treated as unbound
            // and leads to the phone-binding screen.
            if ("1".equals(AppUser.getInstance().getUser().getIsBinding())) {
                if (AppUser.getInstance().getUser().getIdentity() == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("CALL", buildCall(user,2));
                    ApplicationUtil.jumpToActivity(context, LdpZAudioChatViewActivity.class, bundle);
                }else {
                    showAuthDialog("您还没有通过认证，无法向对方发起语音通话");
                }
            } else {
                ApplicationUtil.jumpToActivity(context, LdpZBindPhoneActivity.class, null);
            }

        }
    }


    public SameCityListAdapter(Context context, List<UserHome> listItems, OnVoiceClickListener voiceClickListener) {
        this.context = context;
        this.userList = listItems;
        this.voiceClickListener = voiceClickListener;

    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the UserHome at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ItemViewHolder holder;

        // The sex is read on every bind, but the layout is chosen only when a row is inflated.
        // Holder fields that belong to the other layout stay null, and the binding below uses the
        // same sex check so that it touches only the fields its branch set.
        int sex = AppUser.getInstance().getUser().getSex();
        if (convertView == null) {

            holder = new ItemViewHolder();
            // This layout carries voice, signature, distance, chat and rank views; the other
            // layout carries height, weight and noble views instead.
            if (sex == User.MALE) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.fragment_home_left_female_items, parent, false);

                holder.voiceLayout = (RelativeLayout) convertView.findViewById(R.id.rl_voice);
                holder.voiceIcon = (ImageView) convertView.findViewById(R.id.iv_voice);
                holder.voiceTimeText = (TextView) convertView.findViewById(R.id.tv_voice_time);
                holder.signatureText = (TextView) convertView.findViewById(R.id.tv_signature);
                holder.distanceText = (TextView) convertView.findViewById(R.id.tv_distance);
                holder.chatButton = (ImageView) convertView.findViewById(R.id.iv_chat);
                holder.rankLevelText = (TextView) convertView.findViewById(R.id.tv_rank_level);
            } else {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.fragment_home_left_male_items, parent, false);

                holder.heightText = (TextView) convertView.findViewById(R.id.tv_home_left_height);
                holder.weightText = (TextView) convertView.findViewById(R.id.tv_home_left_weight);
                holder.nobleIcon = (ImageView) convertView.findViewById(R.id.iv_ic_home_noble);
                holder.nobleStroke = convertView.findViewById(R.id.v_noble_stroke);
            }

            // These views exist in both layouts and are looked up once per inflated row.
            holder.vipIcon = (ImageView) convertView.findViewById(R.id.iv_vip);
            holder.headImage = (RoundImageView) convertView.findViewById(R.id.iv_home_head);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_home_name);
            holder.bgView = convertView.findViewById(R.id.view_bg);
            holder.cityText = (TextView) convertView.findViewById(R.id.tv_home_city);
            holder.ageText = (TextView) convertView.findViewById(R.id.tv_age);
            holder.audioButton = (ImageView) convertView.findViewById(R.id.iv_home_left_audio);
            holder.videoButton = (ImageView) convertView.findViewById(R.id.iv_home_left_video);
            holder.dividerView = convertView.findViewById(R.id.v_home_divider);
            holder.noSameHeader = (LinearLayout) convertView.findViewById(R.id.ll_no_same_header);
            holder.noSameFooter = (LinearLayout) convertView.findViewById(R.id.ll_no_same_footer);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        // With an empty list getCount is 0 anyway; this only keeps get(position) from running on
        // an empty list.
        if (userList.size() > 0) {

            final UserHome user = userList.get(position);

            // Only the first row can show the header, and only when its list_type is non-zero; the
            // explicit GONE clears a VISIBLE state left on a recycled row.
            if (position == 0 && user.getList_type() != 0)
                holder.noSameHeader.setVisibility(View.VISIBLE);
            else
                holder.noSameHeader.setVisibility(View.GONE);

            if (sex == User.MALE) {
                ImageHelper.loadImageSafe(user.getHead_image(), holder.headImage, R.drawable.sy_shape_placeholder);
                ImageHelper.loadImage("http://images.example/banner/vip.png", holder.vipIcon, R.drawable.cjk_ic_nearby_vip);

                holder.ageText.setText(user.getAge());
                // The rank icon depends on both the level and the viewer's sex and is used as the
                // background behind the level number.
                int resId = RankHelper.getHelper().getRankIconBy(user.getLevel(), sex);
                holder.rankLevelText.setText(user.getLevel() + "");
                holder.rankLevelText.setBackgroundResource(resId);
                String signature = user.getSignature();

                // TextUtils.isEmpty treats null as empty; a signature is shown on one line of at
                // most 10 ems and cut with an ellipsis at the end.
                if (!TextUtils.isEmpty(signature)) {
                    holder.signatureText.setText(signature);
                    holder.signatureText.setMaxLines(1);
                    holder.signatureText.setMaxEms(10);
                    holder.signatureText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                    holder.signatureText.setVisibility(View.VISIBLE);
                } else {
                    holder.signatureText.setVisibility(View.GONE);
                }

                // Reuses the chat manager's existing ChatUser for this id when there is one,
                // otherwise builds a minimal one from the row; either way it is passed to the chat
                // screen as JSON under "jsonChatUser". parseInt needs a numeric id.
                holder.chatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChatUser chatUser = AppSys.getInstance().getMainActivity().getChatManager()
                                .getChatTarget(Integer.parseInt(user.getId()));
                        if (chatUser == null) {
                            chatUser = new ChatUser();
                            chatUser.mHeadImageUrl = user.getHead_image();
                            chatUser.mId = Integer.parseInt(user.getId());
                            chatUser.mNickname = user.getNickname();
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("jsonChatUser", new Gson().toJson(chatUser));
                        AppUser.getInstance().getUser().getSex();
                        ApplicationUtil.jumpToActivity(context, LdpZChatActivity.class, bundle);
                    }
                });
            } else {
                // The noble icon and its stroke are always shown or hidden together.
                if (user.getNoble() == 0) {
                    holder.nobleIcon.setVisibility(View.GONE);
                    holder.nobleStroke.setVisibility(View.GONE);
                } else {
                    holder.nobleIcon.setVisibility(View.VISIBLE);
                    holder.nobleStroke.setVisibility(View.VISIBLE);
                }

                ImageHelper.loadImageSafe(user.getHead_image(), holder.headImage, R.drawable.vnmk_header_list_defualt);

                holder.ageText.setText(user.getAge() + "岁");
                String height = user.getHeight();
                // "cm" is appended only when missing: "170" and "170cm" both end up as 170cm.
                if (height.contains("cm"))
                    holder.heightText.setText("身高  " + height);
                else
                    holder.heightText.setText("身高  " + height + "cm");
                String weight = user.getWeight();
                // The raw weight is mapped through the "weight" config lookup, which has to return
                // digits for parseInt. Results below 40 are shown as 60kg, for example a lookup of
                // "35" shows 60kg and "52" shows 52kg. A null or empty weight also shows 60kg.
                if (!TextUtils.isEmpty(weight)) {

                    int weightKg = Integer.parseInt(AppSys.getInstance().getUserConfigManager().getArrangeConfigValue("weight", weight));
                    if (weightKg < 40) {
                        holder.weightText.setText("体重  60kg");
                    } else
                        holder.weightText.setText("体重  " + weightKg + "kg");

                } else {
                    holder.weightText.setText("体重  " + 60 + "kg");
                }
            }
            holder.nameText.setText(user.getNickname());
            holder.cityText.setText(user.getCity());

            // The listeners are replaced on every bind, so a recycled row always acts on the user
            // now bound to it. An audio tap calls directly; a video tap goes through fetchUserInfo
            // first.
            holder.audioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startAudioCall(user);
                }
            });
            holder.videoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fetchUserInfo(user);
                }
            });

        }

        return convertView;
    }

    public void setHasLocation(boolean hasLocation) {
        this.hasLocation = hasLocation;
    }

    /**
     * Every step checks for null, so this can be called when nothing is playing. The player is
     * released and set to null so that the next playback creates a fresh one. The icon goes back
     * to its still frame and the duration text is shown again.
     */
    public void stopPlayVoice() {
        playingPosition = -1;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (null != voiceAnimation && voiceAnimation.isRunning()) {
            voiceAnimation.stop();
        }
        if (null != voiceIcon) {
            voiceIcon.setImageResource(R.drawable.cjk_ic_same_city_voice_03);
        }
        if (null != voiceTimeText) {
            voiceTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds views for either row layout; the fields of the layout that was not inflated stay null.
     */
    static class ItemViewHolder {
        public RoundImageView headImage;
        public ImageView vipIcon;
        public ImageView chatButton;
        public TextView rankLevelText;
        public TextView nameText;
        public TextView signatureText;
        public TextView cityText;
        public TextView ageText;
        public TextView distanceText;
        public ImageView audioButton;
        public ImageView videoButton;
        public View nobleStroke;
        public ImageView nobleIcon;
        public RelativeLayout voiceLayout;
        public ImageView voiceIcon;
        public TextView voiceTimeText;

        public TextView weightText, heightText;
        public View bgView;
        public View dividerView;
        public LinearLayout noSameFooter;
        public LinearLayout noSameHeader;
    }

    /**
     * Callback that receives a row position; the constructor stores it.
     */
    public static interface OnVoiceClickListener {
        void onVoiceClick(int pos);
    }

}
