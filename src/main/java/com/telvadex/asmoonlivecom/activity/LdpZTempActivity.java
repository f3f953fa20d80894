/*
 * Clears every activity AppSys tracks, opens the nav screen with isLogout set to true, and cancels
 * all notifications, all from onCreate.
 */
package com.telvadex.asmoonlivecom.activity;

import android.os.Bundle;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;

public class LdpZTempActivity  extends LdpZBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp);
        AppSys.getInstance().finishAllActivity();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isLogout", true);
        ApplicationUtil.jumpToActivity(LdpZTempActivity.this, LdpZNavActivity.class, bundle);
        AppSys.getInstance().cancelAllNotification();
    }
}
