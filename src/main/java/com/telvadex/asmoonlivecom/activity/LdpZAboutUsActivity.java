/*
 * Shows the About page: the app name, a fixed version string, and links that open
 * LdpZProtocolActivity for the privacy policy and disclaimer. A hidden readout of the channel and
 * the device id appears after the logo is held down for ten seconds. ACTION_DOWN starts
 * ChannelInfoTimer, and lifting or cancelling the touch cancels it first, so only an unbroken hold
 * reaches onFinish. The header is resized for the status bar just as the partner settings page
 * does it.
 */
package com.telvadex.asmoonlivecom.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.ChannelUtil;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;

public class LdpZAboutUsActivity extends LdpZBaseActivity implements View.OnClickListener {
    private ImageView headerBackImg;
    private TextView headerTitle;
    private TextView versionText;
    private TextView appNameText;
    private TextView protocolText;
    private TextView sysConfigText;
    private View statusBarView;
    private RelativeLayout headerLayout;

    /**
     * Created on the first press of the logo and reused for later presses.
     */
    private ChannelInfoTimer logoTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_us);

        pageName="关于我们";

        headerLayout = (RelativeLayout)findViewById(R.id.rl_header);
        statusBarView = findViewById(R.id.status_bar_view);
        headerBackImg = (ImageView) findViewById(R.id.header_img_btn_back);
        headerTitle = (TextView) findViewById(R.id.header_tv_title);
        versionText = (TextView) findViewById(R.id.txt_about_ver);
        appNameText = (TextView) this.findViewById(R.id.textView1);
        protocolText = (TextView) findViewById(R.id.tv_protocol);
        sysConfigText = (TextView) findViewById(R.id.txt_sys_config);
        // Both link labels share this activity's onClick, which picks the target by view id.
        protocolText.setOnClickListener(this);
        appNameText.setText(AppSys.getInstance().getAppNameDesc());
        versionText.setText("5.0.6");
        headerTitle.setText("关于我们");

        // initStatusBarColor returns 0 here, so setCustomStatusBar runs unless a subclass
        // overrides it.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }

        // 状态栏高度，取不到系统值时默认 20dp
        int statusBarHeight = ApplicationUtil.dip2px(20);
        // Falls back to 20dp when the framework dimen is missing and getIdentifier returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        RelativeLayout.LayoutParams headerParam = (RelativeLayout.LayoutParams)headerLayout.getLayoutParams();
        // The header gets 46dp of content height plus the status bar height, with matching top
        // padding so its content sits below the status bar.
        headerParam.height = ApplicationUtil.dip2px(46) + statusBarHeight;
        headerLayout.setPadding(0, statusBarHeight, 0, 0);
        headerLayout.setLayoutParams(headerParam);

        headerBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSys.getInstance().removeActivity(LdpZAboutUsActivity.this);
            }
        });

        setupLogoTouch();

        findViewById(R.id.tv_statement).setOnClickListener(this);
    }

    public void setCustomStatusBar() {
        // Only above KitKat is the spacer view shown and sized to the status bar height.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams statusBarParam = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            statusBarParam.height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0);
        }
    }

    public int initStatusBarColor() {
        return 0;
    }

    private void setupLogoTouch() {
        findViewById(R.id.img_logo).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下
                    if (logoTimer == null) {
                        // Ten seconds in total with one-second ticks; the ticks do nothing, only
                        // completion matters.
                        logoTimer = new ChannelInfoTimer(10000, 1000);
                    }
                    logoTimer.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {// 抬起
                    // logoTimer is non-null here, because an ACTION_UP or ACTION_CANCEL only
                    // arrives after the ACTION_DOWN that created it.
                    logoTimer.cancel();
                }
                // Consuming ACTION_DOWN is what makes the later ACTION_UP or ACTION_CANCEL of the
                // same gesture reach this listener, so the timer can be cancelled.
                return true;
            }
        });
    }

    /**
     * Declared as an inner class so that onFinish can reach sysConfigText.
     */
    private class ChannelInfoTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public ChannelInfoTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Builds a two-line readout from the channel and a generated device id, then reveals
            // the label, which stays visible for the rest of the page's life.
            sysConfigText.setText("渠道："+ChannelUtil.getInstance().getChannel()+"\n设备号:"+AppAsyncHttpHelper.generateDeviceId());
            sysConfigText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The bundle carries the title and a type code to LdpZProtocolActivity; it stays empty for
        // any other id.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.tv_protocol:
                bundle.putString("PROTOCO_TITLE", "隐私政策");
                bundle.putInt("PROTOCO_TYPE", 2);
                ApplicationUtil.jumpToActivity(this, LdpZProtocolActivity.class, bundle);
                break;
            case R.id.tv_statement:
                bundle.putString("PROTOCO_TITLE", "免责声明");
                bundle.putInt("PROTOCO_TYPE", 6);
                ApplicationUtil.jumpToActivity(this, LdpZProtocolActivity.class, bundle);
                break;
        }
    }
}
