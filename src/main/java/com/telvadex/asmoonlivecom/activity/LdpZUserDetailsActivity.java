/*
 * Shows another user's profile page. It loads the profile from the user_info endpoint using the
 * USER_ID intent extra, then fills the header (a looping muted video, a photo carousel or a
 * blurred avatar), the name, status, rank, prices and stats, and builds a tab pager of profile,
 * album and video fragments. Click handlers drive follow and unfollow, paid unlocking of the
 * weixin contact, video calls, chat, reporting and the guard dialog. Each of these makes an async
 * HTTP call whose callback writes shared fields such as followState, userIdStr, the prices and
 * headImageUrl. onCreate must call initViews before loadUserInfo, because the result handler
 * writes into the views that initViews looks up.
 */
package com.telvadex.asmoonlivecom.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alice.widget.ImageWatcher;
import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.HomeFragmentAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.AVideo;
import com.telvadex.asmoonlivecom.bean.AlbumRobot;
import com.telvadex.asmoonlivecom.bean.Call;
import com.telvadex.asmoonlivecom.bean.ChatUser;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.db.utils.DaoUtils;
import com.telvadex.asmoonlivecom.dialog.ThemeDialog;
import com.telvadex.asmoonlivecom.fragment.AlbumFragment;
import com.telvadex.asmoonlivecom.fragment.GuardHerFragment;
import com.telvadex.asmoonlivecom.fragment.RechargeDialogFragment;
import com.telvadex.asmoonlivecom.fragment.UserDetailsFragment;
import com.telvadex.asmoonlivecom.fragment.VideoFragment;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.DialogFragmentHelper;
import com.telvadex.asmoonlivecom.util.FollowManager;
import com.telvadex.asmoonlivecom.util.GlideUtil;
import com.telvadex.asmoonlivecom.util.GuideUtil;
import com.telvadex.asmoonlivecom.util.PhotoManager;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;
import com.telvadex.asmoonlivecom.util.Properties;
import com.telvadex.asmoonlivecom.util.RankHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.telvadex.asmoonlivecom.util.UserBehaviorScriptManager;
import com.telvadex.asmoonlivecom.widget.ColorFlipPagerTitleView;
import com.telvadex.asmoonlivecom.widget.ImageCircleView;
import com.telvadex.asmoonlivecom.widget.MyScrollView;
import com.telvadex.asmoonlivecom.widget.UserDetailVideoController;
import com.telvadex.asmoonlivecom.widget.recyclerpage.CacheIjkVideoView;
import com.dueeeke.videoplayer.player.PlayerConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravifen.lib.app.util.AppLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The overridden getCallTarget, getIdentity and getStatus expose this page's call target and
 * loaded state to a callback interface, and onGuardSuccess reloads the profile tab after a guard
 * succeeds.
 */
public class LdpZUserDetailsActivity extends LdpZBaseActivity implements View.OnClickListener, PhotoManager.OnPhotoClickCallBack, GuardHerFragment.OnGuardListener {
    private View statusBarView;

    private MyScrollView scrollView;
    private RelativeLayout photosBgLayout, videoHeaderLayout;
    private ImageView videoPauseIcon;
    private LinearLayout priceLayout;
    private TextView userNickText, headerNicknameText, userIdText;
    private LinearLayout femaleLocationLayout, maleLocationLayout;
    private TextView femaleLocationText, maleLocationText;
    private RelativeLayout femaleFansLayout;
    private TextView followButton;
    private LinearLayout videoButton;
    private RelativeLayout guideVideoLayout;
    private LinearLayout noAlbumLayout;
    private View statusView;
    private TextView statusText;
    private TextView rankLevelText;
    private TextView videoPriceText, audioPriceText;
    private TextView callNumText, callTimeText, fansNumText;

    /**
     * Copied from user_type into a newly built ChatUser when openChat finds no cached chat target.
     */
    public int mUserType;
    /**
     * 1 means the viewer follows this user and 0 means not. It is set from is_concern, flipped by
     * onFollowResult, set to 1 by request 53, and handed back to the caller as the FOLLOW extra.
     */
    private int followState = 0;
    /**
     * toggleFollow sends this action while followState is 0, and the cancel action below while it
     * is 1.
     */
    private final String concernActionText = "concern";//关注
    private final String cancelActionText = "cancel";//取消关注
    /**
     * Stays -1 until the profile loads and is_identity is read. For viewers whose sex is 1,
     * openChat enables calling only when this is 1.
     */
    private int identity = -1;
    /**
     * -1 both before loading and when the response has no status field. Both -1 and 1 show the
     * green dot, while any other value shows the busy dot. onActivityResult treats -1 as the
     * female guide case.
     */
    private int status = -1;
    /**
     * Both prices are read only when the target is female, so for other targets they stay 0 and go
     * into call and chat data as 0.
     */
    private int audioPrice = 0;//音频价格
    private int videoPrice = 0;//视频价格
    /**
     * Read with optString, so it is empty when the response has no weixin field. That empty value
     * makes the paid unlock stop with a toast instead of charging.
     */
    private String weixinAccount;
    /**
     * Stays false in this class and is only sent back as the HI_FLAG result extra.
     */
    private boolean hiFlagUnused = false;
    /**
     * Read from enable_call with a default of 0. openChat uses it for viewers whose sex is not 1.
     */
    private int enableCall = 0;

    private String callVideoUrl;//美女打招呼时候的视频
    /**
     * Set from head_image. It feeds the blurred background, the chat avatar sync, call info, the
     * guard dialog and the report page.
     */
    private String headImageUrl;
    private int level = 0;
    /**
     * Parsed from the USER_ID extra in loadUserInfo. Integer.valueOf throws NumberFormatException
     * when the extra is absent or not numeric.
     */
    private int userId;
    /**
     * The id string from the server response. It stays null until the profile loads, which is why
     * the report action checks it for emptiness first.
     */
    private String userIdStr;
    /**
     * Filled only for targets that are not female, and otherwise stays 0 in the ChatUser built by
     * openChat.
     */
    private int nobleLevel;
    /**
     * A local counter. It moves by one on each successful follow toggle, but only while
     * fansNumText is visible.
     */
    private int fansCount;
    // 没有头像地址时用于模糊背景的默认头像
    private int defaultHeadRes;
    private HomeFragmentAdapter pagerAdapter;
    private MagicIndicator userDetailIndicator;
    private ViewPager userDetailsPager;
    /**
     * Rebuilt on each full load. The profile fragment is always first, followed by album and video
     * for male viewers only.
     */
    private List<Fragment> fragments;
    private UserDetailsFragment userDetailsFragment;
    private VideoFragment videoFragment;
    private AlbumFragment albumFragment;

    /**
     * Three titles for the profile, album and video tabs. For viewers who are not male the pager
     * holds only the profile fragment and the indicator is hidden.
     */
    private String[] tabTitles = new String[]{"资料", "相册", "视频"};
    private List<String> tabTitleList = Arrays.asList(tabTitles);

    private PhotoManager photoManager;
    private CacheIjkVideoView videoView;
    private UserDetailVideoController videoController;
    private boolean isVideoPaused;
    private ImageWatcher imageWatcher;
    /**
     * Index 1 is used for the available states and index 2 for the busy state.
     */
    private int[] statusDotRes = new int[]{R.drawable.sy_white_dot, R.drawable.sy_green_dot, R.drawable.sy_msg_dot};

    private ImageCircleView guideHeadImage;
    private TextView guideNameText;
    private ImageView guardHerImage, headBgImage;
    private GuardHerFragment guardHerFragment;
    /**
     * Taken from the distance intent extra and forwarded unchanged to the chat screen.
     */
    private String distance;

    /**
     * Re-reads USER_ID and refuses to follow the viewer's own id, compared as strings. The action
     * comes from followState, so when followState is 1 the request sends cancel. The loading
     * dialog shown here is dismissed in the callback before onFollowResult applies the result.
     */
    private void toggleFollow() {
        String uid = getIntent().getStringExtra("USER_ID");
        if (uid.equals(String.valueOf(AppUser.getInstance().getUser().getId()))) {
            ApplicationUtil.showToast(this, "无法关注自己");
            return;
        }
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("user_id", uid);
        params.put("action", followState == 1 ? cancelActionText : concernActionText);
        ApplicationUtil.createLoadingDialog(this).show();
        AppAsyncHttpHelper.httpsGet("/app/user/follow.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject data) {
                ApplicationUtil.dismissLoadingDialog();
                onFollowResult(success, data);
            }
        });
    }

    /**
     * Handles the user_check_weixin response. A failed request or a code other than 200 shows a
     * toast. Result 1 shows the account at once, result 2 opens the account dialog, and result 3
     * offers a paid unlock. Any other result does nothing.
     */
    private void onWeixinCheckResult(boolean success, JSONObject data) {
        AppLog.e("aaa", "USER_CHECK_WEIXIN:" + data);
        if (!success) {
            ApplicationUtil.showToast(LdpZUserDetailsActivity.this, getResources().getString(R.string.network_err));
            return;
        }
        int code = data.optInt("code");
        if (code != 200) {
            ApplicationUtil.showToast(LdpZUserDetailsActivity.this, data.optString("desc", getResources().getString(R.string.network_err)));
            return;
        }
        try {
            JSONObject obj = data.optJSONObject("data");
            if (null != obj) {
                int result = obj.optInt("result");
                if (result == 1) {
                    showWeixinDialog();
                } else if (result == 2) {
                    AppSys.getInstance().showAccountDialog();
                } else if (result == 3) {
                    // The paid unlock dialog states the cost from getWeiXinGiftCount. Its check
                    // button first refreshes the viewer's own balance through my_info and then
                    // charges.
                    final Dialog dialog = new Dialog(this, R.style.DialogTheme);
                    dialog.setContentView(R.layout.dialog_pay_for_check_wx);
                    TextView typeTv = dialog.findViewById(R.id.tv_check_type);
                    TextView goldTv = dialog.findViewById(R.id.tv_gold);
                    typeTv.setText(Html.fromHtml(getString(R.string.check_anchor_contact, "微信号")));
                    goldTv.setText(Html.fromHtml(getString(R.string.gold_count_red, PreferenceHelper.getInstance().getWeiXinGiftCount())));
                    dialog.findViewById(R.id.tv_check).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The balance refresh and charge run only when getCallForceVip is 0;
                            // otherwise the tap just closes the dialog.
                            if (PreferenceHelper.getInstance().getCallForceVip() == 0) {
                                AppAsyncHttpHelper.httpsGet("/app/user/my_info.php", null, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                                    @Override
                                    public void onHttpListener(boolean isSuccess, JSONObject data) {
                                        if (isSuccess) {
                                            int c = data.optInt("code");
                                            if (c == 200) {
                                                JSONObject obj = data.optJSONObject("data");
                                                int r = obj.optInt("result");
                                                // Result 2 from my_info opens the account dialog and
                                                // stops before any charge.
                                                if (r == 2) {
                                                    AppSys.getInstance().showAccountDialog();
                                                    return;
                                                }
                                                JSONObject msg = obj.optJSONObject("msg");
                                                String giftCountStr = msg.optString("gift_count");
                                                // parseInt throws NumberFormatException for an empty
                                                // or non-numeric gift_count, and this callback has
                                                // no try around it.
                                                AppUser.getInstance().getUser().setGiftCount(Integer.parseInt(giftCountStr));
                                                // When the balance covers the cost but the target
                                                // has no account, the code shows a toast and does
                                                // not charge. In every other case it charges, and a
                                                // short balance comes back from the server as result
                                                // 6 in onChargeResult. Example: with a balance of
                                                // 50, a cost of 30 and an empty account, it stops
                                                // here.
                                                if (AppUser.getInstance().getUser().getGiftCount() >= PreferenceHelper.getInstance().getWeiXinGiftCount()
                                                        && TextUtils.isEmpty(weixinAccount)) {
                                                    ApplicationUtil.showToast(LdpZUserDetailsActivity.this, "该美女暂无微信号哦");
                                                    return;
                                                }
                                                chargeForWeixin();
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                    dialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 400 shows the server's desc and 500 shows the generic error. Only code 200 with result
     * 1 changes state; any other code or result is ignored. getJSONObject and getInt throw
     * JSONException on missing keys, which the catch below absorbs.
     */
    private void onFollowResult(boolean success, JSONObject data) {
        if (!success) {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }
        int code = data.optInt("code");
        if (code == 400) {
            ApplicationUtil.showToast(this, data.optString("desc", getResources().getString(R.string.network_err)));
            return;
        } else if (code == 500) {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }
        try {
            if (code == 200) {
                JSONObject obj = data.getJSONObject("data");
                int result = obj.getInt("result");
                if (result == 1) {
                    // Example: with followState 1 and fansCount 11 while the fans text is visible,
                    // a successful call sets followState to 0, shows 10, restores the add-follow
                    // background and drops the id from FollowManager.
                    if (followState == 1) {
                        followState = 0;
                        if (fansNumText.getVisibility() == View.VISIBLE) {
                            fansCount--;
                            fansNumText.setText(fansCount + "");
                        }
                        followButton.setBackgroundResource(R.drawable.vnmk_btn_add_follow);
                        ApplicationUtil.showToast(this, "取消关注");
                        FollowManager.getInstance().removeFollowUserId(userId + "");
                        if (null != videoFragment)
                            videoFragment.refreshFollow(false);
                    } else {
                        // The follow branch also records the user through
                        // UserBehaviorScriptManager, and it tells the video fragment about the new
                        // state so its own follow display matches.
                        followState = 1;
                        if (fansNumText.getVisibility() == View.VISIBLE) {
                            fansCount++;
                            fansNumText.setText(fansCount + "");
                        }
                        followButton.setBackgroundResource(R.drawable.vnmk_btn_followed);
                        followButton.setText("");
                        ApplicationUtil.showToast(this, "关注成功");
                        UserBehaviorScriptManager.getInstance().addAnchorId(userId);
                        FollowManager.getInstance().addFollowUserId(userId + "");
                        if (null != videoFragment)
                            videoFragment.refreshFollow(true);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the outgoing call data from loaded fields. The peer's sex is the opposite of the
     * viewer's. A viewer whose sex is 2 puts their own prices on the call; any other viewer uses
     * the target's loaded prices, which are 0 until a female profile has loaded.
     */
    private Call buildCallInfo(int callType) {
        AVideo aVideo = new AVideo();
        aVideo.setName(userNickText.getText().toString());
        aVideo.setId(String.valueOf(userId));
        aVideo.setAvatar(headImageUrl);
        aVideo.setLevel(level);
        if (AppUser.getInstance().getUser().getSex() == 2) {// 自己是女方时使用自己的价格
            aVideo.setSex(1);
            aVideo.setVideoPrice(AppUser.getInstance().getUser().getVideoPrice());
            aVideo.setAudioPrice(AppUser.getInstance().getUser().getAudioPrice());
        } else {// 否则使用对方的价格
            aVideo.setSex(2);
            aVideo.setVideoPrice(videoPrice);
            aVideo.setAudioPrice(audioPrice);
        }

        // The call is marked as not received by this side and carries the greeting video URL,
        // which is null unless a female profile supplied call_video.
        Call call = new Call();
        call.setCallId(-1);
        call.setCallMass(0);
        call.setAVideo(aVideo);
        call.setReceiver(false);
        call.setType(callType);
        call.setCallVideo(callVideoUrl);
        return call;
    }

    /**
     * Maps the charge response. Result 1 reveals the account, result 2 opens the account dialog,
     * and result 6 opens the membership page with 13 and the user id plus a no-money toast. Any
     * other result shows the server's desc, or a fixed fallback message.
     */
    private void onChargeResult(boolean success, JSONObject data) {
        AppLog.e("aaa", "CHARGE:" + data);
        if (!success) {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }
        int code = data.optInt("code");
        if (code != 200) {
            ApplicationUtil.showToast(this, data.optString("desc", getResources().getString(R.string.network_err)));
            return;
        }
        JSONObject obj = data.optJSONObject("data");
        int result = obj.optInt("result");
        if (result == 1) {
            showWeixinDialog();
        } else if (result == 2) {
            AppSys.getInstance().showAccountDialog();
        } else if (result == 6) {
            LdpZMembershipActivity.start(this, 13, userId);
            ApplicationUtil.showToast(this, getResources().getString(R.string.no_money_tip));
        } else {
            ApplicationUtil.showToast(this, data.optString("desc", "服务器异常"));
        }
    }

    /**
     * Every exit path dismisses the loading dialog that loadUserInfo showed. A finishing activity
     * stops there without touching views. With refresh true, only the profile fragment gets the
     * new data and the header is left untouched; otherwise the whole page is built.
     */
    private void onUserInfoResult(boolean success, JSONObject data, boolean refresh) {
        AppLog.d("aaa", "USER_INFO:" + data);
        if (isFinishing()) {
            ApplicationUtil.dismissLoadingDialog();
            return;
        }
        if (!success) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }
        int code = data.optInt("code");
        if (code != 200) {
            ApplicationUtil.dismissLoadingDialog();
            ApplicationUtil.showToast(this, data.optString("desc", getResources().getString(R.string.network_err)));
            return;
        }
        try {
            JSONObject object = data.optJSONObject("data");
            JSONObject msgObj = object.optJSONObject("msg");
            if (null == msgObj) {
                ApplicationUtil.dismissLoadingDialog();
                ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
                return;
            }
            // The refresh path, used after a successful guard, ends here, so counters, follow
            // state and the header keep their earlier values.
            if (refresh) {
                ApplicationUtil.dismissLoadingDialog();
                if (userDetailsFragment != null) {
                    userDetailsFragment.setD(object.toString());
                }
                return;
            }
            String videoData = msgObj.toString();
            headImageUrl = msgObj.getString("head_image");
            // The value is discarded, but getString still requires the nickname key; if it is
            // missing, the catch at the end only dismisses the dialog and the page stays
            // half-built.
            msgObj.getString("nickname");
            int is_concern = msgObj.getInt("is_concern");
            userIdStr = msgObj.getString("id");
            fragments = new ArrayList<>();

            AppLog.e("qqq", "data.toString():" + object.toString());
            userDetailsFragment = UserDetailsFragment.getInstance(object.toString());
            fragments.add(userDetailsFragment);
            // When is_concern is 2, processing stops after the profile fragment is created. No
            // adapter is set, so the pager stays empty and the name, status and header are never
            // filled.
            if (is_concern == 2) {
                ApplicationUtil.dismissLoadingDialog();
                return;
            }
            // followState must be set here, before VideoFragment.newInstance reads it below.
            if (is_concern == 1) {
                followState = 1;
                followButton.setBackgroundResource(R.drawable.vnmk_btn_followed);
                followButton.setText("");
            }

            // Only male viewers get the album and video tabs; everyone else gets the profile tab
            // alone with the indicator hidden.
            if (AppUser.getInstance().getUser().getSex() == User.MALE) {
                albumFragment = AlbumFragment.newInstance(object.toString());
                fragments.add(albumFragment);
                videoFragment = VideoFragment.newInstance(videoData, followState == 1);
                fragments.add(videoFragment);
            } else {
                userDetailIndicator.setVisibility(View.GONE);
            }
            pagerAdapter = new HomeFragmentAdapter(getSupportFragmentManager(), fragments);
            // Keeps every page alive: three fragments give a limit of 2. A single fragment gives
            // 0, which ViewPager raises to its minimum of 1.
            userDetailsPager.setOffscreenPageLimit(fragments.size() - 1);
            userDetailsPager.setAdapter(pagerAdapter);
            initTabs();

            // The video link is read from the data object, not from msg. When it is present, the
            // header plays it muted, looping through the player config from initViews, at screen
            // scale 5, and photos are skipped.
            String videoLink = object.optString("video");
            if (!TextUtils.isEmpty(videoLink)) {
                videoHeaderLayout.setVisibility(View.VISIBLE);
                GlideUtil.loadImage(videoController.getThumb(), "", R.drawable.vnmk_bg_loading_default_square);
                videoView.setUrl(videoLink);
                videoView.setScreenScale(5);
                videoView.setVolume(0, 0);
                videoView.start();
                // The tap handler reads false as "pause on next tap".
                isVideoPaused = false;
            } else {
                videoHeaderLayout.setVisibility(View.GONE);
                // getJSONArray throws when photos is absent, which sends control to the catch and
                // skips the name and status setup below.
                JSONArray photosArray = object.getJSONArray("photos");
                List<AlbumRobot> lst = new ArrayList<>();
                if (photosArray != null && photosArray.length() > 0) {

                    Gson gson = new Gson();
                    final List<AlbumRobot> dataList = gson.fromJson(photosArray.toString(), new TypeToken<List<AlbumRobot>>() {
                    }.getType());
                    // Viewers whose noble value is 0 see only photos whose is_recommend is 0, and
                    // get the blurred avatar when none remain. Any other noble value shows every
                    // photo. Example: with three photos, two of them recommended, a viewer with
                    // noble 0 gets a one-photo carousel.
                    if (AppUser.getInstance().getUser().getNoble() == 0) {
                        for (AlbumRobot albumRobot : dataList) {
                            if (albumRobot.getIs_recommend() == 0) {
                                lst.add(albumRobot);
                            }
                        }
                        if (lst.size() > 0) {
                            headBgImage.setVisibility(View.INVISIBLE);
                            noAlbumLayout.setVisibility(View.GONE);
                            // PhotoManager is a shared instance bound to this layout. The later
                            // lifecycle calls reach it again through getInstance, and only do so
                            // when photoManager was set here.
                            photoManager = PhotoManager.getInstance();
                            photoManager.init(photosBgLayout).attachViewPager(R.id.vp_ad).setRemoteSource(lst).startLoop(true);
                            photoManager.setOnPhotoClickCallBack(LdpZUserDetailsActivity.this);
                        } else {
                            photosBgLayout.setVisibility(View.INVISIBLE);
                            noAlbumLayout.setVisibility(View.GONE);
                            // With no photo to show, the avatar is downloaded, or the default head
                            // is used, and blurred in the background as the header image.
                            new BlurBackgroundTask().execute(headImageUrl);
                        }
                    } else {
                        headBgImage.setVisibility(View.INVISIBLE);
                        noAlbumLayout.setVisibility(View.GONE);
                        photoManager = PhotoManager.getInstance();
                        photoManager.init(photosBgLayout).attachViewPager(R.id.vp_ad).setRemoteSource(dataList).startLoop(true);
                        photoManager.setOnPhotoClickCallBack(LdpZUserDetailsActivity.this);
                    }

                } else {
                    photosBgLayout.setVisibility(View.INVISIBLE);
                    noAlbumLayout.setVisibility(View.GONE);
                    new BlurBackgroundTask().execute(headImageUrl);
                }
            }

            userIdText.setText("ID：" + userIdStr);
            userNickText.setText(msgObj.optString("nickname"));
            headerNicknameText.setText(msgObj.optString("nickname"));
            // Example: a missing status or 1 shows the green dot with the message or video label,
            // while 0 or 2 shows the busy dot.
            status = msgObj.optInt("status", -1);
            if (status == -1) {
                statusView.setBackgroundResource(statusDotRes[1]);
                statusText.setText("可私信");
            } else if (status == 1) {
                statusView.setBackgroundResource(statusDotRes[1]);
                statusText.setText("可视频");
            } else {
                statusView.setBackgroundResource(statusDotRes[2]);
                statusText.setText("忙碌中");
            }
            enableCall = msgObj.optInt("enable_call", 0);
            identity = msgObj.optInt("is_identity", -1);

            mUserType = msgObj.optInt("user_type");

            level = msgObj.optInt("level");
            // Pushes the fresh avatar and level into the cached chat target, if the main activity
            // holds one for this user.
            updateChatTargetAvatar(userId, headImageUrl, level);

            // The female branch uses getInt for the prices and fans and getString for the call
            // stats, so a missing key sends control to the catch with the loading dialog
            // dismissed. The price row shows only to viewers whose noble value is 1, and rank
            // icons use variant 2.
            if (msgObj.getString("sex").equals("女")) {// 对方是女的
                callVideoUrl = msgObj.optString("call_video");// 美女打招呼时候的视频
                videoPrice = msgObj.getInt("video_price");// 视频价格
                audioPrice = msgObj.getInt("audio_price");// 语音价格
                videoPriceText.setText(videoPrice + "金币/分钟");
                audioPriceText.setText(audioPrice + "金币/分钟");
                priceLayout.setVisibility((AppUser.getInstance().getUser().getNoble() == 1) ? View.VISIBLE : View.GONE);
                int rankRes = RankHelper.getHelper().getRankIconBy(level, 2);
                rankLevelText.setText(String.valueOf(level));
                rankLevelText.setBackgroundResource(rankRes);
                femaleLocationLayout.setVisibility(View.GONE);
                femaleLocationText.setText(msgObj.optString("place"));
                maleLocationLayout.setVisibility(View.GONE);
                femaleFansLayout.setVisibility(View.GONE);
                callNumText.setText(msgObj.getString("connection_num"));
                callTimeText.setText(msgObj.getString("connection_time"));
                fansCount = msgObj.getInt("fans");
                fansNumText.setText(fansCount + "");
                // The call count, call time and fan count are drawn with the bundled cp.ttf font.
                Typeface typeface = Typeface.createFromAsset(getAssets(), "cp.ttf");
                callNumText.setTypeface(typeface);
                callTimeText.setTypeface(typeface);
                fansNumText.setTypeface(typeface);
                weixinAccount = msgObj.optString("weixin");
                // The guard button appears only for female targets, and only while
                // PreferenceHelper does not report verifying mode.
                if (!PreferenceHelper.getInstance().isVerifying()) {
                    guardHerImage.setVisibility(View.VISIBLE);
                }
            } else {
                // Targets that are not female have no prices. Their rank icons use variant 1, and
                // their location shows in the male location row.
                nobleLevel = msgObj.optInt("noble");
                videoPriceText.setVisibility(View.GONE);
                audioPriceText.setVisibility(View.GONE);
                int rankRes = RankHelper.getHelper().getRankIconBy(level, 1);
                rankLevelText.setText(String.valueOf(level));
                rankLevelText.setBackgroundResource(rankRes);
                femaleLocationLayout.setVisibility(View.GONE);
                maleLocationText.setText(msgObj.optString("place"));
                maleLocationLayout.setVisibility(View.VISIBLE);
                femaleFansLayout.setVisibility(View.GONE);
            }

            ApplicationUtil.dismissLoadingDialog();
        } catch (JSONException e) {
            ApplicationUtil.dismissLoadingDialog();
            e.printStackTrace();
        }
    }

    /**
     * Looks up every view, routes all clicks to onClick, makes the photo, background and video
     * headers square at the phone width, and sets the video to loop. Must run before loadUserInfo,
     * whose callback writes into these fields.
     */
    private void initViews() {
        statusBarView = findViewById(R.id.status_bar_view);

        headerNicknameText = findViewById(R.id.tv_header_nickname);

        scrollView = findViewById(R.id.sv);
        photosBgLayout = findViewById(R.id.rl_photos_bg);
        headBgImage = findViewById(R.id.iv_head_bg);
        videoHeaderLayout = findViewById(R.id.rl_video_header);
        videoView = findViewById(R.id.plvv_video);
        videoView.setIsMobileAutoPlay(true);
        videoView.setPlayerConfig(new PlayerConfig.Builder().setLooping().build());
        videoController = new UserDetailVideoController(this);
        videoView.setVideoController(videoController);
        // All three header layers get height Properties.phoneWidth, so they stack as the same
        // square behind the profile info.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headBgImage.getLayoutParams();
        params.height = Properties.phoneWidth;
        headBgImage.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) photosBgLayout.getLayoutParams();
        params.height = Properties.phoneWidth;
        photosBgLayout.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) videoHeaderLayout.getLayoutParams();
        params.height = Properties.phoneWidth;
        videoHeaderLayout.setLayoutParams(params);
        priceLayout = findViewById(R.id.ll_price);
        videoPauseIcon = findViewById(R.id.iv_video_pause);
        userNickText = findViewById(R.id.tv_user_nick);
        userIdText = findViewById(R.id.tv_user_id);
        femaleLocationText = findViewById(R.id.tv_female_location);
        maleLocationText = findViewById(R.id.tv_male_location);
        femaleLocationLayout = findViewById(R.id.ll_female_location);
        maleLocationLayout = findViewById(R.id.ll_male_location);
        femaleFansLayout = findViewById(R.id.rl_female_fans);
        followButton = findViewById(R.id.iv_follow);
        noAlbumLayout = findViewById(R.id.ll_no_album);
        statusView = findViewById(R.id.view_status);
        statusText = findViewById(R.id.tv_status);
        rankLevelText = findViewById(R.id.iv_rank_level);
        videoPriceText = findViewById(R.id.tv_video_price);
        audioPriceText = findViewById(R.id.tv_audio_price);
        userDetailIndicator = findViewById(R.id.ml_user_detail);
        userDetailsPager = findViewById(R.id.vp_user_details);
        callNumText = findViewById(R.id.tv_call_num);
        callTimeText = findViewById(R.id.tv_call_time);
        fansNumText = findViewById(R.id.tv_fans_num);
        videoButton = findViewById(R.id.btn_video);
        guideVideoLayout = findViewById(R.id.rl_guide_video);
        guideHeadImage = findViewById(R.id.iv_guide_head);
        guideNameText = findViewById(R.id.tv_guide_name);
        guardHerImage = findViewById(R.id.iv_guard_her);

        followButton.setOnClickListener(this);
        videoHeaderLayout.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        guideVideoLayout.setOnClickListener(this);
        guardHerImage.setOnClickListener(this);
        findViewById(R.id.header_img_btn_back).setOnClickListener(this);
        findViewById(R.id.iv_more).setOnClickListener(this);
        findViewById(R.id.btn_send_message).setOnClickListener(this);
        findViewById(R.id.ll_parent_btn).setOnClickListener(this);
        findViewById(R.id.tv_check_weixin).setOnClickListener(this);
        // 设置状态栏渐变动画颜色
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        StatusBarUtil.setStatusBarDarkMode(this);
        // Falls back to 20dp when the platform status_bar_height dimension cannot be found.
        int statusBarHeight = ApplicationUtil.dip2px(20);
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        params = (RelativeLayout.LayoutParams) headerNicknameText.getLayoutParams();
        // The header height is the status bar plus 46dp. For example, a 60px status bar plus 46dp
        // converted to 138px gives 198px. The scroll listener below captures this height.
        params.height = statusBarHeight + ApplicationUtil.dip2px(46);
        int headerHeight = params.height;
        headerNicknameText.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) userDetailsPager.getLayoutParams();
        // Sizes the tab pager to the screen height minus 106dp, so that once the tabs pin under
        // the header the pager fills the rest of the screen.
        params.height = ApplicationUtil.getScreenHeight(this) - ApplicationUtil.dip2px(106);
        userDetailsPager.setLayoutParams(params);
        // Fades the header nickname in with scroll distance until the tab strip reaches the
        // header. From then on the nickname stays opaque and MyScrollView is told to stop
        // scrolling, so the pager content scrolls instead.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                int[] location = new int[2];
                userDetailIndicator.getLocationOnScreen(location);
                int tabX = location[0];
                int tabY = location[1];
                // 标签栏滚到顶部标题下方时，标题完全显示并停止外层滚动
                if (tabY < headerHeight + 10) {
                    headerNicknameText.setAlpha(1.0f);
                    scrollView.setNeedScroll(false);
                } else {
                    // Alpha is scrollY divided by 1000, capped at 1. For example, scrollY 250
                    // gives 0.25, and 1500 gives 1.
                    float fadeLength = 1000.0f;
                    float fraction = scrollY / fadeLength;
                    float rate = fraction > 1 ? 1 : fraction;
                    headerNicknameText.setAlpha(rate);
                    scrollView.setNeedScroll(true);
                }
            }
        });
    }

    /**
     * Builds the tab strip over tabTitleList. Tapping a title moves the pager, and
     * ViewPagerHelper.bind keeps the indicator in step with swipes. Called only after the pager
     * adapter is set.
     */
    private void initTabs() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.65f);
        // Adjust mode makes the titles share the strip width equally instead of scrolling.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitleList == null ? 0 : tabTitleList.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the fixed 24dp line width. A 100dp radius against a 3dp line
                // height gives fully rounded ends.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 24));
                indicator.setRoundRadius(UIUtil.dip2px(context, 100));
                indicator.setColors(ContextCompat.getColor(LdpZUserDetailsActivity.this, R.color.color_theme_purple));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                ColorFlipPagerTitleView colorFlipPagerTitleView = new ColorFlipPagerTitleView(context);
                colorFlipPagerTitleView.setText(tabTitleList.get(position));
                colorFlipPagerTitleView.setNormalColor(ContextCompat.getColor(LdpZUserDetailsActivity.this, R.color.text_70));
                colorFlipPagerTitleView.setSelectedColor(ContextCompat.getColor(LdpZUserDetailsActivity.this, R.color.text_20));
                colorFlipPagerTitleView.setTextSize(17);
                colorFlipPagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                colorFlipPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        userDetailsPager.setCurrentItem(position);
                    }
                });
                return colorFlipPagerTitleView;
            }

        });
        userDetailIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(userDetailIndicator, userDetailsPager);
    }

    /**
     * Posts the charge with the loaded userIdStr, sub_type 36 and money equal to the configured
     * unlock cost. The loading dialog is dismissed before onChargeResult handles the reply.
     */
    private void chargeForWeixin() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("user_id", userIdStr);
        params.put("sub_type", "36");
        params.put("money", "" + PreferenceHelper.getInstance().getWeiXinGiftCount());
        ApplicationUtil.createLoadingDialog(this).show();
        AppAsyncHttpHelper.httpsPost("/app/paycall/charge.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject data) {
                ApplicationUtil.dismissLoadingDialog();
                onChargeResult(success, data);
            }
        });
    }

    /**
     * Viewers whose noble value is 0 get a VIP purchase dialog and no request is sent. Everyone
     * else queries the contact check with type 0, answered by onWeixinCheckResult.
     */
    private void checkWeixinContact() {
        if (AppUser.getInstance().getUser().getNoble() == 0) {
            RechargeDialogFragment rechargeDialog = RechargeDialogFragment.newInstance(R.drawable.vnmk_gz_hg, getString(R.string.check_contact_need_vip), getString(R.string.buy_vip), 2, 14);
            DialogFragmentHelper.showDialogFragment(getSupportFragmentManager(), rechargeDialog);
            return;
        }
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("user_id", userIdStr);
        params.put("type", "0");
        ApplicationUtil.createLoadingDialog(this).show();
        AppAsyncHttpHelper.httpsGet("/app/index/user_check_weixin.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject data) {
                ApplicationUtil.dismissLoadingDialog();
                onWeixinCheckResult(success, data);
            }
        });
    }

    /**
     * Used both for the first load and for the refresh after a guard. It picks the default blur
     * head opposite to the viewer's sex, so a male viewer gets the female head, and reads USER_ID
     * and distance again. The loading dialog is dismissed on every path of onUserInfoResult.
     */
    private void loadUserInfo(boolean refresh) {
        defaultHeadRes = (AppUser.getInstance().getUser().getSex() == User.MALE) ? R.drawable.sy_ic_head_female : R.drawable.sy_ic_head_male;
        Intent intent = getIntent();
        String uid = intent.getStringExtra("USER_ID");
        distance = intent.getStringExtra("distance");
        userId = Integer.valueOf(uid);
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("user_id", uid);
        AppLog.e("aaa", "USER_INFO,params:" + params);
        ApplicationUtil.createLoadingDialog(this).show();
        AppAsyncHttpHelper.httpsGet("/app/index/user_info.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject data) {
                onUserInfoResult(success, data, refresh);
            }
        });
        // Viewers whose sex is 1 record the target through UserBehaviorScriptManager on every
        // load, including refreshes, as well as on follow.
        if (AppUser.getInstance().getUser().getSex() == 1) {
            UserBehaviorScriptManager.getInstance().addAnchorId(userId);
        }
    }

    /**
     * Returns result code 36 with FOLLOW, ID and HI_FLAG extras. Closing is left to
     * AppSys.removeActivity.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("FOLLOW", followState);
        intent.putExtra("ID", userIdStr);
        intent.putExtra("HI_FLAG", hiFlagUnused);
        setResult(36, intent);
        AppSys.getInstance().removeActivity(LdpZUserDetailsActivity.this);
    }

    /**
     * Needs the main activity to be present and returns silently otherwise. It reuses the cached
     * ChatUser for this id or builds one from the page, then overwrites prices, level, enable flag
     * and noble on each call. It marks the conversation read and passes the ChatUser to the chat
     * screen as Gson JSON.
     */
    private void openChat() {
        if (null == AppSys.getInstance().getMainActivity()) {
            return;
        }
        ChatUser chatUser = AppSys.getInstance().getMainActivity().getChatManager().getChatTarget(userId);
        if (chatUser == null) {
            chatUser = new ChatUser();
            chatUser.mHeadImageUrl = headImageUrl;
            chatUser.mId = userId;
            chatUser.mUserType = mUserType;
            chatUser.mNickname = userNickText.getText().toString();
        }

        // 视频和语音价格
        chatUser.mVideoPrice = videoPrice;
        chatUser.mAudioPrice = audioPrice;
        chatUser.mLevel = level;
        // Viewers whose sex is 1 may call only when the target's is_identity was 1; all other
        // viewers depend on enable_call being 1.
        int sex = AppUser.getInstance().getUser().getSex();
        if (sex == 1) {
            chatUser.mEnable = identity == 1;
        } else {
            chatUser.mEnable = enableCall == 1;
        }

        chatUser.mNoble = nobleLevel;
        if (null == AppSys.getInstance().getMainActivity().getChatManager()) {
            return;
        }
        AppSys.getInstance().getMainActivity().getChatManager().readThisMail(chatUser);
        Bundle bundle = new Bundle();
        bundle.putString("jsonChatUser", new Gson().toJson(chatUser));
        bundle.putString("distance", distance);
        Intent intent = new Intent(LdpZUserDetailsActivity.this, LdpZChatActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Leaves the chat cache unchanged when there is no URL, no main activity, no chat manager or
     * no cached target, or when both avatar and level already match. Example: the same URL with
     * level 3 changing to 4 triggers the async update.
     */
    private void updateChatTargetAvatar(int id, String avatarUrl, int level) {
        if (null == avatarUrl) {
            return;
        }
        LdpZMainActivity mainActivity = AppSys.getInstance().getMainActivity();
        if (null == mainActivity) {
            return;
        }
        if (null == mainActivity.getChatManager()) {
            return;
        }
        ChatUser chatUser = mainActivity.getChatManager().getChatTarget(id);
        if (null == chatUser) {
            return;
        }
        if (avatarUrl.equals(chatUser.mHeadImageUrl) && level == chatUser.mLevel) {
            return;
        }
        chatUser.mHeadImageUrl = avatarUrl;
        chatUser.mLevel = level;
        mainActivity.getChatManager().asyncUpdateTargetChatAvatarAndLevel(chatUser);
    }

    /**
     * Shows the weixinAccount loaded with the profile. The copy button puts it on the clipboard as
     * plain text labelled text and closes the dialog.
     */
    private void showWeixinDialog() {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_check_weixin);
        TextView titleText = dialog.findViewById(R.id.dialog_title);
        TextView weixinText = dialog.findViewById(R.id.tv_weixin);
        TextView copyText = dialog.findViewById(R.id.tv_copy);
        titleText.setText(String.format(getResources().getString(R.string.anchor_contact), "微信号"));
        copyText.setText(String.format(getResources().getString(R.string.copy_contact), "微信号"));
        weixinText.setText(weixinAccount);
        copyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData clipData = ClipData.newPlainText("text", weixinAccount);
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(clipData);
                dialog.dismiss();
                ApplicationUtil.showToast(LdpZUserDetailsActivity.this, "微信号已复制到剪贴板");
            }
        });
        dialog.show();
    }

    /**
     * Builds a fresh call of the given type only to pass its AVideo to GuideUtil. Type 1 follows a
     * video call result and type 2 follows request 51.
     */
    private void showGuide(int type, boolean isFemale) {
        new GuideUtil(LdpZUserDetailsActivity.this, buildCallInfo(type).getAVideo(), type).showGuideDialog(isFemale);
    }

    /**
     * Action 1, the second item, opens the membership page with an empty bundle. Any other action
     * value does nothing here.
     */
    private void showVerifyDialog(String tips) {
        new ThemeDialog(this).setMessageTips(tips).setItems(new String[]{"取消", "我要认证"})
                .setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
                    @Override
                    public void onActionClick(int actionType) {
                        if (actionType == 1) {
                            Bundle args = new Bundle();
                            ApplicationUtil.jumpToActivity(LdpZUserDetailsActivity.this, LdpZMembershipActivity.class, args);
                        }
                    }
                }).show();
    }

    /**
     * Viewers whose sex is 1 start the video call for request 50, so onActivityResult can show the
     * guide. Other viewers need a bound phone (binding 1) and identity 1, and otherwise get the
     * bind-phone page or the verify dialog. Their call starts without a result, so no guide
     * follows it.
     */
    private void videoChat() {
        if (AppUser.getInstance().getUser().getSex() == 1) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("CALL", buildCallInfo(1));
            Intent intent = new Intent(LdpZUserDetailsActivity.this, LdpZVideoChatViewActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 50);
        } else {
            if (AppUser.getInstance().getUser().getIsBinding().equals("1")) {
                if (AppUser.getInstance().getUser().getIdentity() == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("CALL", buildCallInfo(1));
                    ApplicationUtil.jumpToActivity(LdpZUserDetailsActivity.this, LdpZVideoChatViewActivity.class, bundle);
                } else {
                    showVerifyDialog("您还没有通过认证，无法向对方发起视频通话");
                }
            } else {
                ApplicationUtil.jumpToActivity(LdpZUserDetailsActivity.this, LdpZBindPhoneActivity.class, null);
            }
        }
    }

    /**
     * The rectangle preset to the screen size is overwritten by getLocalVisibleRect. The method
     * returns true when any part of the view is currently visible.
     */
    public Boolean checkIsVisible(View view) {
        int screenWidth = ApplicationUtil.getScreenWidth(this);
        int screenHeight = ApplicationUtil.getScreenHeight(this);
        Rect rect = new Rect(0, 0, screenWidth, screenHeight);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return view.getLocalVisibleRect(rect) ? true : false;
    }

    @Override
    public Call getCallTarget() {
        // Always describes a video call, type 1, built from the currently loaded fields.
        return buildCallInfo(1);
    }

    @Override
    public int getIdentity() {
        return identity;
    }

    @Override
    public int getStatus() {
        return status;
    }

    public int initStatusBarColor() {
        return getResources().getColor(R.color.transparent);
    }

    /**
     * Requests 50 and 51 show the video or audio guide when the result is OK and the guide extra
     * is set. Request 52 shows the target-busy toast instead. Request 53 ignores the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean isFemale;
        switch (requestCode) {
            case 50: {
                if (resultCode != RESULT_OK) {
                    return;
                }
                // 引导弹窗
                if (data != null) {
                    if (data.getBooleanExtra("guide", false)) {
                        isFemale = status == -1;
                        showGuide(1, isFemale);
                    }
                }
                break;
            }
            case 51: {
                if (resultCode != RESULT_OK) {
                    return;
                }
                // 引导弹窗
                if (data != null) {
                    if (data.getBooleanExtra("guide", false)) {
                        isFemale = status == -1;
                        showGuide(2, isFemale);
                    }
                }
                break;
            }
            case 52: {
                if (resultCode != RESULT_OK) {
                    return;
                }
                if (data != null) {
                    if (data.getBooleanExtra("guide", false)) {
                        ApplicationUtil.showToast(getApplicationContext(), "不好意思，妹子已经在通话了哦！");
                    }
                }
                break;
            }
            // Request 53 can only set following, never clear it. The video fragment is refreshed
            // even when there is no result intent, in which case followed stays false.
            case 53: {
                boolean followed = false;
                if (data != null) {
                    followed = data.getBooleanExtra("TAG_FOLLOW", false);
                    if (followed) {
                        followState = 1;
                        followButton.setBackgroundResource(R.drawable.vnmk_btn_followed);
                        followButton.setText("");
                    }
                }
                if (null != videoFragment)
                    videoFragment.refreshData(followed);
                break;
            }
            default:
                break;
        }
    }

    /**
     * An open image viewer consumes back first. Otherwise the page closes through
     * finishWithResult, so the caller always gets the follow state.
     */
    @Override
    public void onBackPressed() {
        if (!imageWatcher.handleBackPressed()) {
            finishWithResult();
        }
    }

    /**
     * The back button and the system back key both return the follow state. The video and
     * guide-video views both start a video call.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_img_btn_back:
                finishWithResult();
                break;
            case R.id.iv_follow:
                toggleFollow();
                break;
            // The video keeps running under the pause icon state tracked by isVideoPaused; a tap
            // swaps both.
            case R.id.rl_video_header:
                // Example: while the video plays, isVideoPaused is false, so a tap pauses it,
                // shows the icon and flips the flag to true. onResume then leaves it paused.
                if (videoView != null) {
                    if (isVideoPaused) {
                        videoView.start();
                        videoPauseIcon.setVisibility(View.GONE);
                    } else {
                        videoView.pause();
                        videoPauseIcon.setVisibility(View.VISIBLE);
                    }
                    isVideoPaused = !isVideoPaused;
                }
                break;
            case R.id.tv_check_weixin:
                checkWeixinContact();
                break;
            // guardHerFragment is kept in a field so updateGuardDialogInfo can update its count
            // later.
            case R.id.iv_guard_her:
                guardHerFragment = GuardHerFragment.newInstance(userIdStr, headImageUrl, this);
                DialogFragmentHelper.showDialogFragment(getSupportFragmentManager(), guardHerFragment);
                break;
            case R.id.btn_video:
            case R.id.rl_guide_video:
                videoChat();
                break;
            case R.id.btn_send_message:
                openChat();
                break;
            case R.id.iv_more:
                // The more menu is a bottom sheet-style dialog stretched to full width with
                // wrapped height.
                final Dialog dialog = new Dialog(this, R.style.DialogTheme);
                dialog.setContentView(R.layout.dialog_more);
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                dialog.findViewById(R.id.tv_report).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reporting needs the profile to be loaded. It is refused when the locally
                        // stored list string already contains the user id; in both cases the menu
                        // closes.
                        if (!TextUtils.isEmpty(userIdStr)) {
                            String whiteList = DaoUtils.getChatTargetManager().loadWhiteList();
                            if (whiteList != null && whiteList.contains(userId + "")) {
                                ApplicationUtil.showToast(LdpZUserDetailsActivity.this, "你已经举报过该用户了");
                            } else {
                                LdpZReportAnchorActivity.start(LdpZUserDetailsActivity.this, userId, userNickText.getText().toString(), headImageUrl);
                            }
                        }
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * initViews must come before loadUserInfo. imageWatcher is created last and is read only by
     * onBackPressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);
        pageName = "用户详情页";
        initViews();
        loadUserInfo(false);
        imageWatcher = ImageWatcher.Helper.with(this).create();
    }

    /**
     * Stops the shared photo loop through the singleton and releases the player when the page goes
     * away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (photoManager != null) {
            PhotoManager.getInstance().cancelLoop();
        }
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    /**
     * Clears the profile fragment and reloads with refresh true, so only that fragment gets the
     * new guard data.
     */
    @Override
    public void onGuardSuccess() {
        if (userDetailsFragment != null) {
            userDetailsFragment.rem();
            loadUserInfo(true);
        }
    }

    /**
     * Pauses the carousel loop and the video. The paused flag is left alone so onResume can tell a
     * user pause from a lifecycle pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (photoManager != null) {
            PhotoManager.getInstance().pauseLoop();
        }
        if (videoView != null) {
            videoView.pause();
        }
    }

    /**
     * Restarts the video muted only when the user had not paused it with a tap. The carousel loop
     * restarts only if a carousel was built.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (photoManager != null) {
            PhotoManager.getInstance().startLoop(true);
        }
        if (videoView != null && !isVideoPaused) {
            videoView.setVolume(0, 0);
            videoView.start();
        }
    }

    /**
     * Only above KitKat: shows the spacer view at the status-bar height and makes the bar
     * immersive. The spacer's layout params must be LinearLayout params for the cast to work.
     */
    public void setCustomStatusBar() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0.0f);
        }
    }

    /**
     * Can be called from any thread because the update is posted to the UI thread. Does nothing
     * when the guard dialog was never opened.
     */
    public void updateGuardDialogInfo(final String guardNum) {
        if (null != guardHerFragment) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    guardHerFragment.updateGuardNum(guardNum);
                }
            });
        }
    }

    // 下载头像（或使用默认头像）并模糊处理后作为背景
    private class BlurBackgroundTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Returns the blurred bitmap, or null if any step throws, in which case the header
         * background is left unchanged.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                Bitmap img = null;
                // A null or empty URL uses the default head chosen in loadUserInfo from the
                // viewer's sex.
                if (!TextUtils.isEmpty(params[0])) {
                    URL url = new URL(params[0]);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    try {
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();
                        try {
                            img = BitmapFactory.decodeStream(input);
                        } finally {
                            // The stream is closed and the connection released in finally blocks,
                            // even when decoding throws.
                            input.close();
                        }
                    } finally {
                        connection.disconnect();
                    }
                } else {
                    img = BitmapFactory.decodeResource(getResources(), defaultHeadRes);
                }
                // The blur is applied to the downloaded or default bitmap with the arguments 5 and
                // 2.
                return ApplicationUtil.rsBlur(LdpZUserDetailsActivity.this, img, 5, 2);
            } catch (Exception exe) {
                exe.printStackTrace();
            }
            return null;
        }

        // onPostExecute方法用于在执行完后台任务后更新UI,显示结果
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread after the download, so it can set the image directly; a null
            // result keeps whatever background was there.
            if (null != bitmap) {
                headBgImage.setImageBitmap(bitmap);
            }
        }

    }
}
