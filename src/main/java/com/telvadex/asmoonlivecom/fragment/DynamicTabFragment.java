/*
 * Hosts a ViewPager of feed pages under a row of text tabs. The first page is a
 * DynamicLeftFragment, then the video grid of type 2, then an optional KnowledgeFragment when the
 * bisexual switch is 1, then the video grid of type 3 last. Tab clicks and page swipes both go
 * through selectPage, which recolours the tabs and moves the pager. currentPage, updated on each
 * swipe, decides whether hiding this fragment pauses the first page's video and which grid
 * receives refreshed data. The fragment listens on EventBus from onCreateView to onDestroyView and
 * rebinds both video grids on every RefreshVideoEvent.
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
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.HomeFragmentAdapter;
import com.telvadex.asmoonlivecom.bean.VideoModel;
import com.telvadex.asmoonlivecom.bean.events.RefreshVideoEvent;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DynamicTabFragment extends BaseFragment implements View.OnClickListener {

    private ViewPager viewPager;
    private HomeFragmentAdapter pagerAdapter;
    private List<Fragment> fragments;

    /**
     * The four tab labels map to indexes 0 to 3 in selectPage and onClick.
     */
    private TextView recommendTab, newTab, sexTab, vipTab;
    private View titleBg;
    private View statusBarView;

    private DynamicLeftFragment leftFragment;
    private DynamicRightFragment newFragment;
    private DynamicRightFragment sexFragment;
    private KnowledgeFragment knowledgeFragment;

    private LinearLayout sexLayout;
    /**
     * Index of the page the pager last reported as selected; only onPageSelected updates it, and
     * it starts at 0.
     */
    private int currentPage;

    //初始化视图监控（滑动监听及切换结果回调）
    private void initPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The title background is hidden only on the first page.
                titleBg.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                currentPage = position;
                // Calls setCurrentItem on the page that is already current, so its effect here is
                // recolouring the tabs to match the swipe.
                selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The first three tabs go back to text_bc, while the vip tab always gets the theme purple.
     */
    private void resetTabColors() {
        recommendTab.setTextColor(getActivity().getResources().getColor(R.color.text_bc));
        newTab.setTextColor(getActivity().getResources().getColor(R.color.text_bc));
        sexTab.setTextColor(getActivity().getResources().getColor(R.color.text_bc));
        vipTab.setTextColor(getActivity().getResources().getColor(R.color.color_theme_purple));
    }

    /**
     * 初始化控件
     */
    private void initViews(View root) {
        statusBarView = root.findViewById(R.id.status_bar_view);
        viewPager = root.findViewById(R.id.vp_dynamic);
        titleBg = root.findViewById(R.id.iv_title_bg);

        recommendTab = root.findViewById(R.id.tv_recommend);
        newTab = root.findViewById(R.id.tv_new);
        sexTab = root.findViewById(R.id.tv_sex);
        vipTab = root.findViewById(R.id.tv_vip);
        sexLayout = root.findViewById(R.id.ll_sex);

        recommendTab.setOnClickListener(this);
        newTab.setOnClickListener(this);
        sexTab.setOnClickListener(this);
        vipTab.setOnClickListener(this);

        // A non-zero colour value tints the status bar directly; zero falls back to sizing the
        // spacer view in setCustomStatusBar.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(getActivity(), initStatusBarColor());
        } else {
            this.setCustomStatusBar();
        }
        StatusBarUtil.setStatusBarDarkMode(getActivity());
    }

    //设置ViewPager的适配器
    private void setupViewPager() {
        leftFragment = DynamicLeftFragment.newInstance(DynamicLeftFragment.FROM_HOME_TAB, null, 0);
        // The numbers 2 and 3 become the type query parameter of each grid's requests.
        newFragment = DynamicRightFragment.newInstance(2);
        sexFragment = DynamicRightFragment.newInstance(3);
        fragments = new ArrayList<>();
        fragments.add(leftFragment);
        fragments.add(newFragment);
        // The knowledge page is added before the sex page, so the sex page sits at index 3 when
        // the switch is on and at index 2 when it is off.
        if (PreferenceHelper.getInstance().getBisexualSwitch() == 1) {
            knowledgeFragment = KnowledgeFragment.newInstance();
            fragments.add(knowledgeFragment);
            sexLayout.setVisibility(View.VISIBLE);
        }
        fragments.add(sexFragment);
        pagerAdapter = new HomeFragmentAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // The limit is the page count minus one, so every page stays alive. For example, 4 pages
        // give a limit of 3, and 3 pages give 2.
        if (PreferenceHelper.getInstance().getBisexualSwitch() == 1) {
            viewPager.setOffscreenPageLimit(3);
        } else {
            viewPager.setOffscreenPageLimit(2);
        }
        // Runs before initPageListener adds the listener, so this first selection never reaches
        // onPageSelected and currentPage keeps its default 0.
        selectPage(0);
    }

    /**
     * The isRegistered check stops a second registration when the view is created again; any
     * exception is only printed.
     */
    private void registerEventBus() {
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each case resets all tabs, then highlights one. Selecting 3 gives the vip tab the same
     * purple it already gets on reset. An index outside 0 to 3 skips recolouring but still moves
     * the pager.
     */
    private void selectPage(int index) {
        switch (index) {
            case 0:
                resetTabColors();
                recommendTab.setTextColor(getActivity().getResources().getColor(R.color.white));
                break;
            case 1:
                resetTabColors();
                newTab.setTextColor(getActivity().getResources().getColor(R.color.white));
                break;
            case 2:
                resetTabColors();
                sexTab.setTextColor(getActivity().getResources().getColor(R.color.white));
                break;
            case 3:
                resetTabColors();
                vipTab.setTextColor(getActivity().getResources().getColor(R.color.color_theme_purple));
                break;
        }
        viewPager.setCurrentItem(index);
    }

    public static DynamicTabFragment newInstance() {
        Bundle args = new Bundle();
        DynamicTabFragment tabFragment = new DynamicTabFragment();
        tabFragment.setArguments(args);
        return tabFragment;
    }

    public int initStatusBarColor() {
        return getResources().getColor(R.color.transparent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_recommend:
                selectPage(0);
                break;
            case R.id.tv_new:
                selectPage(1);
                break;
            case R.id.tv_sex:
                selectPage(2);
                break;
            case R.id.tv_vip:
                selectPage(3);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: initViews finds sexLayout and viewPager, which setupViewPager and
        // initPageListener then use.
        View root = inflater.inflate(R.layout.fragment_dynamic_tab, container, false);
        this.initViews(root);
        this.setupViewPager();
        this.initPageListener();
        this.registerEventBus();
        return root;
    }

    @Override
    public void onDestroyView() {
        // Pairs with registerEventBus in onCreateView, so no events arrive while the view is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            //判断是否显示推荐页，如果显示，那么就让其暂停播放视频
            if (leftFragment != null && currentPage == 0) {
                leftFragment.setVideoPlayStatus(false);
            }
        } else {
            if (leftFragment != null && currentPage == 0) {
                leftFragment.setVideoPlayStatus(true);
            }
        }
    }

    public void refreshListFragmentData(List<VideoModel> videoModelResult) {
        // Data is forwarded only to the new page and to the sex page at its pager position; other pages ignore it.
        switch (currentPage) {
            case 0:
                break;
            case 1:
                if (newFragment != null) {
                    newFragment.refreshData(videoModelResult);
                }
                break;
            case 2:
            case 3:
                // The index check decides whether page 2 or 3 is the sex grid. With the switch
                // off, the sex grid is at 2 and page 3 does not exist. With it on, page 2 is the
                // knowledge page, which indexOf rules out, and the sex grid is at 3.
                if (sexFragment != null && fragments.indexOf(sexFragment) == currentPage) {
                    sexFragment.refreshData(videoModelResult);
                }
                break;
        }
    }

    public void setCustomStatusBar() {
        // Only above KitKat: it shows the spacer view sized to the status bar height, then calls
        // immersiveStatusBar with 0f.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusHeight = StatusBarUtil.getStatusBarHeight(getActivity());
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            params.height = statusHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(getActivity(), 0f);
        }
    }

    /**
     * Delivered on the main thread because bindAdapter touches views. Each grid's bindAdapter
     * returns early if that grid's view has not been created yet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVideo(RefreshVideoEvent event) {
        try {
            if (newFragment != null) {
                newFragment.bindAdapter();
            }
            if (sexFragment != null) {
                sexFragment.bindAdapter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
