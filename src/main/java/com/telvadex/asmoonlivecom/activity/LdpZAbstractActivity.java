/*
 * Base activity that replaces the window content with a vertical LinearLayout holding a shared
 * header, a progress view and an error view. Every setContentView overload is routed into that
 * container, so a subclass's layout is stacked below those three. onCreate builds the container
 * before looking up the header and status views and registers the activity with AppSys; onDestroy
 * removes it again.
 */
package com.telvadex.asmoonlivecom.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;

import java.util.HashMap;
import java.util.Map;

public class LdpZAbstractActivity extends AppCompatActivity {
    private ImageView backButton;
    private TextView titleView;
    private RelativeLayout loadingLayout, errorLayout;
    private LinearLayout contentLayout;

    /**
     * Label put into the pause and resume event maps; it stays "default" unless a subclass assigns
     * it.
     */
    public String pageName = "default";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, whose lookups find the header, progress and error views only
        // after they are inflated. A subclass must call setContentView after super.onCreate,
        // because contentLayout is null until this point.
        buildContentLayout();
        initViews();
        AppSys.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解除注册
        AppSys.getInstance().removeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Map<String, String> eventValue = new HashMap<String, String>();
        eventValue.put("activity_onPause", pageName);  // 页面
    }

    @Override
    protected void onResume() {
        super.onResume();
        Map<String, String> eventValue = new HashMap<String, String>();
        eventValue.put("activity_onResume", pageName);  // 页面
    }

    /**
     * Both this and setActivityLoading take a View visibility constant such as View.VISIBLE or
     * View.GONE.
     */
    protected void setActivityError(int value) {
        errorLayout.setVisibility(value);
    }

    protected void setActivityLoading(int value) {
        loadingLayout.setVisibility(value);
    }

    protected void setActivityTitle(String value) {
        titleView.setText(value);
    }

    @Override
    public void setContentView(int layoutResId) {
        // Inflates with attachToRoot true, so the new views follow the header, progress and error
        // partials inside contentLayout.
        LayoutInflater.from(this).inflate(layoutResId, contentLayout, true);
    }

    @Override
    public void setContentView(View view) {
        contentLayout.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentLayout.addView(view, params);
    }

    private void buildContentLayout() {
        ViewGroup parent = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
        // Anything already in the content frame is dropped before the container is added.
        parent.removeAllViews();
        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        parent.addView(contentLayout);

        LayoutInflater.from(this).inflate(R.layout.partial_common_header, contentLayout, true);
        LayoutInflater.from(this).inflate(R.layout.partial_common_progress, contentLayout, true);
        LayoutInflater.from(this).inflate(R.layout.partial_common_error, contentLayout, true);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.header_img_btn_back);
        titleView = (TextView) findViewById(R.id.header_tv_title);
        loadingLayout = (RelativeLayout) findViewById(R.id.progress_loading);
        errorLayout = (RelativeLayout) findViewById(R.id.rl_network_error);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
