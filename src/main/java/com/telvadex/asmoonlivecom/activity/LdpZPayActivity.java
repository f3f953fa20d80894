/*
 * Hosts a payment page in a WebView loaded from the "url" extra and decides where each navigation
 * goes. Alipay-related links open in an external app when Alipay is not installed, and weixin or
 * alipay scheme links always do. Either way the page is hidden and a flag is set so returning to
 * this screen closes it. Other links load in place, with a Referer header when one was supplied. A
 * JavaScript alert closes the screen. When the screen was opened with "is_dialog", destroying it
 * also clears the main chat manager's charging state and processes its last missed call.
 */
package com.telvadex.asmoonlivecom.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.Properties;
import com.umeng.analytics.MobclickAgent;
import com.dravifen.lib.app.util.AppLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付界面
 */
public class LdpZPayActivity extends LdpZBaseActivity {
    private WebView webView;
    private LinearLayout payLayout;
    private PayChromeClient chromeClient;
    /**
     * Set whenever an external app is launched and checked in onResume to close this screen on
     * return.
     */
    private boolean jumpedToExternal = false;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        payLayout = (LinearLayout) findViewById(R.id.ll_pay);
        webView = (WebView) findViewById(R.id.wv_pay);
        findViewById(R.id.header_img_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button leaves through AppSys.removeActivity rather than a direct
                // finish.
                AppSys.getInstance().removeActivity(LdpZPayActivity.this);
            }
        });
        String url = getIntent().getStringExtra("url");
        // Optional. Declared final so the WebViewClient below can read it.
        final String mReferer = getIntent().getStringExtra("referer");
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes this activity to page scripts as the object "android".
        webView.addJavascriptInterface(this, "android");
        // Replaces the default user agent entirely with a version-tagged string.
        webView.getSettings().setUserAgentString("aym_" + Properties.VERSION_CODE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                AppLog.d("aaa", "shouldOverrideUrlLoading, url:" + url);
                // A substring match anywhere in the URL. With Alipay installed, these links fall
                // through to the scheme check below.
                if (url.contains("alipay") || url.contains("api.kj-pay.com")) {
                    // 未安装支付宝时交给系统处理
                    if(!ApplicationUtil.isAliPayInstalled(LdpZPayActivity.this)){
                        try{
                            jumpedToExternal = true;
                            // Hides the payment layout while the external app is in front.
                            payLayout.setVisibility(View.INVISIBLE);
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri contentUrl = Uri.parse(url);
                            intent.setData(contentUrl);
                            startActivity(intent);
                            // True tells the WebView not to load the URL itself.
                            return true;
                        }catch (Exception e){
                            e.printStackTrace();
                            // If no app can handle the URL, false lets the WebView try to load it.
                            return false;
                        }
                    }
                }
                // Payment app schemes the WebView cannot load, always handed to the system.
                if(url.startsWith("weixin://") || url.startsWith("alipays://platformapi") || url.startsWith("alipayqr://platformapi")){
                    // 微信、支付宝协议跳转到外部应用
                    try {
                        AppLog.d("aaa", "jump");
                        jumpedToExternal = true;
                        payLayout.setVisibility(View.INVISIBLE);
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri contentUrl = Uri.parse(url);
                        intent.setData(contentUrl);
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }



                // With a referer, for example from the intent extra, the page loads in place with
                // that Referer header.
                if (!TextUtils.isEmpty(mReferer)) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("Referer", mReferer);
                    AppLog.d("aaa", "=====1");
                    view.loadUrl(url, map);
                } else {
                    AppLog.d("aaa", "=====2");
                    // Without a referer, the URL is both loaded in the WebView and opened through
                    // a system VIEW intent.
                    view.loadUrl(url);
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri contentUrl = Uri.parse(url);
                    intent.setData(contentUrl);
                    startActivity(intent);
                }
                // Every path reaching here loads the URL manually, so the default load is
                // suppressed.
                return true;
            }
        });
        chromeClient = new PayChromeClient();
        webView.setWebChromeClient(chromeClient);
        webView.loadUrl(url);
    }

    private class PayChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Any alert from the page closes the screen, its message is never shown, and returning
            // true suppresses the default dialog.
            LdpZPayActivity.this.finish();
            result.cancel();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (title != null) {
                if (title.contains("alipay")) {
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and detaches the WebView before destroying it, then drops the field.
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        // Only screens opened with "is_dialog" notify the main chat manager, and only when both
        // the main activity and its chat manager exist.
        if (getIntent().getBooleanExtra("is_dialog", false)) {
            if (AppSys.getInstance().getMainActivity() != null && AppSys.getInstance().getMainActivity().getChatManager() != null) {
                AppSys.getInstance().getMainActivity().getChatManager().setIsCharging(false);
                AppSys.getInstance().getMainActivity().getChatManager().handleLastMissCall();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with onResume to close the analytics session for this screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
        // Coming back from an external payment app closes this screen instead of showing the
        // hidden page.
        if(jumpedToExternal){
            AppSys.getInstance().removeActivity(this);
        }
    }


}
