/*
 * Builds the home screen: a header with search, ranking and a gift entry, above a tab strip bound
 * to a ViewPager of feed pages. The pages and tab titles depend on the user's sex code and the
 * verifying flag. Sex 1 gets nearby, hot, recommend and follow pages; any other code gets nearby
 * and hot; verifying drops the nearby page. onCreateView sets isFemale, binds views, then builds
 * the titles and then the pager, in that order. The refresh methods map a pager index to the full
 * page layout through fullLayoutIndex and forward to the matching child fragment. Hiding and
 * showing the fragment saves a load time or triggers a list refresh.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZHomeSearchActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMembershipActivity;
import com.telvadex.asmoonlivecom.activity.LdpZNobleActivity;
import com.telvadex.asmoonlivecom.activity.LdpZRankingActivity;
import com.telvadex.asmoonlivecom.adatper.HomeFragmentAdapter;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.dialog.FreeCallTipsDialog;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.telvadex.asmoonlivecom.widget.ColorFlipPagerTitleView;
import com.dravifen.lib.app.util.AppLog;
import com.dravifen.lib.app.util.AppUtil;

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

import org.greenrobot.eventbus.EventBus;

/**
 * Handles clicks on the search, gift and ranking views, and the free-call dialog's cancel
 * callback, which takes no action here.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, FreeCallTipsDialog.ClickCallback {

    private View statusBarView;
    private ImageView homeRightImage;
    private MagicIndicator tabIndicator;
    private ViewPager viewPager;

    private View giftLayout;
    private ImageView giftImage, giftLightImage;

    private RelativeLayout headerContent;
    private RelativeLayout headerClickContent;
    private ImageView mainHeaderImage;//首页头像

    private HomeFragmentAdapter pagerAdapter;

    private int lastTab = 0;

    //用户性别
    private boolean isFemale = true;
    /**
     * Holds a pager index, not a full-layout index, so readers pass it through fullLayoutIndex
     * before comparing it with page numbers.
     */
    private int currentIndex;
    /**
     * Status bar height in pixels: 20dp by default, replaced by the system dimension when one
     * exists.
     */
    private int statusBarHeight;

    private ImageView rankingImage;

    /**
     * Makes the search image clickable again and stops any animation on it; a failure, such as a
     * call before bindViews has set the view, is only printed.
     */
    public void stopAnimation() {
        try {
            homeRightImage.setClickable(true);
            homeRightImage.clearAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached to the container here, because the fragment manager adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        //判断用户
        isFemale = AppUser.getInstance().getUser().getSex() == 2;
        // bindViews needs isFemale already set to decide on setMatchViewVisible, and initTabTitles
        // must run before initViewPager because the indicator adapter built there reads tabTitles.
        bindViews(view);
        initTabTitles();
        initViewPager();

        try {
            // The registration check keeps a second onCreateView on the same instance from
            // registering twice, which EventBus rejects with an exception.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Shows the free-call tip at most once per user: the per-user flag is cleared before the
     * dialog opens. Because the flag defaults to false, nothing shows until it has been stored as
     * true.
     */
    private void showFreeCallTipsIfNeeded() {
        SharedPreferences settings = AppUser.getInstance().getSettings();
        String key = AppUser.getInstance().getUser().getId() + "_IS_GUIDE_FREE_CALL";
        if (settings.getBoolean(key, false)) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(key, false);
            editor.apply();

            new FreeCallTipsDialog(getActivity()).show();
        }
    }

    private List<String> tabTitles;
    private String[] tabTitleArray;

    /**
     * Builds the tab strip over tabTitles and binds it to viewPager, so swipes move the indicator
     * and taps move the pager; it must run after the pager has its adapter.
     */
    private void initMagicIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setScrollPivotX(0.65F);
        commonNavigator.setAdjustMode(true); // 使 title 平分 MagicIndicator
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // A null title list yields no tabs instead of a crash.
                return tabTitles == null ? 0 : tabTitles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // In exact mode the line stays 25dp wide whatever the title width. A 100dp radius
                // is far more than half the 4dp height, so the line ends are fully rounded.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 4));
                indicator.setLineWidth(UIUtil.dip2px(context, 25));
                indicator.setRoundRadius(UIUtil.dip2px(context, 100));
                indicator.setColors(ContextCompat.getColor(getActivity(), R.color.color_theme_purple));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorFlipPagerTitleView colorFlipPagerTitleView = new ColorFlipPagerTitleView(context);
                // The title index equals the pager index, because initTabTitles and initViewPager
                // add pages in the same order under the same conditions.
                colorFlipPagerTitleView.setText(tabTitles.get(index));
                colorFlipPagerTitleView.setNormalColor(ContextCompat.getColor(getActivity(), R.color.text_cc));
                colorFlipPagerTitleView.setSelectedColor(ContextCompat.getColor(getActivity(), R.color.color_theme_purple));
                colorFlipPagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                colorFlipPagerTitleView.setTextSize(20);
                colorFlipPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Moving the pager fires onPageSelected, which updates selectedTab and
                        // currentIndex.
                        viewPager.setCurrentItem(index);
                    }
                });
                return colorFlipPagerTitleView;
            }
        });
        tabIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(tabIndicator, viewPager);
    }

    private HomeSameCityFragment sameCityFragment;
    private HomeNewsFragment newsFragment;
    private HomeRecommendFragment recommendFragment;
    private HomeFollowFragment followFragment;
    private List<Fragment> fragments;
    private int selectedTab;

    private void initViewPager() {
        //首页菜单的数据
        fragments = new ArrayList<>();
        // For any other sex code, recommendFragment and followFragment stay null, so every method
        // that touches them first checks for sex 1.
        if (AppUser.getInstance().getUser().getSex() == 1) {
            //附近
            sameCityFragment = new HomeSameCityFragment();
            //推荐
            recommendFragment = new HomeRecommendFragment();
            //热门
            newsFragment = new HomeNewsFragment();
            //关注
            followFragment = new HomeFollowFragment();

            // sameCityFragment is created even when left out of the pager, so activeRefresh and
            // the other methods can call it without a null check.
            if (!PreferenceHelper.getInstance().isVerifying()) {
                fragments.add(sameCityFragment);
            }

            fragments.add(newsFragment);
            fragments.add(recommendFragment);
            fragments.add(followFragment);

        } else {
            //附近
            sameCityFragment = new HomeSameCityFragment();
            //热门
            newsFragment = new HomeNewsFragment();
            if (!PreferenceHelper.getInstance().isVerifying()) {
                fragments.add(sameCityFragment);
            }
            fragments.add(newsFragment);
        }

        pagerAdapter = new HomeFragmentAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Keeps every page alive off screen. With a single page this asks for 0, which ViewPager
        // raises to its minimum of 1.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);

        initMagicIndicator();

        // While verifying, the pager always opens on its first page; otherwise the stored default
        // tab is used directly as a pager index.
        if (PreferenceHelper.getInstance().isVerifying()) {
            selectedTab = 0;
        } else {
            selectedTab = PreferenceHelper.getInstance().getDefaultTab();
        }


        AppLog.d("aaa", "currentIndex:" + selectedTab);
        // setCurrentItem runs before the listener is added, so it sets currentIndex itself instead
        // of relying on onPageSelected.
        setCurrentItem(selectedTab);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectedTab = position;
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The tip check is posted 1.5 seconds later on the pager's message queue, after the first
        // layout has run.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                showFreeCallTipsIfNeeded();
            }
        }, 1500);
    }

    /**
     * Each title gets 70dp of strip width: four titles give 280dp, three 210, two 140 and one 70,
     * all 38dp high. The new LayoutParams replace the ones from the layout file, together with any
     * positioning rules they held.
     */
    private void initTabTitles() {
        int tabTitleWidth;
        if (AppUser.getInstance().getUser().getSex() == 1) {
            if (PreferenceHelper.getInstance().isVerifying()) {
                tabTitleArray = new String[]{"热门", "推荐", "关注"};
                tabTitleWidth = 210;

            } else {
                tabTitleArray = new String[]{"附近", "热门", "推荐", "关注"};
                tabTitleWidth = 280;
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtil.dip2px(mActivity, tabTitleWidth), AppUtil.dip2px(mActivity, 38));
            tabIndicator.setLayoutParams(layoutParams);
        } else {
            if (PreferenceHelper.getInstance().isVerifying()) {
                tabTitleArray = new String[]{"热门"};
                tabTitleWidth = 70;
            } else {
                tabTitleArray = new String[]{"附近", "热门"};
                tabTitleWidth = 140;
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtil.dip2px(mActivity, tabTitleWidth), AppUtil.dip2px(mActivity, 38));
            tabIndicator.setLayoutParams(layoutParams);
        }
        // Arrays.asList gives a fixed-size list backed by tabTitleArray.
        tabTitles = Arrays.asList(tabTitleArray);
    }

    private void bindViews(View rootView) {
        statusBarView = rootView.findViewById(R.id.status_bar_view);
        homeRightImage = rootView.findViewById(R.id.imgv_home_right);
        tabIndicator = rootView.findViewById(R.id.ml_home);
        viewPager = rootView.findViewById(R.id.home_viewPager);

        giftLightImage = rootView.findViewById(R.id.iv_gift_light);
        giftImage = rootView.findViewById(R.id.iv_gift);
        giftLayout = rootView.findViewById(R.id.rl_gift_ico);

        headerContent = rootView.findViewById(R.id.rl_header_content);
        headerClickContent = rootView.findViewById(R.id.rl_header_click_content);
        mainHeaderImage = rootView.findViewById(R.id.iv_main_header);
        rankingImage = rootView.findViewById(R.id.ivRanking);
        giftLayout.setOnClickListener(this);
        homeRightImage.setOnClickListener(this);
        rankingImage.setOnClickListener(this);

        // Only non-female users reach setMatchViewVisible, and that method changes nothing unless
        // the sex code is 1.
        if (!isFemale) {
            // LM模式要动态设置
            setMatchViewVisible();
        }

        // When initStatusBarColor yields 0, the status bar is made immersive with the spacer view
        // instead of tinted; either way it is then set to dark mode.
        if (initStatusBarColor() != 0)
            StatusBarUtil.tintStatusBar(getActivity(), initStatusBarColor());
        else
            setCustomStatusBar();
        StatusBarUtil.setStatusBarDarkMode(getActivity());

        ////////////////////////////////////////////////////////////////////////////
        //动态设置标题栏高度
        statusBarHeight = ApplicationUtil.dip2px(20);
        // getIdentifier returns 0 when the system has no such dimension, and the 20dp fallback
        // then stays.
        int statusBarResId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarResId > 0)
            statusBarHeight = getActivity().getResources().getDimensionPixelSize(statusBarResId);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerContent.getLayoutParams();
        // The header is the status bar height plus 60dp. For example, a 72px bar at density 3
        // gives 72 + 180 = 252px.
        layoutParams.height = statusBarHeight + ApplicationUtil.dip2px(60);
        headerContent.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) headerClickContent.getLayoutParams();
        // A top margin of the bar height plus 13dp keeps the clickable header row below the status
        // bar.
        layoutParams2.setMargins(0, statusBarHeight + ApplicationUtil.dip2px(13), 0, 0);
        headerClickContent.setLayoutParams(layoutParams2);
        ////////////////////////////////////////////////////////////////////////////
    }

    /**
     * For sex 1, the gift entry is hidden when the match switch is 1 and shown for any other
     * value; other users' views are left as they are.
     */
    public void setMatchViewVisible() {

        boolean isInCallModel = PreferenceHelper.getInstance().getMatchSwitch() == 1;

        if (AppUser.getInstance().getUser().getSex() == 1) {
            //LM 隐藏匹配模式
            giftLayout.setVisibility(isInCallModel ? View.GONE : View.VISIBLE);

        }
    }

    /**
     * While verifying, the nearby page is left out, so every page sits one index lower; this maps
     * a pager index back to the full layout (0 nearby, 1 hot, 2 recommend, 3 follow).
     */
    private int fullLayoutIndex(int pagerIndex) {
        // For example, for sex 1 while verifying, pager index 2 (follow) maps to 3.
        return PreferenceHelper.getInstance().isVerifying() ? pagerIndex + 1 : pagerIndex;
    }

    /**
     * Reads the pager's live current item. The recommend and follow branches are guarded by sex 1
     * because those fragments are null for other users.
     */
    public void autoRefresh() {
        int page = fullLayoutIndex(viewPager.getCurrentItem());
        if (page == 0) {
            sameCityFragment.autoRefresh();
        } else if (page == 1) {
            newsFragment.autoRefresh();
        }
        if (AppUser.getInstance().getUser().getSex() == 1) {
            if (page == 2) {
                recommendFragment.autoRefresh();
            } else if (page == 3) {
                followFragment.autoRefresh();
            }
        }

    }

    public void autoRefreshList() {
        // Uses the stored currentIndex. Only the nearby and recommend pages have a list refresh;
        // on any other page this does nothing.
        int page = fullLayoutIndex(currentIndex);
        if (page == 0) {
            sameCityFragment.autoRefreshList();
        } else {
            if (AppUser.getInstance().getUser().getSex() == 1 && page == 2) {
                recommendFragment.autoRefreshList();
            }
        }
    }

    public void setLastLoadTime() {
        // Mirrors autoRefreshList for the same two pages; onHiddenChanged calls this one on hide
        // and the other on show.
        int page = fullLayoutIndex(currentIndex);
        if (page == 0) {
            sameCityFragment.setLastLoadTime();
        } else {
            if (AppUser.getInstance().getUser().getSex() == 1 && page == 2) {
                recommendFragment.setLastLoadTime();
            }
        }

    }

    /**
     * Refreshes every page that exists, including the nearby page when verifying has left it out
     * of the pager.
     */
    public void activeRefresh() {
        sameCityFragment.activeRefresh();
        newsFragment.activeRefresh();
        if (AppUser.getInstance().getUser().getSex() == 1) {
            recommendFragment.activeRefresh();
            followFragment.activeRefresh();
        }

    }

    public void freshNearby(){
        // The raw pager index is compared here without fullLayoutIndex, so this checks only that
        // the first pager page is showing.
        if(viewPager.getCurrentItem() == 0){
            sameCityFragment.autoRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgv_home_right:
                //首页搜索按钮
                ApplicationUtil.jumpToActivity(getContext(), LdpZHomeSearchActivity.class, null);
                break;
            case R.id.rl_gift_ico:
                // A callForceVip value of 1 opens the noble page with order source 8; any other
                // value opens the membership page with order source 7.
                if (PreferenceHelper.getInstance().getCallForceVip() == 1) {
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("order_from_type", 8);
                    ApplicationUtil.jumpToActivity(getActivity(), LdpZNobleActivity.class, mBundle);
                } else {
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("order_from_type", 7);
                    ApplicationUtil.jumpToActivity(getContext(), LdpZMembershipActivity.class, mBundle);
                }
                break;
            case R.id.ivRanking:
                LdpZRankingActivity.start(getContext());
                break;
            default:
                break;
        }
    }

    public void setCurrentItem(int currentItem) {
        // currentIndex is set here and whenever a page is selected, so swipes and tab taps keep it
        // in step. autoRefreshList and setLastLoadTime read it.
        this.currentIndex = currentItem;
        viewPager.setCurrentItem(currentIndex);
    }

    public void setCustomStatusBar() {
        // Runs only above KitKat. Before sizing the spacer view to the bar height, its params are
        // cast to LinearLayout.LayoutParams, so the layout must place that view in a LinearLayout.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(getActivity());
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            lp.height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(getActivity(), 0f);
        }
    }

    public void refreshRechargeBtn() {
        User user = AppUser.getInstance().getUser();
        if (user.getSex() == 1) {
            user.getAlready_buy_gold();
        }
    }

    /**
     * Called on fragment show or hide transactions, not on pager swipes. Showing switches the
     * status bar to light mode, while bindViews had set dark mode.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            setLastLoadTime();
        } else {
            StatusBarUtil.setStatusBarLightMode(getActivity());
            autoRefreshList();
        }
    }

    public void hideHead() {
        headerContent.setVisibility(View.GONE);
    }

    public void showHead() {
        headerContent.setVisibility(View.VISIBLE);
    }

    public int initStatusBarColor() {
        // Resolves the transparent color resource; bindViews compares the result with 0 to pick
        // between tinting and the custom status bar.
        return getActivity().getResources().getColor(R.color.transparent);
    }

    public void refreshChooseChat(){

    }

    /**
     * Cancelling the free-call dialog needs no follow-up on this screen.
     */
    @Override
    public void onCancelClick() {

    }
}
