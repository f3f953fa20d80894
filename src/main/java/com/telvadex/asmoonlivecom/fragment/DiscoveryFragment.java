/*
 * Hosts four child fragments in a ViewPager under a header of four text tabs, with the header
 * extended behind the status bar. Tab clicks and page swipes both end in selectTab, which
 * recolours the matching tab and moves the pager, while the page-change listener records
 * currentTab. When the fragment is hidden or shown, currentTab decides whether video playback on
 * the video page is paused or resumed. initViews runs before initData because initData attaches
 * the adapter to the viewPager found in initViews.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.HomeFragmentAdapter;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现中心界面
 */

public class DiscoveryFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Header bar whose height and top padding initViews recomputes so that its content sits below
     * the status bar.
     */
    private RelativeLayout headerLayout;
    /**
     * Spacer that is made visible and sized to the status bar height only in setCustomStatusBar.
     */
    private View statusBarView;

    private TextView videoTab;
    private TextView dynamicTab;
    private TextView vipTab;
    private TextView rankTab;
    private ViewPager viewPager;

    private HomeFragmentAdapter pagerAdapter;
    private List<Fragment> fragments;
    private KnowledgeFragment knowledgeFragment;
    private DynamicRightFragment dynamicFragment;
    private RankList2Fragment rankFragment;
    private VideoListFragment videoFragment;

    /**
     * Set only by onPageSelected, so a tab click updates it when the pager actually moves to a
     * different page.
     */
    private int currentTab; //当前tab

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discovery, container, false);
        initViews(view);
        initData();
        return view;
    }

    /**
     * Hiding calls setLastLoadTime and pauses the video page. Showing resets the light status bar
     * text, calls autoRefreshList and resumes the video page. Video playback is touched only while
     * the video page is the selected page.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden){
            //不可见
            setLastLoadTime();
            if(videoFragment != null && currentTab == 1){
                videoFragment.setVideoPlayStatus(false);
            }
        }else{
            //重新可见（切换回来时 强制重新设置黑色字体）
            StatusBarUtil.setStatusBarLightMode(getActivity());
            autoRefreshList();
            if(videoFragment != null && currentTab == 1){
                videoFragment.setVideoPlayStatus(true);
            }
        }
    }

    /**
     * Returns the ARGB value of the transparent colour resource. initViews tints the status bar
     * with it unless that value is 0, in which case it uses setCustomStatusBar.
     */
    public int initStatusBarColor() {
        return getResources().getColor(R.color.transparent);   //设置沉浸式状态栏背景色
    }

    private void initViews(View view) {

        headerLayout = view.findViewById(R.id.rl_header);
        statusBarView = view.findViewById(R.id.status_bar_view);

        videoTab = (TextView) view.findViewById(R.id.tv_video);
        dynamicTab = (TextView) view.findViewById(R.id.tv_dynamic);
        vipTab = (TextView) view.findViewById(R.id.tv_vip);
        rankTab = (TextView) view.findViewById(R.id.tv_rank);
        viewPager = (ViewPager) view.findViewById(R.id.vp_discovery);

        videoTab.setOnClickListener(this);
        dynamicTab.setOnClickListener(this);
        vipTab.setOnClickListener(this);
        rankTab.setOnClickListener(this);

        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(getActivity(), initStatusBarColor());  //  状态栏染色
        } else {
            setCustomStatusBar();
        }
        StatusBarUtil.setStatusBarLightMode(getActivity());  // 状态栏文字改为黑色
        // getIdentifier returns 0 when the platform dimension is not found, and then the 20dp
        // default is kept.
        int statusBarHeight = ApplicationUtil.dip2px(20);  // 默认高度
        int resourceId =getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        // The header becomes the status bar height plus 60dp, with that same height as top
        // padding. For example, a 72 px status bar at 3x density gives 72 + 180 = 252 px, with
        // content starting 72 px down.
        layoutParams.height = statusBarHeight + ApplicationUtil.dip2px(60);  //重新定义高度
        headerLayout.setPadding(0,statusBarHeight,0,0);
        headerLayout.setLayoutParams(layoutParams);
    }

    /**
     * Maps the tab views to pager indices: video 1, dynamic 0, vip 2, rank 3. selectTab moves the
     * pager to the same index again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_video:
                viewPager.setCurrentItem(1);
                selectTab(1);
                break;
            case R.id.tv_dynamic:
                viewPager.setCurrentItem(0);
                selectTab(0);
                break;
            case R.id.tv_vip:
                viewPager.setCurrentItem(2);
                selectTab(2);
                break;
            case R.id.tv_rank:
                viewPager.setCurrentItem(3);
                selectTab(3);
                break;
            default:
                break;
        }
    }

    /**
     * Highlights the tab for a pager index and moves the pager there. An index outside 0 to 3
     * still reaches setCurrentItem but recolours no tab.
     */
    private void selectTab(int position) {
        switch (position) {
            case 0:
                highlightTab(dynamicTab);
                break;
            case 1:
                highlightTab(videoTab);
                break;
            case 2:
                highlightTab(vipTab);
                break;
            case 3:
                highlightTab(rankTab);
                break;
            default :
                break;
        }
        viewPager.setCurrentItem(position);
    }

    /**
     * Resets all four tabs to grey and then paints the chosen one purple, so exactly one tab is
     * highlighted.
     */
    private void highlightTab(TextView selected) {
        videoTab.setTextColor(getActivity().getResources().getColor(R.color.gray_dd));
        dynamicTab.setTextColor(getActivity().getResources().getColor(R.color.gray_dd));
        vipTab.setTextColor(getActivity().getResources().getColor(R.color.gray_dd));
        rankTab.setTextColor(getActivity().getResources().getColor(R.color.gray_dd));
        selected.setTextColor(ApplicationUtil.getColor(R.color.color_theme_purple, getActivity()));
    }

    private void initData() {
        // The video page is created for the home tab with a null argument and 0, and the dynamic
        // page with argument 3.
        knowledgeFragment = KnowledgeFragment.newInstance();
        videoFragment = VideoListFragment.newInstance(VideoListFragment.FROM_HOME_TAB, null, 0);
        dynamicFragment = DynamicRightFragment.newInstance(3);
        rankFragment = new RankList2Fragment();

        // The order of this list sets the pager indices: 0 knowledge, 1 video, 2 dynamic, 3 rank. The
        // currentTab == 1 checks rely on video staying at index 1.
        fragments = new ArrayList<>();
        fragments.add(knowledgeFragment);
        fragments.add(videoFragment);
        fragments.add(dynamicFragment);
        fragments.add(rankFragment);

        pagerAdapter = new HomeFragmentAdapter(getChildFragmentManager() ,fragments);
        viewPager.setAdapter(pagerAdapter);
        // With four pages the limit is 3, so every page stays alive once created and switching
        // tabs does not rebuild the video page.
        viewPager.setOffscreenPageLimit(fragments.size()-1);   //一次性 加载全部fragment
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int position, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes and tab clicks both reach this point once the pager changes page, which
                // keeps currentTab and the tab colours in step.
                currentTab = position;
                selectTab(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Called from onHiddenChanged each time the fragment is shown again; its body does no work.
     */
    public void autoRefreshList(){

    }

    /**
     * Called from onHiddenChanged each time the fragment is hidden; its body does no work.
     */
    public void setLastLoadTime(){

    }

    /**
     * Only above KitKat: shows statusBarView at the measured status bar height and sets a fully
     * transparent status bar, so the spacer fills the area behind it. The cast requires
     * statusBarView's parent to be a LinearLayout.
     */
    public void setCustomStatusBar(){
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(getActivity());  //  获取状态栏高度
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams =(LinearLayout.LayoutParams)statusBarView.getLayoutParams();
            layoutParams.height = statusBarHeight;         //  动态设置高度
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(getActivity(), 0.0f);//透明状态栏
        }
    }
}
