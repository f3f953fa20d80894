/*
 * Builds a two-page membership screen: a pager holding a VIP fragment and a second-tier fragment
 * inside a scroll view, plus a banner, a marquee of recent purchases, a check-in entry and a
 * single buy button. onCreate binds the views and registers with EventBus, then initData(false)
 * fetches the user's info. That callback stores the two consume-type values, and only then builds
 * the pager, because both fragments are created from those values. requestFareInfo fills
 * fareModel, which the check-in click needs, and loadVipList fills the marquee. EventBus events
 * later swap the banner or refresh fareModel after a check-in, and onDestroy unregisters the
 * subscriber.
 */
package com.telvadex.asmoonlivecom.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.NoblePagerAdapter;
import com.telvadex.asmoonlivecom.adatper.VipMarqueeTextAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.FareModel;
import com.telvadex.asmoonlivecom.bean.VipRaceLamp;
import com.telvadex.asmoonlivecom.bean.events.CheckinEvent;
import com.telvadex.asmoonlivecom.bean.events.NobleBannerEvent;
import com.telvadex.asmoonlivecom.bean.events.RefreshNobleEvent;
import com.telvadex.asmoonlivecom.fragment.CheckInFragment;
import com.telvadex.asmoonlivecom.fragment.NobleDukeFragment;
import com.telvadex.asmoonlivecom.fragment.NobleVipFragment;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.DialogFragmentHelper;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.telvadex.asmoonlivecom.widget.MyScrollView;
import com.telvadex.asmoonlivecom.widget.MyViewPager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravifen.lib.app.util.AppLog;
import com.xj.marqueeview.MarqueeView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

//贵族
public class LdpZNobleActivity extends LdpZBaseActivity implements View.OnClickListener{

    private View statusBarView;
    private TextView titleText;
    private LinearLayout checkinLayout;
    private ImageView bannerImage;
    private TextView buyVipButton; //开通贵族
    private MyViewPager viewPager;
    private LinearLayout tab1Layout,tab2Layout,tabBtnLayout;
    private MyScrollView scrollView;
    private TextView tabText1,tabText2;
    private NoblePagerAdapter pagerAdapter;
    private NobleVipFragment vipFragment;
    private NobleDukeFragment dukeFragment;
    /**
     * Pager pages in index order: position 0 is vipFragment and position 1 is dukeFragment;
     * updateBuyButton, updateTabColor and onClick all rely on this order.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Pixel height of the system status bar, set in initStatusBar and used by the scroll listener
     * to decide when the tab bar has reached the top.
     */
    private int statusBarHeight=0;
    private MarqueeView vipMarqueeView;
    private VipMarqueeTextAdapter marqueeAdapter;
    private List<VipRaceLamp> vipRaceLamps = new ArrayList<>();
    /**
     * Stays null until a phone_fare response with result 1 is parsed; while it is null, tapping
     * check-in does nothing.
     */
    private FareModel fareModel;
    /**
     * The two order values come from the launching intent (0 when absent) and are passed to the
     * fragments' pay calls; the two consume types come from my_info and control the buy button and
     * the fragments' lists.
     */
    private int orderFromType, orderRobotId, nobleConsumeType, superNobleConsumeType;

    /**
     * Position 0 highlights the first tab and greys the second; any other position does the
     * reverse, so only two pages are expected.
     */
    private void updateTabColor(int position) {
        if(position == 0) {
            tabText1.setTextColor(getResources().getColor(R.color.color_theme_purple));
            tabText2.setTextColor(getResources().getColor(R.color.text_char_hint));
        }else{
            tabText1.setTextColor(getResources().getColor(R.color.text_char_hint));
            tabText2.setTextColor(getResources().getColor(R.color.color_theme_purple));
        }
    }

    private void initStatusBar() {
        // Falls back to 20dp when the platform has no status_bar_height dimension; otherwise the
        // system value replaces it.
        statusBarHeight = ApplicationUtil.dip2px(20);
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        // initStatusBarColor returns 0 in this class, so the custom status bar path is the one
        // taken unless a subclass overrides it.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        StatusBarUtil.setStatusBarLightMode(this);
    }

    private void initViewPager() {
        // The cast assumes the pager sits directly in a RelativeLayout; a different parent layout
        // would throw ClassCastException here.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        // Sizes the pager to the full screen height minus 66dp, so a page can fill the screen once
        // the header scrolls away.
        params.height = ApplicationUtil.getScreenHeight(this)
                - ApplicationUtil.dip2px(66);
        viewPager.setLayoutParams(params);
        // Both fragments are built from the consume types stored by initData, so this must only
        // run after my_info has been parsed.
        vipFragment = NobleVipFragment.newInstance(nobleConsumeType);
        dukeFragment = NobleDukeFragment.newInstance(superNobleConsumeType);
        fragments.add(vipFragment);
        fragments.add(dukeFragment);
        pagerAdapter = new NoblePagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Starts on page 1 before the listener is attached, so this first selection does not run
        // updateTabColor or updateBuyButton.
        viewPager.setCurrentItem(1, false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Runs on every page change, whether it comes from a swipe or from a tab tap,
                // keeping the tab colors and the buy button in step with the visible page.
                updateTabColor(i);
                updateBuyButton();//开通贵族
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Screen Y at which the tab bar counts as pinned: status bar height plus 50dp. For
        // example, on a 3x screen with a 72px status bar this is 72 + 150 = 222px.
        final int maxHeight= statusBarHeight+ApplicationUtil.dip2px(50);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                int[] loc = new int[2];
                tabBtnLayout.getLocationOnScreen(loc);
                // Compares the tab bar's top edge, measured in screen coordinates, with maxHeight;
                // at or above that line, false is passed to setNeedScroll, and below it true is
                // passed.
                if (loc[1]<=maxHeight) {
                    scrollView.setNeedScroll(false);
                }else {
                    scrollView.setNeedScroll(true);
                }
            }
        });
        // Without an "index" extra this moves from page 1 to page 0. Because the page changes, the
        // listener updates the tabs and the button.
        int index = getIntent().getIntExtra("index",0);
        viewPager.setCurrentItem(index);
    }

    private void initViews() {
        statusBarView=findViewById(R.id.status_bar_view);
        titleText = findViewById(R.id.tv_header_title);
        checkinLayout =findViewById(R.id.ll_checkin);
        bannerImage = findViewById(R.id.iv_banner);
        vipMarqueeView = findViewById(R.id.mqv_vip);
        buyVipButton=findViewById(R.id.tv_buy_vip);
        viewPager = findViewById(R.id.myViewPager);
        tab1Layout=findViewById(R.id.tab1);
        tab2Layout=findViewById(R.id.tab2);
        scrollView = findViewById(R.id.mScrollView);
        tabBtnLayout = findViewById(R.id.llTabBtnLayout);
        tab1Layout.setOnClickListener(this);
        tab2Layout.setOnClickListener(this);
        tabText1 = findViewById(R.id.tabText1);
        tabText2 = findViewById(R.id.tabText2);
        checkinLayout.setOnClickListener(this);
        buyVipButton.setOnClickListener(this);
        findViewById(R.id.header_img_btn_back).setOnClickListener(this);
        // The isRegistered check stops a repeated call from registering twice; onDestroy makes the
        // matching unregister.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // Must run after statusBarView is found, because setCustomStatusBar resizes that view.
        initStatusBar();
    }

    private void requestFareInfo(){
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        AppAsyncHttpHelper.httpsGet("/app/index/phone_fare.php", params,
                new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                    @Override
                    public void onHttpListener(boolean isSuc, JSONObject response) {
                        if (!isSuc) {
                            ApplicationUtil.showToast(LdpZNobleActivity.this,
                                    getResources().getString(R.string.network_err));
                            return;
                        }
                        try {
                            // Any code other than 200 shows the server's desc text, or the network
                            // error text when desc is missing, and leaves fareModel unchanged.
                            if (response.optInt("code")!=200) {
                                ApplicationUtil.showToast(LdpZNobleActivity.this,
                                        response.optString("desc",
                                                getResources().getString(R.string.network_err)));
                                return;
                            }
                            JSONObject jsonObject= response.optJSONObject("data");
                            int result=jsonObject.optInt("result");
                            // Result 2 opens the account dialog and result 3 returns quietly. Only
                            // result 1 replaces fareModel; any other result keeps the earlier
                            // value.
                            if (result==2) {
                                AppSys.getInstance().showAccountDialog();
                                return;
                            }else if (result==3) {
                                return;
                            }else if (result==1) {
                                JSONObject msgJsonObj=jsonObject.optJSONObject("msg");
                                fareModel=new Gson().fromJson(msgJsonObj.toString(), new TypeToken<FareModel>() {}.getType());
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void updateBuyButton() {
        // Reads the page currently shown, so the caller must have built the pager first; each page
        // checks its own consume type against its own value.
        if(viewPager.getCurrentItem() == 0) {
            // Consume type 25 on the first page disables the button and greys its text; any other
            // value enables it with white text.
            if(nobleConsumeType == 25) {
                buyVipButton.setTextColor(getResources().getColor(R.color.color_aa));
                buyVipButton.setText("已开通终生VIP");
                buyVipButton.setEnabled(false);
            }else{
                buyVipButton.setTextColor(getResources().getColor(R.color.white));
                buyVipButton.setText("一键开通 尊享特权");
                buyVipButton.setEnabled(true);
            }
        }else{
            // On the second page the disabling value is 28, checked against superNobleConsumeType
            // instead.
            if(superNobleConsumeType == 28) {
                buyVipButton.setTextColor(getResources().getColor(R.color.color_aa));
                buyVipButton.setText("已开通终生超级VIP");
                buyVipButton.setEnabled(false);
            }else{
                buyVipButton.setTextColor(getResources().getColor(R.color.white));
                buyVipButton.setText("一键开通 尊享特权");
                buyVipButton.setEnabled(true);
            }
        }
    }

    /**
     * Sends the request with no parameters and fills the purchase marquee from the msg array.
     */
    private void loadVipList() {
        AppAsyncHttpHelper.httpsGet("/app/index/recharge_vip_list.php", null,
                new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                    @Override
                    public void onHttpListener(boolean isSuc, JSONObject response) {
                        if (!isSuc) {
                            ApplicationUtil.showToast(LdpZNobleActivity.this,
                                    getResources().getString(R.string.network_err));
                            return;
                        }
                        if (response.optInt("code")!=200) {
                            ApplicationUtil.showToast(LdpZNobleActivity.this,
                                    response.optString("desc",
                                            getResources().getString(R.string.network_err)));
                            return;
                        }
                        AppLog.e("aaa","RECHARGE_VIP_LIST:"+response);
                        try {
                            JSONObject jsonObject= response.optJSONObject("data");
                            int result=jsonObject.optInt("result");
                            if (result==2) {
                                AppSys.getInstance().showAccountDialog();
                                return;
                            }else if (result==1) {
                                JSONArray jsonArray= jsonObject.optJSONArray("msg");
                                vipRaceLamps = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<VipRaceLamp>>() {}.getType());
                                // An empty list leaves the marquee with no new adapter, so any
                                // adapter set before stays in place.
                                if (vipRaceLamps.size()>0) {
                                    marqueeAdapter = new VipMarqueeTextAdapter(LdpZNobleActivity.this, vipRaceLamps);
                                    vipMarqueeView.setAdapter(marqueeAdapter);
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bannerEvent(final NobleBannerEvent event){
        // Loads the banner image with a default drawable as placeholder. A click handler is
        // attached only when the link is non-empty, and an earlier handler is not removed when a
        // later event has no link.
        if(event!=null){
            ImageHelper.loadImageSafe(event.getBanner(), bannerImage,
                    R.drawable.sy_ic_album_default_small);
            final String link = event.getLink();
            if(!TextUtils.isEmpty(link)){
                bannerImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The link is passed under the "LINK" key together with mode 1 to the web
                        // activity.
                        Bundle bundle = new Bundle();
                        bundle.putString("LINK",link);
                        LdpZBaseWebActivity.start(LdpZNobleActivity.this,1,bundle);
                    }
                });
            }
        }

    }


    /**
     * With initConsume false (the onCreate path), the response builds the pager. With true, it
     * refreshes the consume lists in the existing fragments and also opens the draw-list web page.
     */
    public void initData(final boolean initConsume){
        AppAsyncHttpHelper.
                httpsGet("/app/user/my_info.php",
                        null,
                        new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                            @Override
                            public void onHttpListener(boolean isSuc,
                                                       JSONObject response) {
                                AppLog.d("aaa","MY_INFO:"+response);
                                if (!isSuc) {
                                    ApplicationUtil.showToast(LdpZNobleActivity.this,
                                            getResources().getString(R.string.network_err));
                                    return;
                                }
                                if (response.optInt("code")!=200) {
                                    ApplicationUtil.showToast(LdpZNobleActivity.this,
                                            response.optString("desc",
                                                    getResources().
                                                            getString(R.string.network_err)));
                                    return;
                                }

                                JSONObject jsonObject = response.optJSONObject("data");
                                int result=jsonObject.optInt("result");

                                if (result==2) {
                                    AppSys.getInstance().showAccountDialog();
                                    return;
                                }
                                JSONObject msgObj = jsonObject.optJSONObject("msg");
                                int nobleType= msgObj.optInt("noble");
                                // Copies the server's noble value into the shared AppUser record
                                // so other screens see the current level.
                                if(nobleType!=AppUser.getInstance().getUser().getNoble()){
                                    AppUser.getInstance().getUser().setNoble(nobleType);
                                }
                                // A noble value of 0 gets the "开通VIP" title; any other value uses
                                // the mine_noble string.
                                if(nobleType == 0) {
                                    titleText.setText("开通VIP");
                                }else{
                                    titleText.setText(getResources().getString(R.string.mine_noble));
                                }
                                nobleConsumeType = msgObj.optInt("noble_consume_type");
                                superNobleConsumeType = msgObj.optInt("super_noble_consume_type");
                                // Consume types 25, 21 and 24 each post a RefreshNobleEvent(true)
                                // for any subscriber to pick up.
                                if (nobleConsumeType == 25 || nobleConsumeType == 21
                                        || nobleConsumeType == 24) {
                                    EventBus.getDefault().post(new RefreshNobleEvent(true));
                                }
                                orderFromType = getIntent().getIntExtra("order_from_type",0);
                                orderRobotId = getIntent().getIntExtra("order_robot_id",0);
                                if(initConsume) {
                                    // The fragments must already exist here; they are created by
                                    // initViewPager during the earlier initData(false) call.
                                    LdpZNobleActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            vipFragment.initConsumeListAndPayWay(nobleConsumeType);
                                            dukeFragment.initConsumeListAndPayWay(superNobleConsumeType);
                                        }
                                    });
                                }else{
                                    initViewPager();
                                }
                                // Runs after the pager is built or refreshed, so it reflects the
                                // consume types just received.
                                updateBuyButton();//开通贵族
                            }
                        });
        // Fires at once, alongside the my_info request, without waiting for its response; the two
        // callbacks may finish in either order.
        requestFareInfo();
        if(initConsume) {
            Bundle bundle = new Bundle();
            // The URL is built from the base host plus two gift values read from preferences,
            // passed as the gold and phoneFare query parameters.
            bundle.putString("LINK", "https://" + AsyncHttpHelper.mBaseUrl + "/app/draw/list.php?gold=" + PreferenceHelper.getInstance().getVipSendGold() + "&phoneFare=" + PreferenceHelper.getInstance().getVipSendPhoneFare());
            // isHide is set to true for the opened web activity.
            bundle.putBoolean("isHide", true);
            ApplicationUtil.jumpToActivity(this, LdpZBaseWebActivity.class, bundle);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.header_img_btn_back:
                AppSys.getInstance().
                        removeActivity(LdpZNobleActivity.this);
                break;
            case R.id.ll_checkin:
                // Check-in shows its dialog only after a fare response has been parsed; before
                // that, a tap is ignored.
                if(fareModel!=null){
                    DialogFragmentHelper.showDialogFragment(getSupportFragmentManager(),
                            CheckInFragment.
                                    newInstance(fareModel));
                }
                break;
            case R.id.tab1:
                // Both tab taps animate the switch, and the page listener then updates the colors
                // and the buy button.
                viewPager.setCurrentItem(0,true);
                break;
            case R.id.tab2:
                viewPager.setCurrentItem(1,true);
                break;
            case R.id.tv_buy_vip:
                // vipFragment is null until the first successful my_info response builds the
                // pager, so an early tap on buy is ignored.
                if(vipFragment == null) {
                    break;
                }
                if(viewPager.getCurrentItem() == 0) {
                    // Payment goes to the fragment for the visible page, with the order values
                    // read from the launching intent.
                    vipFragment.pay(orderFromType,orderRobotId);
                }else{
                    dukeFragment.pay(orderFromType,orderRobotId);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noble);
        initViews();
        // initViews has to run first: initData's callback writes to titleText and, through
        // initViewPager, to the pager and scroll view.
        initData(false);
        loadVipList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the guarded register in initViews, so leaving the screen stops the banner
        // and check-in events from reaching it.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * A return value of 0 means no tint color, which makes initStatusBar use setCustomStatusBar.
     */
    public int initStatusBarColor() {
        return 0;
    }
    public void setCustomStatusBar() {
        // Only runs on versions above KitKat; on older ones the spacer view keeps its layout
        // settings and no immersive mode is applied.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // This local value from StatusBarUtil hides the field of the same name, so the spacer
            // height does not depend on initStatusBar's result.
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            // 调整高度
            statusBarView.setVisibility(View.VISIBLE);
            // The cast requires the spacer's parent to be a LinearLayout.
            LinearLayout.LayoutParams statusBarParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            statusBarParams.height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0.0F);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCheckin(CheckinEvent event) {
        try {
            // After a check-in, fetches the fare info again so the next check-in dialog gets the
            // updated fareModel.
            requestFareInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
