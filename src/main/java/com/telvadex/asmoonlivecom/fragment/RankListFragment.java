/*
 * Shows a full-screen ranking page whose header sits below the status bar, with a pager of three
 * pages: RankInfoFragment created with 2, then with 1, then GuardRankFragment. Tab clicks in
 * onClick only move the pager; tab text colors are updated by the page-change listener calling
 * updateTabColors, so swipes and clicks recolor through the same path. initViews also picks the
 * status-bar treatment from initStatusBarColor and pads the header top by the system status-bar
 * height. setViewPagerScroll lets callers pass a scroll flag on to the pager after the view
 * exists.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZMainActivity;
import com.telvadex.asmoonlivecom.adatper.RankPagerAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.telvadex.asmoonlivecom.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class RankListFragment extends BaseFragment implements View.OnClickListener {
    private View statusBarView;
    private MyViewPager viewPager;
    private RankInfoFragment rankInfoFragment2;
    private RankInfoFragment rankInfoFragment1;
    private GuardRankFragment guardRankFragment;
    private RankPagerAdapter pagerAdapter;
    private TextView starTab;
    private TextView fortuneTab;
    private TextView popularTab;
    private TextView chatMostTab;
    private TextView guardRankTab;
    private List<Fragment> fragments;
    private LinearLayout headerLayout;


    private void initViews(View view) {
        statusBarView = view.findViewById(R.id.status_bar_view);
        viewPager = view.findViewById(R.id.vp_rank_list);
        starTab = view.findViewById(R.id.tv_star);
        fortuneTab = view.findViewById(R.id.tv_fortune);
        popularTab = view.findViewById(R.id.tv_popular);
        chatMostTab = view.findViewById(R.id.tv_chat_most);
        guardRankTab = view.findViewById(R.id.tv_guard_rank);
        headerLayout = view.findViewById(R.id.ll_rank_header);

        rankInfoFragment2 = RankInfoFragment.getInstance(2);
        rankInfoFragment1 = RankInfoFragment.getInstance(1);
        guardRankFragment = GuardRankFragment.getInstance();

        fragments = new ArrayList<>();
        // Index 0 is the type-2 page, index 1 the type-1 page and index 2 the guard page;
        // updateTabColors and onClick rely on this order.
        fragments.add(rankInfoFragment2);
        fragments.add(rankInfoFragment1);
        fragments.add(guardRankFragment);

        pagerAdapter = new RankPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // With three pages a limit of 2 keeps all of them attached, so none is recreated when the
        // user moves between tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 无需处理，保留空实现
            }

            @Override
            public void onPageSelected(int position) {
                // Recoloring is driven from the selected page rather than from the clicked view,
                // which keeps the tabs in step whether the page changed by swipe or by
                // setCurrentItem.
                updateTabColors(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        starTab.setOnClickListener(this);
        fortuneTab.setOnClickListener(this);
        popularTab.setOnClickListener(this);
        chatMostTab.setOnClickListener(this);
        guardRankTab.setOnClickListener(this);
        view.findViewById(R.id.ll_rank_header).setOnClickListener(this);

        // A non-zero color from initStatusBarColor tints the status bar; a zero color falls back
        // to setCustomStatusBar, which shows the spacer view and sets immersive mode.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(getActivity(), initStatusBarColor());
        } else {
            setCustomStatusBar();
        }

        // 20dp is the fallback; getIdentifier returns 0 when the system dimension is missing, so
        // the fallback is kept unless a positive id is found.
        int statusBarHeight = ApplicationUtil.dip2px(20);

        //获取status_bar_height资源的ID
        int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            statusBarHeight = getActivity().getResources().getDimensionPixelSize(resourceId);
        }
        // Only the top padding is replaced, so the header content starts below the status bar
        // while its left, right and bottom padding stay as laid out.
        headerLayout.setPadding(headerLayout.getPaddingLeft(), statusBarHeight, headerLayout.getPaddingRight(), headerLayout.getPaddingBottom());

    }

    /**
     * 动态更新选中 Tab 状态
     */
    private void updateTabColors(int position) {
        // 定义颜色
        int normalColor = ContextCompat.getColor(getActivity(), R.color.text_bdb6); // 普通状态颜色
        // Both colors are resolved on each call through getActivity(), which needs the fragment to
        // be attached.
        int selectedColor = ContextCompat.getColor(getActivity(), R.color.white); // 选中状态颜色

        // 重置 Tab 颜色
        starTab.setTextColor(normalColor);
        fortuneTab.setTextColor(normalColor);
        popularTab.setTextColor(normalColor);
        guardRankTab.setTextColor(normalColor);

        // 根据当前选中的页面更新颜色
        switch (position) {
            case 0:
                starTab.setTextColor(selectedColor);
                break;
            case 1:
                fortuneTab.setTextColor(selectedColor);
                break;
            case 3:
                chatMostTab.setTextColor(selectedColor);
                break;
            case 2:
                guardRankTab.setTextColor(selectedColor);
                break;
        }
    }

    public int initStatusBarColor() {
        // Read through getResources(), so this is valid only once the fragment is attached, as it
        // is inside initViews.
        return getResources().getColor(R.color.transparent);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank_list, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Fetched once per click; the star tab is the only handled case that does not ask for the
        // bottom tab.
        LdpZMainActivity mainActivity = AppSys.getInstance().getMainActivity();

        switch (v.getId()) {
            case R.id.tv_star:
                // Passing false jumps without animation; the tab colors still change because the
                // page listener fires on selection.
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.tv_fortune:
                viewPager.setCurrentItem(1, false);
                if (mainActivity != null) {
                    mainActivity.showBottomTab();
                }
                break;
            case R.id.tv_guard_rank:
                viewPager.setCurrentItem(2, false);
                if (mainActivity != null) {
                    mainActivity.showBottomTab();
                }
                break;
            case R.id.tv_chat_most:
                viewPager.setCurrentItem(3, false);
                if (mainActivity != null) {
                    mainActivity.showBottomTab();
                }
                break;
        }
    }

    public void setCustomStatusBar() {
        // Runs only above KitKat; on older devices the spacer stays as laid out and no immersive
        // call is made.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(getActivity());
            statusBarView.setVisibility(View.VISIBLE);
            // The cast needs the spacer's parent in the layout to be a LinearLayout; the spacer
            // height is set to the measured status-bar height so content below it is pushed down.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBarView.requestLayout();

            StatusBarUtil.immersiveStatusBar(getActivity(), 0);
        }
    }

    public void setViewPagerScroll(boolean b) {
        // viewPager is assigned in initViews, so this must be called after onCreateView.
        viewPager.setScroll(b);
    }
}
