/*
 * Keeps payment and device settings as static fields shared across the whole process, read and
 * written through static accessors or, for some values, directly as public fields. Defaults apply
 * until startup code calls the setters: empty strings for key, channel, IMEI and IMSI, debug off,
 * phone shown, SMS pay allowed and old user true. setAPP_IMEI is the only path that recomputes the
 * special-device flag, from the IMEI and a phone number checked against fixed lists.
 * isSmsCanPayMoney is a separate check on an amount and uses no stored state.
 */
package com.telvadex.asmoonlivecom.config;

import android.content.Context;

public class PayConfig {
    /**
     * Held statically as passed in, so a stored Context stays referenced until it is replaced.
     */
    private static Context appContext;
    /**
     * The empty-string defaults here and on the next lines mean these getters return non-null
     * values unless a setter is given null.
     */
    private static String appHttpsKey = "";
    private static String appChannel = "";
    private static String appImei = "";
    private static String appImsi = "";

    /**
     * No default, so getAPP_BANNER_DATA returns null before setAPP_BANNER_DATA runs.
     */
    private static String appBannerData;

    /**
     * These three public strings have no accessors and are assigned directly by callers; they are
     * null until then.
     */
    public static String APP_NAME;
    public static String PACKAGE_NAME;
    public static String VERSION_CODE;

    private static boolean appDebug = false;
    private static boolean showPhone = true;
    private static boolean appCanSmsPay = true;
    private static boolean appOldUser = true;
    /**
     * Derived state with no setter. setAPP_IMEI overwrites it on every call, and it stays false
     * until the first call.
     */
    private static boolean appImeiOrPhoneSpec = false;
    /**
     * Has a getter, but nothing in this class writes it, so isAPP_FILTER_SMS returns false.
     */
    private static boolean appFilterSms = false;

    /**
     * UID starts at 0. SESSION_ID is public and also has accessors, so a direct assignment and
     * setSESSION_ID change the same field.
     */
    public static int UID = 0;
    public static String SESSION_ID;

    /**
     * Public payment-type codes, all 0 until callers assign them; nothing in this class reads
     * them.
     */
    public static int WECHAT_PAY_TYPE_1;
    public static int WECHAT_PAY_TYPE_2;
    public static int WECHAT_PAY_TYPE_3;
    public static int WECHAT_PAY_TYPE_4;
    public static int WECHAT_PAY_TYPE_5;
    public static int WECHAT_PAY_TYPE_6;
    public static int WECHAT_PAY_TYPE_8;
    public static int WECHAT_PAY_TYPE_10;
    public static int WECHAT_PAY_TYPE_11;
    public static int WECHAT_PAY_TYPE_12;
    public static int WECHAT_PAY_TYPE_13;
    public static int WECHAT_PAY_TYPE_14;
    public static int WECHAT_PAY_TYPE_15;
    public static int WECHAT_PAY_TYPE_16;
    public static int WECHAT_PAY_TYPE_17;
    public static int WECHAT_PAY_TYPE_18;
    public static int WECHAT_PAY_TYPE_19;
    public static int WECHAT_PAY_TYPE_20;
    public static int WECHAT_PAY_TYPE_21;
    public static int WECHAT_PAY_TYPE_22;
    public static int WECHAT_PAY_TYPE_23;
    public static int WECHAT_PAY_TYPE_24;
    public static int WECHAT_PAY_TYPE_25;
    public static int WECHAT_PAY_TYPE_26;
    public static int ALI_PAY_TYPE_1;
    public static int ALI_PAY_TYPE_2;
    public static int ALI_PAY_TYPE_3;
    public static int ALI_PAY_TYPE_4;
    public static int ALI_PAY_TYPE_5;
    public static int ALI_PAY_TYPE_6;
    public static int ALI_PAY_TYPE_7;
    public static int ALI_PAY_TYPE_8;
    public static int QQ_PAY_TYPE_1;

    public static String getAPP_HTTPS_KEY() {
        return appHttpsKey;
    }

    public static void setAPP_HTTPS_KEY(String tokenKey) {
        appHttpsKey = tokenKey;
    }

    public static String getSESSION_ID() {
        return SESSION_ID;
    }

    public static void setSESSION_ID(String sessionId) {
        SESSION_ID = sessionId;
    }

    public static boolean isAPP_DEBUG() {
        return appDebug;
    }

    public static void setAPP_DEBUG(boolean debug) {
        appDebug = debug;
    }

    public static String getAPP_CHANNEL() {
        return appChannel;
    }

    public static void setAPP_CHANNEL(String APP_CHANNEL) {
        appChannel = APP_CHANNEL;
    }

    public static String getAPP_IMEI() {
        return appImei;
    }

    /**
     * Stores only the IMEI; the phone number is used for the flag and then dropped. A later call
     * with values that don't match clears a flag set earlier.
     */
    public static void setAPP_IMEI(String appImei, String appPhone) {
        PayConfig.appImei = appImei;
        PayConfig.appImeiOrPhoneSpec = matchesImeiOrPhone(appImei, appPhone);
    }

    public static String getAPP_IMSI() {
        return appImsi;
    }

    public static void setAPP_IMSI(String appImsi) {
        PayConfig.appImsi = appImsi;
    }

    public static boolean is_APP_CAN_SMS_PAY() {
        return appCanSmsPay;
    }

    public static void setAPP_IS_CAN_SMS_PAY(boolean canSmsPay) {
        PayConfig.appCanSmsPay = canSmsPay;
    }

    public static boolean isAPP_OLD_USER() {
        return appOldUser;
    }

    public static void setAPP_OLD_USER(boolean appOldUser) {
        PayConfig.appOldUser = appOldUser;
    }

    public static Context getAPP_CONTEXT() {
        return appContext;
    }

    public static void setAPP_CONTEXT(Context context) {
        appContext = context;
    }

    public static String getAPP_BANNER_DATA() {
        return appBannerData;
    }

    public static void setAPP_BANNER_DATA(String appBannerData) {
        PayConfig.appBannerData = appBannerData;
    }

    public static boolean isAPP_IMEI_OR_PHONE_SPEC() {
        return appImeiOrPhoneSpec;
    }

    public static boolean isShowPhone() {
        return showPhone;
    }

    public static void setIsShowPhone(boolean isShowPhone) {
        PayConfig.showPhone = isShowPhone;
    }

    /**
     * Returns true when either the IMEI or the phone appears in its fixed comma-separated list. A
     * null or empty value skips its check and counts as not matched. The test is String.contains
     * on the whole list, so a value matches wherever its characters occur as a substring, not only
     * as a complete entry.
     */
    private static boolean matchesImeiOrPhone(String imeiCurrent, String phoneCurrent) {
        boolean imeiMatched = false;
        boolean phoneMatched = false;
        // The empty check matters because contains with an empty string is true for every string,
        // so an empty IMEI would otherwise always match.
        if (imeiCurrent != null && !imeiCurrent.equals("")) {
            String appImeiSpec = "354273053171901,356205057631165,357140051265893,357071052459740,864375027133025,357523054107123,357071052460953,358059040213815,860404001161291,359616046691176,356405050668707,356405050668681,355637051894426,868033015867387,868033015813019,860312027014909,860312027096088,356205057631165,869421012222707,355666052301149,357140051265455,357140051265401,357140051265893,357140051265801,357140051265463,357140051265401,357140051482803,357140051482801,357140051481920,357140051481901,357071052459740,357071052459701,358584058951188,358584058951101,864375027133025,865056028611958,357523054107123,357523054107101,864819021569627,864819021563695,864819021526908,352107060557565,352107060557501,864279023537058,357071052460953,357071052460901,357071052406279,357071052406201,357071052456738,357071052456701,354782061389289,354782061389201,358584051888304,357513059081613,352343051650388,863654029173358,863777027416097,865369025086680";
            imeiMatched = appImeiSpec.contains(imeiCurrent);
        }

        if (phoneCurrent != null && !phoneCurrent.equals("")) {
            String appPhoneSpec = "19900000001,19900000002,19900000003,19900000004,19900000005,19900000006,19900000007,19900000008,19900000009,19900000010,19900000011,19900000012,19900000013,19900000014,19900000015,19900000016,19900000017,19900000018,19900000019,19900000020,19900000021,19900000022,19900000023,19900000024,19900000025,19900000026,19900000027,19900000028,19900000029,19900000030,19900000031,19900000032,19900000033,19900000034,19900000035,19900000036,19900000037,19900000038,19900000039,19900000040,19900000041,19900000042,19900000043,19900000044,19900000045,19900000046,19900000047,19900000048,19900000049,19900000050,19900000051,19900000052,19900000053,19900000054,19900000055";
            phoneMatched = appPhoneSpec.contains(phoneCurrent);
        }

        // Either match alone is enough. For example, an IMEI that is found with a phone that is
        // not still returns true.
        return imeiMatched || phoneMatched;
    }

    /**
     * Whether the given amount may be paid by SMS.
     */
    public static boolean isSmsCanPayMoney(int moneyAccount) {
        // Only the exact amounts 0, 2, 6, 10 and 20 return true. For example, 6 gives true, while
        // 5, 30 or -2 give false.
        return moneyAccount == 0
                || moneyAccount == 2
                || moneyAccount == 6
                || moneyAccount == 10
                || moneyAccount == 20;
    }

    public static boolean isAPP_FILTER_SMS() {
        return appFilterSms;
    }

}
