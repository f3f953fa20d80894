/*
 * Configures the one-key phone-number login page of the authentication helper inherited from
 * BaseUIConfig, using its mAuthHelper, mActivity and mContext. configAuthPage first clears configs
 * registered earlier. It then registers an overlay layout with two tap targets. Finally it applies
 * the page styling, whose two privacy links are built from the agreement URL stored in
 * PreferenceHelper.
 */
package com.telvadex.asmoonlivecom.activity.ali;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZPhoneLoginActivity;
import com.telvadex.asmoonlivecom.activity.LdpZPrivacyAliDialogActivity;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

public class CustomXmlConfig extends BaseUIConfig {

    public CustomXmlConfig(Activity activity, PhoneNumberAuthHelper authHelper) {
        super(activity, authHelper);
    }

    /**
     * 设置一键登录授权页的样式
     */
    @Override
    public void configAuthPage() {

        // Clearing both kinds of registered config first means each call starts with no earlier
        // overlay attached.
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();
//        用户点击左上角返回按钮时，是否退出授权页并返回
        mAuthHelper.closeAuthPageReturnBack(true);
//        Android 8.0（API 26）上使用不同的屏幕朝向
        int screenOrientation;
        //手机当前系统版本号
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;

        // Exactly API 26 follows the activity beneath, and every other version uses sensor
        // portrait. The value is applied through setScreenOrientation at the end.
        if (currentapiVersion == Build.VERSION_CODES.O) {
            // 跟随下层Activity的朝向
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        } else {
            // 根据传感器保持竖屏
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }

//        配置自定义控件图层叠加
        mAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.activity_ali_nav, new AbstractPnsViewDelegate() {

                    @Override
                    public void onViewCreated(View view) {

                        // These lookups run on the inflated overlay, so the ids must exist in
                        // activity_ali_nav.
                        findViewById(R.id.tv_phone_login).setOnClickListener(view1 -> openPhoneLogin(view1));

                        // The image with id iv_wechat_login opens the privacy dialog activity, not
                        // a login screen.
                        findViewById(R.id.iv_wechat_login).setOnClickListener(view1 -> openPrivacyPolicy(view1));
                    }

                    /**
                     * 设置手机号登录点击事件
                     * @param view
                     */
                    private void openPhoneLogin(View view) {
                        // This handler starts from the delegate's own context, while the other
                        // handler starts from the outer activity.
                        ApplicationUtil.jumpToActivity(getContext(), LdpZPhoneLoginActivity.class, null);
                    }

                    /**
                     * 设置微信登陆点击事件
                     * @param view
                     */
                    private void openPrivacyPolicy(View view) {
                        ApplicationUtil.jumpToActivity(CustomXmlConfig.this.mActivity, LdpZPrivacyAliDialogActivity.class, null);
                    }
                }).build());

        // The stored agreement URL gets 1 or 2 appended to link the two documents; for example, a
        // base U gives U1 for the user agreement and U2 for the privacy terms. The _B offsets
        // place the number field at 358 and the 48-high login button at 300. The #00000000 nav and
        // status-bar colours are fully transparent. The checkbox, the privacy alert and its mask
        // are shown, and accepting the alert continues the login.
        String agreement = PreferenceHelper.getInstance().getAgreementURL();
//        配置授权页各元素
        mAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyColor(Color.WHITE, Color.WHITE)
                .setAppPrivacyOne("《用户协议》", agreement + "1")
                .setAppPrivacyTwo("《隐私条款》", agreement + "2")
                .setNavHidden(true)
                .setSloganText(" ")
                .setSwitchAccHidden(true)
                .setLogBtnToastHidden(false)
                .setNumberColor(Color.WHITE)
                .setNumberSizeDp(24)
                .setNumFieldOffsetY_B(358)
                .setNavColor(Color.parseColor("#00000000"))
                .setStatusBarColor(Color.parseColor("#00000000"))
                .setWebNavTextColor(Color.WHITE)
                .setWebNavColor(Color.WHITE)
                .setWebNavTextColor(Color.BLACK)
                .setWebNavReturnImgPath("ic_btn_back_black")
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                .setCheckboxHidden(false)
                .setCheckedImgDrawable(mContext.getDrawable(R.drawable.radio_login_selector))
                .setLightColor(true)
                .setWebNavTextSizeDp(17)
                .setProtocolShakePath("protocol_shake")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setLogBtnBackgroundPath("sy_bg_fe76bd_fdcc91_r30")
                .setLogBtnText("本手机号一键登录")
                .setLogBtnMarginLeftAndRight(53)
                .setLogBtnHeight(48)
                .setLogBtnOffsetY_B(300)
                .setScreenOrientation(screenOrientation)//横竖屏设置
                .setPrivacyAlertIsNeedAutoLogin(true)
                .setPrivacyAlertIsNeedShow(true)
                .setPrivacyAlertMaskIsNeedShow(true)
                .create());
    }
}
