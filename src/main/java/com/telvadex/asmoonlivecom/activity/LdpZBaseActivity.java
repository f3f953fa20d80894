/*
 * Base activity for every screen that registers with the AppSys registry: it adds itself on create
 * and removes itself on destroy and on back press. It marks each window secure and reports resume
 * and pause to the Umeng analytics agent. On resume it also recreates the user config manager if
 * it has gone missing. Subclasses use the two status-bar hooks to choose between tinting the bar
 * and sizing their own status bar view.
 */
package com.telvadex.asmoonlivecom.activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.telvadex.asmoonlivecom.application.AppSys;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class LdpZBaseActivity extends AppCompatActivity {

    /**
     * Page name recorded with lifecycle events; subclasses may set it, otherwise it stays
     * "default".
     */
    public String pageName = "default";

    @Override
    protected void onCreate(@Nullable  Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppSys.getInstance().addActivity(this);
        // FLAG_SECURE blocks screenshots and keeps the window's content off non-secure displays
        // for every subclass.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onBackPressed() {
        // The default back handling is replaced by AppSys.removeActivity, so leaving a screen
        // depends on that registry call.
        AppSys.getInstance().removeActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppSys.getInstance().removeActivity(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        Map< String , String > eventValue = new HashMap< String , String >();
        eventValue.put("activity_onPause",pageName);


        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the user config manager on each resume if it is null, so screens can rely on it
        // being present.
        if (AppSys.getInstance().getUserConfigManager() == null) {
            AppSys.getInstance().resetUserConfigManager();
        }

        Map< String , String > eventValue = new HashMap< String , String >();
        eventValue.put("activity_onResume",pageName);


        MobclickAgent.onResume(this);
    }

    /** The status bar colour of a screen that tints it; 0 when the screen sizes its own status bar view. */
    public int initStatusBarColor() {
        return 0;
    }

    /** Sizes a screen's own status bar view; screens that have one override it. */
    public void setCustomStatusBar() {
    }

}
