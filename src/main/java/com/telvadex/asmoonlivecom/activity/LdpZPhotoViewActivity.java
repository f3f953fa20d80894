/*
 * Shows one chat image full screen: the URL arrives as the picUrl intent extra and is loaded into
 * the large image view by ImageHelper, with an empty-photo drawable as placeholder. The header
 * title is hidden and the back button finishes the activity.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;

/**
 * 聊天图片预览界面
 */

public class LdpZPhotoViewActivity extends LdpZBaseActivity implements View.OnClickListener {
    private View statusBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        pageName = "聊天查看图片页";
        Intent intent = getIntent();
        String picUrl = intent.getStringExtra("picUrl");

        findViewById(R.id.header_tv_title).setVisibility(View.GONE);
        findViewById(R.id.header_img_btn_back).setOnClickListener(this);
        statusBarView = findViewById(R.id.status_bar_view);
        ImageHelper.loadGalleryImage(picUrl, (ImageView) findViewById(R.id.img_big_photo), R.drawable.sy_gallery_empty_photo);
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        StatusBarUtil.setStatusBarDarkMode(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_btn_back:
                finish();
                break;
        }
    }

    /**
     * Returning 0 means onCreate always takes the setCustomStatusBar path, after which the status
     * bar is switched to dark mode.
     */
    @Override
    public int initStatusBarColor() {
        return 0;
    }

    /**
     * Above KitKat, the status_bar_view spacer is shown at the status-bar height and the bar is
     * made immersive; the cast requires a LinearLayout parent.
     */
    @Override
    public void setCustomStatusBar() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0);
        }
    }
}
