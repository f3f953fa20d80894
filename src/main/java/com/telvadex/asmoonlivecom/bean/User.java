/*
 * Holds the profile, account and contact data of one user, including VIP, gift, level and price
 * values, as a Serializable object with a fixed serialVersionUID. The constructor calls init,
 * which sets a chosen subset of fields to defaults such as empty strings, MALE and zero counts;
 * fields that init does not touch keep their Java defaults or their initializer. Most accessors
 * store and return values unchanged, while a few derive results: getGiftCount and getGiftShow
 * scale the raw gift count by a ratio read from the app-wide config manager, and the boolean
 * checks read the VIP type, gift count and contact fields.
 */
package com.telvadex.asmoonlivecom.bean;

import android.text.TextUtils;

import com.telvadex.asmoonlivecom.application.AppSys;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class User implements Serializable {
    public static final int MALE = 1;
    public static final int FEMALE = 2;
    /**
     * Fixed so that serialized users stay readable after fields are added or removed; changing it
     * makes previously written objects fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 7667191114299135243L;
    /**
     * Kept apart from mSex and set to 1 by init; getGiftCount reads mSex through getSex, not this
     * field.
     */
    private int fakeSex;
    private int mId;
    private String mName;
    private String mNickName;
    private String mPassword;
    private String mPhone;
    private String mQQ;
    private String mSessionId;
    private int mSex;
    private String mPhoneShow;
    private String mWeiXinShow;
    private String mWeixinId;
    private String mWeixin;
    private int mChargeStatus;
    private String mAvatarStatus;
    private String mAvatarUrl;
    private String mBust;
    private boolean mIsSaidHello;
    private int mVipType; //会员类型
    private int mVipBuyType; //会员购买方式
    private int mVipBuyTime; //会员购买时间
    private int mGiftCount;
    private int mStampCount;
    private boolean mIsLock;

    private String mHeight;     //身高
    private String mWeight;     //体重

    private int mExp; //经验值
    private int mLevel; //等级
    private String mIsBinding;
    private String mIsDisturb; //是否免打扰
    private int registerCallForceVip;

    /**
     * Calls init so a new user starts with empty strings and zero counts, instead of nulls, for
     * the fields init covers.
     */
    public User() {
        init();
    }

    /**
     * Stored as given; init leaves it alone, so a new user has Java's default of 0.
     */
    public int getRegisterCallForceVip() {
        return registerCallForceVip;
    }

    public void setRegisterCallForceVip(int registerCallForceVip) {
        this.registerCallForceVip = registerCallForceVip;
    }

    /**
     * Kept as a String and not reset by init, so a new user returns null here.
     */
    public String getmIsDisturb() {
        return mIsDisturb;
    }

    public void setmIsDisturb(String mIsDisturb) {
        this.mIsDisturb = mIsDisturb;
    }

    public String getIsBinding() {
        return mIsBinding;
    }

    public void setIsBinding(String isBinding) {
        mIsBinding = isBinding;
    }

    public String getHeight() {
        return mHeight;
    }

    public void setHeight(String height) {
        mHeight = height;
    }

    public String getWeight() {
        return mWeight;
    }

    public void setWeight(String weight) {
        mWeight = weight;
    }

    private String mBirthday;   //生日
    private String mConstellation;  //星座

    private String mProvince;
    private String mCity;

    private String originProvince;
    private String originCity;

    private String mAliPayId;             //支付宝 ID

    private int mAudioPrice;            //音频价格
    private int mVideoPrice;
    private int mIdentity;
    /**
     * Set by its initializer before the constructor body runs; init leaves it alone, so only setAk
     * replaces it.
     */
    private String mAk = "YOUR_API_KEY";
    private String mSignature; //个性化签名
    private String headImageNew; //第二个头像
    private String mAge;

    private int mNoble; //当前贵族等级

    private int super_noble;

    private int getFreeVideo;

    private int super_free_video_time;
    private boolean mHistoryMan;

    private int already_buy_gold;

    public int getSuper_free_video_time() {
        return super_free_video_time;
    }

    public void setSuper_free_video_time(int super_free_video_time) {
        this.super_free_video_time = super_free_video_time;
    }

    /**
     * Age is text here, and init leaves it null on a new user.
     */
    public String getAge() {
        return mAge;
    }

    public void setAge(String age) {
        mAge = age;
    }

    public int getFakeSex() {
        return fakeSex;
    }

    public void setFakeSex(int fakeSex) {
        this.fakeSex = fakeSex;
    }

    public int getGetFreeVideo() {
        return getFreeVideo;
    }

    public void setGetFreeVideo(int getFreeVideo) {
        this.getFreeVideo = getFreeVideo;
    }

    public String getHeadImageNew() {
        return headImageNew;
    }

    public void setHeadImageNew(String headImageNew) {
        this.headImageNew = headImageNew;
    }

    public int getAlready_buy_gold() {
        return already_buy_gold;
    }

    public void setAlready_buy_gold(int already_buy_gold) {
        this.already_buy_gold = already_buy_gold;
    }

    public int getSuperNoble() {
        return super_noble;
    }

    public void setSuperNoble(int super_noble) {
        this.super_noble = super_noble;
    }

    /**
     * Not reset by init, so it holds 0 on a new user and keeps its last value after a later init
     * call.
     */
    public int getNoble() {
        return mNoble;
    }

    public void setNoble(int noble) {
        mNoble = noble;
    }

    public String getSignature() {
        return mSignature;
    }

    public void setSignature(String signature) {
        mSignature = signature;
    }

    public String getAk() {
        return mAk;
    }

    public void setAk(String ak) {
        mAk = ak;
    }

    public int getIdentity() {
        return mIdentity;
    }

    public void setIdentity(int identity) {
        mIdentity = identity;
    }

    public int getVideoPrice() {
        return mVideoPrice;
    }

    public void setVideoPrice(int videoPrice) {
        mVideoPrice = videoPrice;
    }

    public int getAudioPrice() {
        return mAudioPrice;
    }

    public void setAudioPrice(int audioPrice) {
        mAudioPrice = audioPrice;
    }

    /**
     * Maps the four-letter text "null" to an empty string; a field that is actually null is
     * returned as null, since equals on the literal never matches it.
     */
    public String getAliPayId() {
        if ("null".equals(mAliPayId)) {
            return "";
        }
        return mAliPayId;
    }

    public void setAliPayId(String aliPayId) {
        mAliPayId = aliPayId;
    }

    public String getProvince() {
        return mProvince;
    }

    public void setProvince(String province) {
        mProvince = province;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public void setBirthday(String birthday) {
        mBirthday = birthday;
    }

    public String getConstellation() {
        return mConstellation;
    }

    public void setConstellation(String constellation) {
        mConstellation = constellation;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public int getExp() {
        return mExp;
    }

    public void setExp(int exp) {
        mExp = exp;
    }

    /**
     * 获取 ID
     */
    public int getId() {
        return mId;
    }

    /**
     * 设置 ID
     *
     * @param id ID
     */
    public void setId(int id) {
        this.mId = id;
    }

    /**
     * 获取姓名
     */
    public String getName() {
        return mName;
    }

    /**
     * 设置姓名
     *
     * @param name 姓名
     */
    public void setName(String name) {
        this.mName = name;
    }

    /**
     * 获取昵称
     */
    public String getNickName() {
        return mNickName;
    }

    /**
     * 设置昵称
     *
     * @param nickName 昵称
     */
    public void setNickName(String nickName) {
        this.mNickName = nickName;
    }

    /**
     * 获取 SessionId
     */
    public String getSessionId() {
        return mSessionId;
    }

    /**
     * 设置 SessionId
     *
     * @param sessionId SessionId
     */
    public String setSessionId(String sessionId) {
        // Stores the value and returns it, so a caller can set and use the id in one expression.
        this.mSessionId = sessionId;
        return mSessionId;
    }

    /**
     * 获取密码
     *
     * @return 密码
     */
    public String getPassword() {
        return mPassword;
    }

    /**
     * 设置密码
     *
     * @param password 密码
     */
    public void setPassword(String password) {
        this.mPassword = password;
    }

    /**
     * 获取手机号
     *
     * @return 手机号
     */
    public String getPhone() {
        return mPhone;
    }

    /**
     * 设置手机号
     *
     * @param phone 手机号
     */
    public void setPhone(String phone) {
        this.mPhone = phone;
    }

    /**
     * 获取 QQ
     *
     * @return QQ
     */
    public String getQQ() {
        return mQQ;
    }

    /**
     * 设置QQ
     *
     * @param qq QQ
     */
    public void setQQ(String qq) {
        this.mQQ = qq;
    }

    /**
     * 获取微信号
     *
     * @return 微信号
     */
    public String getWeixin() {
        return mWeixin;
    }

    /**
     * 设置微信号
     *
     * @param weixin 微信号
     */
    public void setWeixin(String weixin) {
        this.mWeixin = weixin;
    }

    /**
     * 获取用户性别
     *
     * @return 用户性别
     */
    public int getSex() {
        return mSex;
    }

    /**
     * 设置用户性别
     *
     * @param sex 用户性别
     */
    public void setSex(int sex) {
        this.mSex = sex;
    }

    /**
     * 获取胸围
     *
     * @return 胸围
     */
    public String getBust() {
        return mBust;
    }

    /**
     * 设置胸围
     *
     * @param bust 胸围
     */
    public void setBust(String bust) {
        this.mBust = bust;
    }

    /**
     * 获取头像地址
     *
     * @return 头像地址
     */
    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    /**
     * 设置头像地址
     *
     * @param avatarUrl 头像地址
     */
    public void setAvatarUrl(String avatarUrl) {
        this.mAvatarUrl = avatarUrl;
    }

    public String getAvatarStatus() {
        return mAvatarStatus;
    }

    public void setAvatarStatus(String avatarStatus) {
        this.mAvatarStatus = avatarStatus;
    }

    /**
     * 是否已打过招呼
     *
     * @return 是否已打过招呼
     */
    public boolean isSaidHello() {
        return mIsSaidHello;
    }

    /**
     * 设置是否已打过招呼
     *
     * @param isSaidHello 是否已打过招呼
     */
    public void setIsSaidHello(boolean isSaidHello) {
        mIsSaidHello = isSaidHello;
    }


    public int getVipType() {
        return mVipType;
    }

    public void setVipType(int vipType) {
        mVipType = vipType;
    }

    public int getVipBuyType() {
        return mVipBuyType;
    }

    public void setVipBuyType(int vipBuyType) {
        mVipBuyType = vipBuyType;
    }

    public int getVipBuyTime() {
        return mVipBuyTime;
    }

    public void setVipBuyTime(int vipBuyTime) {
        mVipBuyTime = vipBuyTime;
    }

    /**
     * Male users get the raw count. For anyone else, a non-zero count is divided by the config
     * ratio with integer division, dropping any remainder: 250 with a ratio of 100 gives 2, and 99
     * gives 0.
     */
    public int getGiftCount() {
        if (getSex() == MALE) {
            return mGiftCount;
        } else {
            // The zero check skips the config lookup when there is nothing to divide; a zero count
            // is returned as is.
            if (mGiftCount != 0) {
                // The ratio is read from the AppSys singleton on each call, so a later change to
                // the config changes what this returns for the same stored count.
                return mGiftCount / AppSys.getInstance().getUserConfigManager().getRatio();
            }
            return mGiftCount;
        }
    }

    public double getGiftShow() {
        // Unlike getGiftCount, this divides for every sex. The quotient is computed in double and
        // rounded as its shortest decimal text. 1234 with a ratio of 100 gives 12.34.
        BigDecimal bigDecimal = BigDecimal.valueOf((double) mGiftCount / (double) AppSys.getInstance().getUserConfigManager().getRatio());
        // HALF_UP rounds ties away from zero: 1 over a ratio of 3 gives 0.33, 2 over 3 gives 0.67,
        // and 5 over 1000 gives 0.01.
        bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_UP);
        // Converted back to double for display, so 12.30 is returned as 12.3.
        return bigDecimal.doubleValue();
    }

    /**
     * Tests the raw stored count, so it ignores sex and the ratio: a female user with 50 gifts and
     * a ratio of 100 shows 0 from getGiftCount but still counts here.
     */
    public boolean giftUser() {
        return mGiftCount > 0;
    }

    public void setGiftCount(int giftCount) {
        mGiftCount = giftCount;
    }

    /**
     * Returned raw for every sex, unlike getGiftCount.
     */
    public int getStampCount() {
        return mStampCount;
    }

    public void setStampCount(int stampCount) {
        mStampCount = stampCount;
    }

    /**
     * 初始化数据
     */
    public void init() {
        // Resets only the fields listed below; name, height, noble levels, origin place,
        // signature, age and several others keep whatever they held, so calling init on a used
        // object does not fully clear it.
        mId = 0;
        mNickName = "";
        mSessionId = "";
        mPassword = "";
        mPhone = "";
        mQQ = "";
        mWeixin = "";
        // Both sex values start at 1, which equals MALE, so getGiftCount returns the raw count
        // until setSex changes it.
        mSex = MALE;
        fakeSex = 1;
        mBust = "";
        mAvatarUrl = "";
        // Avatar status starts as the text "0", not an int, matching its String field.
        mAvatarStatus = "0";
        mChargeStatus = 0;
        mIsSaidHello = false;
        mVipType = 0;
        mVipBuyType = 0;
        mVipBuyTime = 0;
        mGiftCount = 0;
        mStampCount = 0;
        mIsLock = false;

        // These fields are declared further down the class, which Java allows; since they have no
        // initializers of their own, they keep the values set here.
        mIncome = "1";
        mEducation = "1";
        mMarried = "1";
        mJob = "7";
        mQQShow = "0";
        mPhoneShow = "0";
        mWeiXinShow = "0";

        mProvince = "";
        mCity = "";
        mBirthday = "";
        mWeight = "";
        mConstellation = "";

        mAliPayId = "";

        // Identity starts at -1, unlike the other numbers here, which start at 0.
        mIdentity = -1;
        mVideoPrice = 0;
        mAudioPrice = 0;

        mLevel = 0;
        mExp = 0;
        mHistoryMan = false;

        already_buy_gold = 0;
    }

    public boolean isHistoryMan() {
        return mHistoryMan;
    }

    public void setHistoryMan(boolean historyMan) {
        mHistoryMan = historyMan;
    }


    /**
     * Separate from mProvince and mCity; init clears those to empty strings but leaves these two
     * null.
     */
    public String getOriginProvince() {
        return originProvince;
    }

    public void setOriginProvince(String originProvince) {
        this.originProvince = originProvince;
    }

    public String getOriginCity() {
        return originCity;
    }

    public void setOriginCity(String originCity) {
        this.originCity = originCity;
    }

    /**
     * 收入
     */
    private String mIncome;

    /**
     * Returns the text init stored, "1" on a fresh user, until setIncome replaces it.
     */
    public String getIncome() {
        return mIncome;
    }

    public void setIncome(String income) {
        mIncome = income;
    }

    /**
     * 教育水平
     */
    private String mEducation;

    public String getEducation() {
        return mEducation;
    }

    public void setEducation(String education) {
        mEducation = education;
    }

    /**
     * 婚姻状况
     */
    private String mMarried;

    public String getMarried() {
        return mMarried;
    }

    public void setMarried(String married) {
        mMarried = married;
    }

    /**
     * 职业
     */
    private String mJob;

    public String getJob() {
        return mJob;
    }

    public void setJob(String job) {
        mJob = job;
    }

    /**
     * QQ 是否显示
     */
    private String mQQShow;

    public String getQQShow() {
        return mQQShow;
    }

    public void setQQShow(String QQShow) {
        mQQShow = QQShow;
    }

    /**
     * 电话是否显示
     */
    public String getPhoneShow() {
        return mPhoneShow;
    }

    public void setPhoneShow(String phoneShow) {
        this.mPhoneShow = phoneShow;
    }

    /**
     * 微信是否显示
     */
    public String getWeiXinShow() {
        return mWeiXinShow;
    }

    public void setWeiXinShow(String weiXinShow) {
        this.mWeiXinShow = weiXinShow;
    }

    /**
     * Separate from mWeixin, which getWeixin returns and isCompleteContact checks; init does not
     * reset this one.
     */
    public String getmWeixinId() {
        return mWeixinId;
    }

    public void setmWeixinId(String mWeixinId) {
        this.mWeixinId = mWeixinId;
    }

    /**
     * Any non-zero VIP type counts, including negative values.
     */
    public boolean isVip() {
        return mVipType != 0;
    }

    public boolean isCompleteDetails() {
        return true;
    }

    public boolean isCompleteContact() {
        // TextUtils.isEmpty treats null and an empty string alike, so one non-empty contact among
        // QQ, phone and WeChat is enough; the show flags are not consulted.
        return !TextUtils.isEmpty(mQQ) || !TextUtils.isEmpty(mPhone) || !TextUtils.isEmpty(mWeixin);
    }

    public boolean isCompleteLivingPlace() {
        return true;
    }

}
