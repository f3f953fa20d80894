/*
 * Binds each UserHome into a fragment_home_card row through the base adapter's convert(), which
 * sets the level badge, nickname, stars, signature, online status and, depending on the entry's
 * sex, either anchor price and label or noble marks. Tapping the row opens the user details
 * screen. Tapping the video icon runs requestUserInfo → onUserInfoResult → startVideoCall →
 * buildCall. onUserInfoResult must store call_video in the shared callVideo field before
 * startVideoCall runs, because buildCall copies that field into the Call. All rows share the one
 * field, so it holds whichever response arrived last.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.telvadex.asmoonlivecom.widget.CommonViewHolder;
import com.telvadex.asmoonlivecom.widget.RoundTextView;

import java.util.List;

import org.json.JSONObject;

public class HomeCardAdapter extends CommonRecycleAdapter<UserHome> {

    /**
     * Used for resources, toasts, dialogs and navigation; startVideoCall casts it to Activity, so
     * a video tap needs an Activity context.
     */
    private Context context;
    private List<UserHome> items;
    /**
     * convert() uses index 1 for online values 0 and 1 and index 2 for every other value.
     */
    private final int[] dotColors = { R.drawable.sy_white_dot,
            R.drawable.sy_green_dot, R.drawable.sy_msg_dot };

    /**
     * Written by onUserInfoResult just before startVideoCall, then read by buildCall; empty when
     * the response has no call_video key.
     */
    private String callVideo;

    public HomeCardAdapter(Context context, List<UserHome> items) {
        // The base adapter inflates this layout for every row and hands its views to convert()
        // through the CommonViewHolder.
        super(context, items, R.layout.fragment_home_card);
        this.context = context;
        this.items = items;
    }

    @Override
    protected void convert(CommonViewHolder viewHolder, final UserHome item, int pos) {
        RelativeLayout root = (RelativeLayout) viewHolder.getView(R.id.rl_inside);
        LinearLayout contentLayout = (LinearLayout) viewHolder.getView(R.id.ll_content);
        ImageView photo = (ImageView) viewHolder.getView(R.id.home_inside_user_photo);
        TextView nameText = (TextView) viewHolder.getView(R.id.tv_user_name);
        RatingBar ratingBar = (RatingBar) viewHolder.getView(R.id.rb_star_rank);
        TextView statusText = (TextView) viewHolder.getView(R.id.tv_status);
        TextView levelText = (TextView) viewHolder.getView(R.id.home_inside_user_level);
        TextView signatureText = (TextView) viewHolder.getView(R.id.tv_home_signature);
        TextView priceText = (TextView) viewHolder.getView(R.id.tv_home_price);

        View bgView = viewHolder.getView(R.id.view_bg);
        LinearLayout anchorInfo = (LinearLayout) viewHolder.getView(R.id.ll_anchor_info);
        ImageView nobleIcon = (ImageView) viewHolder.getView(R.id.iv_ic_home_noble);
        View nobleStroke = viewHolder.getView(R.id.v_noble_stroke);
        RoundTextView labelText = (RoundTextView) viewHolder.getView(R.id.rtv_label);
        ImageView imageView = (ImageView) viewHolder.getView(R.id.iv_video);

        // The badge depends on both level and sex, so two users with the same level can show
        // different icons.
        int rankIcon = RankHelper.getHelper().getRankIconBy(item.getLevel(), item.getSex());
        levelText.setBackgroundResource(rankIcon);
        levelText.setText(item.getLevel() + "");
        // 昵称
        nameText.setText(item.getNickname());
        // 星级
        if (item.getStar_rank() > 0) {
            // The star count equals the rank, e.g. rank 3 shows three stars; a rank of 0 or below
            // hides the bar entirely.
            ratingBar.setNumStars(item.getStar_rank());
            ratingBar.setVisibility(View.VISIBLE);
        } else {
            ratingBar.setVisibility(View.GONE);
        }
        // These params are edited in place and reassigned at the end of the branch; the bottom
        // margin is 10dp without a signature and 6dp with one.
        LinearLayout.LayoutParams contentLayoutLp = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        // 签名
        if (TextUtils.isEmpty(item.getSignature())) {
            signatureText.setVisibility(View.GONE);

            contentLayoutLp.setMargins(contentLayoutLp.leftMargin, contentLayoutLp.topMargin,
                    contentLayoutLp.rightMargin, ApplicationUtil.dip2px(10));
        } else {
            signatureText.setText(item.getSignature());
            signatureText.setVisibility(View.VISIBLE);
            // A 15 em width cap with END ellipsizing cuts a long signature to one visible run
            // ending in an ellipsis.
            signatureText.setMaxEms(15);
            signatureText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

            contentLayoutLp.setMargins(contentLayoutLp.leftMargin, contentLayoutLp.topMargin,
                    contentLayoutLp.rightMargin, ApplicationUtil.dip2px(6));
        }
        // Reassigning the params makes the view request layout, so the changed margin is applied
        // even when the row is recycled.
        contentLayout.setLayoutParams(contentLayoutLp);
        // 判断在线状态
        if (item.getOnline() == 0) {
            // Online 0 ("can message") and 1 ("can video") both get the green dot; any other value
            // gets the busy dot and text.
            bgView.setBackgroundResource(dotColors[1]);
            statusText.setText("可私信");
        } else if (item.getOnline() == 1) {
            bgView.setBackgroundResource(dotColors[1]);
            statusText.setText("可视频");
        } else {
            bgView.setBackgroundResource(dotColors[2]);
            statusText.setText("忙碌中");
        }
        // 主播
        if (item.getSex() == 2) {
            // Sex 2 entries get the anchor treatment: the video price goes into the
            // anchor_info_price format string, a radius-30 image loads, and noble marks are
            // hidden.
            priceText.setText(String.format(context.getString(R.string.anchor_info_price), item.getVideo_price()));
            ImageHelper.loadRoundImageForHome(item.getHead_image(), photo, 30, R.drawable.sy_bg_home_place_holder);
            nobleIcon.setVisibility(View.GONE);
            nobleStroke.setVisibility(View.GONE);
            // The label text shows only when evaluate is non-empty, but its background colour is
            // set either way so recycled rows never keep an old colour.
            if (!TextUtils.isEmpty(item.getEvaluate())) {
                labelText.setText(item.getEvaluate());
                labelText.setVisibility(View.VISIBLE);
            } else {
                labelText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.getEvaluate_color())) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse;
                // an empty value instead falls back to label_pink.
                labelText.setBackgroungColor(Color.parseColor(item.getEvaluate_color()));
            } else {
                labelText.setBackgroungColor(ApplicationUtil.getColor(R.color.label_pink, context));
            }

        } else {
            // Every non-2 sex uses the default header placeholder, clears the price, hides the
            // label, and shows the noble marks only when noble is non-zero.
            ImageHelper.loadRoundImageForHome(item.getHead_image(), photo, 30, R.drawable.vnmk_header_list_defualt);
            priceText.setText("");
            labelText.setVisibility(View.GONE);
            if (item.getNoble() == 0) {
                nobleIcon.setVisibility(View.GONE);
                nobleStroke.setVisibility(View.GONE);
            } else {
                nobleIcon.setVisibility(View.VISIBLE);
                nobleStroke.setVisibility(View.VISIBLE);
            }
        }

        // Listeners are replaced on every bind so a recycled view acts on the item it now shows,
        // not the one it showed before.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("USER_ID", item.getId());

                ApplicationUtil.jumpToActivity(context, LdpZUserDetailsActivity.class, bundle);
            }
        });

        // The tap does not start a call directly; it first fetches fresh user info for call_video.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestUserInfo(item);
            }
        });
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so they change whenever items are inserted or removed.
        return i;
    }

    private void requestUserInfo(final UserHome userHome) {

        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        // The server looks up the tapped user by this id; the reply goes only to onUserInfoResult.
        params.put("user_id", userHome.getId());
        AppAsyncHttpHelper.httpsGet("/app/index/user_info.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject data) {
                onUserInfoResult(success, data, userHome);
            }
        });
    }

    private void onUserInfoResult(boolean success, JSONObject data, UserHome userHome) {
        // A transport failure or any code other than 200 dismisses the loading dialog, shows a
        // toast and starts no call; for a non-200 code the server's desc text is preferred over
        // network_err.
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
            // If data or msg is missing, optJSONObject returns null, the next dereference throws,
            // and the catch swallows it, so nothing happens and no toast appears.
            JSONObject jsonData = data.optJSONObject("data");
            JSONObject userMsg = jsonData.optJSONObject("msg");

            callVideo = userMsg.optString("call_video");
            startVideoCall(userHome);

        } catch (Exception e) {
            e.printStackTrace();
        }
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
        // User.MALE callers skip all checks and start the chat screen for a result with request
        // code 50, which arrives in that Activity's onActivityResult.
        if (AppUser.getInstance().getUser().getSex() == User.MALE) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("CALL", buildCall(userHome, Call.VIDEO));
            Intent intent = new Intent(context, LdpZVideoChatViewActivity.class);
            intent.putExtras(bundle);
            ((Activity) context).startActivityForResult(intent, 50);
        } else {
            // Other callers need isBinding "1" (otherwise they are sent to phone binding) and
            // identity 1 (otherwise they see the certification dialog).
            if (AppUser.getInstance().getUser().getIsBinding().equals("1")) {
                if (AppUser.getInstance().getUser().getIdentity() == 1) {
                    // When dynamic .so loading is enabled and the custom ABI directory check
                    // fails, the patch dialog is shown instead of opening the call.
                    if (SoPatchManager.soDynamicLoadEnable() &&
                            !SoPatchManager.checkAbiPath(AppSys.getInstance(), AppSys.getInstance().getCustomAbiDir())) {
                        SoPatchManager.showForePatchSoDialog((Activity) context);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("CALL", buildCall(userHome, Call.VIDEO));
                        ApplicationUtil.jumpToActivity(context, LdpZVideoChatViewActivity.class, bundle);
                    }
                } else {
                    showCertifyDialog("您还没有通过认证，无法向对方发起视频通话");
                }
            } else {
                ApplicationUtil.jumpToActivity(context, LdpZBindPhoneActivity.class, null);
            }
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
        // Every call built here has id -1, mass 0, receiver false and the callVideo from the
        // latest user_info response.
        call.setCallId(-1);
        call.setCallMass(0);
        call.setAVideo(video);
        call.setReceiver(false);
        call.setType(type);
        call.setCallVideo(callVideo);
        return call;
    }
}
