package com.telvadex.asmoonlivecom.activity.ali;

import android.app.Activity;
import android.content.Context;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

/**
 * Base of the one-click sign-in page settings: it holds the screen and the auth helper, and
 * configAuthPage applies a page style to the helper.
 */
public abstract class BaseUIConfig {

    protected Activity mActivity;
    protected Context mContext;
    protected PhoneNumberAuthHelper mAuthHelper;

    public BaseUIConfig(Activity activity, PhoneNumberAuthHelper authHelper) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
        mAuthHelper = authHelper;
    }

    /**
     * The page settings the app uses: its own overlay layout over the SDK's page.
     */
    public static BaseUIConfig init(Activity activity, PhoneNumberAuthHelper authHelper) {
        return new CustomXmlConfig(activity, authHelper);
    }

    /**
     * Applies this style to the auth helper's sign-in page.
     */
    public abstract void configAuthPage();
}
