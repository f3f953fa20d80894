package com.telvadex.asmoonlivecom.widget.headsup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;

/**
 * The heads-up banner: a message card laid over the top of the current screen, just below the
 * status bar. It closes itself after a few seconds, and a tap closes it and opens the message. Only
 * one banner is shown at a time.
 */
public class HeadsUpManager {

    private static final long SHOW_MILLIS = 5000L;

    private static HeadsUpManager instance;

    private final int statusBarHeight;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View bannerView;
    private final Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };

    private HeadsUpManager(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    /**
     * The first call fixes the status bar height used to place the banner.
     */
    public static synchronized HeadsUpManager getInstance(Context context, int statusBarHeight) {
        if (instance == null) {
            instance = new HeadsUpManager(statusBarHeight);
        }
        return instance;
    }

    /**
     * Replaces any banner on screen with one for this message, on the given activity's content
     * view; a tap closes it and runs onOpen. Must run on the UI thread.
     */
    public void show(Activity activity, String iconUrl, String title, CharSequence content, final Runnable onOpen) {
        close();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        if (root == null) {
            return;
        }
        int padding = ApplicationUtil.dip2px(12f);
        LinearLayout banner = new LinearLayout(activity);
        banner.setOrientation(LinearLayout.HORIZONTAL);
        banner.setGravity(Gravity.CENTER_VERTICAL);
        banner.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(ApplicationUtil.dip2px(8f));
        background.setStroke(1, Color.parseColor("#DDDDDD"));
        banner.setBackground(background);

        int iconSize = ApplicationUtil.dip2px(40f);
        ImageView iconView = new ImageView(activity);
        ImageHelper.loadCircleImage(iconUrl, iconView, R.drawable.ic_launcher);
        banner.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(padding, 0, 0, 0);
        TextView titleView = new TextView(activity);
        titleView.setTextSize(15f);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setText(title);
        TextView contentView = new TextView(activity);
        contentView.setTextSize(13f);
        contentView.setTextColor(Color.parseColor("#999999"));
        contentView.setSingleLine(true);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        contentView.setText(content);
        texts.addView(titleView);
        texts.addView(contentView);
        banner.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                if (onOpen != null) {
                    onOpen.run();
                }
            }
        });

        int margin = ApplicationUtil.dip2px(8f);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        params.setMargins(margin, statusBarHeight + margin, margin, 0);
        root.addView(banner, params);
        bannerView = banner;
        handler.postDelayed(closeRunnable, SHOW_MILLIS);
    }

    /**
     * Removes the banner on screen, if any. Must run on the UI thread.
     */
    public void close() {
        handler.removeCallbacks(closeRunnable);
        if (bannerView != null) {
            ViewGroup parent = (ViewGroup) bannerView.getParent();
            if (parent != null) {
                parent.removeView(bannerView);
            }
            bannerView = null;
        }
    }
}
