/*
 * Shows a web page explaining user ranks. onCreate marks the window secure, sets the header title
 * and back button, and then calls loadRankPage, which loads the configured rank URL with the
 * user's sex appended as a query parameter.
 */
package com.telvadex.asmoonlivecom.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.util.AppUser;

public class LdpZAboutRankActivity extends LdpZBaseActivity {
    @SuppressLint("SetJavaScriptEnabled")
    private void loadRankPage() {
        WebView webView = (WebView) findViewById(R.id.wb_about_rank);
        // JavaScript is turned on before loading so the page's scripts can run.
        webView.getSettings().setJavaScriptEnabled(true);
        String rankUrl = AppSys.getInstance().getUserConfigManager().getRankUrl();
        // An empty or null URL loads nothing and leaves the WebView blank.
        if (!TextUtils.isEmpty(rankUrl)) {
            webView.loadUrl(rankUrl + "?sex=" + AppUser.getInstance().getUser().getSex());
        }
    }

    private void enableSecureFlag() {
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableSecureFlag();

        setContentView(R.layout.activity_about_rank);

        pageName = "等级说明";

        ((TextView) findViewById(R.id.header_tv_title)).setText(pageName);

        findViewById(R.id.header_img_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadRankPage();
    }
}
