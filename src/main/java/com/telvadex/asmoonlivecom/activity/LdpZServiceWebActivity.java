/*
 * Shows the online customer-service page in a WebView, with a header action that copies account
 * and device details to the clipboard for pasting into the chat. initWebView enables JavaScript,
 * DOM storage and the app cache, keeps every link inside the view, and loads the configured
 * service URL with the app's common request parameters appended. When the page asks for a file,
 * the chrome client stores the WebView callback in filePathCallback and launches a system picker
 * with request code 1. onActivityResult then passes the picked Uris back through
 * handleFileChooserResult and clears the callback.
 */
package com.telvadex.asmoonlivecom.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.dravifen.lib.app.util.AppUtil;

public class LdpZServiceWebActivity extends LdpZBaseActivity implements View.OnClickListener {

    private TextView    titleView;
    private TextView    confirmView;
    private ImageView   backButton;
    private WebView     webView;

    private ValueCallback<Uri>     uploadCallback;
    private ValueCallback<Uri[]>   filePathCallback;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_web);
        initViews();
        initData();
    }

    private void copyUserInfo() {
        // The clip has no label. The toast tells the user to paste the copied text into the chat
        // input box.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clipData = ClipData.newPlainText(null, buildUserInfo());
            clipboard.setPrimaryClip(clipData);
            ApplicationUtil.showToast(LdpZServiceWebActivity.this, "复制成功,请粘贴至输入框!");
        } else {
            ApplicationUtil.showToast(LdpZServiceWebActivity.this, "复制失败");
        }
    }

    /**
     * Builds one "key:value" line per field, each ending in "\n", e.g. "id:42\nnickname:Tom\n…",
     * covering the current user, device model, OS release, SDK level, app name, version code,
     * package and network state.
     */
    private String buildUserInfo() {
        User user = AppUser.getInstance().getUser();

        String msg = "";
        String newLine = "\n";
        msg += "id:" + user.getId() + newLine;
        msg += "nickname:" + user.getNickName() + newLine;
        msg += "phone_brand:" + android.os.Build.MODEL + newLine;               // 手机型号
        msg += "android_os:" + android.os.Build.VERSION.RELEASE + newLine;      // 系统版本
        msg += "android_sdk:" + android.os.Build.VERSION.SDK_INT + newLine;     // SDK版本
        msg += "app_name:" + AppUtil.getAppName(LdpZServiceWebActivity.this) + newLine;
        msg += "version_code:" + AppUtil.getVersionCode(LdpZServiceWebActivity.this) + newLine;
        msg += "package:" + getPackageName() + newLine;
        msg += "so_dynamic_load:0" + newLine;
        msg += "network:" + AppUtil.getNetWorkState(LdpZServiceWebActivity.this) + newLine;
        return msg;
    }

    private void initViews() {
        backButton = findViewById(R.id.header_img_btn_back);
        confirmView = findViewById(R.id.header_tv_confirm);
        titleView   = findViewById(R.id.header_tv_title);
        webView     = findViewById(R.id.wb_service_web_content);
        backButton.setOnClickListener(LdpZServiceWebActivity.this);
        confirmView.setOnClickListener(LdpZServiceWebActivity.this);
    }

    @TargetApi(21)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        // Only the picker launched by onShowFileChooser uses request code 1. Without a stored
        // callback there is nothing to answer.
        if (requestCode != 1 || filePathCallback == null) {
            return;
        }
        Uri[] results = null;
        // Check that the response is a good one
        if (resultCode == RESULT_OK && data != null) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();
            // A multi-select result fills one Uri per clip item. A non-null data string then
            // replaces that array with a single parsed Uri, so when both are present the single
            // Uri wins.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // A cancelled or empty pick still delivers null, and clearing the field afterwards lets
        // the next chooser request store a fresh callback.
        filePathCallback.onReceiveValue(results);
        filePathCallback = null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);

        settings.setDomStorageEnabled(true);
        // Caps the app cache at 8 × 1024 × 1024 = 8 MiB, stored under the app's cache directory.
        settings.setAppCacheMaxSize(8 * 1024 * 1024);

        // 设置缓存路径
        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);

        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every navigation in this WebView and returns true so it is not handed to
                // an external browser.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> cb, FileChooserParams f) {
                // Returning true means the app owns cb and must eventually pass it a value, which
                // happens in handleFileChooserResult after the request-code-1 picker returns.
                filePathCallback = cb;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                LdpZServiceWebActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), 1);
                return true;

            }
        });

        String url = AppSys.getInstance().getUserConfigManager().getServiceUrl();

        if (!TextUtils.isEmpty(url)) {
            // Adds "?" only when the URL has none, e.g. "/chat" becomes "/chat?" followed by the
            // formatted parameters. A URL that already has "?" gets them appended with no
            // separator added here. An empty URL leaves the page blank.
            url = url + (url.contains("?") ? "" : "?") + AsyncHttpHelper.getParamFormatString(AppAsyncHttpHelper.FormatRequestParams(null));
            webView.loadUrl(url);
        }
    }

    private void initData() {
        // The header's confirm slot is repurposed as the gold "copy personal info" action handled
        // in onClick.
        titleView.setText("在线客服");
        confirmView.setText("复制个人信息");
        confirmView.setTextColor(ApplicationUtil.getColor(R.color.text_gold, this));
        confirmView.setVisibility(View.VISIBLE);
        initWebView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // When filePathCallback is set, handling is delegated and the single Uri computed just
        // below is not used. It is used only on the uploadCallback branch.
        if (requestCode == 1) {
            // has no result
            if (uploadCallback == null && filePathCallback == null) {
                return;
            }
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();

            if (filePathCallback != null) {
                handleFileChooserResult(requestCode, resultCode, intent);
            } else if (uploadCallback != null) {
                uploadCallback.onReceiveValue(result);
                uploadCallback.onReceiveValue(result);
                uploadCallback = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The back icon closes the screen, and the header text copies the user info.
        switch (v.getId()) {
            case R.id.header_img_btn_back:
                finish();
                break;
            case R.id.header_tv_confirm:
                copyUserInfo();
                break;
            default:
                break;
        }
    }
}
