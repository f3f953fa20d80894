/*
 * Displays a help page in a title-less dialog by loading the URL given at construction into the
 * layout's WebView. The two-argument constructor stores the URL, and it is read only when onCreate
 * calls initWebView, so it must be set before the dialog is first shown. The one-argument
 * constructor leaves it null.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.telvadex.asmoonlivecom.R;
import com.dravifen.lib.app.util.AppLog;

/**
 * 游戏帮助对话框
 */
public class GameHelpDialog extends Dialog implements View.OnClickListener {

    private WebView webView;

    private String url;

    public GameHelpDialog(Context context) {
        super(context);
    }

    /**
     * Runs after setContentView, because findViewById needs the inflated layout.
     */
    private void initWebView() {
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        webView = (WebView) findViewById(R.id.wv_help);
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_game_help);
        initWebView();
    }

    public GameHelpDialog(Context context, String url) {
        super(context);
        AppLog.e("aaa", "GameHelpDialog:" + url);
        this.url = url;
    }

    @Override
    public void onClick(View v) {

    }
}
