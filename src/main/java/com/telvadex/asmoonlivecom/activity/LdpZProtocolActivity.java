/*
 * Shows an agreement page in a WebView with a header title and back button. onCreate binds the
 * views, then initData reads the intent extras and hands off to initWebView, which loads either
 * the passed URL or an agreement URL built from preferences. The window is marked secure, and the
 * status bar is either tinted or given a spacer view sized to its height.
 */
package com.telvadex.asmoonlivecom.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;
import com.telvadex.asmoonlivecom.util.Properties;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.dravifen.lib.app.util.AppLog;

public class LdpZProtocolActivity extends LdpZBaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys read by initData; start only fills PROTOCO_TYPE.
     */
    public final static String PROTOCO_URL = "PROTOCO_URL";
    public final static String PROTOCO_TITLE = "PROTOCO_TITLE";
    public final static String PROTOCO_TYPE = "PROTOCO_TYPE";

    private WebView webView;
    private TextView titleView;
    private ImageView backButton;
    private String url, title;
    /**
     * Used only when no URL is passed, as the type query value.
     */
    private int type = 1;  // 默认为1

    // 状态栏相关
    private View statusBarView;


    private void initViews() {
        statusBarView = findViewById(R.id.status_bar_view);
        backButton = (ImageView) findViewById(R.id.header_img_btn_back);
        titleView = (TextView) findViewById(R.id.header_tv_title);
        webView = (WebView) findViewById(R.id.wb_protocol_content);
        backButton.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString("aym_" + Properties.VERSION_CODE);

        // 如果没有传入URL，从偏好设置获取基础URL并拼接type参数
        if (TextUtils.isEmpty(url)) {
            // With no URL passed and type 2, this loads the stored base agreement URL with
            // "?type=2" appended.
            url = PreferenceHelper.getInstance().getAgreementURL() + "?type=" + type;
        }

        AppLog.i("aaa", "url:" + url);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            // The header is cleared here, so a title from the intent shows only until loading
            // starts, and the page's own title replaces it once loading finishes.
            titleView.setText("");
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    titleView.setText(webView.getTitle());
                }
            });
        }
    }

    // 防止用户截屏
    private void setSecureFlag() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    private void initData() {
        url = getIntent().getStringExtra(PROTOCO_URL);
        title = getIntent().getStringExtra(PROTOCO_TITLE);

        // 获取传入的类型参数，默认为1
        type = getIntent().getIntExtra(PROTOCO_TYPE, 1);

        // A missing or empty title falls back to the default agreement title.
        if (TextUtils.isEmpty(title))
            title = "用户协议";
        titleView.setText(title);
        // Must run after the extras are read, since the fallback URL depends on url and type.
        initWebView();
    }

    /**
     * 启动协议页面
     *
     * @param context 上下文
     * @param type 协议类型
     */
    public static void start(Context context, int type) {
        // No URL or title is passed, so the page uses the preference-based URL and the default
        // title.
        Intent it = new Intent(context, LdpZProtocolActivity.class);
        it.putExtra(PROTOCO_TYPE, type);
        context.startActivity(it);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);

        // 初始化视图
        initViews();

        // 初始化数据和WebView
        initData();

        // 设置防截屏
        setSecureFlag();

        // 状态栏处理
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        StatusBarUtil.setStatusBarDarkMode(this);
    }

    public void setCustomStatusBar() {
        // Only above KitKat; on older versions the spacer view is left unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarH = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);

            // Assumes the spacer sits in a LinearLayout; a different parent would make this cast
            // throw.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            params.height = statusBarH;
            statusBarView.requestLayout();
            // The spacer is sized to the status bar height so the header content is not drawn
            // under the status bar.
            StatusBarUtil.immersiveStatusBar(this, 0f);
        }
    }

    /**
     * 初始化状态栏颜色
     */
    public int initStatusBarColor() {
        return 0;
    }
}
