/*
 * Shows two follow-related pages in a ViewPager, switched by a tab strip above them. onCreate
 * inflates the layout, looks up the views, builds the pager adapter and a tab navigator bound to
 * the same pager, then sizes the header to sit below the status bar. titleList supplies the tab
 * count and labels, and fragments supplies the pages, so both must keep the same order and length.
 * The back button is handled through the app-wide AppSys activity registry.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.HomeFragmentAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.fragment.FollowLeftFragment;
import com.telvadex.asmoonlivecom.fragment.FollowRightFragment;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.telvadex.asmoonlivecom.widget.ColorFlipPagerTitleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 *关注
 */
public class LdpAboutFollowActivity extends LdpZBaseActivity implements View.OnClickListener{

    private View statusBarView;
    private ImageView backButton;
    private MagicIndicator magicIndicator;
    private RelativeLayout headerLayout;
    private ViewPager viewPager;
    private FollowLeftFragment leftFragment;
    private FollowRightFragment rightFragment;
    private List<Fragment> fragments;
    /**
     * Index i labels fragments entry i, so this order must match the order of fragments in
     * initViewPager.
     */
    private String[] titles = { "关注我的","我关注的"};
    /**
     * Arrays.asList gives a fixed-size view over titles, so add or remove on this list throws
     * UnsupportedOperationException.
     */
    private List<String> titleList = Arrays.asList(titles);
    private HomeFragmentAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_follow);
        pageName = "关注";
        // initViews must run before initViewPager, because viewPager and magicIndicator are
        // assigned there; otherwise the next call would throw NullPointerException.
        initViews();
        initViewPager();
        // This class returns 0 here, so setCustomStatusBar runs unless a subclass overrides
        // initStatusBarColor with a non-zero color.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        int statusBarHeight;
        // Fallback of 20dp, used when getIdentifier returns 0 because the system dimension is not
        // found.
        statusBarHeight = ApplicationUtil.dip2px(20);
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        // The header height is 46dp of content plus the status bar height, and the top padding
        // pushes the content below the bar; for example, if dip2px(46) gives 138 and the bar is
        // 72px, the height is 210px with 72px of top padding.
        params.height = ApplicationUtil.dip2px(46) + statusBarHeight;
        headerLayout.setPadding(0,statusBarHeight,0,0);
        headerLayout.setLayoutParams(params);

    }

    private void initViewPager() {
        leftFragment = new FollowLeftFragment();
        rightFragment = new FollowRightFragment();
        fragments = new ArrayList<>();
        fragments.add(leftFragment);
        fragments.add(rightFragment);
        // The pages are added left then right, so page 0 is leftFragment and matches the first
        // title.
        pagerAdapter = new HomeFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // The navigator is bound after the adapter is set, and the first page is selected only
        // after binding, so the indicator starts on tab 0.
        initNavigator();
        viewPager.setCurrentItem(0);
    }

    private void initNavigator() {

        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.65f);
        // Adjust mode makes the titles share the navigator width instead of scrolling.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Returns 0 when titleList is null, so the navigator then creates no tabs.
                return titleList == null ? 0 : titleList.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed 30dp width set below, not at the title
                // width; a 100dp radius is more than half the 3dp height, so both ends are fully
                // rounded.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 30));
                indicator.setRoundRadius(UIUtil.dip2px(context, 100));
                indicator.setColors(ContextCompat.getColor(LdpAboutFollowActivity.this, R.color.white));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                ColorFlipPagerTitleView colorFlipPagerTitleView = new ColorFlipPagerTitleView(context);
                colorFlipPagerTitleView.setText(titleList.get(position));
                colorFlipPagerTitleView.setNormalColor(ContextCompat.getColor(LdpAboutFollowActivity.this, R.color.text_bdb6));
                colorFlipPagerTitleView.setSelectedColor(ContextCompat.getColor(LdpAboutFollowActivity.this, R.color.white));
                colorFlipPagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                colorFlipPagerTitleView.setTextSize( 18);
                colorFlipPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title only moves the pager; the indicator follows through the
                        // listener that ViewPagerHelper.bind installs.
                        viewPager.setCurrentItem(position);

                    }
                });
                return colorFlipPagerTitleView;
            }

        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding forwards the pager's scroll and selection events to the indicator, so swipes and
        // taps stay in sync.
        ViewPagerHelper.bind(magicIndicator, viewPager);

    }

    private void initViews() {
        headerLayout = findViewById(R.id.rl_header);
        statusBarView = findViewById(R.id.status_bar_view);
        backButton = findViewById(R.id.header_img_btn_back);
        magicIndicator = findViewById(R.id.ml_about_follow);
        viewPager = findViewById(R.id.follow_viewPager);
        backButton.setOnClickListener(this);
    }
    /**
     * Returning 0 means no tint color, which selects the custom status bar path in onCreate.
     */
    public int initStatusBarColor(){
        return 0;
    }

    public void setCustomStatusBar() {
        // Runs only on API levels above KITKAT; on older versions the spacer view keeps its layout
        // from the XML.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            // The cast requires statusBarView's parent to be a LinearLayout, otherwise it throws
            // ClassCastException.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            lp.height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this,0f);
        }
    }


    @Override
    public void onClick(View view) {
        // Only the back button id is handled; clicks on any other view do nothing.
        switch (view.getId()){
            case R.id.header_img_btn_back:
                // This method does not call finish itself, so closing the screen depends on
                // AppSys.removeActivity.
                AppSys.getInstance().removeActivity(this);
                break;
        }
    }
}
