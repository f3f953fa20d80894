/*
 * Keeps the signed-in user's profile, per-user counters and app-wide flags in one private
 * SharedPreferences file, reached through a lazily created singleton. parseUser fills the cached
 * User from a server reply's "msg" object, and saveUser writes that User to flat "m…" keys;
 * loadUser reads those keys back. Per-user values live in a single JSON object stored under the
 * user's id, reached only through getUserValue and putUserValue. Both of those call getUser first,
 * so the id must be loaded before any per-user value is read or written. Daily limits compare a
 * stored "yyyy-MM-dd" stamp with today's date and clear their counter or list on the first read of
 * a new day.
 */
package com.telvadex.asmoonlivecom.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.User;
import com.dravifen.lib.app.util.AppLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton. getInstance creates the single instance on its first call, with no locking.
 */
public class AppUser {
    /**
     * These four keys hold "yyyy-MM-dd" date stamps inside the per-user JSON object, not counters.
     */
    public static final String ONEKEYNEARBY_SETTING_KEY = "onekeyNearby";
    public static final String ONEKEYSAYHELLO_SETTING_KEY = "onekeySayHello";
    public static final String CHAT_REPLY_SETTING_KEY = "chatReply";
    public static final String LOCK_SETTING_KEY = "lock";

    /**
     * REQUEST_PRESENT_LIST is one date stamp shared by the gift request list, the target count and
     * the Yid list, so stamping any of them renews all three for today. REQUEST_PHOTO_PRESENT
     * stamps only the photo counters.
     */
    public static final String REQUEST_PRESENT_LIST = "ToDay";
    public static final String REQUEST_PHOTO_PRESENT = "photoToday";
    private static AppUser instance;
    private String preferencesName = "com.info.android.miliao_preferences";
    private User user = null;
    /**
     * Initialised when the singleton is built, through the AppSys instance, so AppSys must exist
     * before the first getInstance call.
     */
    private SharedPreferences preferences = AppSys.getInstance().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);

    private AppUser() {
    }

    /**
     * Returns the running total as an int. TextUtils.isEmpty covers both the null from
     * getUserValue (no per-user object yet) and "" (key missing), and both give 0. A stored value
     * that is not a number throws NumberFormatException.
     */
    private int getPidNum() {
        return TextUtils.isEmpty(getUserValue("pidNum")) ? 0 : Integer.parseInt(getUserValue("pidNum"));
    }

    /**
     * The per-user object is stored under the decimal id as its key; for example, user 123 uses
     * key "123". Returns null when no object is stored, "" when the key is missing or the stored
     * text cannot be parsed, and the value otherwise. Calling getUser here may trigger loadUser.
     */
    private String getUserValue(String key) {
        String json = preferences.getString(String.valueOf(AppUser.getInstance().getUser().getId()), null);
        String value = "";
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            JSONObject object;
            try {
                object = new JSONObject(json);
                value = object.optString(key, "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Formats the date with the device's default time zone. When the stamp was never written,
     * getUserValue returns null or "", equals is false, and the key counts as not today.
     */
    private boolean isToday(String todayKey) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date()).equals(getUserValue(todayKey));
    }

    /**
     * Adds the updated account history to the caller's editor without committing it. The history
     * is a JSON array of {uid, password} entries, read into a LinkedHashMap so their order is
     * kept. Any exception, such as an entry without "uid", skips the update and leaves the stored
     * history unchanged.
     */
    private void saveAccountHistory(SharedPreferences.Editor settings) {
        try {
            //load history
            String accountHistory = preferences.getString("account_history", "[]");
            AppLog.e("*****", "loadAccountHistory");

            Map<Integer, String> accountHistoryMap = new LinkedHashMap<>();
            JSONArray accountInfoArray = new JSONArray(accountHistory);
            int count = accountInfoArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject accountInfo = accountInfoArray.getJSONObject(i);
                accountHistoryMap.put(accountInfo.getInt("uid"), accountInfo.getString("password"));
            }

            //save history
            accountHistoryMap.remove(user.getId());
            accountHistoryMap.put(user.getId(), user.getPassword());
            AppLog.e("*****", "accountHistoryMap: " + accountHistoryMap.keySet().toString());
            accountInfoArray = new JSONArray();
            for (Map.Entry<Integer, String> entry : accountHistoryMap.entrySet()) {
                JSONObject accountInfo = new JSONObject();
                accountInfo.put("uid", entry.getKey());
                accountInfo.put("password", entry.getValue());
                accountInfoArray.put(accountInfo);
            }
            AppLog.e("*****", "saveAccountHistory: " + accountInfoArray.length());
            settings.putString("account_history", accountInfoArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stamps today's date through putUserValue, so the stamp lands in the current user's JSON
     * object.
     */
    private void setTodayDate(String todayKey) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        putUserValue(todayKey, sdf.format(date));
    }

    /**
     * Read-modify-write of the whole per-user object. It starts from an empty object when none is
     * stored, and commit writes synchronously. If the stored text cannot be parsed, the
     * JSONException drops the write entirely.
     */
    private void putUserValue(String key, String value) {
        String uId = String.valueOf(AppUser.getInstance().getUser().getId());
        String json = preferences.getString(uId, null);
        SharedPreferences.Editor editor = preferences.edit();
        try {
            JSONObject object = new JSONObject();
            if (!TextUtils.isEmpty(json)) {
                object = new JSONObject(json);
            }
            object.put(key, value);
            editor.putString(uId, object.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取单例
     */
    public static AppUser getInstance() {
        if (instance == null) {
            instance = new AppUser();
        }
        return instance;
    }

    /**
     * 增加发送照片的计数
     **/
    public void addPhotoNum() {
        // The count is read before the date is stamped, so on a new day getTodayPhotoNum resets
        // it to 0 first. VIP and non-VIP
        // users keep separate daily counters, and pidNum is a running total that this class never
        // resets.
        putUserValue("pidNum", "" + (getPidNum() + 1));
        if (AppUser.getInstance().getUser().isVip()) {
            // On the first photo of a day, getTodayPhotoNum sees an old stamp, writes "0" and
            // returns 0, so the counter stored here becomes "1".
            putUserValue("todayVipPidNum", "" + (getTodayPhotoNum() + 1));
        } else {
            putUserValue("todayPidNum", "" + (getTodayPhotoNum() + 1));
        }
        setTodayDate(REQUEST_PHOTO_PRESENT);
    }

    /**
     * 是否可以一键附近
     */
    public boolean canOneKeyNearby() {
        // Stays true until setOneKeyNearbyDate stamps today, and becomes true again on the next
        // calendar day.
        return !isToday(ONEKEYNEARBY_SETTING_KEY);
    }

    /**
     * 是否可以一键搭讪
     */
    public boolean canOneKeySayHello() {
        // Same daily rule as canOneKeyNearby, using the stamp written by setOneKeySayHelloDate.
        return !isToday(ONEKEYSAYHELLO_SETTING_KEY);
    }

    /**
     * 获取Chat Reply状态
     */
    public int getChatReplyState() {
        // Reads the app-wide value written by setDeployDspState, not a per-user one; it is 0 until
        // that is called.
        return preferences.getInt("deployDspState", 0);
    }

    /**
     * 获取关注时间
     */
    public int getConcernTime() {
        // App-wide value written by setConcernTime; 0 until set.
        return preferences.getInt("concernTime", 0);
    }

    /**
     * 获取请求Config的时间
     */
    public long getConfigRequestTimeMillis() {
        // App-wide timestamp written by setConfigRequestTimeMillis; 0 means no request has been
        // recorded.
        return preferences.getLong("configRequestTime", 0);
    }

    /**
     * 获得免费聊天数量
     */
    public int getFreeChatNum() {
        // The key is the user id plus "_free_chat_num", such as "123_free_chat_num". The count is
        // therefore kept per user, although it sits outside the per-user JSON object.
        int freeChatNum = AppUser.getInstance().getSettings().getInt(AppUser.getInstance().getUser().getId() + "_free_chat_num", 0);
        AppLog.e("aaa", "freeChatNum:" + freeChatNum);
        return freeChatNum;
    }

    /**
     * 判断是否强制升级
     */
    public boolean getIsForceUpgradeFlag() {
        // Becomes true only through setForceUpgradeFlag; nothing in this class clears it.
        return preferences.getBoolean("isForceUpgrade", false);
    }

    /**
     * returns whether the message session list is filtered
     */
    public boolean getIsMsgSessionFiltered() {
        // A missing value becomes "0" and gives false; setIsMsgSessionFiltered stores "1", which
        // gives true. Text that is not a number throws NumberFormatException.
        String value = getUserValue("isMsgSessionFiltered");
        value = TextUtils.isEmpty(value) ? "0" : value;
        return Integer.valueOf(value) > 0;
    }

    /**
     * 获取上次搭讪的目标人的id
     */
    public int getLastSayHelloTargetId() {
        // App-wide, not per-user; 0 until setLastSayHelloTargetId is called.
        return preferences.getInt("lastSayHelloTargetId", 0);
    }

    /**
     * 获取限制数量,默认为5
     */
    public int getLimitNum() {
        // A missing value, or no per-user object at all, gives the default of 5 until setLimitNum
        // stores one.
        String value = getUserValue("mLimitNum");
        return TextUtils.isEmpty(value) ? 5 : Integer.parseInt(value);
    }

    /**
     * Gets local MatchMaker Msg version number
     */
    public int getLocalMatchMakerMsgVersionNum() {
        // A missing value gives 0, so any positive version from elsewhere compares as newer.
        String value = getUserValue("matchMakerMsgVersionNum");
        return TextUtils.isEmpty(value) ? 0 : Integer.valueOf(value);
    }

    /**
     * 获取支付类型
     **/
    public String getPayType() {
        // May return null when no per-user object exists, and "" when the key is missing.
        return getUserValue("payType");
    }

    /**
     * 获取请求发送照片用户 Id
     */
    public String getPhotoUserId() {
        // Returns the list written by setPhotoUserId, in the form "[id],[id],…" with the newest id
        // first. It may be null when nothing is stored.
        return getUserValue("Pid");
    }

    /**
     * 获取当天赠送礼物的用户列表 Id
     */
    public String getRequestPresentList() {
        // The list expires on read: when the shared stamp is not today, the stored list is cleared
        // to "" before returning. For example, "9,7," saved yesterday reads as "" today.
        if (isToday(REQUEST_PRESENT_LIST)) {//如果不是今天列表失效
            return getUserValue("requestPresent");
        } else {
            putUserValue("requestPresent", "");
            return "";
        }
    }

    /**
     * Gets SharedPreferences
     */
    public SharedPreferences getSettings() {
        return preferences;
    }

    /**
     * 获取今天的目标人数
     */
    public int getTargetNum() {
        // When the stamp is today but no count is stored, this returns 1; on a new day it stores
        // "0" and returns 0. setRequestPresentList adds one to whichever value this returns.
        if (isToday(REQUEST_PRESENT_LIST)) {
            return TextUtils.isEmpty(getUserValue("targetNum")) ? 1 : Integer.parseInt(getUserValue("targetNum"));
        } else {
            putUserValue("targetNum", "0");
            return 0;
        }
    }

    /**
     * @return 获取今天发送照片的个数
     */
    public int getTodayPhotoNum() {
        // Picks the counter that matches the user's current VIP status. On a new day only that
        // counter is reset to "0", so the other one keeps its old value until it is read while the
        // status matches.
        if (isToday(REQUEST_PHOTO_PRESENT)) {
            if (AppUser.getInstance().getUser().isVip()) {
                return TextUtils.isEmpty(getUserValue("todayVipPidNum")) ? 0 : Integer.parseInt(getUserValue("todayVipPidNum"));
            } else {
                return TextUtils.isEmpty(getUserValue("todayPidNum")) ? 0 : Integer.parseInt(getUserValue("todayPidNum"));
            }
        } else {
            if (AppUser.getInstance().getUser().isVip()) {
                putUserValue("todayVipPidNum", "0");
            } else {
                putUserValue("todayPidNum", "0");
            }
            return 0;
        }
    }

    /**
     * 获取用户对象
     */
    public User getUser() {
        // Never returns null. A fresh empty User is filled from preferences only when logged in. A
        // cached User with id 0, for example one created before login, is reloaded once isLogin
        // turns true.
        if (user == null) {
            user = new User();
            if (isLogin()) {
                loadUser();
            }
        } else {
            if (isLogin() && user.getId() == 0) {
                loadUser();
            }
        }
        return user;
    }

    /**
     * 获取访问时间
     */
    public int getVisitTime() {
        // App-wide value written by setVisitTime; 0 until set.
        return preferences.getInt("visitTime", 0);
    }

    /**
     * 获取请求打招呼列表 Id
     */
    public String getYid() {
        // Expires on read, like getRequestPresentList: on a new day the stored list is cleared and
        // "" is returned.
        if (isToday(REQUEST_PRESENT_LIST)) {//如果不是今天列表失效
            return getUserValue("Yid");
        } else {
            putUserValue("Yid", "");
            return "";
        }
    }

    /**
     * 判断今天是否有设置ChatReply
     */
    public boolean hasChatReplied() {
        // True only on the same calendar day that setChatReplyDate stamped.
        return isToday(CHAT_REPLY_SETTING_KEY);
    }

    /**
     * 判断是否使用过VIP
     */
    public boolean hasVipRecord() {
        // A vipBuyTime of 0 is taken to mean no VIP purchase was ever recorded.
        return getUser().getVipBuyTime() != 0;
    }

    /**
     * 判断用户是否登录的方法
     *
     * @return 返回是否
     */
    public boolean isLogin() {
        return preferences.getBoolean("isLogin", false); // 默认 用户没登录
    }

    /**
     * Checks if vip is passed 30 days
     */
    public boolean isVipPassed30Days() {
        // vipBuyTime holds seconds, and multiplying by 1000L makes the product a long so it cannot
        // overflow an int. toDays truncates, so 29.9 days gives 29 and false, while 30 full days
        // gives true.
        int vipBuyTime = getUser().getVipBuyTime();
        if (vipBuyTime == 0) {
            return false;
        }
        long diff = System.currentTimeMillis() - vipBuyTime * 1000L;
        return TimeUnit.MILLISECONDS.toDays(diff) >= 30;
    }

    /**
     * 加载用户实体信息
     */
    public User loadUser() {
        // Overwrites every field of the cached User from the flat keys, using defaults for missing
        // keys: sex 1, identity -1, avatar state "0". It also returns that same cached object.
        if (user == null) {
            user = new User();
        }
        user.setId(preferences.getInt("mId", 0));
        user.setName(preferences.getString("mName", ""));
        user.setNickName(preferences.getString("mNickName", ""));
        user.setPhone(preferences.getString("mPhone", ""));
        user.setQQ(preferences.getString("mQQ", ""));
        user.setSex(preferences.getInt("mSex", 1));
        user.setPassword(preferences.getString("mPassword", ""));
        user.setAvatarUrl(preferences.getString("mAvatarUrl", ""));
        user.setAvatarStatus(preferences.getString("mAvatarState", "0"));
        user.setVipType(preferences.getInt("mVipType", 0));
        user.setSessionId(preferences.getString("mSessionId", ""));
        user.setAge(preferences.getString("mAge", ""));
        user.setSignature(preferences.getString("mSignature", ""));
        user.setIsBinding(preferences.getString("mIsBinding", ""));
        user.setmWeixinId(preferences.getString("weixinId", ""));
        user.setHeight(preferences.getString("mHeight", ""));
        user.setIncome(preferences.getString("mIncome", ""));
        user.setMarried(preferences.getString("mMarried", ""));
        user.setProvince(preferences.getString("mProvince", ""));
        user.setCity(preferences.getString("mCity", ""));
        user.setJob(preferences.getString("mJob", ""));
        user.setEducation(preferences.getString("mEducation", ""));
        user.setBirthday(preferences.getString("mBirthday", ""));
        user.setWeight(preferences.getString("mWeight", ""));
        user.setConstellation(preferences.getString("mConstellation", ""));
        user.setQQShow(preferences.getString("mQQShow", ""));
        user.setWeixin(preferences.getString("mWeixin", ""));
        user.setWeiXinShow(preferences.getString("mWeiXinShow", ""));
        user.setPhoneShow(preferences.getString("mPhoneShow", ""));
        // saveUser stores getGiftCount(), which non-male users get divided by the ratio.
        int giftCount = preferences.getInt("mGiftCount", 0);
        // For example, with a ratio of 10, a stored 12 loads as 120 for a non-male user, and the
        // stored 12 loads as 12 for a male user.
        user.setGiftCount(user.getSex() == User.MALE ? giftCount : giftCount * AppSys.getInstance().getUserConfigManager().getRatio());
        user.setVipBuyType(preferences.getInt("mVipBuyType", 0));
        user.setVipBuyTime(preferences.getInt("mVipBuyTime", 0));
        user.setAliPayId(preferences.getString("mAliPayId", ""));
        user.setIdentity(preferences.getInt("mIdentity", -1));
        user.setVideoPrice(preferences.getInt("mVideoPrice", 0));
        user.setAudioPrice(preferences.getInt("mAudioPrice", 0));
        user.setStampCount(preferences.getInt("mStampCount", 0));
        user.setHistoryMan(preferences.getBoolean("mHistoryMan", false));
        user.setLevel(preferences.getInt("level", 0));
        user.setExp(preferences.getInt("integral", 0));
        user.setmIsDisturb(preferences.getString("is_disturb", "0"));
        user.setNoble(preferences.getInt("noble", 0));
        user.setRegisterCallForceVip(preferences.getInt("register_call_force_vip", 0));
        user.setGetFreeVideo(preferences.getInt("get_free_video", 0));
        user.setAlready_buy_gold(preferences.getInt("already_buy_gold", 0));
        user.setOriginProvince(preferences.getString("origin_province", ""));
        user.setOriginCity(preferences.getString("origin_city", ""));
        user.setSuperNoble(preferences.getInt("super_noble", 0));
        user.setSuper_free_video_time(preferences.getInt("super_free_video_time", 0));
        user.setHeadImageNew(preferences.getString("head_image_new", ""));
        // The fake-sex key is built from the id loaded above, so this must stay after setId. A
        // user with no saved value gets 1.
        String key = user.getId() + "_fakeSex";
        user.setFakeSex(preferences.getInt(key, 1));
        return user;
    }

    /**
     * 解析用户数据
     */
    public void parseUser(JSONObject json) {
        // Changes only the cached User and writes nothing to storage; saveUser must follow to
        // persist it. An empty object or a reply without a "msg" object leaves the cached user
        // untouched, and fakeSex is never taken from the reply, so it keeps its previous value.
        if (json == null || json.toString().equals("{}"))
            return;
        if (user == null) {
            user = new User();
        }
        JSONObject userObject = json.optJSONObject("msg");
        if (userObject == null)
            return;
        user.setId(userObject.optInt("id", 0));
        final String pwd = userObject.optString("password", "");
        if (pwd != null) {
            user.setPassword(pwd);
        }
        user.setSessionId(userObject.optString("session_id", ""));
        user.setName(userObject.optString("username", ""));
        user.setNickName(userObject.optString("nickname", ""));
        user.setPhone(userObject.optString("phone", ""));
        user.setQQ(userObject.optString("qq", ""));
        user.setSex(userObject.optInt("sex", 1));
        user.setAvatarUrl(userObject.optString("head_image", ""));
        user.setAvatarStatus(userObject.optString("head_image_status", ""));
        // "vip" and "gift_count" are read as strings and parsed, so a value that is not a number
        // throws NumberFormatException and leaves the remaining fields unset.
        user.setVipType(Integer.parseInt(userObject.optString("vip", "0")));
        user.setAge(userObject.optString("age", ""));
        user.setSignature(userObject.optString("signature", ""));
        user.setIsBinding(userObject.optString("is_binding", ""));
        user.setmWeixinId(userObject.optString("weixinId", ""));
        user.setHeight(userObject.optString("height", ""));
        user.setIncome(userObject.optString("income", ""));
        user.setMarried((userObject.optString("marry", "")));
        user.setProvince(userObject.optString("province", ""));
        user.setCity(userObject.optString("city", ""));
        // Without an "ext" object, job and education become "1" and the other extended fields
        // become empty.
        JSONObject extObject = userObject.optJSONObject("ext");
        if (extObject != null) {
            user.setJob(extObject.optString("job", ""));
            user.setEducation(extObject.optString("education", ""));
            user.setBirthday(extObject.optString("birthday", ""));
            user.setWeight(extObject.optString("weight", ""));
            user.setConstellation(extObject.optString("constellation", ""));
            user.setBust(extObject.optString("bust", ""));
        } else {
            user.setJob("1");
            user.setEducation("1");
            user.setBirthday("");
            user.setWeight("");
            user.setConstellation("");
            user.setBust("");
        }
        user.setQQShow(userObject.optString("qq_show", ""));
        user.setWeixin(userObject.optString("weixin", ""));
        user.setWeiXinShow(userObject.optString("weixin_show", ""));
        user.setPhoneShow(userObject.optString("phone_show", ""));
        user.setGiftCount(Integer.parseInt(userObject.optString("gift_count", "0")));
        user.setVipBuyType(userObject.optInt("vip_buy_type", 0));
        user.setVipBuyTime(userObject.optInt("vip_buy_time", 0));
        user.setIdentity(userObject.optInt("is_identity", -1));
        // The optString and optInt calls without defaults from here on give "" and 0 for missing
        // keys, following org.json.
        user.setAliPayId(userObject.optString("alipay_id"));
        user.setVideoPrice(userObject.optInt("video_price", 0));
        user.setAudioPrice(userObject.optInt("audio_price", 0));
        user.setStampCount(userObject.optInt("chat_key", 0));
        user.setHistoryMan(userObject.optInt("once_buy_gold", 0) == 1);
        user.setLevel(userObject.optInt("level", 0));
        user.setExp(userObject.optInt("integral", 0));
        user.setmIsDisturb(userObject.optString("is_disturb"));
        user.setNoble(userObject.optInt("noble"));
        user.setRegisterCallForceVip(userObject.optInt("register_call_force_vip"));
        user.setGetFreeVideo(userObject.optInt("get_free_video"));
        user.setAlready_buy_gold(userObject.optInt("already_buy_gold"));
        user.setOriginProvince(userObject.optString("origin_province"));
        user.setOriginCity(userObject.optString("origin_city"));
        user.setSuperNoble(userObject.optInt("super_noble"));
        user.setSuper_free_video_time(userObject.optInt("super_free_video_time"));
        user.setHeadImageNew(userObject.optString("head_image_new"));
        AppLog.e("aaa", "parseUser ----> getFakeSex:" + user.getFakeSex());
    }

    /**
     * 存储标题
     */
    public void putTitle(JSONArray json) {
        // Stores the array's raw JSON text under "living_title", app-wide; a null array leaves the
        // previous value in place.
        if (json == null)
            return;
        preferences.edit().putString("living_title", json.toString()).commit();
    }

    /**
     * 保存用户对象
     */
    public void saveUser() {
        // Writes every field through one editor and commits it once, so the profile and the
        // account history are saved together. Nothing happens when no User is cached.
        SharedPreferences.Editor settings;
        if (user != null) {
            settings = preferences.edit();
            settings.putInt("mId", user.getId());
            settings.putString("mName", user.getName());
            settings.putString("mNickName", user.getNickName());
            settings.putString("mPhone", user.getPhone());
            settings.putString("weixinId", user.getmWeixinId());
            settings.putString("mQQ", user.getQQ());
            settings.putString("mPassword", user.getPassword());
            settings.putInt("mSex", user.getSex());
            settings.putString("mAvatarUrl", user.getAvatarUrl());
            settings.putString("mAvatarState", user.getAvatarStatus());
            settings.putInt("mVipType", user.getVipType());
            settings.putString("mSessionId", user.getSessionId());
            settings.putString("mAge", user.getAge());
            settings.putString("mSignature", user.getSignature());
            settings.putString("mIsBinding", user.getIsBinding());
            settings.putString("mHeight", user.getHeight());
            settings.putString("mIncome", user.getIncome());
            settings.putString("mMarried", user.getMarried());
            settings.putString("mProvince", user.getProvince());
            settings.putString("mCity", user.getCity());
            settings.putString("mJob", user.getJob());
            settings.putString("mEducation", user.getEducation());
            settings.putString("mBirthday", user.getBirthday());
            settings.putString("mWeight", user.getWeight());
            settings.putString("mConstellation", user.getConstellation());
            settings.putString("mQQShow", user.getQQShow());
            settings.putString("mWeixin", user.getWeixin());
            settings.putString("mWeiXinShow", user.getWeiXinShow());
            settings.putString("mPhoneShow", user.getPhoneShow());
            // getGiftCount is stored as it stands; loadUser multiplies it by the ratio for
            // non-male users.
            settings.putInt("mGiftCount", user.getGiftCount());
            settings.putInt("mVipBuyType", user.getVipBuyType());
            settings.putInt("mVipBuyTime", user.getVipBuyTime());
            settings.putInt("mIdentity", user.getIdentity());
            settings.putString("mAliPayId", user.getAliPayId());
            settings.putInt("mVideoPrice", user.getVideoPrice());
            settings.putInt("mAudioPrice", user.getAudioPrice());
            settings.putInt("mStampCount", user.getStampCount());
            settings.putBoolean("mHistoryMan", user.isHistoryMan());
            settings.putInt("level", user.getLevel());
            settings.putInt("integral", user.getExp());
            settings.putString("is_disturb", user.getmIsDisturb());
            settings.putInt("noble", user.getNoble());
            settings.putInt("register_call_force_vip", user.getRegisterCallForceVip());
            settings.putInt("get_free_video", user.getGetFreeVideo());
            settings.putInt("already_buy_gold", user.getAlready_buy_gold());
            settings.putString("origin_province", user.getOriginProvince());
            settings.putString("origin_city", user.getOriginCity());
            settings.putInt("super_noble", user.getSuperNoble());
            settings.putInt("super_free_video_time", user.getSuper_free_video_time());
            settings.putString("head_image_new", user.getHeadImageNew());
            // Same per-user key that loadUser reads, so each account keeps its own fake sex.
            String key = user.getId() + "_fakeSex";
            settings.putInt(key, user.getFakeSex());
            AppLog.e("aaa", "saveUser ========> key:" + key);
            AppLog.e("aaa", "loadUser ========> getFakeSex:" + user.getFakeSex());

            // Must run before the commit below, because saveAccountHistory only adds to this
            // editor.
            saveAccountHistory(settings);

            settings.commit();
        }
    }

    /**
     * 设置自动续费
     */
    public void setAutoPay() {
        // Stored in the current user's JSON object.
        putUserValue("autoPay", "1");
    }

    /**
     * 设置ChatReply为今天
     */
    public void setChatReplyDate() {
        // After this call, hasChatReplied returns true until the date changes.
        setTodayDate(CHAT_REPLY_SETTING_KEY);
    }

    /**
     * 设置关注时间
     *
     * @param concernTime 关注时间
     */
    public void setConcernTime(int concernTime) {
        // App-wide, and committed synchronously, as are the other plain setters below.
        SharedPreferences.Editor settings = preferences.edit();
        settings.putInt("concernTime", concernTime);
        settings.commit();
    }

    /**
     * 设置请求Config的时间
     *
     * @param time 请求时间
     */
    public void setConfigRequestTimeMillis(long time) {
        SharedPreferences.Editor settings = preferences.edit();
        settings.putLong("configRequestTime", time);
        settings.commit();
    }

    /**
     * 设置AppConfig的deployDspState
     */
    public void setDeployDspState(int deployDspState) {
        SharedPreferences.Editor settings = preferences.edit();
        settings.putInt("deployDspState", deployDspState);
        settings.commit();
    }

    /**
     * Sets the force upgrade flag
     */
    public void setForceUpgradeFlag() {
        SharedPreferences.Editor settings = preferences.edit();
        settings.putBoolean("isForceUpgrade", true);
        // apply writes to disk in the background, unlike the commit used elsewhere, but later
        // reads in this process already see true.
        settings.apply();
    }

    /**
     * 设置免费聊天数量
     */
    public void setFreeChatNum(int freeChatNum) {
        // Builds the same id-based key that getFreeChatNum reads.
        SharedPreferences.Editor settings = AppUser.getInstance().getSettings().edit();
        settings.putInt(AppUser.getInstance().getUser().getId() + "_free_chat_num", freeChatNum);
        settings.commit();
    }

    /**
     * 设置消息会话已经过滤
     */
    public void setIsMsgSessionFiltered() {
        // Stores "1"; nothing in this class stores "0" back.
        putUserValue("isMsgSessionFiltered", "1");
    }

    /**
     * 设置最后一次搭讪的目标id
     */
    public void setLastSayHelloTargetId(int targeId) {
        // App-wide, not scoped to the current user.
        SharedPreferences.Editor settings = preferences.edit();
        settings.putInt("lastSayHelloTargetId", targeId);
        settings.commit();
    }

    /**
     * 设置限制数量
     */
    public void setLimitNum(int num) {
        // Stored as decimal text and read back by getLimitNum.
        putUserValue("mLimitNum", String.valueOf(num));
    }

    /**
     * Sets local MatchMaker Msg version number
     */
    public void setLocalMatchMakerMsgVersionNum(int versionNum) {
        // Stored as decimal text and read back by getLocalMatchMakerMsgVersionNum.
        putUserValue("matchMakerMsgVersionNum", versionNum + "");
    }

    /**
     * 设置登录状态
     **/
    public void setLogin(boolean isLogin) {
        // Sets only the app-wide flag. The cached User is reloaded on the next getUser call only
        // if its id is still 0.
        setTDGAAccout();
        SharedPreferences.Editor settings = preferences.edit();
        settings.putBoolean("isLogin", isLogin);
        settings.commit();
    }

    /**
     * 设置一键附近为今天
     */
    public void setOneKeyNearbyDate() {
        // Blocks canOneKeyNearby for the rest of today.
        setTodayDate(ONEKEYNEARBY_SETTING_KEY);
    }

    /**
     * 设置一键搭讪为今天
     */
    public void setOneKeySayHelloDate() {
        // Blocks canOneKeySayHello for the rest of today.
        setTodayDate(ONEKEYSAYHELLO_SETTING_KEY);
    }

    /**
     * 保存请求发照片的用户 Id
     */
    public void setPhotoUserId(String id) {
        // The list is stored newest first, as "[id],[id],…". Brackets make the duplicate check
        // exact, so id 1 does not match "[12]".
        String ids = getPhotoUserId();
        if (ids == null) {
            ids = "";
        }
        // Counts the "[" characters to count entries. At 60 or more, the text from the last "["
        // onward is cut off, which drops the oldest entry; for example, "[3],[2],[1]," becomes
        // "[3],[2],". The trimmed list is written only together with a new id.
        if (ids.length() - ids.replace("[", "").length() >= 60) {//保存60个pid
            ids = ids.substring(0, ids.lastIndexOf("["));//删除最后一个
        }
        if (!ids.contains("[" + id + "]")) {
            // For example, "[3],[2]," with id 4 becomes "[4],[3],[2],".
            String newIds = "[" + id + "]," + ids;
            AppLog.i("photoInfo", newIds);
            putUserValue("Pid", newIds);
        }
    }

    /**
     * 保存请求赠送礼物的用户列表 Id
     */
    public void setRequestPresentList(String id) {
        // The list and count are read before today's date is stamped, so on a new day they are
        // cleared first. New ids are prepended with a trailing comma,
        // for example "7," and then "9,7,".
        putUserValue("requestPresent", id + "," + getRequestPresentList());
        // After this, the same day's stamp makes the next getTargetNum read this stored count
        // rather than reset it.
        putUserValue("targetNum", "" + (getTargetNum() + 1));
        setTodayDate(REQUEST_PRESENT_LIST);
    }

    /**
     * 设置访问时间
     *
     * @param visitTime 访问时间
     */
    public void setVisitTime(int visitTime) {
        // App-wide value, committed synchronously.
        SharedPreferences.Editor settings = preferences.edit();
        settings.putInt("visitTime", visitTime);
        settings.commit();
    }

    public void setTDGAAccout() {
    }

    /**
     * 保存请求打招呼的用户 Id
     */
    public void setYid(String id) {
        // The date is stamped after the list is read, so on a new day the old list is cleared
        // first. An id already
        // present is not added again.
        if (!getYid().contains("[" + id + "]")) {
            // For example, "[4]," followed by id 9 becomes "[9],[4],". The stamp below is renewed
            // even when the id was already present.
            putUserValue("Yid", "[" + id + "]," + getYid());
        }
        setTodayDate(REQUEST_PRESENT_LIST);
    }

    /**
     * 设置金币值
     */
    public void updateGold(int gold) {
        // Replaces the cached gift count and saves the whole profile, account history included.
        // Nothing happens when no User is cached yet.
        if (user != null) {
            user.setGiftCount(gold);
            saveUser();
        }
    }

    /**
     * 修改号码的方法
     */
    public void updatePhone(String phone) {
        // Writes both "phone" and "mPhone", but loadUser reads only "mPhone". The cached User is
        // updated without a full saveUser.
        SharedPreferences.Editor settings = preferences.edit();
        settings.putString("phone", phone);
        settings.putString("mPhone", phone);
        settings.commit();
        if (user != null) {
            user.setPhone(phone);
        }
    }
}
