/*
 * Runs the app's main screen. A bottom tab bar swaps fragments in one container, and overlay
 * panels show an incoming video call invitation, an online-user card, a VIP discount countdown and
 * a scrolling notice. onCreate picks the first tab, builds the ChatManager and sends the session
 * request; the response handler copies server switches and counts into PreferenceHelper and
 * singleton managers. onStart holds back the chat manager's first start until the user-ban request
 * answers. State shared between click handling, lifecycle callbacks and delayed Runnables lives in
 * fields such as currentTabIndex, ipVoiceTargetUser, onlineUser and the single Handler, and each
 * overlay is dismissed by its own timeout or by calling its show method with null.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.ChatUser;
import com.telvadex.asmoonlivecom.bean.NoticeModel;
import com.telvadex.asmoonlivecom.bean.OnlineUser;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.db.manager.GreenDaoManager;
import com.telvadex.asmoonlivecom.db.utils.DaoUtils;
import com.telvadex.asmoonlivecom.dialog.ThemeDialog;
import com.telvadex.asmoonlivecom.fragment.DiscoveryFragment;
import com.telvadex.asmoonlivecom.fragment.DynamicTabFragment;
import com.telvadex.asmoonlivecom.fragment.EarnMoneyFragment;
import com.telvadex.asmoonlivecom.fragment.HomeFragment;
import com.telvadex.asmoonlivecom.fragment.MailFragment;
import com.telvadex.asmoonlivecom.fragment.MineFragment;
import com.telvadex.asmoonlivecom.fragment.PermissionFragment;
import com.telvadex.asmoonlivecom.fragment.RankListFragment;
import com.telvadex.asmoonlivecom.fragment.TipsDialogFragment;
import com.telvadex.asmoonlivecom.service.ForegroundService;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ChannelUtil;
import com.telvadex.asmoonlivecom.util.ChatManager;
import com.telvadex.asmoonlivecom.util.DaemonService;
import com.telvadex.asmoonlivecom.util.DialogFragmentHelper;
import com.telvadex.asmoonlivecom.util.FirstChatGiftManager;
import com.telvadex.asmoonlivecom.util.FollowManager;
import com.telvadex.asmoonlivecom.util.GuideUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.NotifyManager;
import com.telvadex.asmoonlivecom.util.PayUtil;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.telvadex.asmoonlivecom.util.TaskManager;
import com.telvadex.asmoonlivecom.util.UpgradeUtil;
import com.telvadex.asmoonlivecom.util.UserScriptManager;
import com.telvadex.asmoonlivecom.util.VideoManager;
import com.telvadex.asmoonlivecom.util.VipCheckManager;
import com.telvadex.asmoonlivecom.util.WebSocketUtil;
import com.telvadex.asmoonlivecom.widget.NoticeView;
import com.telvadex.asmoonlivecom.widget.headsup.HeadsUpManager;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;
import com.google.gson.Gson;
import com.qiniu.android.utils.StringUtils;
import com.umeng.umcrash.UMCrash;
import com.dravifen.lib.app.util.AppLog;
import com.dravifen.lib.app.util.AppUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnVipListener so the VipCheckManager built in onCreate can call onVip, and
 * OnClickListener so every tab and overlay button registered in initViews routes to the one
 * onClick switch.
 */
public class LdpZMainActivity extends LdpZBaseActivity implements View.OnClickListener, VipCheckManager.OnVipListener {

    /**
     * Taken from getSupportFragmentManager in onCreate before any tab is selected, because both
     * the restore pass and setFragmentSelection build their transactions on it.
     */
    private FragmentManager fragmentManager;
    /**
     * Each tab fragment is created the first time its tab is selected and is only shown or hidden
     * after that. A null field therefore means the tab has not been opened by this activity
     * instance, and setFragmentSelection uses that to choose between add and show.
     */
    private HomeFragment homeFragment;
    private MailFragment mailFragment;
    private EarnMoneyFragment earnMoneyFragment;
    private DiscoveryFragment discoveryFragment;
    private MineFragment mineFragment;
    private RankListFragment rankListFragment;

    private RelativeLayout homeTabLayout;
    private ImageView homeTabIcon;
    private TextView homeTabText;

    private ImageView mailTabIcon;
    private RelativeLayout mailTabLayout;
    private TextView mailTabText;

    private RelativeLayout discoveryTabLayout;
    private ImageView discoveryTabIcon;
    private TextView discoveryTabText;

    private RelativeLayout settingTabLayout;
    private ImageView settingTabIcon;
    private TextView settingTabText;

    private RelativeLayout rankTabLayout;
    private ImageView rankTabIcon;
    private TextView rankTabText;

    private View ipVoiceLayout;
    private View ipVoiceAcceptButton;
    private View ipVoiceRefuseButton;
    private ImageView ipVoiceHeaderImage;
    private TextView ipVoiceNicknameText;
    private View ipVoiceButtonLayout;
    private View ipVoiceHangupButton;
    private ChatManager chatManager;
    private ThemeDialog themeDialog;
    private MediaPlayer ringPlayer;
    /**
     * The caller of the invitation now on the voice panel. It is set when the panel is shown and
     * cleared when it is dismissed, and showIpVoiceRingLayout checks it to decide whether a hide
     * request has anything to tear down.
     */
    private ChatUser ipVoiceTargetUser;
    private View mainMessageView;
    private View onlineNotificationView;
    private ImageView onlinerHeaderImage;
    private TextView onlinerNicknameText;
    private TextView onlinerHeightText;
    private TextView onlinerAgeText;
    private TextView onlinerLocationText;
    private TextView onlinerMatchDescText;
    private View onlinerChatButton;
    private View onlinerIgnoreButton;
    /**
     * The user shown on the online card, read by the chat and avatar buttons in onClick and
     * cleared when the card is hidden.
     */
    private OnlineUser onlineUser;
    /**
     * True between onStop and the next onStart, so other code can ask through isStop whether the
     * screen is in the background.
     */
    private boolean stopped;
    private View taskRedDot;

    private LinearLayout vipDiscountLayout;
    private TextView vipDiscountText;
    private TextView vipDiscountTimeText;
    private View dynamicTabLayout;
    private TextView dynamicTabText;
    private ImageView dynamicTabIcon;
    private DynamicTabFragment dynamicTabFragment;
    private LinearLayout bottomTabLayout;
    private NoticeView noticeView;
    /**
     * Filled from the session response's "other" section and read by showNoticeIfNeeded, so the
     * notice is queued only after the session call has answered.
     */
    private String noticeContent;
    /**
     * Created in onCreate and used only for the VIP discount countdown. showVipDiscountIcon and
     * onDestroy clear everything queued on it with removeCallbacksAndMessages(null).
     */
    private Handler handler;
    private String noticeUrl;

    /**
     * Posted on ipVoiceLayout for 30 s when an invitation appears. Because ipVoiceTargetUser is
     * still set when it fires, the hide path runs exactly as for the refuse button, including the
     * hung-up call record.
     */
    private final Runnable ipVoiceTimeout = new Runnable() {

        @Override
        public void run() {
            showIpVoiceRingLayout(false, null);
        }
    };

    /**
     * Fires 8 s after the online card appears. It marks the card closed on the chat manager before
     * hiding it, so an unanswered card counts the same as one the user ignored.
     */
    private final Runnable onlineNotificationTimeout = new Runnable() {

        @Override
        public void run() {
            chatManager.setIsOnlineNotifingClosed(true);
            showOnlineNotification(null);
        }
    };

    /**
     * Compares the stored user id with the logged-in user. When they differ, for example after an
     * account switch, it stores the new id and wipes the UserScriptManager data and its init flag.
     * handleSessionResponse then re-initialises the manager, and onCreate calls this before
     * requestSession so the reset always comes first.
     */
    private void syncUserIdPreference() {
        User user = AppUser.getInstance().getUser();
        if (user != null && PreferenceHelper.getInstance().getUserId() != user.getId()) {
            PreferenceHelper.getInstance().saveUserId(user.getId());
            UserScriptManager.getInstance().clearData();
            UserScriptManager.getInstance().setHasInit(false);
        }
    }

    /**
     * Puts every tab icon and label back to its unselected look in the text_cc colour.
     * setFragmentSelection calls it before highlighting the one chosen tab, so only one tab ever
     * shows as selected.
     */
    private void resetTabIcons() {
        int colorNormal = ApplicationUtil.getColor(R.color.text_cc, this);
        homeTabIcon.setImageResource(R.drawable.vnmk_btn_home_normal);
        homeTabText.setTextColor(colorNormal);
        AppUser.getInstance().getUser().getSex();
        mailTabIcon.setImageResource(R.drawable.vnmk_btn_mail_normal);
        mailTabText.setTextColor(colorNormal);
        discoveryTabIcon.setImageResource(R.drawable.vnmk_btn_home_discovery_normal);
        discoveryTabText.setTextColor(colorNormal);
        settingTabIcon.setImageResource(R.drawable.vnmk_btn_info_normal);
        settingTabText.setTextColor(colorNormal);
        rankTabIcon.setImageResource(R.drawable.vnmk_btn_rank_normal);
        rankTabText.setTextColor(colorNormal);
        dynamicTabIcon.setImageResource(R.drawable.cjk_ico_dt_off);
        dynamicTabText.setTextColor(colorNormal);
    }

    /**
     * Only female users fetch the task list. For everyone else the red dot keeps its layout
     * default.
     */
    private void requestTaskRedDot() {
        if (AppUser.getInstance().getUser().getSex() == User.FEMALE) {
            TaskManager.getInstance().getTaskList(list -> onTaskListLoaded(list));
        }
    }

    /**
     * The list itself is ignored; only TaskManager's hasReceiveAward flag decides whether the task
     * dot is shown.
     */
    private void onTaskListLoaded(List list) {
        refreshTaskRedDot(TaskManager.getInstance().hasReceiveAward());
    }

    /**
     * Looks up every view once and wires all clickable ones to onClick. It must run before
     * setFragmentSelection, which touches the tab icons and the bottom bar.
     */
    private void initViews() {
        AppSys.getInstance().addActivity(this);
        bottomTabLayout = (LinearLayout) findViewById(R.id.ll_home_bottom);
        homeTabLayout = (RelativeLayout) findViewById(R.id.rl_home);
        homeTabIcon = (ImageView) findViewById(R.id.img_home);
        homeTabText = (TextView) findViewById(R.id.tv_home);
        mailTabLayout = (RelativeLayout) findViewById(R.id.rl_mail);
        mailTabIcon = (ImageView) findViewById(R.id.img_mail);
        mailTabText = (TextView) findViewById(R.id.tv_mail);
        discoveryTabLayout = (RelativeLayout) findViewById(R.id.rl_discovery);
        discoveryTabIcon = (ImageView) findViewById(R.id.iv_discovery);
        discoveryTabText = (TextView) findViewById(R.id.tv_discovery);
        taskRedDot = findViewById(R.id.v_task_dot);
        vipDiscountLayout = (LinearLayout) findViewById(R.id.ll_get_chat_coin_discount);
        vipDiscountText = (TextView) findViewById(R.id.tv_vip_discount);
        vipDiscountTimeText = (TextView) findViewById(R.id.tv_vip_discount_time);
        settingTabLayout = (RelativeLayout) findViewById(R.id.rl_setting);
        settingTabIcon = (ImageView) findViewById(R.id.img_setting);
        settingTabText = (TextView) findViewById(R.id.tv_setting);
        rankTabLayout = (RelativeLayout) findViewById(R.id.rl_rank);
        rankTabIcon = (ImageView) findViewById(R.id.img_rank);
        rankTabText = (TextView) findViewById(R.id.tv_rank);
        ipVoiceLayout = findViewById(R.id.ip_voice_notification);
        ipVoiceAcceptButton = findViewById(R.id.btn_ip_voice_accept);
        ipVoiceRefuseButton = findViewById(R.id.btn_ip_voice_refuse);
        ipVoiceHeaderImage = (ImageView) findViewById(R.id.img_ip_voice_header);
        ipVoiceNicknameText = (TextView) findViewById(R.id.tv_ip_voice_nickname);
        ipVoiceHangupButton = findViewById(R.id.btn_ip_voice_hangup);
        ipVoiceButtonLayout = findViewById(R.id.ll_ip_voice_btn);
        mainMessageView = findViewById(R.id.main_message);
        onlineNotificationView = findViewById(R.id.online_notification);
        onlinerNicknameText = (TextView) findViewById(R.id.tv_onliner_nickname);
        onlinerHeightText = (TextView) findViewById(R.id.tv_onliner_height);
        onlinerAgeText = (TextView) findViewById(R.id.tv_onliner_age);
        onlinerLocationText = (TextView) findViewById(R.id.tv_onliner_location);
        onlinerMatchDescText = (TextView) findViewById(R.id.tv_onliner_match_desc);
        onlinerHeaderImage = (ImageView) findViewById(R.id.img_onliner_header);
        onlinerChatButton = findViewById(R.id.tv_onliner_chat);
        onlinerIgnoreButton = findViewById(R.id.tv_onliner_ignore);
        dynamicTabLayout = findViewById(R.id.rl_dynamic);
        dynamicTabText = (TextView) findViewById(R.id.tv_dynamic);
        dynamicTabIcon = (ImageView) findViewById(R.id.iv_dynamic);
        noticeView = (NoticeView) findViewById(R.id.notice_view);
        // The message, online-card and voice panels all get a top margin of the status bar height
        // plus 16 dp, so they float just below the status bar and not under it.
        RelativeLayout.LayoutParams msgParams = (RelativeLayout.LayoutParams) mainMessageView.getLayoutParams();
        msgParams.topMargin = StatusBarUtil.getStatusBarHeight(this) + ApplicationUtil.dip2px(16.0f);
        mainMessageView.setLayoutParams(msgParams);
        RelativeLayout.LayoutParams onlineParams = (RelativeLayout.LayoutParams) onlineNotificationView.getLayoutParams();
        onlineParams.topMargin = StatusBarUtil.getStatusBarHeight(this) + ApplicationUtil.dip2px(16.0f);
        onlineNotificationView.setLayoutParams(onlineParams);
        RelativeLayout.LayoutParams voiceParams = (RelativeLayout.LayoutParams) ipVoiceLayout.getLayoutParams();
        voiceParams.topMargin = StatusBarUtil.getStatusBarHeight(this) + ApplicationUtil.dip2px(16.0f);
        ipVoiceLayout.setLayoutParams(voiceParams);
        homeTabLayout.setOnClickListener(this);
        dynamicTabLayout.setOnClickListener(this);
        mailTabLayout.setOnClickListener(this);
        discoveryTabLayout.setOnClickListener(this);
        settingTabLayout.setOnClickListener(this);
        ipVoiceAcceptButton.setOnClickListener(this);
        ipVoiceRefuseButton.setOnClickListener(this);
        ipVoiceLayout.setOnClickListener(this);
        rankTabLayout.setOnClickListener(this);
        onlineNotificationView.setOnClickListener(this);
        onlinerChatButton.setOnClickListener(this);
        onlinerIgnoreButton.setOnClickListener(this);
        onlinerHeaderImage.setOnClickListener(this);
        vipDiscountLayout.setOnClickListener(this);
        // While the account is in verifying mode, the discovery and rank tabs are removed from the
        // bar. showNoticeIfNeeded and onCreate's tips dialog are skipped in the same mode.
        if (PreferenceHelper.getInstance().isVerifying()) {
            discoveryTabLayout.setVisibility(View.GONE);
            rankTabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the fields the chat screen needs from an online-card user into a ChatUser, counting
     * any vip value above zero as VIP. onClick serialises the result to JSON and passes it to the
     * chat activity under "jsonChatUser".
     */
    private ChatUser toChatUser(OnlineUser onlineUser) {
        ChatUser chatUser = new ChatUser();
        chatUser.mId = Integer.valueOf(onlineUser.getId());
        chatUser.mNickname = onlineUser.getNickname();
        chatUser.mHeadImageUrl = onlineUser.getHead_image();
        chatUser.mIsVip = onlineUser.getVip() > 0;
        chatUser.mUserType = onlineUser.getUser_type();
        chatUser.mLevel = onlineUser.getLevel();
        return chatUser;
    }

    /**
     * Registered as the UMCrash callback in onCreate, so each crash report carries the current
     * user's id, sex, phone and nickname. The text looks like "UID:123 sex:2 phone:...
     * nickName:...".
     */
    private static String buildUserInfoString() {
        StringBuffer buf = new StringBuffer();
        buf.append("UID:").append(AppUser.getInstance().getUser().getId()).append(" sex:").append(AppUser.getInstance().getUser().getSex()).append(" phone:").append(AppUser.getInstance().getUser().getPhone()).append(" nickName:").append(AppUser.getInstance().getUser().getNickName());
        return buf.toString();
    }

    private void runNoticeAnimation() {
        noticeView.startAnim();
    }

    /**
     * Stores the "msg" string from the response's data object under "ban_list" in the user
     * settings. Whether data is present or not, it then marks the ban check done and starts the
     * chat manager, so this request only delays the manager's first start and never prevents it.
     */
    private void handleUserBanResponse(boolean success, JSONObject response) {
        new StringBuilder().append("USER_BAN:").append(response);
        JSONObject data = response.optJSONObject("data");
        if (data != null) {
            try {
                String banList = data.optString("msg");
                SharedPreferences.Editor editor = AppUser.getInstance().getSettings().edit();
                editor.putString("ban_list", banList);
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                userBanChecked = true;
                chatManager.start();
            }
        } else {
            userBanChecked = true;
            chatManager.start();
        }
    }

    /**
     * Sends no parameters. The callback hands the answer to handleUserBanResponse, which finishes
     * the deferred start begun in onStart.
     */
    private void requestUserBan() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        AppAsyncHttpHelper.httpsGet("/app/user/user_ban.php", params, (success, response) -> handleUserBanResponse(success, response));
    }

    /**
     * Reports the user id, the network type and the device model, and hands the answer to
     * handleSessionResponse.
     */
    private void requestSession() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", "" + AppUser.getInstance().getUser().getId());
        params.put("network_state", "" + AppUtil.getNetWorkType(this));
        params.put("phone_brand", "" + Build.MODEL);
        AppAsyncHttpHelper.httpsGet("/app/user/session.php", params, (success, response) -> handleSessionResponse(success, response));
    }

    /**
     * Only a successful request with code 200 is parsed. Other codes toast the server's "desc",
     * falling back to the network_err text, and a failed request toasts network_err directly.
     */
    private void handleSessionResponse(boolean success, JSONObject response) {
        AppLog.e("aaa", "SESSION:" + response);
        if (success) {
            int code = response.optInt("code");
            if (code == 200) {
                try {
                    // org.json's getJSONObject and getInt throw JSONException for a missing key,
                    // and the catch at the bottom absorbs it. A section absent from the reply
                    // therefore skips every section read after it, and values already saved stay
                    // saved.
                    JSONObject data = response.getJSONObject("data");
                    JSONObject login = data.getJSONObject("login");
                    JSONObject script = data.getJSONObject("script");
                    int timerMin = script.optInt("timer_min");
                    int timerMax = script.optInt("timer_max");
                    int readMax = script.optInt("read_max_num");
                    JSONObject userInfo = login.getJSONObject("msg");
                    // When the reply has no "sex", the default of 1 is what gets compared with
                    // User.MALE below.
                    int sex = userInfo.optInt("sex", 1);
                    String sessionId = userInfo.optString("session_id");
                    PreferenceHelper.getInstance().saveSessionId(sessionId);
                    userInfo.optInt("isNewUser", 0);
                    JSONObject firstGiftObj = data.getJSONObject("firstGift");
                    // Flags arrive as integers, and only 1 counts as true. For example, active 1
                    // turns the first-chat gift on and active 0 or a missing key turns it off.
                    if (firstGiftObj != null) {
                        int firstGiftActive = firstGiftObj.optInt("active", 0);
                        FirstChatGiftManager.getInstance().setActive(firstGiftActive == 1 ? true : false);
                        FirstChatGiftManager.getInstance().saveGiftJson(firstGiftObj.optString("firstGift"));
                        FirstChatGiftManager.getInstance().saveSendUserJson(firstGiftObj.optString("sendToUsers"));
                        FirstChatGiftManager.getInstance().setFareNum(firstGiftObj.optInt("fare_num"));
                        FirstChatGiftManager.getInstance().setTotalNum(firstGiftObj.optInt("total_num"));
                        int forceVip = firstGiftObj.optInt("force_vip");
                        FirstChatGiftManager.getInstance().setForceVip(forceVip == 1 ? true : false);
                    }
                    // The script timers are loaded once per user. isHasInit stays true until
                    // syncUserIdPreference resets it, so later session replies do not restart a
                    // running script.
                    if (sex == User.MALE && !UserScriptManager.getInstance().isHasInit()) {
                        UserScriptManager.getInstance().setTimeMin(timerMin);
                        UserScriptManager.getInstance().setTimeMax(timerMax);
                        UserScriptManager.getInstance().setReadMaxNum(readMax);
                        UserScriptManager.getInstance().setStop(false);
                        UserScriptManager.getInstance().initData();
                    }
                    JSONObject shareObj = data.getJSONObject("share");
                    if (shareObj != null) {
                        String shareDesc = shareObj.optString("share_desc");
                        String shareTitle = shareObj.optString("share_title");
                        String shareUrl = shareObj.optString("share_url");
                        String sharePhoto = shareObj.optString("share_photo");
                        PreferenceHelper.getInstance().saveShareDesc(shareDesc);
                        PreferenceHelper.getInstance().saveShareTitle(shareTitle);
                        PreferenceHelper.getInstance().saveShareUrl(shareUrl);
                        PreferenceHelper.getInstance().saveSharePhoto(sharePhoto);
                    }
                    JSONObject smallObj = data.getJSONObject("small");
                    if (smallObj != null) {
                        String smallShareTitle = smallObj.optString("small_share_title");
                        String smallShareUrl = smallObj.optString("small_share_url");
                        String smallShareDownUrl = smallObj.optString("small_share_download_url");
                        PreferenceHelper.getInstance().saveSmallShareTitle(smallShareTitle);
                        PreferenceHelper.getInstance().saveSmallShareUrl(smallShareUrl);
                        PreferenceHelper.getInstance().saveShareDownUrl(smallShareDownUrl);
                    }
                    JSONObject extensionObj = data.getJSONObject("extension");
                    if (extensionObj != null) {
                        // Fractions are saved as whole percentages, truncated. For example, 0.5 is
                        // stored as 50, and a missing key gives NaN, which the int cast turns into
                        // 0.
                        double extensionDivisionMan = extensionObj.optDouble("extension_division_man");
                        PreferenceHelper.getInstance().saveExtensionDivisionMan((int) (extensionDivisionMan * 100));
                        double extensionDivisionWoman = extensionObj.optDouble("extension_division_woman");
                        PreferenceHelper.getInstance().saveExtensionDivisionWoman((int) (extensionDivisionWoman * 100));
                    }
                    JSONObject callObj = data.getJSONObject("call");
                    AppLog.d("aaa", "call:" + callObj);
                    if (callObj != null) {
                        int callForceVip = callObj.optInt("call_force_vip");
                        PreferenceHelper.getInstance().saveCallForceVip(callForceVip);
                        int freeVideoSwitch = callObj.optInt("free_video_switch");
                        PreferenceHelper.getInstance().saveFreeVideoSwitch(freeVideoSwitch);
                        int callMassClientTimer = callObj.optInt("call_mass_client_timer");
                        PreferenceHelper.getInstance().saveCallMassClientTimer(callMassClientTimer);
                        int callMassClientNum = callObj.optInt("call_mass_client_num");
                        PreferenceHelper.getInstance().saveCallMassClientNum(callMassClientNum);
                        int clickNumCancel = callObj.optInt("click_num_cancel");
                        PreferenceHelper.getInstance().saveClickNumCancel(clickNumCancel);
                        int callMassClientMaxNum = callObj.optInt("call_mass_client_max_num");
                        PreferenceHelper.getInstance().saveCallMassClientMaxNum(callMassClientMaxNum);
                        int freeVideoTime = callObj.optInt("free_video_time");
                        PreferenceHelper.getInstance().saveFreeVideoTime(freeVideoTime);
                    }
                    // Reads the delete-script switch and its hour setting from the "delete_script"
                    // section.
                    JSONObject delete_script = data.getJSONObject("delete_script");
                    if (shareObj != null) {
                        int delete_script_switch = delete_script.optInt("delete_script_switch");
                        PreferenceHelper.getInstance().saveDeleteScriptSwitch(delete_script_switch);
                        int delete_script_timer_hour = delete_script.optInt("delete_script_timer_hour");
                        PreferenceHelper.getInstance().saveDeleteScriptTime(delete_script_timer_hour);
                    }
                    JSONObject nobleObj = data.getJSONObject("noble");
                    AppLog.d("vvv", "noble:" + nobleObj);
                    if (nobleObj != null) {
                        int phoneFareSwitch = nobleObj.optInt("phone_fare_switch");
                        PreferenceHelper.getInstance().savePhoneFareSwitch(phoneFareSwitch);
                        int vipSendGold = nobleObj.optInt("vip_send_gold");
                        PreferenceHelper.getInstance().saveVipSendGold(vipSendGold);
                        int vipSendPhoneFare = nobleObj.optInt("vip_send_phone_fare");
                        PreferenceHelper.getInstance().saveVipSendPhoneFare(vipSendPhoneFare);
                        PreferenceHelper.getInstance().saveFareBanner(nobleObj.optString("noble_banner_fare_url"));
                        PreferenceHelper.getInstance().saveGoldBanner(nobleObj.optString("noble_banner_gold_url"));
                    }
                    JSONObject gameObj = data.getJSONObject("game");
                    if (gameObj != null) {
                        int chatSwitch = gameObj.optInt("chat_switch");
                        PreferenceHelper.getInstance().saveChatSwitch(chatSwitch);
                        int gameSwitch = gameObj.optInt("game_switch");
                        PreferenceHelper.getInstance().saveGameSwitch(gameSwitch);
                        int chatLevelSwitch = gameObj.optInt("chat_level_switch");
                        PreferenceHelper.getInstance().saveChatLevelSwitch(chatLevelSwitch);
                    }
                    JSONObject otherObj = data.getJSONObject("other");
                    AppLog.d("aaa", "other:" + otherObj);
                    if (otherObj != null) {
                        int rechargeListSwitch = otherObj.optInt("recharge_list_switch");
                        PreferenceHelper.getInstance().saveRechargeListSwitch(rechargeListSwitch);
                        int callMassLoginTime = otherObj.optInt("call_mass_login_time");
                        PreferenceHelper.getInstance().saveCallMassLoginTime(callMassLoginTime);
                        int userLotterySwitch = otherObj.optInt("user_lottery_switch");
                        PreferenceHelper.getInstance().saveUserLotterySwitch(userLotterySwitch);
                        int userSignSwitch = otherObj.optInt("user_sign_switch");
                        PreferenceHelper.getInstance().saveUserSignSwitch(userSignSwitch);
                        int matchCount = otherObj.optInt("match_gift_count");
                        PreferenceHelper.getInstance().saveMatchCount(matchCount);
                        int videoCount = otherObj.optInt("video_gift_count");
                        PreferenceHelper.getInstance().saveVideoCount(videoCount);
                        int weixinCount = otherObj.optInt("weixin_gift_count");
                        PreferenceHelper.getInstance().saveWeiXinGiftCount(weixinCount);
                        int phoneCount = otherObj.optInt("phone_gift_count");
                        PreferenceHelper.getInstance().savePhoneGiftCount(phoneCount);
                        int qqCount = otherObj.optInt("qq_gift_count");
                        PreferenceHelper.getInstance().saveQqGiftCount(qqCount);
                        int photoCount = otherObj.optInt("photo_gift_count");
                        PreferenceHelper.getInstance().savePhotoGiftCount(photoCount);
                        int chooseChat = otherObj.optInt("choose_chat");
                        PreferenceHelper.getInstance().saveChooseChatSwitch(chooseChat == 1 ? true : false);
                        // Unlike the optInt reads around them, these four reads throw when the key
                        // is missing. That also skips the notice and the trusteeship section
                        // further down.
                        int bisexualSwitch = otherObj.getInt("bisexual_switch");
                        PreferenceHelper.getInstance().saveBisexualSwitch(bisexualSwitch);
                        int eachGold = otherObj.getInt("each_gold");
                        PreferenceHelper.getInstance().saveEachGold(eachGold);
                        String customerContact = otherObj.getString("customer_contact");
                        PreferenceHelper.getInstance().saveCustomerContact(customerContact);
                        String customerPhone = otherObj.getString("customer_phone");
                        PreferenceHelper.getInstance().saveCustomerPhone(customerPhone);
                        // The notice text and link are kept in fields, then showNoticeIfNeeded
                        // queues the notice and starts its animation.
                        noticeContent = otherObj.optString("notice_content");
                        noticeUrl = otherObj.optString("notice_url");
                        showNoticeIfNeeded();
                    }
                    JSONObject trusteeshipObj = data.getJSONObject("trusteeship");
                    if (trusteeshipObj != null) {
                        int behaviorTrusteeshipMax = trusteeshipObj.optInt("behavior_trusteeship_timer_max");
                        PreferenceHelper.getInstance().saveBehaviorTrusteeshipMax(behaviorTrusteeshipMax);
                        int behaviorTrusteeshipMin = trusteeshipObj.optInt("behavior_trusteeship_timer_min");
                        PreferenceHelper.getInstance().saveBehaviorTrusteeshipMin(behaviorTrusteeshipMin);
                        int behaviorTrusteeshipSwitch = trusteeshipObj.optInt("behavior_trusteeship_switch");
                        PreferenceHelper.getInstance().saveBehaviorTrusteeshipSwitch(behaviorTrusteeshipSwitch);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String errDesc = response.optString("desc", getResources().getString(R.string.network_err));
                ApplicationUtil.showToast(this, errDesc);
            }
        } else {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
        }
    }

    /**
     * Does nothing for users who are already VIP. Otherwise it shows a two-button dialog, and only
     * the second button opens the membership screen with request code 38, which onActivityResult
     * checks when the user returns.
     */
    private void showVipDialog(String dialogMessage, int orderType) {
        if (AppUser.getInstance().getUser().isVip()) {
            return;
        }
        if (themeDialog == null) {
            themeDialog = new ThemeDialog(this);
        }
        themeDialog = new ThemeDialog(this).setMessageTips(dialogMessage).setItems(new String[]{"考虑一下", "马上开通"}).setOnActionClickListener(new ThemeDialog.OnActionClickListener() {

            @Override
            public void onActionClick(int index) {
                if (index == 1) {
                    Intent it = new Intent(LdpZMainActivity.this, LdpZMembershipActivity.class);
                    it.putExtra("orderFromType", orderType);
                    // Without an invitation on screen, the message group id and target id are sent
                    // as 0.
                    it.putExtra("orderMsgGroupId", ipVoiceTargetUser != null ? ipVoiceTargetUser.getMsgGroupId() : 0);
                    it.putExtra("orderRobotId", ipVoiceTargetUser != null ? ipVoiceTargetUser.mId : 0);
                    startActivityForResult(it, 38);
                }
            }
        });
        themeDialog.show();
    }

    /**
     * Highlights the chosen tab with its selected icon and the theme purple text colour, after
     * resetTabIcons has dimmed all of them.
     */
    private void setTabSelected(ImageView icon, int selectedIcon, TextView textView) {
        icon.setImageResource(selectedIcon);
        textView.setTextColor(ApplicationUtil.getColor(R.color.color_theme_purple, this));
    }

    private void showGuideDialog(boolean isFinishTask) {
        new GuideUtil(this).showGuideDialog(isFinishTask);
    }

    /**
     * Queues the session notice as a NoticeModel with sub-type 5 on NotifyManager and runs the
     * notice animation. It is skipped in verifying mode or when the content is null or empty.
     */
    private void showNoticeIfNeeded() {
        if (PreferenceHelper.getInstance().isVerifying()) {
            return;
        }
        if (!StringUtils.isNullOrEmpty(noticeContent)) {
            NoticeModel noticeModel = new NoticeModel();
            noticeModel.setContent(noticeContent);
            noticeModel.setNotice_url(noticeUrl);
            noticeModel.setSub_type(5);
            NotifyManager.getInstance().addMessage(noticeModel);
            startNoticeAnim();
        }
    }

    /**
     * Shown whenever the "permission dialog shown" preference is still false. Any exception from
     * showing the fragment is only printed.
     */
    private void showPermissionDialog() {
        if (!PreferenceHelper.getInstance().hasShowPermissionDialog()) {
            try {
                DialogFragmentHelper.showDialogFragment(getSupportFragmentManager(), PermissionFragment.newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the tips dialog once per install by saving the flag right after showing it. A second
     * onCreate then skips it.
     */
    private void showTipsDialog() {
        if (!PreferenceHelper.getInstance().hasShowTips()) {
            DialogFragmentHelper.showDialogFragment(getSupportFragmentManager(), new TipsDialogFragment());
            PreferenceHelper.getInstance().saveShowTips(true);
        }
    }

    /**
     * Plays the bundled jk.ogg asset on a loop until releaseRingtone. The player is assigned
     * before preparation, so even after an IOException it is still released later. Callers show
     * the voice panel only when it is not already visible, so two players are never created
     * together.
     */
    private void playRingtone() {
        ringPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor afd = getAssets().openFd("jk.ogg");
            ringPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            ringPlayer.prepare();
            ringPlayer.setLooping(true);
            ringPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a chat when the launching intent's URI carries a uid query parameter that ChatManager
     * knows as a chat target, then switches to the mail tab. It is a no-op when there is no URI,
     * no uid, no chat manager or no matching target.
     */
    private void handleDeepLink(Intent intent) {
        try {
            Uri uri = intent.getData();
            if (uri != null) {
                String uid = uri.getQueryParameter("uid");
                if (!TextUtils.isEmpty(uid)) {
                    // A non-numeric uid throws NumberFormatException here, and the outer catch
                    // swallows it.
                    int id = Integer.parseInt(uid);
                    ChatUser chatUser = null;
                    if (chatManager != null) {
                        chatUser = chatManager.getChatTarget(id);
                        if (chatUser != null) {
                            Bundle data = new Bundle();
                            data.putString("jsonChatUser", new Gson().toJson(chatUser));
                            ApplicationUtil.jumpToActivity(this, LdpZChatActivity.class, data);
                            setFragmentSelection(2);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulls the field after release, so a second call does nothing and the next invitation builds
     * a new player.
     */
    private void releaseRingtone() {
        if (ringPlayer != null) {
            ringPlayer.release();
            ringPlayer = null;
        }
    }

    /**
     * Public entry points for fragments and other screens. Each forwards to its tab fragment only
     * once that fragment exists.
     */
    public void autoRefreshHome() {
        if (homeFragment == null)
            return;
        homeFragment.autoRefresh();
    }

    public void cancleTrusteeShip() {
        if (getMailFragment() != null) {
            getMailFragment().autoCancleTrusteeship();
        }
    }

    public void freshHomeNearby() {
        if (homeFragment == null)
            return;
        homeFragment.freshNearby();
    }

    /**
     * Builds the manager lazily if a caller arrives before onCreate has created it.
     */
    public ChatManager getChatManager() {
        if (chatManager == null) {
            chatManager = new ChatManager(this);
        }
        return chatManager;
    }

    /**
     * Returns the tab index last selected: 0 home, 2 mail, 3 discovery, 4 mine, 5 rank, 6 dynamic,
     * or -1 before any selection.
     */
    public int getIndex() {
        return currentTabIndex;
    }

    public MailFragment getMailFragment() {
        return mailFragment;
    }

    public RankListFragment getRankListFragment() {
        return rankListFragment;
    }

    /**
     * Lets a fragment hide or restore the whole bottom bar. Both methods assume initViews has
     * already run.
     */
    public void hideBottomTab() {
        bottomTabLayout.setVisibility(View.GONE);
    }

    public boolean isStop() {
        return stopped;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 38 is the request code showVipDialog uses for the membership screen. When the user is
        // VIP on return, the accept and refuse buttons give way to the hang-up button, the ring
        // stops, the 30 s timeout is dropped, and the panel hides 2000 ms later, ending the
        // invitation without a hung-up call message.
        if (requestCode == 38 && AppUser.getInstance().getUser().isVip()) {
            ipVoiceButtonLayout.setVisibility(View.INVISIBLE);
            ipVoiceHangupButton.setVisibility(View.VISIBLE);
            releaseRingtone();
            ipVoiceLayout.removeCallbacks(ipVoiceTimeout);
            ipVoiceLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ipVoiceLayout.setVisibility(View.INVISIBLE);
                    chatManager.setIsVipVoicing(false);
                    ipVoiceTargetUser = null;
                }
            }, 2000);
        } else if (requestCode == 50) {
            if (resultCode != RESULT_OK || data == null)
                return;
            boolean isGuide = data.getBooleanExtra("guide", false);
            if (isGuide) {
                String desc = data.getStringExtra("desc");
                new StringBuilder().append("main ====>").append(desc);
                if (!TextUtils.isEmpty(desc)) {
                    new StringBuilder().append("desc.contains(\"下线\") ====>").append(desc.contains("下线"));
                    showGuideDialog(desc.contains("下线"));
                }
            }
        } else if (requestCode == ApplicationUtil.REQUEST_INSTALL_PERMISSION && resultCode == RESULT_OK) {
            // install the downloaded upgrade package
            if (ApplicationUtil.newApkFile != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", ApplicationUtil.newApkFile);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.fromFile(ApplicationUtil.newApkFile), "application/vnd.android.package-archive");
                }
                startActivity(intent);
            }
        }
        // Runs after every request code, so any screen that returns data can ask to land on the
        // mail tab or pass a new tag list to the dynamic tab.
        if (data != null) {
            boolean back2Mail = data.getBooleanExtra("back2Mail", false);
            if (back2Mail)
                setFragmentSelection(2);
            try {
                List mTagList = (List) data.getSerializableExtra("TAG_LIST");
                if (dynamicTabFragment != null && mTagList != null)
                    dynamicTabFragment.refreshListFragmentData(mTagList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When the last back press was made, in milliseconds, used to detect a second press within
     * 2000 ms.
     */
    private long lastBackPressTime;

    /**
     * The first press only shows a toast. A second press within two seconds sends the task to the
     * background and does not finish the activity, so the main screen and its chat manager keep
     * running.
     */
    @Override
    public void onBackPressed() {
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            ApplicationUtil.showToast(this, "再按一次返回键返回桌面");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * Dispatches every click registered in initViews. Tab clicks go through setFragmentSelection,
     * and overlay buttons call the same show methods that the timeouts use.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_ip_voice_accept:
                // Accepting the invitation does not answer it. It opens the VIP dialog with order
                // type 29, and the panel ends through onActivityResult or the 30 s timeout.
                showVipDialog("开通VIP可与TA无限畅聊哦!", 29);
                break;
            case R.id.rl_home:
                // Tapping the home tab while it is already selected refreshes the home list
                // instead of switching.
                if (currentTabIndex == 0) {
                    homeFragment.activeRefresh();
                } else {
                    setFragmentSelection(0);
                }
                // The discount badge comes back on the home, mail and mine tabs whenever a
                // discount start time is stored. The discovery tab hides it, and the rank and
                // dynamic tabs leave it as it is.
                if (PreferenceHelper.getInstance().getVipDiscountStartTime() > 0) {
                    vipDiscountLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_mail:
                setFragmentSelection(2);
                chatManager.hideMainMessageTip();
                if (PreferenceHelper.getInstance().getVipDiscountStartTime() > 0) {
                    vipDiscountLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_discovery:
                setFragmentSelection(3);
                vipDiscountLayout.setVisibility(View.GONE);
                break;
            case R.id.rl_setting:
                setFragmentSelection(4);
                if (PreferenceHelper.getInstance().getVipDiscountStartTime() > 0) {
                    vipDiscountLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_ip_voice_refuse:
                // Refusing runs the full hide path, which stops the ring and writes the hung-up
                // call record.
                showIpVoiceRingLayout(false, null);
                break;
            case R.id.rl_rank:
                setFragmentSelection(5);
                break;
            case R.id.tv_onliner_ignore:
                // Ignoring hides the card and marks it closed, the same two steps the 8 s timeout
                // takes in the opposite order.
                showOnlineNotification(null);
                chatManager.setIsOnlineNotifingClosed(true);
                break;
            case R.id.tv_onliner_chat:
                if (onlineUser != null) {
                    Bundle data = new Bundle();
                    data.putString("jsonChatUser", new Gson().toJson(toChatUser(onlineUser)));
                    ApplicationUtil.jumpToActivity(this, LdpZChatActivity.class, data);
                    // The chat manager is told the chat came from the online card before the card
                    // is hidden.
                    chatManager.setIsOnlineNotifing2chat(true);
                    showOnlineNotification(null);
                }
                break;
            case R.id.img_onliner_header:
                if (onlineUser != null) {
                    Bundle data = new Bundle();
                    data.putSerializable("USER_ID", onlineUser.getId());
                    ApplicationUtil.jumpToActivity(this, LdpZUserDetailsActivity.class, data);
                }
                break;
            case R.id.ll_get_chat_coin_discount: {
                Bundle data = new Bundle();
                // The discount badge opens the noble screen with order source 12.
                data.putInt("order_from_type", 12);
                ApplicationUtil.jumpToActivity(this, LdpZNobleActivity.class, data);
                break;
            }
            case R.id.rl_dynamic:
                setFragmentSelection(6);
                break;
            default:
                break;
        }
    }

    /**
     * Starts at -1 so the first setFragmentSelection call is never skipped by the same-index
     * check, whatever index it asks for.
     */
    private int currentTabIndex = -1;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main_content);
        // The crash callback is a lambda, so the user details are read when a crash is reported
        // rather than at registration.
        UMCrash.registerUMCrashCallback(() -> buildUserInfoString());
        fragmentManager = getSupportFragmentManager();
        handler = new Handler();
        initViews();
        // Only a fresh launch reads the configured default tab. Stored values 0 to 4 map to home,
        // mail, discovery, rank and mine, and any other value selects no tab here.
        if (bundle == null) {
            // map the configured default bottom tab to a fragment index
            int pos = PreferenceHelper.getInstance().getBottomDefaultTab();
            switch(pos) {
                case 0:
                    setFragmentSelection(0);
                    break;
                case 1:
                    setFragmentSelection(2);
                    break;
                case 2:
                    setFragmentSelection(3);
                    break;
                case 3:
                    setFragmentSelection(5);
                    break;
                case 4:
                    setFragmentSelection(4);
                    break;
            }
        } else {
            // Tab fragments restored by the system are removed so the selection below adds fresh
            // ones instead of stacking them on top. The mine tab is kept as mineFragment, so a
            // camera or crop result it asked for still reaches it.
            FragmentTransaction restoreTransaction = fragmentManager.beginTransaction();
            for (Class<?> tabClass : new Class<?>[]{HomeFragment.class, MailFragment.class, DiscoveryFragment.class, MineFragment.class, RankListFragment.class, DynamicTabFragment.class}) {
                Fragment restored = fragmentManager.findFragmentByTag(tabClass.getName());
                if (restored instanceof MineFragment) {
                    mineFragment = (MineFragment) restored;
                } else if (restored != null) {
                    restoreTransaction.remove(restored);
                }
            }
            // commitNow applies the removals at once, so the selection that follows starts from an
            // empty container apart from the kept mine fragment.
            restoreTransaction.commitNow();
            // Goes back to the tab saved by onSaveInstanceState. The -1 saved before any selection
            // falls into setFragmentSelection's default branch and opens home.
            setFragmentSelection(bundle.getInt("key_index"));
        }
        PayUtil.init();
        AppSys.getInstance().setMainActivity(this);
        AppSys.getInstance().addActivity(this);
        // The chat manager is created after the first tab selection. That is harmless because
        // setFragmentSelection only touches it when the mail fragment already exists, which is
        // never true on this first call.
        chatManager = new ChatManager(this);
        mVipCheckManager = new VipCheckManager(this, this);
        DaemonService.start(this);
        WebSocketUtil.getInstance().login();
        requestTaskRedDot();
        syncUserIdPreference();
        AppSys.getInstance().postAppRunStatu(0);
        requestSession();
        // The deep link is handled after the chat manager exists, because handleDeepLink does
        // nothing without one.
        handleDeepLink(getIntent());
        OpenInstall.getWakeUp(getIntent(), wakeUpAdapter);
        // Only female users start the foreground service.
        if (AppUser.getInstance().getUser().getSex() == User.FEMALE)
            startService(new Intent(AppSys.getInstance(), ForegroundService.class));
        FollowManager.getInstance().clearFollowUserIdList();
        VideoManager.getInstance().clearVideoList();
        showPermissionDialog();
        if (!PreferenceHelper.getInstance().isVerifying()) {
            showTipsDialog();
        }
        UpgradeUtil.checkAppUpgrade(this, null);
    }

    /**
     * Tears down in a fixed order: stop the countdown handler, clear notifications, stop
     * networking and chat, close heads-up banners and unregister as the main activity. It then
     * finishes the other tracked activities and dismisses any pending invitation, which still
     * writes its hung-up record.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        AppSys.getInstance().cancelAllNotification();
        AppAsyncHttpHelper.destroy();
        chatManager.stop();
        HeadsUpManager.getInstance(AppSys.getInstance(), ApplicationUtil.getStatusBarHeight()).close();
        AppSys.getInstance().setMainActivity(null);
        AppSys.getInstance().finishAllActivity();
        // Safe to call with no invitation on screen, since the hide path runs only while
        // ipVoiceTargetUser is set.
        showIpVoiceRingLayout(false, null);
        if (null != mVipCheckManager) {
            mVipCheckManager.destroy();
        }
        UserScriptManager.getInstance().stopTimer();
        wakeUpAdapter = null;
    }

    /**
     * Reuses the running main screen for a new intent. A re-login, or a return from user details
     * or a chat, goes to the home tab; any other intent is passed to the chat manager's
     * backToMail. The deep link check runs in every case.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("isReLogin", false)) {
            setFragmentSelection(0);
        }
        boolean isFromUserDetailsActivity = intent.getBooleanExtra("isFromUserDetailsActivity", false);
        boolean isFromChatActivity = intent.getBooleanExtra("isFromChatActivity", false);
        if (isFromUserDetailsActivity || isFromChatActivity) {
            setFragmentSelection(0);
            // The home fragment's inner page is set only once the fragment is attached, because on
            // a first selection the add transaction has not run yet.
            if (homeFragment != null && homeFragment.isAdded()) {
                homeFragment.setCurrentItem(PreferenceHelper.getInstance().getDefaultTab());
            }
        } else {
            chatManager.backToMail(intent);
        }
        handleDeepLink(intent);
    }

    /**
     * Home and discovery each record a last load time here, and onResume asks the same two
     * fragments to refresh their lists through autoRefreshList.
     */
    @Override
    protected void onPause() {
        super.onPause();
        HashMap<String, String> properties = new HashMap<>();
        properties.put("factivity_onPause", pageName);
        if (homeFragment != null) {
            homeFragment.setLastLoadTime();
        }
        if (discoveryFragment != null) {
            discoveryFragment.setLastLoadTime();
        }
    }

    /**
     * Refreshes the discount badge on every resume, runs the VIP status check when the user config
     * asks for it here, and calls autoRefreshList on the home and discovery fragments.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showVipDiscountIcon();
        HashMap<String, String> properties = new HashMap<>();
        properties.put("factivity_onResume", pageName);
        if (AppSys.getInstance().getUserConfigManager().isCheckVipStatusInMainActivity()) {
            if (null != mVipCheckManager) {
                mVipCheckManager.checkUserVipStatus();
            }
        }
        if (homeFragment != null) {
            homeFragment.autoRefreshList();
        }
        if (discoveryFragment != null) {
            discoveryFragment.autoRefreshList();
        }
    }

    /**
     * Saves the selected tab under "key_index", which the restore branch of onCreate reads.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("key_index", currentTabIndex);
    }

    /**
     * False until the first user-ban reply arrives. Until then onStart sends the ban request, and
     * after that it starts the chat manager directly.
     */
    private boolean userBanChecked = false;

    /**
     * Stores the channel from an OpenInstall wake-up in ChannelUtil. onDestroy nulls the adapter.
     */
    AppWakeUpAdapter wakeUpAdapter = new AppWakeUpAdapter() {

        @Override
        public void onWakeUp(AppData appData) {
            String channel = appData.getChannel();
            ChannelUtil.getInstance().setChannel(channel);
            appData.getData();
            new StringBuilder().append("getWakeUp : wakeupData = ").append(appData.toString());
        }
    };

    /**
     * Clears the stopped flag and initialises the database manager before the chat manager starts,
     * whether that start is direct or deferred to the ban reply.
     */
    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
        GreenDaoManager.getInstance().init();
        if (!userBanChecked) {
            requestUserBan();
        } else {
            chatManager.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * VipCheckManager's callback switches to the mine tab.
     */
    @Override
    public void onVip() {
        setFragmentSelection(4);
    }

    /**
     * Posts to the UI thread, so it can be called from network callbacks. Each fragment is
     * refreshed only if it exists.
     */
    public void refreshRechargeBtn() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (homeFragment != null) {
                    homeFragment.refreshRechargeBtn();
                }
                if (getMailFragment() != null) {
                    getMailFragment().refreshRechargeBtn();
                }
            }
        });
    }

    /**
     * Shows the task dot when an award is waiting and hides it otherwise. The null check allows
     * calls that arrive before initViews.
     */
    public void refreshTaskRedDot(boolean hasReceiveAward) {
        if (taskRedDot != null) {
            taskRedDot.setVisibility(hasReceiveAward ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Switches tabs in one transaction: hide every existing tab fragment, then add the chosen one
     * on first use or show it again. A repeat of the current index returns early, so the home
     * tab's tap-to-refresh goes through onClick instead.
     */
    public void setFragmentSelection(int index) {
        if (currentTabIndex == index) {
            return;
        }
        // Only the dynamic tab (index 6) gets a transparent bottom bar; every other tab gets
        // white.
        setTabBg(index != 6);
        resetTabIcons();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);
        currentTabIndex = index;
        switch(index) {
            case 0:
                setTabSelected(homeTabIcon, R.drawable.vnmk_btn_home_selected, homeTabText);
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.main_content, homeFragment, homeFragment.getClass().getName());
                } else {
                    transaction.show(homeFragment);
                    // Re-showing home or mail also refreshes its content, home's choose-chat state
                    // and mail's list. A newly added fragment loads by itself.
                    homeFragment.refreshChooseChat();
                }
                break;
            case 2:
                setTabSelected(mailTabIcon, R.drawable.vnmk_btn_mail_selected, mailTabText);
                if (mailFragment == null) {
                    mailFragment = new MailFragment();
                    transaction.add(R.id.main_content, mailFragment, mailFragment.getClass().getName());
                } else {
                    transaction.show(mailFragment);
                    chatManager.refreshMailList();
                }
                break;
            case 3:
                setTabSelected(discoveryTabIcon, R.drawable.vnmk_btn_home_discovery_selected, discoveryTabText);
                if (discoveryFragment == null) {
                    discoveryFragment = new DiscoveryFragment();
                    transaction.add(R.id.main_content, discoveryFragment, discoveryFragment.getClass().getName());
                } else {
                    transaction.show(discoveryFragment);
                }
                break;
            case 4:
                setTabSelected(settingTabIcon, R.drawable.vnmk_btn_info_selected, settingTabText);
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    transaction.add(R.id.main_content, mineFragment, mineFragment.getClass().getName());
                } else {
                    transaction.show(mineFragment);
                }
                break;
            case 5:
                setTabSelected(rankTabIcon, R.drawable.vnmk_btn_rank_selected, rankTabText);
                if (rankListFragment == null) {
                    rankListFragment = new RankListFragment();
                    transaction.add(R.id.main_content, rankListFragment, rankListFragment.getClass().getName());
                } else {
                    transaction.show(rankListFragment);
                }
                break;
            case 6:
                setTabSelected(dynamicTabIcon, R.drawable.cjk_ico_dt_on, dynamicTabText);
                if (dynamicTabFragment == null) {
                    dynamicTabFragment = DynamicTabFragment.newInstance();
                    transaction.add(R.id.main_content, dynamicTabFragment, dynamicTabFragment.getClass().getName());
                } else {
                    transaction.show(dynamicTabFragment);
                }
                break;
            // Index 1 and any unknown value open home and store 0, so currentTabIndex always names
            // a real tab.
            default:
                currentTabIndex = 0;
                setTabSelected(homeTabIcon, R.drawable.vnmk_btn_home_selected, homeTabText);
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.main_content, homeFragment, homeFragment.getClass().getName());
                } else {
                    transaction.show(homeFragment);
                }
                break;
        }
        // commitAllowingStateLoss lets a tab switch from onActivityResult or onNewIntent proceed
        // even after the state has been saved, without an IllegalStateException.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Hides every tab fragment that is not null, so whichever one setFragmentSelection then adds
     * or shows is the only one visible.
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (mailFragment != null) {
            transaction.hide(mailFragment);
        }
        if (discoveryFragment != null) {
            transaction.hide(discoveryFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
        if (earnMoneyFragment != null) {
            transaction.hide(earnMoneyFragment);
        }
        if (rankListFragment != null) {
            transaction.hide(rankListFragment);
        }
        if (dynamicTabFragment != null) {
            transaction.hide(dynamicTabFragment);
        }
    }

    /**
     * No-op until bottomTabLayout has been found in initViews.
     */
    public void setTabBg(boolean isWhite) {
        if (bottomTabLayout != null) {
            bottomTabLayout.setBackgroundColor(isWhite ? getResources().getColor(R.color.white) : getResources().getColor(R.color.transparent));
        }
    }

    public void showBottomTab() {
        bottomTabLayout.setVisibility(View.VISIBLE);
    }

    /**
     * One method both shows and dismisses the video call invitation. With isShow true and a user,
     * it shows the panel, rings and arms the 30 s timeout. Any other call tears down a pending
     * invitation and records it as hung up.
     */
    public void showIpVoiceRingLayout(boolean isShow, ChatUser chatUser) {
        // A caller on the local blacklist is ignored entirely. Dismiss calls pass a null user and
        // skip this check.
        JSONArray jsonArray = DaoUtils.getChatTargetManager().loadBlacklist();
        if (jsonArray != null && chatUser != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject == null) {
                    continue;
                }
                if (jsonObject.optInt("id") == chatUser.mId) {
                    return;
                }
            }
        }
        if (isShow && chatUser != null) {
            // A second invitation arriving while one is on screen is dropped, which also keeps a
            // single ring player.
            if (ipVoiceLayout.getVisibility() == View.VISIBLE) {
                return;
            }
            ipVoiceTargetUser = chatUser;
            ipVoiceLayout.setVisibility(View.VISIBLE);
            ImageHelper.loadRoundImage(chatUser.mHeadImageUrl, ipVoiceHeaderImage, 8, R.drawable.ic_launcher);
            ipVoiceNicknameText.setText(chatUser.mNickname);
            playRingtone();
            chatManager.setIsVipVoicing(true);
            // Removing the old timeout before posting gives every shown invitation a full 30 s.
            ipVoiceLayout.removeCallbacks(ipVoiceTimeout);
            ipVoiceLayout.postDelayed(ipVoiceTimeout, 30 * 1000);
        } else if (ipVoiceTargetUser != null) {
            ipVoiceLayout.removeCallbacks(ipVoiceTimeout);
            ipVoiceLayout.setVisibility(View.INVISIBLE);
            chatManager.setIsVipVoicing(false);
            releaseRingtone();
            // Adds a video call record to the caller's chat with the hung-up text.
            chatManager.insertVideoTalkRecordMessage(ipVoiceTargetUser, "发起了一次视频通话(已挂断)");
            ipVoiceTargetUser = null;
        }
    }

    /**
     * Passing null hides the online card, cancels its timeout and clears the chat manager's
     * notifying flag. Passing a user fills the card and arms the 8 s timeout, unless a card is
     * already visible.
     */
    public void showOnlineNotification(OnlineUser onlineUser) {
        if (onlineUser == null) {
            onlineNotificationView.setVisibility(View.INVISIBLE);
            onlineNotificationView.removeCallbacks(onlineNotificationTimeout);
            chatManager.setIsOnlineNotifing(false);
            this.onlineUser = null;
        } else {
            if (onlineNotificationView.getVisibility() == View.VISIBLE) {
                return;
            }
            this.onlineUser = onlineUser;
            onlineNotificationView.setVisibility(View.VISIBLE);
            // The fallback avatar is the opposite-sex default for the current user. A male user
            // sees the female placeholder while the image loads or if it fails.
            int defImage = AppUser.getInstance().getUser().getSex() == User.MALE ? R.drawable.sy_ic_head_female : R.drawable.sy_ic_head_male;
            ImageHelper.loadCircleImage(onlineUser.getHead_image(), onlinerHeaderImage, defImage);
            onlinerNicknameText.setText(onlineUser.getNickname());
            onlinerHeightText.setText(onlineUser.getHeight());
            onlinerAgeText.setText(onlineUser.getAge());
            // An empty city is shown as "附近".
            String location = TextUtils.isEmpty(onlineUser.getCity()) ? "附近" : onlineUser.getCity();
            onlinerLocationText.setText(location);
            onlinerMatchDescText.setText("匹配度" + onlineUser.getMatch_rate());
            onlineNotificationView.removeCallbacks(onlineNotificationTimeout);
            onlineNotificationView.postDelayed(onlineNotificationTimeout, 8 * 1000);
        }
    }

    /**
     * Seconds left on the VIP discount, set by showVipDiscountIcon and counted down by
     * vipDiscountCountdown.
     */
    private int vipDiscountRemainSeconds;

    /**
     * Created in onCreate with this activity as its listener and destroyed in onDestroy. Callers
     * null-check it.
     */
    protected VipCheckManager mVipCheckManager;

    /**
     * Ticks every 999 ms on the shared handler and stops once the activity is finishing. For
     * example, with 2 s left it shows 00:00:01, then 00:00:00, and on the next tick it hides the
     * badge and clears the stored discount.
     */
    Runnable vipDiscountCountdown = new Runnable() {

        @Override
        public void run() {
            if (!isFinishing() && vipDiscountTimeText != null) {
                if (vipDiscountRemainSeconds > 0) {
                    vipDiscountRemainSeconds--;
                    vipDiscountTimeText.setText(formatCountdown(vipDiscountRemainSeconds) + "\n后失效");
                    if (handler == null)
                        handler = new Handler();
                    handler.postDelayed(vipDiscountCountdown, 999);
                } else if (vipDiscountRemainSeconds == 0) {
                    vipDiscountLayout.setVisibility(View.GONE);
                    PreferenceHelper.getInstance().saveDeductMoney(0);
                    PreferenceHelper.getInstance().saveVipDiscountStartTime(0);
                    PreferenceHelper.getInstance().saveVipDiscountEndTime(0);
                }
            }
        }
    };

    /**
     * Restores the discount badge from the stored end time, in epoch seconds. An end time of 0
     * means no discount, a past end time clears the stored discount, and otherwise the badge shows
     * the amount and a live countdown.
     */
    public void showVipDiscountIcon() {
        if (PreferenceHelper.getInstance().getVipDiscountEndTime() == 0) {
            return;
        }
        // Clearing the handler first keeps repeated resumes from running several countdown chains
        // at once.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        } else {
            handler = new Handler();
        }
        int endTime = PreferenceHelper.getInstance().getVipDiscountEndTime();
        // Current time in whole epoch seconds, compared with the stored int end time.
        int currentSecs = Integer.parseInt(String.valueOf(new Date().getTime() / 1000));
        if (currentSecs > endTime) {
            vipDiscountLayout.setVisibility(View.GONE);
            PreferenceHelper.getInstance().saveDeductMoney(0);
            PreferenceHelper.getInstance().saveVipDiscountStartTime(0);
            PreferenceHelper.getInstance().saveVipDiscountEndTime(0);
        } else {
            PreferenceHelper.getInstance().getVipDiscountStartTime();
            int deductMoney = PreferenceHelper.getInstance().getDeductMoney();
            // For example, an end time 90 s away sets 90 remaining, and the label starts at
            // 00:01:30.
            vipDiscountRemainSeconds = endTime - currentSecs;
            // The stored amount is in fen and shown in whole yuan, truncated. For example, 1999
            // shows as 19元.
            final int yuan = deductMoney / 100;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    vipDiscountText.setText(yuan + "元");
                    vipDiscountTimeText.setText(formatCountdown(vipDiscountRemainSeconds) + "\n后失效");
                    handler.postDelayed(vipDiscountCountdown, 999);
                    vipDiscountLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    protected String pageName = "主界面";

    // formats seconds as HH:mm:ss
    private String formatCountdown(int delayTime) {
        // Worked example: 3725 s gives 62 min and 5 s, then 1 h and 2 min, so "01:02:05". Fields
        // are zero-padded to two digits only, so 100 hours or more shows three hour digits.
        int min = delayTime / 60;
        int s = delayTime % 60;
        int h = 0;
        if (min >= 60) {
            h = min / 60;
            min = min % 60;
        }
        String sMinute = min + "";
        String sSecond = s + "";
        String sHour = h + "";
        if (min < 10)
            sMinute = "0" + min;
        if (s < 10)
            sSecond = "0" + s;
        if (h < 10)
            sHour = "0" + h;
        return sHour + ":" + sMinute + ":" + sSecond;
    }

    /**
     * Safe to call from any thread because the animation is posted to the UI thread. It does
     * nothing if the notice view was not found.
     */
    public void startNoticeAnim() {
        if (noticeView != null) {
            runOnUiThread(() -> {
                runNoticeAnimation();
            });
        }
    }
}
