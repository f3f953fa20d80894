/*
 * Shows the lucky-wheel page in a WebView, loading a server URL that carries the current user's id
 * and session id. initViews is called once from onCreate and sets the header title, the status bar
 * and the WebView settings, then loads the page. The back button hands the activity to AppSys for
 * removal.
 */
package com.telvadex.asmoonlivecom.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.dravifen.lib.app.util.AppLog;

public class LdpZLotteryActivity extends LdpZBaseActivity
        implements View.OnClickListener {

    private WebView webView;
    private TextView titleView;
    private View statusBarView;

    private void initViews() {
        statusBarView = findViewById(R.id.status_bar_view);
        webView = (WebView)findViewById(R.id.wb_lottery_content);
        titleView = findViewById(R.id.header_tv_title);
        titleView.setText("幸运大转盘");
        findViewById(R.id.header_img_btn_back).setOnClickListener(this);

        // initStatusBarColor returns 0 here, so the spacer path in setCustomStatusBar always runs.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        StatusBarUtil.setStatusBarDarkMode(this);

        // JavaScript, file access and geolocation are enabled, and the wide viewport with overview
        // mode fits the page to the screen width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        // The host comes from AsyncHttpHelper.mBaseUrl, and uid and session_id are appended
        // unencoded; for example, uid 42 gives index.php?uid=42&session_id= followed by the
        // session id.
        String url = "https://" + AsyncHttpHelper.mBaseUrl + "/app/draw/index.php?uid=" + AppUser
                .getInstance()
                .getUser()
                .getId() + "&session_id=" + AppUser.getInstance().getUser().getSessionId();
        // 日志中隐藏 session_id
        AppLog.e("aaa", "lotteryUrl:" + url.replaceFirst("session_id=.*", "session_id=***"));
        // The logged copy replaces everything from session_id= to the end, which hides the value
        // because session_id is the last parameter.
        webView.loadUrl(url);
    }

    public int initStatusBarColor() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_btn_back: //返回按钮
                AppSys.getInstance().removeActivity(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_lottery);
        initViews();
    }

    /**
     * Same spacer sizing as the login screen: above KitKat the view takes the status bar height
     * and the bar is made transparent.
     */
    public void setCustomStatusBar(){
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBarView.requestLayout();
            //将状态栏设置成透明
            StatusBarUtil.immersiveStatusBar(this, 0.0F);

        }
    }


}
