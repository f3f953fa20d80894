/*
 * Shows the intimacy ranking for the user whose id arrives in the userId intent extra, as three
 * swipeable pages for day, week and all-time. onCreate binds the views and sizes the header to sit
 * under the status bar. requestRank then shows a loading dialog and fetches ranking data with
 * sub_type 7. handleRankResponse dismisses the dialog and builds one IntimateInfoFragment per rank
 * array, in the same order as tabTitles. It installs the fragments in the pager, only then calls
 * initNavigator to build and bind the tab strip, and finishes on the middle tab.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.HomeFragmentAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.fragment.IntimateInfoFragment;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.telvadex.asmoonlivecom.widget.ColorFlipPagerTitleView;
import com.dravifen.lib.app.util.AppLog;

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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 亲密榜
 */
public class LdpZIntimateRankActivity extends LdpZBaseActivity implements View.OnClickListener {

    private MagicIndicator tabIndicator;
    private ViewPager viewPager;
    private HomeFragmentAdapter pagerAdapter;
    /**
     * Tab order must match the fragment order in handleRankResponse: index 0 is day, 1 is week, 2
     * is all-time.
     */
    private String[] tabTitles = new String[]{"日榜", "周榜", "总榜"};
    private List<String> tabTitleList = Arrays.asList(tabTitles);
    /**
     * Stays null until a successful response, and the pager has no adapter before then.
     */
    private List<Fragment> fragments;

    private View statusBarView;
    private RelativeLayout headerLayout;

    private void requestRank() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("sub_type", "7");
        // A missing extra sends user_id as "0".
        params.put("user_id", getIntent().getIntExtra("userId", 0) + "");
        AppLog.e("aaa", "" + params);
        // The dialog shown here is closed at the top of handleRankResponse, before any return, so
        // every outcome hides it.
        ApplicationUtil.createLoadingDialog(this).show();
        AppAsyncHttpHelper.httpsGet("/app/index/ranking.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isOk, JSONObject entity) {
                handleRankResponse(isOk, entity);
            }
        });
    }

    private void handleRankResponse(boolean isOk, JSONObject entity) {
        AppLog.e("aaa", "rank--->" + entity);
        ApplicationUtil.dismissLoadingDialog();
        if (!isOk) {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }
        int code = entity.optInt("code");
        if (code != 200) {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }
        // Any exception while building the pages is printed and the screen keeps an empty pager.
        // For instance, a response lacking week_rank makes weekArr null, and its toString throws
        // before the adapter is set.
        try {
            JSONObject data = entity.optJSONObject("data");
            // A missing data object or a result other than 1 ends here silently, with no toast,
            // unlike the transport and code failures above.
            if (null == data) {
                return;
            }
            int result = data.optInt("result");
            if (result != 1) {
                return;
            }
            JSONArray dayArr = data.optJSONArray("day_rank");
            JSONArray weekArr = data.optJSONArray("week_rank");
            JSONArray allArr = data.optJSONArray("all_rank");
            // A fresh list and a fresh adapter each time, so a repeated response replaces the
            // pages rather than adding to them.
            fragments = new ArrayList<>();
            // Each fragment receives its rank array serialized back to a JSON string.
            IntimateInfoFragment dayFragment = IntimateInfoFragment.getInstance(dayArr.toString());
            IntimateInfoFragment weekFragment = IntimateInfoFragment.getInstance(weekArr.toString());
            IntimateInfoFragment allFragment = IntimateInfoFragment.getInstance(allArr.toString());
            fragments.add(dayFragment);
            fragments.add(weekFragment);
            fragments.add(allFragment);
            pagerAdapter = new HomeFragmentAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(pagerAdapter);
            // The tab strip is built after the adapter is set because ViewPagerHelper.bind ties it
            // to this pager's page changes.
            initNavigator();
            //滑到中间
            viewPager.setCurrentItem(1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initViews() {
        headerLayout = findViewById(R.id.rl_header);
        statusBarView = findViewById(R.id.status_bar_view);

        tabIndicator = findViewById(R.id.ml_intimate_rank);
        viewPager = findViewById(R.id.vp_intimate_rank);

        TextView headerTitle = findViewById(R.id.header_tv_title);
        headerTitle.setText("亲密榜");

        findViewById(R.id.header_img_btn_back).setOnClickListener(this);


        // With initStatusBarColor returning 0, the placeholder path in setCustomStatusBar runs
        // unless a subclass returns a color.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }

        // Header sizing starts from a 20 dp fallback for the status bar height and switches to the
        // system status_bar_height dimension when that resource exists.
        int statusHeight = ApplicationUtil.dip2px(20f);
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            // 根据资源ID获取响应的尺寸值
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        }
        // The header grows to the status height plus 46 dp and takes the status height as top
        // padding, so its 46 dp content row sits below the bar. With a 72 px status bar, the top
        // 72 px are padding.
        RelativeLayout.LayoutParams headerLayoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        headerLayoutParams.height = statusHeight + ApplicationUtil.dip2px(46f);
        headerLayout.setPadding(0,statusHeight,0,0);
        headerLayout.setLayoutParams(headerLayoutParams);

    }

    private void initNavigator() {
        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setScrollPivotX(0.65f);
        // Adjust mode spreads the titles evenly across the full width instead of letting the strip
        // scroll.
        navigator.setAdjustMode(true);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The count comes from the titles: three tabs for the three fragments.
                return tabTitleList == null ? 0 : tabTitleList.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                //设置3种模式
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 24));
                indicator.setRoundRadius(UIUtil.dip2px(context, 100));
                indicator.setColors(ContextCompat.getColor(LdpZIntimateRankActivity.this, R.color.color_theme_purple));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorFlipPagerTitleView titleView = new ColorFlipPagerTitleView(context);
                titleView.setText(tabTitleList.get(index));
                titleView.setNormalColor(ContextCompat.getColor(LdpZIntimateRankActivity.this, R.color.text_70));
                titleView.setSelectedColor(ContextCompat.getColor(LdpZIntimateRankActivity.this, R.color.text_20));
                titleView.setTextSize(15);
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // Tapping a title switches the page, and the bind below makes the indicator follow
                // swipes too.
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }
        });
        tabIndicator.setNavigator(navigator);
        ViewPagerHelper.bind(tabIndicator, viewPager);
    }

    /**
     * 各种初始化数据
     */
    private void initData() {
        // The ranking is fetched once per onCreate; this screen has no refresh.
        requestRank();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_btn_back:
                // The back arrow hands this activity to AppSys.removeActivity; other ids do
                // nothing.
                AppSys.getInstance().removeActivity(this);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intimate_rank);
        initViews();
        initData();
    }

    public void setCustomStatusBar() {
        // Above KitKat the status_bar_view placeholder is shown at the status bar height. The cast
        // needs a LinearLayout parent.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = statusHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0f);
        }
    }

    //自定状态栏颜色，重写此方法
    public int initStatusBarColor(){
        // A subclass may return a nonzero color to tint the bar instead.
        return 0;
    }
}
