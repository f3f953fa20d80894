/*
 * Hosts web pages with a thin horizontal progress bar over the top of the page. Each constructor
 * adds the bar as a child and installs the inner clients and a key listener. The WebViewClient
 * keeps link navigation inside this view, and the WebChromeClient drives and hides the bar.
 * onScrollChanged moves the bar with the scroll offset so it stays at the visible top. The back
 * key steps back through page history before falling through to the default handling.
 */
package com.telvadex.asmoonlivecom.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.telvadex.asmoonlivecom.R;

public class ProgressWebView extends WebView implements View.OnKeyListener {
    private ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A full-width, 10 px tall bar at 0,0, using AbsoluteLayout params; onScrollChanged relies
        // on these params when it casts and moves them.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.FILL_PARENT, 10, 0, 0));
        Drawable drawable = context.getResources().getDrawable(R.drawable.sy_progress_bar_states);
        progressBar.setProgressDrawable(drawable);
        addView(progressBar);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient());
        getSettings().setSupportZoom(true);
        setOnKeyListener(this);
    }

    /**
     * 自定义WebViewClient
     */
    public class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation in this WebView instead of
            // handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * 自定义WebChromeClient
     */
    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar hides at 100 and reappears on the next load's first progress value below
            // 100.
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                if (progressBar.getVisibility() == GONE) progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Consumes back only when there is history; otherwise it returns false so the host
                // handles back.
                if (canGoBack()) {
                    goBack();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
        // Moves the bar to the scroll offset, e.g. scrolling down to 300 px puts it at y = 300,
        // the top of the visible area.
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public ProgressWebView(Context context) {
        super(context);
        // Same setup as the AttributeSet constructor; any change must be made in both.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.FILL_PARENT, 10, 0, 0));
        Drawable drawable = context.getResources().getDrawable(R.drawable.sy_progress_bar_states);
        progressBar.setProgressDrawable(drawable);
        addView(progressBar);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient());
        getSettings().setSupportZoom(true);
        setOnKeyListener(this);
    }
}
