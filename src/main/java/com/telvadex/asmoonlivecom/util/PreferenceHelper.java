/*
 * Wraps one private SharedPreferences file, named by PREFERENCE_NAME, behind a lazily created
 * singleton, with typed getters and setters for app settings, flags, counters and share texts.
 * Each named accessor forwards to one of the generic putX or getX helpers with a fixed key
 * constant, so the key string is the only link between a writer and its reader. Writes go through
 * one shared Editor and are committed right away. Reads go straight to the preferences and fall
 * back to a per-type default when the key is absent. getInstance must run before any instance
 * method, because the static preference and editor fields are only set by the constructor.
 */
package com.telvadex.asmoonlivecom.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.application.AppSys;

/**
 * SharedPreference属性文件
 */

public class PreferenceHelper {
    /**
     * Set only by the constructor, so it stays null until getInstance has built the instance;
     * every read depends on that first call.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * One Editor is reused by every write method. Each put or remove commits immediately, so no
     * batched edit is left pending between calls.
     */
    private static SharedPreferences.Editor editor;

    public static final String PREFERENCE_NAME = "config";
    private static PreferenceHelper instance;

    /**
     * Private, so instances come only from getInstance, which passes the application context from
     * AppSys. MODE_PRIVATE limits the file to the calling app.
     */
    private PreferenceHelper(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Uses double-checked creation. The outer null test skips locking once the instance exists,
     * and the inner test under the class lock stops two threads that both saw null from each
     * building one.
     */
    public static PreferenceHelper getInstance() {
        if (instance == null) {
            synchronized (PreferenceHelper.class) {
                if (instance == null) {
                    instance = new PreferenceHelper(AppSys.getInstance());
                }
            }
        }
        return instance;
    }
    /**
     * These are the key strings stored in the file, and some of them are lowercase. Changing a
     * value here leaves data saved under the old key unreachable, so keep each value as it stands.
     */
    public static final String HAS_SHOW_PRIVACY = "HAS_SHOW_PRIVACY";
    public static final String NOBLE_BANNER_FARE_URL = "NOBLE_BANNER_FARE_URL";
    public static final String NOBLE_BANNER_GOLD_URL = "NOBLE_BANNER_GOLD_URL";
    public static final String INSTALL_CHANNEL = "INSTALL_CHANNEL";
    public static final String SYS_IMEI = "SYS_IMEI";
    public static final String VIDEO_COUNT = "VIDEO_COUNT";
    public static final String SHARE_TITLE = "SHARE_TITLE";
    public static final String SHARE_DESC = "SHARE_DESC";
    public static final String SHARE_PHOTO = "SHARE_PHOTO";
    public static final String SHARE_URL = "SHARE_URL";
    public static final String CUSTOMER_CONTACT = "customer_contact";
    public static final String CUSTOMER_INFO = "customer_info";
    public static final String CUSTOMER_PHONE = "customer_phone";
    public static final String MATCH_SWITCH = "match_switch";
    public static final String MATCH_GIFT_COUNT = "match_gift_count";
    public static final String WEIXIN_GIFT_COUNT = "WEIXIN_GIFT_COUNT";
    public static final String QQ_GIFT_COUNT = "QQ_GIFT_COUNT";
    public static final String PHONE_GIFT_COUNT = "PHONE_GIFT_COUNT";
    public static final String PHOTO_GIFT_COUNT = "PHOTO_GIFT_COUNT";
    public static final String VIP_SEND_PHONE_FARE = "VIP_SEND_PHONE_FARE";
    public static final String BISEXUAL_SWITCH = "BISEXUAL_SWITCH";
    public static final String PHONE_FARE_SWITCH = "PHONE_FARE_SWITCH";
    public static final String RECHARGE_LIST_SWITCH = "RECHARGE_LIST_SWITCH";
    public static final String CALL_FORCE_VIP = "CALL_FORCE_VIP";
    public static final String EXTENSION_DIVISION_MAN = "EXTENSION_DIVISION_MAN";
    public static final String EXTENSION_DIVISION_WOMAN = "EXTENSION_DIVISION_WOMAN";
    public static final String GAME_SWITCH = "GAME_SWITCH";
    public static final String USER_SIGN_SWITCH = "USER_SIGN_SWITCH";
    public static final String CALL_MASS_CLIENT_TIMER = "CALL_MASS_CLIENT_TIMER";
    public static final String CALL_MASS_CLIENT_NUM = "CALL_MASS_CLIENT_NUM";
    public static final String CALL_MASS_CLIENT_MAX_NUM = "CALL_MASS_CLIENT_MAX_NUM";
    public static final String CALL_MASS_LOGIN_TIME = "CALL_MASS_LOGIN_TIME";
    public static final String DELETE_SCRIPT_SWITCH = "DELETE_SCRIPT_SWITCH";
    public static final String DELETE_SCRIPT_TIMER_HOUR = "DELETE_SCRIPT_TIMER_HOUR";
    public static final String FREE_VIDEO_SWITCH = "FREE_VIDEO_SWITCH";
    public static final String FREE_VIDEO_TIME = "FREE_VIDEO_TIME";
    public static final String EACH_GOLD = "EACH_GOLD";
    public static final String VIP_SEND_GOLD = "VIP_SEND_GOLD";
    public static final String DEFAULT_TAB = "DEFAULT_TAB";
    public static final String CLICK_NUM_CANCEL = "CLICK_NUM_CANCEL";
    public static final String SMALL_SHARE_TITLE = "SMALL_SHARE_TITLE";
    public static final String SMALL_SHARE_URL = "SMALL_SHARE_URL";
    public static final String CUSTOMER_DOMAIN = "CUSTOMER_DOMAIN";
    public static final String SMALL_SHARE_DOWNLOAD_URL = "SMALL_SHARE_DOWNLOAD_URL";
    public static final String BOTTOM_DEFAULT_TAB = "BOTTOM_DEFAULT_TAB";
    public static final String CHOOSE_CHAT_SWITCH = "CHOOSE_CHAT_SWITCH";
    public static final String SHOW_CHOOSE_CHAT_TIPS = "SHOW_CHOOSE_CHAT_TIPS";
    public static final String HOME_DYNAMIC_SWITCH = "HOME_DYNAMIC_SWITCH";
    public static final String AGREEMENT_URL = "agreement_url";
    public static final String USER_LOTTERY_SWITCH = "USER_LOTTERY_SWITCH";
    public static final String DEDUCT_MONEY = "DEDUCT_MONEY";
    public static final String BEHAVIOR_TRUSTEESHIP_SWITCH = "behavior_trusteeship_switch";
    public static final String PERMISSION_DIALOG = "PERMISSION_DIALOG";
    public static final String BEHAVIOR_TRUSTEESHIP_TIMER_MIN = "behavior_trusteeship_timer_min";
    public static final String BEHAVIOR_TRUSTEESHIP_TIMER_MAX = "behavior_trusteeship_timer_max";
    public static final String CHAT_LEVEL_SWITCH = "CHAT_LEVEL_SWITCH";
    public static final String CHAT_SWITCH = "CHAT_SWITCH";

    public static final String SESSION_ID = "SESSION_ID";
    public static final String SHOW_TIPS = "show_tip";
    public static final String VIP_DEDUCT_START_TIME = "VIP_DEDUCT_START_TIME";
    public static final String VIP_DEDUCT_END_TIME = "VIP_DEDUCT_END_TIME";
    public static final String HAS_VERIFY = "HAS_VERIFY";
    public static final String USER_ID = "USER_ID";

    /**
     * Returns null when no gold banner URL has been saved, because getString(key) defaults to
     * null.
     */
    public String getGoldBanner() {
        return getString(NOBLE_BANNER_GOLD_URL);
    }
    public String getFareBanner() {
        return getString(NOBLE_BANNER_FARE_URL);
    }
    public void saveGoldBanner(String url) {
        putString(NOBLE_BANNER_GOLD_URL, url);
    }
    public void saveFareBanner(String url) {
        putString(NOBLE_BANNER_FARE_URL, url);
    }

    public String getINSTALL_CHANNEL() {
        return getString(INSTALL_CHANNEL);
    }

    public void putINSTALL_CHANNEL(String channel) {
        putString(INSTALL_CHANNEL, channel);
    }

    public String getSysImei() {
        return getString(SYS_IMEI);
    }

    public void putSysImei(String sysImei) {
        putString(SYS_IMEI, sysImei);
    }

    /**
     * Reads false until setHasShowPrivacy(true) is called, because getBoolean(key) defaults to
     * false.
     */
    public boolean getHasShowPrivacy() {
        return getBoolean(HAS_SHOW_PRIVACY);
    }

    public void setHasShowPrivacy(boolean isShow) {
        putBoolean(HAS_SHOW_PRIVACY, isShow);
    }

    public String getSharePhoto() {
        return getString(SHARE_PHOTO);
    }

    public void saveSharePhoto(String url) {
        putString(SHARE_PHOTO, url);
    }


    public String getShareTitle() {
        return getString(SHARE_TITLE);
    }

    public void saveShareTitle(String shareTitle) {
        putString(SHARE_TITLE, shareTitle);
    }

    public String getShareDesc() {
        return getString(SHARE_DESC);
    }

    public void saveShareDesc(String shareDesc) {
        putString(SHARE_DESC, shareDesc);
    }

    public String getShareUrl() {
        return getString(SHARE_URL);
    }

    public void saveShareUrl(String shareUrl) {
        putString(SHARE_URL, shareUrl);
    }

    /**
     * Returns 0 when nothing has been saved; the same zero default applies to every int getter
     * below that calls getInt(key) without a default.
     */
    public int getVideoCount() {
        return getInt(VIDEO_COUNT);
    }

    public void saveVideoCount(int videoCount) {
        putInt(VIDEO_COUNT, videoCount);
    }

    public String getCustomerContact() {
        return getString(CUSTOMER_CONTACT);
    }

    public void saveCustomerContact(String customerContact) {
        putString(CUSTOMER_CONTACT, customerContact);
    }

    public String getCustomerInfo() {
        return getString(CUSTOMER_INFO);
    }

    public void saveCustomerInfo(String customerInfo) {
        putString(CUSTOMER_INFO, customerInfo);
    }

    public String getCustomerPhone() {
        return getString(CUSTOMER_PHONE);
    }

    public void saveCustomerPhone(String customerPhone) {
        putString(CUSTOMER_PHONE, customerPhone);
    }

    /**
     * Switch values are stored as ints, not booleans, so callers compare numbers, and an unset
     * switch reads as 0.
     */
    public int getBisexualSwitch() {
        return getInt(BISEXUAL_SWITCH);
    }

    public void saveBisexualSwitch(int switchVal) {
        putInt(BISEXUAL_SWITCH, switchVal);
    }

    public int getPhoneFareSwitch() {
        return getInt(PHONE_FARE_SWITCH);
    }

    public void savePhoneFareSwitch(int fareSwitch) {
        putInt(PHONE_FARE_SWITCH, fareSwitch);
    }

    public int getRechargeListSwitch() {
        return getInt(RECHARGE_LIST_SWITCH);
    }

    public void saveRechargeListSwitch(int rechargeListSwitch) {
        putInt(RECHARGE_LIST_SWITCH, rechargeListSwitch);
    }

    public int getCallForceVip() {
        return getInt(CALL_FORCE_VIP);
    }

    public void saveCallForceVip(int callForceVip) {
        putInt(CALL_FORCE_VIP, callForceVip);
    }

    public int getExtensionDivisionMan() {
        return getInt(EXTENSION_DIVISION_MAN);
    }

    public void saveExtensionDivisionMan(int extensionDivisionMan) {
        putInt(EXTENSION_DIVISION_MAN, extensionDivisionMan);
    }

    public int getExtensionDivisionWoman() {
        return getInt(EXTENSION_DIVISION_WOMAN);
    }

    public void saveExtensionDivisionWoman(int extensionDivisionWoman) {
        putInt(EXTENSION_DIVISION_WOMAN, extensionDivisionWoman);
    }

    public int getGameSwitch() {
        return getInt(GAME_SWITCH);
    }

    public void saveGameSwitch(int gameSwitch) {
        putInt(GAME_SWITCH, gameSwitch);
    }

    public int getUserSignSwitch() {
        return getInt(USER_SIGN_SWITCH);
    }

    public void saveUserSignSwitch(int userSignSwitch) {
        putInt(USER_SIGN_SWITCH, userSignSwitch);
    }

    public int getCallMassClientTimer() {
        return getInt(CALL_MASS_CLIENT_TIMER);
    }

    public void saveCallMassClientTimer(int callMassClientTimer) {
        putInt(CALL_MASS_CLIENT_TIMER, callMassClientTimer);
    }

    public int getCallMassClientNum() {
        return getInt(CALL_MASS_CLIENT_NUM);
    }

    public void saveCallMassClientNum(int callMassClientNum) {
        putInt(CALL_MASS_CLIENT_NUM, callMassClientNum);
    }

    public int getCallMassClientMaxNum() {
        return getInt(CALL_MASS_CLIENT_MAX_NUM);
    }

    public void saveCallMassClientMaxNum(int callMassClientMaxNum) {
        putInt(CALL_MASS_CLIENT_MAX_NUM, callMassClientMaxNum);
    }

    public int getCallMassLoginTime() {
        return getInt(CALL_MASS_LOGIN_TIME);
    }

    public void saveCallMassLoginTime(int callMassLoginTime) {
        putInt(CALL_MASS_LOGIN_TIME, callMassLoginTime);
    }

    public int getDeleteScriptSwitch() {
        return getInt(DELETE_SCRIPT_SWITCH);
    }

    public void saveDeleteScriptSwitch(int deleteScriptSwitch) {
        putInt(DELETE_SCRIPT_SWITCH, deleteScriptSwitch);
    }

    public int getDeleteScriptTime() {
        return getInt(DELETE_SCRIPT_TIMER_HOUR);
    }

    public void saveDeleteScriptTime(int deleteScriptTime) {
        putInt(DELETE_SCRIPT_TIMER_HOUR, deleteScriptTime);
    }

    public int getFreeVideoSwitch() {
        return getInt(FREE_VIDEO_SWITCH);
    }

    public void saveFreeVideoSwitch(int freeVideoSwitch) {
        putInt(FREE_VIDEO_SWITCH, freeVideoSwitch);
    }

    public int getFreeVideoTime() {
        return getInt(FREE_VIDEO_TIME);
    }

    public void saveFreeVideoTime(int freeVideoTime) {
        putInt(FREE_VIDEO_TIME, freeVideoTime);
    }

    /**
     * Unlike most int getters, an absent value reads as 2000 here, not 0. Once saveEachGold stores
     * any value, even 0, that stored value wins.
     */
    public int getEachGold() {
        return getInt(EACH_GOLD,2000);
    }

    public void saveEachGold(int eachGold) {
        putInt(EACH_GOLD, eachGold);
    }

    public int getVipSendGold() {
        return getInt(VIP_SEND_GOLD);
    }

    public void saveVipSendGold(int vipSendGold) {
        putInt(VIP_SEND_GOLD, vipSendGold);
    }

    /**
     * Defaults to 1 when unset, so a fresh install gets 1 rather than 0.
     */
    public int getDefaultTab() {
        return getInt(DEFAULT_TAB, 1);
    }

    public void saveDefaultTab(int defaultTab) {
        putInt(DEFAULT_TAB, defaultTab);
    }

    public int getClickNumCancel() {
        return getInt(CLICK_NUM_CANCEL);
    }

    public void saveClickNumCancel(int clickNumCancel) {
        putInt(CLICK_NUM_CANCEL, clickNumCancel);
    }

    public String getSmallShareTitle() {
        return getString(SMALL_SHARE_TITLE);
    }

    public void saveSmallShareTitle(String smallShareTitle) {
        putString(SMALL_SHARE_TITLE, smallShareTitle);
    }

    public String getSmallShareUrl() {
        return getString(SMALL_SHARE_URL);
    }

    public void saveSmallShareUrl(String smallShareUrl) {
        putString(SMALL_SHARE_URL, smallShareUrl);
    }

    public String getCustomerDomain() {
        return getString(CUSTOMER_DOMAIN);
    }

    public void saveCustomerDomain(String customerDomain) {
        putString(CUSTOMER_DOMAIN, customerDomain);
    }

    public String getShareDownUrl() {
        return getString(SMALL_SHARE_DOWNLOAD_URL);
    }

    public void saveShareDownUrl(String shareDownUrl) {
        putString(SMALL_SHARE_DOWNLOAD_URL, shareDownUrl);
    }

    /**
     * The explicit 0 default matches what getInt(key) would return, so an unset bottom tab reads
     * as 0.
     */
    public int getBottomDefaultTab() {
        return getInt(BOTTOM_DEFAULT_TAB, 0);
    }

    public void saveBottomDefaultTab(int defaultTab) {
        putInt(BOTTOM_DEFAULT_TAB, defaultTab);
    }

    /**
     * Checks contains first because getBoolean(key) cannot tell an absent key from a stored false.
     * With no value saved this returns true, and only an explicit saveChooseChatSwitch(false)
     * turns it off.
     */
    public boolean isShowChooseChat() {
        if (!sharedPreferences.contains(CHOOSE_CHAT_SWITCH)) {
            return true;
        }
        return getBoolean(CHOOSE_CHAT_SWITCH);
    }

    public void saveChooseChatSwitch(boolean chooseChatSwitch) {
        putBoolean(CHOOSE_CHAT_SWITCH, chooseChatSwitch);
    }

    /**
     * Reads false until saveShowChooseChatTips(true) records that the tips were shown.
     */
    public boolean hasShowChooseChatTips() {
        return getBoolean(SHOW_CHOOSE_CHAT_TIPS);
    }

    public void saveShowChooseChatTips(boolean chooseChatTips) {
        putBoolean(SHOW_CHOOSE_CHAT_TIPS, chooseChatTips);
    }

    public boolean isHomeDynamicOpen() {
        return getBoolean(HOME_DYNAMIC_SWITCH);
    }

    public void saveHomeDynamicSwitch(boolean homeDynamicSwitch) {
        putBoolean(HOME_DYNAMIC_SWITCH, homeDynamicSwitch);
    }

    public String getAgreementURL() {
        return getString(AGREEMENT_URL);
    }

    public void saveAgreementURL(String url) {
        putString(AGREEMENT_URL, url);
    }

    public int getUserLotterySwitch() {
        return getInt(USER_LOTTERY_SWITCH);
    }

    public void saveUserLotterySwitch(int userLotterySwitch) {
        putInt(USER_LOTTERY_SWITCH, userLotterySwitch);
    }

    public int getDeductMoney() {
        return getInt(DEDUCT_MONEY);
    }

    public void saveDeductMoney(int deductMoney) {
        putInt(DEDUCT_MONEY, deductMoney);
    }

    public int getBehaviorTrusteeshipSwitch() {
        return getInt(BEHAVIOR_TRUSTEESHIP_SWITCH);
    }

    public void  saveBehaviorTrusteeshipSwitch(int behaviorTrusteeshipSwitch) {
        putInt(BEHAVIOR_TRUSTEESHIP_SWITCH, behaviorTrusteeshipSwitch);
    }

    public boolean hasShowPermissionDialog() {
        return getBoolean(PERMISSION_DIALOG);
    }

    /**
     * Always writes true, and nothing here sets it back to false. Clearing the flag needs
     * removeKey(PERMISSION_DIALOG) or putBoolean with false.
     */
    public void savePermissionDialogShowTag() {
        putBoolean(PERMISSION_DIALOG, true);
    }

    /**
     * Min and max are saved independently, so nothing here keeps min at or below max. Callers that
     * use both must check the pair themselves.
     */
    public int getBehaviorTrusteeshipMin() {
        return getInt(BEHAVIOR_TRUSTEESHIP_TIMER_MIN);
    }

    public void saveBehaviorTrusteeshipMin(int behaviorTrusteeshipMin) {
        putInt( BEHAVIOR_TRUSTEESHIP_TIMER_MIN, behaviorTrusteeshipMin);
    }

    public int getBehaviorTrusteeshipMax() {
        return getInt(BEHAVIOR_TRUSTEESHIP_TIMER_MAX);
    }

    public void saveBehaviorTrusteeshipMax(int behaviorTrusteeshipMax) {
        putInt( BEHAVIOR_TRUSTEESHIP_TIMER_MAX, behaviorTrusteeshipMax);
    }

    public int getMatchSwitch() {
        return getInt(MATCH_SWITCH);
    }

    public void saveMatchSwitch(int matchSwitch) {
        putInt(MATCH_SWITCH, matchSwitch);
    }

    public int getMatchCount() {
        return getInt(MATCH_GIFT_COUNT);
    }

    public void saveMatchCount(int giftCount) {
        putInt(MATCH_GIFT_COUNT, giftCount);
    }

    /**
     * Each gift-count getter reads its own key and defaults to 0 when the count was never saved.
     */
    public int getWeiXinGiftCount() {
        return getInt(WEIXIN_GIFT_COUNT);
    }

    public void saveWeiXinGiftCount(int giftCount) {
        putInt(WEIXIN_GIFT_COUNT, giftCount);
    }

    public int getQqGiftCount() {
        return getInt(QQ_GIFT_COUNT);
    }

    public void saveQqGiftCount(int giftCount) {
        putInt(QQ_GIFT_COUNT, giftCount);
    }

    public int getPhoneGiftCount() {
        return getInt(PHONE_GIFT_COUNT);
    }

    public void savePhoneGiftCount(int giftCount) {
        putInt( PHONE_GIFT_COUNT, giftCount);
    }

    public int getPhotoGiftCount() {
        return getInt(PHOTO_GIFT_COUNT);
    }

    public void savePhotoGiftCount(int giftCount) {
        putInt(PHOTO_GIFT_COUNT, giftCount);
    }

    public void saveVipSendPhoneFare(int vipSendPhoneFare) {
        putInt(VIP_SEND_PHONE_FARE, vipSendPhoneFare);
    }

    public int getVipSendPhoneFare() {
        return getInt(VIP_SEND_PHONE_FARE);
    }
    public int getChatSwitch() {
        return getInt(CHAT_SWITCH);
    }

    public void saveChatSwitch(int chatSwitch) {
        putInt(CHAT_SWITCH, chatSwitch);
    }

    public int getChatLevelSwitch() {
        return getInt(CHAT_LEVEL_SWITCH);
    }

    public void saveChatLevelSwitch(int chatLevelSwitch) {
        putInt(CHAT_LEVEL_SWITCH, chatLevelSwitch);
    }

    /**
     * Stages the int on the shared editor and commits synchronously, which blocks the calling
     * thread until the write finishes. The boolean result of commit is discarded, so a failed
     * write goes unreported.
     */
    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * SharedPreferences treats a null value here as removing the key, so later getString calls
     * return their default.
     */
    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Pairs with getLong, which returns 0 for a missing key; like the other putters, it commits at
     * once.
     */
    public void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Same commit-at-once pattern as putInt; the privacy, chat, permission and verifying flags
     * route through it.
     */
    public void putBoolean(String key, boolean isTrue) {
        editor.putBoolean(key, isTrue);
        editor.commit();
    }

    /**
     * SharedPreferences throws ClassCastException when a key stored as another type is read as an
     * int, so each key must keep one type across its putX and getX.
     */
    public int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    /**
     * defaultValue is returned only when the key is absent; a stored empty string is returned as
     * is.
     */
    public String getString(String key, @Nullable String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * Missing keys read as false, so an absent flag looks the same as a flag saved as false.
     */
    public boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * Missing keys read as 0. getEachGold, getDefaultTab and getBottomDefaultTab use the
     * two-argument form instead, to choose their own default.
     */
    public int getInt(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    /**
     * Returns 0 for a missing key.
     */
    public long getLong(String key) {
        return sharedPreferences.getLong(key, 0);
    }

    /**
     * Returns null for a missing key, so callers of the string getters must handle null before
     * using the value.
     */
    public String getString(String key) {
        return sharedPreferences.getString(key, null);
    }

    /**
     * After removal, the key's getter falls back to its default, such as null, 0 or false, or true
     * for isShowChooseChat.
     */
    public void removeKey(String key) {
        editor.remove(key);
        editor.commit();
    }

    /**
     * Uses the literal key TAG_SERVER_URL, which has no constant above, so saveServerUrl and this
     * getter must keep the same spelling.
     */
    public String getServerUrl() {
        return getString("TAG_SERVER_URL");
    }
    public void saveServerUrl(String baseUrl) {
        putString("TAG_SERVER_URL", baseUrl);
    }


    /**
     * Reads SHOW_TIPS directly instead of through getBoolean(key); the result is the same, false
     * when unset.
     */
    public boolean hasShowTips() {
        return sharedPreferences.getBoolean(SHOW_TIPS, false);
    }

    /**
     * Writes with the shared editor itself rather than putBoolean, with the same immediate commit.
     */
    public void saveShowTips(boolean showTips) {
        editor.putBoolean(SHOW_TIPS, showTips);
        editor.commit();
    }

    // The VIP discount window is stored per user, keyed by the current user's id
    public int getVipDiscountStartTime() {
        // The key is the user id joined to the suffix; for example, id 42 gives
        // 42VIP_DEDUCT_START_TIME. The id is read at call time, so after switching users a window
        // saved for another user reads as 0.
        return getInt(AppUser.getInstance().getUser().getId() +VIP_DEDUCT_START_TIME);
    }

    public int getVipDiscountEndTime() {
        return getInt(AppUser.getInstance().getUser().getId() +VIP_DEDUCT_END_TIME);
    }

    /**
     * Must be called while the same user is current as when reading. Otherwise the value lands
     * under a different prefix, and the getter for that user will not find it.
     */
    public void saveVipDiscountStartTime(int time) {
        putInt(AppUser.getInstance().getUser().getId() +VIP_DEDUCT_START_TIME, time);
    }

    public void saveVipDiscountEndTime(int time) {
        putInt(AppUser.getInstance().getUser().getId() + VIP_DEDUCT_END_TIME, time);
    }

    /**
     * Passes false explicitly, which equals the one-argument getBoolean default.
     */
    public boolean isVerifying() {
        return getBoolean(HAS_VERIFY, false);
    }

    /**
     * Takes a boxed Boolean that is unboxed for putBoolean, so passing null throws
     * NullPointerException instead of storing anything.
     */
    public void saveIsVerifying(Boolean isVerifying) {
        putBoolean(HAS_VERIFY, isVerifying);
    }

    /**
     * Stores the session id as a string; getSessionId reads it back, giving null if none was
     * saved.
     */
    public void saveSessionId(String sessionId) {
        putString(SESSION_ID, sessionId);
    }

    /**
     * Returns 0 when no user id is saved. This stored id is read from preferences, separately from
     * the AppUser id that prefixes the VIP discount keys.
     */
    public int getUserId() {
        return getInt(USER_ID);
    }

    public void saveUserId(int userId) {
        putInt(USER_ID, userId);
    }

    public String getSessionId() {
        return getString(SESSION_ID);
    }
}
