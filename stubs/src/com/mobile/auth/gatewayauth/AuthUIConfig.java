// Stand-in for Aliyun number auth's AuthUIConfig: the look of the sign-in page. The stand-in
// never shows the page, so the builder's settings are taken and dropped.
package com.mobile.auth.gatewayauth;

import android.graphics.drawable.Drawable;

/**
 * Settings of the sign-in page, made with AuthUIConfig.Builder.
 */
public class AuthUIConfig {

    private AuthUIConfig() {
    }

    /**
     * Takes the page settings; each setter returns the builder.
     */
    public static class Builder {

        /**
         * In this stub the colors are ignored, unlike the library's builder, which keeps each
         * setting for the sign-in page; every setter here likewise drops its argument and only
         * returns the builder.
         */
        public Builder setAppPrivacyColor(int baseColor, int protocolColor) {
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) {
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            return this;
        }

        public Builder setNavHidden(boolean hidden) {
            return this;
        }

        public Builder setSloganText(String text) {
            return this;
        }

        public Builder setSwitchAccHidden(boolean hidden) {
            return this;
        }

        public Builder setLogBtnToastHidden(boolean hidden) {
            return this;
        }

        public Builder setNumberColor(int color) {
            return this;
        }

        public Builder setNumberSizeDp(int size) {
            return this;
        }

        public Builder setNumFieldOffsetY_B(int offset) {
            return this;
        }

        public Builder setNavColor(int color) {
            return this;
        }

        public Builder setStatusBarColor(int color) {
            return this;
        }

        public Builder setWebNavTextColor(int color) {
            return this;
        }

        public Builder setWebNavColor(int color) {
            return this;
        }

        public Builder setWebNavReturnImgPath(String path) {
            return this;
        }

        public Builder setStatusBarUIFlag(int flag) {
            return this;
        }

        public Builder setCheckboxHidden(boolean hidden) {
            return this;
        }

        public Builder setCheckedImgDrawable(Drawable drawable) {
            return this;
        }

        public Builder setLightColor(boolean light) {
            return this;
        }

        public Builder setWebNavTextSizeDp(int size) {
            return this;
        }

        public Builder setProtocolShakePath(String path) {
            return this;
        }

        public Builder setVendorPrivacyPrefix(String prefix) {
            return this;
        }

        public Builder setVendorPrivacySuffix(String suffix) {
            return this;
        }

        public Builder setLogBtnBackgroundPath(String path) {
            return this;
        }

        public Builder setLogBtnText(String text) {
            return this;
        }

        public Builder setLogBtnMarginLeftAndRight(int margin) {
            return this;
        }

        public Builder setLogBtnHeight(int height) {
            return this;
        }

        public Builder setLogBtnOffsetY_B(int offset) {
            return this;
        }

        public Builder setScreenOrientation(int orientation) {
            return this;
        }

        public Builder setPrivacyAlertIsNeedAutoLogin(boolean need) {
            return this;
        }

        public Builder setPrivacyAlertIsNeedShow(boolean need) {
            return this;
        }

        public Builder setPrivacyAlertMaskIsNeedShow(boolean need) {
            return this;
        }

        /**
         * In this stub the config carries none of the values passed to the setters, so every one
         * of those settings is lost.
         */
        public AuthUIConfig create() {
            return new AuthUIConfig();
        }
    }
}
