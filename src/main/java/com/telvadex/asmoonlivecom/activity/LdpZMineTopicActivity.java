/*
 * Shows a two-page screen, a view pager under a tab indicator, with a manage mode for selecting
 * and deleting items on the current page. The manage toggle puts whichever fragment is on screen
 * into or out of manage mode, locks paging and shows the delete bar. Select-all and delete both
 * act on that same fragment. Deleting sends the fragment's ids to the server with a page type ("1"
 * or "2") and, on success, tells the fragment to drop its local rows. The header is made taller
 * and padded by the status bar height so its content sits below the status bar.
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
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.HomeFragmentAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.fragment.MineReplyFragment;
import com.telvadex.asmoonlivecom.fragment.MineTopicFragment;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.telvadex.asmoonlivecom.widget.ColorFlipPagerTitleView;
import com.telvadex.asmoonlivecom.widget.MyViewPager;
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

import org.json.JSONObject;

public class LdpZMineTopicActivity extends LdpZBaseActivity implements View.OnClickListener {
    private View statusBarView;
    private RelativeLayout headerLayout;
    private MagicIndicator magicIndicator;
    private MyViewPager viewPager;
    private RelativeLayout deleteLayout;
    private ToggleButton manageToggle;
    private AppCompatCheckBox selectAllCheckBox;
    private TextView deleteTextView;

    private HomeFragmentAdapter pagerAdapter;
    /**
     * Tab order must match the fragment order built in initData. Index 0 is the topic fragment and
     * index 1 the reply fragment, and every getCurrentItem() == 0 check in this class relies on
     * that.
     */
    private String[] tabTitles = {"动态","评论"};
    /**
     * This fixed-size list view is backed by tabTitles, and its size is the tab count the
     * navigator adapter reports.
     */
    private List<String> tabTitleList = Arrays.asList(tabTitles);
    private List<Fragment> fragments;

    /**
     * Both fragments are kept as fields so onClick and deleteSelected can call their manage,
     * select and delete methods directly.
     */
    private MineTopicFragment topicFragment;
    private MineReplyFragment replyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views. The indicator is bound to the
        // pager in initViews, before initData attaches the adapter.
        setContentView(R.layout.activity_mine_topic);
        initViews();
        initData();
    }

    private void initViews() {
        statusBarView = findViewById(R.id.status_bar_view);
        headerLayout = (RelativeLayout) findViewById(R.id.rl_header);

        magicIndicator = findViewById(R.id.ml_mine_topic);
        viewPager = (MyViewPager) findViewById(R.id.view_pager);
        manageToggle = findViewById(R.id.btn_manage);
        deleteLayout = findViewById(R.id.rl_delete);
        selectAllCheckBox = findViewById(R.id.cb_select_all);
        deleteTextView = findViewById(R.id.tv_delete);

        initMagicIndicator();

        manageToggle.setOnClickListener(this);
        deleteTextView.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.v_select_all).setOnClickListener(this);

        // initStatusBarColor returns 0 in this class, so the placeholder path in
        // setCustomStatusBar is the one taken unless a subclass overrides it.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        // Uses a 20dp fallback when the platform has no status_bar_height dimen, because
        // getIdentifier returns 0 in that case.
        int statusBarHeight = ApplicationUtil.dip2px(20);
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        // Header height is 46dp plus the status bar height, with top padding equal to the status
        // bar height. For example, if dip2px(46) gives 138 and the status bar is 72px, the header
        // is 210px tall with 72px of top padding.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        layoutParams.height = ApplicationUtil.dip2px(46) + statusBarHeight;
        headerLayout.setPadding(0, statusBarHeight, 0, 0);
        headerLayout.setLayoutParams(layoutParams);
    }

    private void initData() {
        fragments = new ArrayList<>();
        topicFragment = new MineTopicFragment();
        replyFragment = new MineReplyFragment();
        fragments.add(topicFragment);
        fragments.add(replyFragment);
        pagerAdapter = new HomeFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
    }


    private void initMagicIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.65f);
        // Adjust mode spreads the titles evenly across the indicator width instead of letting them
        // scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Guards against a null list so the navigator sees zero tabs rather than throwing.
                return tabTitleList == null ? 0 : tabTitleList.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed 24dp width rather than the title width.
                // A 100dp radius is far more than half the 3dp height, so both ends are fully
                // rounded.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 24));
                indicator.setRoundRadius(UIUtil.dip2px(context, 100));
                indicator.setColors(ContextCompat.getColor(LdpZMineTopicActivity.this, R.color.white));

                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                ColorFlipPagerTitleView colorFlipPagerTitleView = new ColorFlipPagerTitleView(context);
                colorFlipPagerTitleView.setText(tabTitleList.get(position));
                colorFlipPagerTitleView.setNormalColor(
                        ContextCompat.getColor(LdpZMineTopicActivity.this, R.color.text_bdb6));
                colorFlipPagerTitleView.setSelectedColor(
                        ContextCompat.getColor(LdpZMineTopicActivity.this, R.color.white));
                colorFlipPagerTitleView.setTextSize(18f);
                colorFlipPagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                colorFlipPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tab taps are ignored in manage mode, matching setScroll(false), so the
                        // page cannot change while its items are being selected.
                        if (!manageToggle.isChecked())
                            viewPager.setCurrentItem(position);
                    }
                });
                return colorFlipPagerTitleView;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                AppSys.getInstance().removeActivity(this);
                break;
            case R.id.btn_manage:
                // ToggleButton flips its checked state before the click listener runs, so
                // isChecked() here is already the new mode. That new mode is sent to the fragment
                // on the current page.
                if (viewPager.getCurrentItem() == 0) {
                    topicFragment.manageTopic(manageToggle.isChecked());
                } else {
                    replyFragment.manageReply(manageToggle.isChecked());
                }
                // Entering manage mode disables swiping, highlights the toggle text and shows the
                // delete bar. Leaving it restores all three.
                if (manageToggle.isChecked()) {
                    viewPager.setScroll(false);
                    manageToggle.setTextColor(getResources().getColor(R.color.white));
                    deleteLayout.setVisibility(View.VISIBLE);
                } else {
                    viewPager.setScroll(true);
                    manageToggle.setTextColor(getResources().getColor(R.color.color_808080));
                    deleteLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_delete:
                deleteSelected();
                break;
            case R.id.v_select_all:
                // The v_select_all view flips the checkbox itself. The new state is then pushed to
                // the fragment on the current page.
                selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
                if (viewPager.getCurrentItem() == 0) {
                    topicFragment.checkAll(selectAllCheckBox.isChecked());
                } else {
                    replyFragment.checkAll(selectAllCheckBox.isChecked());
                }
                break;
        }
    }

    private void deleteSelected() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        // The type is "1" for page 0 and "2" otherwise. The ids come from the same fragment that
        // will later delete its local data.
        if (viewPager.getCurrentItem() == 0) {
            params.put("type", "1");
            params.put("ids", topicFragment.getDeleteIds());
        } else {
            params.put("type", "2");
            params.put("ids", replyFragment.getDeleteIds());
        }
        AppLog.e("aaa", "TOPIC_DELETE -- params:" + params);
        // The callback handles the server's answer in this order. A transport failure shows the
        // network error. A code other than 200 shows desc. Result 1 deletes locally and then shows
        // desc. Result 2 opens the account dialog with no toast. Any other result only shows desc.
        AppAsyncHttpHelper.httpsGet("/app/topic/delete.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject obj) {
                AppLog.e("aaa", "TOPIC_DELETE:" + obj);

                if (!success) {
                    ApplicationUtil.showToast(LdpZMineTopicActivity.this, getResources().getString(R.string.network_err));
                    return;
                }
                int code = obj.optInt("code");
                if (code != 200) {
                    ApplicationUtil.showToast(LdpZMineTopicActivity.this, obj.optString("desc", getResources().getString(R.string.network_err)));
                    return;
                }

                JSONObject data = obj.optJSONObject("data");
                int result = data.optInt("result");

                if (result == 1) {
                    // Clears select-all after a successful delete so the next selection starts
                    // unchecked.
                    if (selectAllCheckBox.isChecked()) selectAllCheckBox.setChecked(false);
                    if (viewPager.getCurrentItem() == 0) {
                        topicFragment.deleteLocalData();
                    } else {
                        replyFragment.deleteLocalData();
                    }
                } else if (result == 2) {
                    AppSys.getInstance().showAccountDialog();
                    return;
                }
                // Reached for result 1 and for any result other than 2, with the generic network
                // error as the fallback text when desc is absent.
                ApplicationUtil.showToast(LdpZMineTopicActivity.this, obj.optString("desc", getResources().getString(R.string.network_err)));
            }
        });
    }

    /**
     * Above KitKat, sizes the status bar placeholder to the system status bar height
     * and switches to an immersive status bar.
     */
    public void setCustomStatusBar() {
        // KITKAT is API 19, so this runs only on API 20 and above. The cast requires the
        // placeholder's parent to be a LinearLayout, and requestLayout applies the new height.
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0);
        }
    }

    /**
     * Returning 0 selects the placeholder path in initViews. A subclass can return a non-zero
     * color to tint the status bar instead.
     */
    public int initStatusBarColor(){
        return 0;
    }
}
