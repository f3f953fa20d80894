/*
 * Runs the recharge screen: it shows the user's gift balance, loads payment methods and their
 * price tiers from the server, lets the user pick one of each, and starts payment through PayUtil.
 * Users whose sex value is 2 are sent to a verify or phone-binding screen, and this activity is
 * removed before any view is set up. The data flows loadPayWays, then addPayWayViews (which
 * preselects index 0), then refreshConsumes (which picks the default tier), then refreshPriceGrid.
 * While the screen is open the chat manager is marked as charging. A GoldEvent posted on EventBus
 * updates the balance and adds a history entry built from the price saved when the recharge button
 * was tapped.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.RechargePriceAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.Consume;
import com.telvadex.asmoonlivecom.bean.PayWayBean;
import com.telvadex.asmoonlivecom.bean.events.GoldEvent;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.PayUtil;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.telvadex.asmoonlivecom.util.UserScriptManager;
import com.telvadex.asmoonlivecom.widget.PayWayView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the back button, the banner and the recharge button,
 * dispatched by view id in onClick.
 */
public class LdpZMembershipActivity extends LdpZBaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys written by start and read back by readIntentExtras; both values are later
     * handed to PayUtil.getPayUrl.
     */
    public static final String ORDER_FROM_TYPE = "order_from_type";
    public static final String ORDER_ROBOT_ID = "order_robot_id";
    private RelativeLayout headerLayout;
    private View statusBarView;
    private ImageView backButton, bannerView;
    private TextView goldText, rechargeHistoryText;
    private GridView priceGrid;
    private LinearLayout payWayLayout;
    private RechargePriceAdapter            rechargePriceAdapter;

    /**
     * Holds the server's recharge entries, with the user's own recharges inserted at index 0; the
     * whole list is joined into rechargeHistoryText.
     */
    private List<String> rechargeHistory = new ArrayList<>();
    private int      orderFromType;
    private int      robotId;
    /**
     * A value of -1 means nothing is chosen yet; onClick ignores the recharge button while either
     * index is negative.
     */
    private int             selectedPayWayIndex   = -1;
    private int             selectedConsumeIndex  = -1;
    private List<PayWayBean> payWays;
    private List<Consume>    consumes;
    /**
     * Set when the recharge button is tapped and used once by addMineRechargeHistory, which then
     * clears it.
     */
    private String           discountPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership);
        readIntentExtras();
        // The early return below skips initViews, the loaders and EventBus registration, so none
        // of this screen's UI is built for these users.
        if (isFemaleUser()) {
            if (AppUser.getInstance().getUser().getIsBinding().equals("1")) {
                //已完成身份绑定
                ApplicationUtil.jumpToActivity(this, LdpZFemaleVerifyActivity.class, null);
            } else {
                //未完成身份绑定
                ApplicationUtil.jumpToActivity(this, LdpZBindPhoneActivity.class, null);
            }
            // Closes this screen through the app's activity registry, since the user was
            // redirected elsewhere.
            AppSys.getInstance().removeActivity(this);

            return;
        }

        // initViews must run before the loaders, because their callbacks write into goldText,
        // priceGrid, payWayLayout and rechargeHistoryText.
        initViews();
        markCharging();
        checkMineGold();
        loadRechargeHistory();
        loadPayWays();

        // Registered last, so updateGold can only arrive after goldText exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the charging flag set in onCreate and lets the chat manager process the latest
        // missed call.
        unmarkCharging();

        EventBus.getDefault().unregister(this);
    }

    private void refreshPriceGrid() {
        // The adapter is created once per tier list; later calls only redraw it.
        if (rechargePriceAdapter == null) {
            rechargePriceAdapter = new RechargePriceAdapter(LdpZMembershipActivity.this, consumes);
            priceGrid.setAdapter(rechargePriceAdapter);
        } else {
            rechargePriceAdapter.notifyDataSetChanged();
        }

        // The click listener is reattached on every refresh, so it always acts on the current
        // consumes list.
        priceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Updates the check flags on the tier objects before the redraw, so the adapter
                // draws the newly tapped tier as checked.
                selectConsume(position);
                refreshPriceGrid();
                selectedConsumeIndex = position;//选中的消费档次
            }
        });
    }

    /**
     * Launches the screen with the order origin and robot id. Both arrive as 0 when a caller
     * starts the activity without these extras.
     */
    public static void start(Context context, int fromType, int robot_id) {
        Intent intent = new Intent(context, LdpZMembershipActivity.class);
        intent.putExtra(ORDER_FROM_TYPE, fromType);
        intent.putExtra(ORDER_ROBOT_ID, robot_id);
        context.startActivity(intent);
    }

    private void readIntentExtras() {
        orderFromType = getIntent().getIntExtra(ORDER_FROM_TYPE, 0);
        robotId = getIntent().getIntExtra(ORDER_ROBOT_ID, 0);
    }

    private void adjustBannerLayout() {
        RelativeLayout.LayoutParams bannerViewParams = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();

        // Screens up to 1920 px tall place the banner below the recharge button with a 30dp top
        // margin. Taller screens pin it to the bottom of the parent; for example, a 2340 px screen
        // takes the ALIGN_PARENT_BOTTOM branch.
        if (ApplicationUtil.getScreenHeight(this) <= 1920) {
            bannerViewParams.addRule(RelativeLayout.BELOW, R.id.btn_recharge);
            bannerViewParams.setMargins(
                    bannerViewParams.leftMargin,
                    ApplicationUtil.dip2px(30),
                    bannerViewParams.rightMargin,
                    bannerViewParams.bottomMargin);
        } else {
            bannerViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        bannerView.setLayoutParams(bannerViewParams);
    }

    private void loadPayWays() {
        String cmd = "/app/pay/pay_switch.php";
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("switch_from", "0");
        AppAsyncHttpHelper.httpsGet(cmd, params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject res) {
                // The loading dialog is dismissed whatever the response. On failure, a non-200
                // code or a JSONException, no pay views are added and both indexes stay at -1.
                ApplicationUtil.dismissLoadingDialog();
                if (success && (res != null)) {
                    try {
                        int code = res.getInt("code");
                        if (200 == code) {
                            JSONObject data = res.getJSONObject("data");
                            // pay_menu is read as a string and parsed by Gson into PayWayBean
                            // objects, each carrying its own list of gold price tiers.
                            payWays = new Gson().fromJson(data.getString("pay_menu"), new TypeToken<List<PayWayBean>>() {
                            }.getType());
                            // Must come before refreshConsumes, because it sets
                            // selectedPayWayIndex to 0, which refreshConsumes uses to pick the
                            // tier list.
                            addPayWayViews(payWays);

                            //刷新消费额度
                            refreshConsumes();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void refreshConsumes() {
        if (payWays != null && payWays.size() > 0) {
            // selectedPayWayIndex is valid here only because addPayWayViews ran first with the same
            // non-empty list; called before that, the index would still be -1.
            consumes = payWays.get(selectedPayWayIndex).getGold_prices();
            // A pay way without tiers leaves the grid empty and no tier selected.
            rechargePriceAdapter = null;
            priceGrid.setAdapter(null);
            selectedConsumeIndex = -1;
        }

        if (consumes != null && consumes.size() > 0) {
            // For example, with tiers whose default_select values are [0, 1, 0], the loop ends
            // with index 1. That tier is then checked and the grid is rebuilt from scratch,
            // because the adapter was cleared above.
            selectedConsumeIndex = 0;
            for (int i = 0; i < consumes.size(); i++) {
                // If several tiers have default_select 1, the last one wins; if none has it, the
                // first tier is used.
                if (consumes.get(i).getDefault_select() == 1) {
                    selectedConsumeIndex = i;
                }
            }

            if (consumes.size() > 0) {
                selectConsume(selectedConsumeIndex);
                refreshPriceGrid();
            }
        }
    }

    private void setupHeaderStatusBar() {
        // In this class initStatusBarColor returns 0, so the setCustomStatusBar branch is the one
        // taken.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        }else{
            setCustomStatusBar();
        }

        // Uses 20dp as a fallback when the platform's status_bar_height dimension cannot be found.
        int statusbarHeight = ApplicationUtil.dip2px(20);
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusbarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        // The header grows by the status bar height and is padded by the same amount, so its 46dp
        // content sits below the bar. For example, a 72 px bar with dip2px(46) giving 138 makes
        // the header 210 px tall.
        params.height = statusbarHeight + ApplicationUtil.dip2px(46);
        headerLayout.setPadding(0, statusbarHeight, 0, 0);
        headerLayout.setLayoutParams(params);
    }

    private void markCharging() {
        // The main activity and its chat manager may be absent, so the flag is set only when both
        // exist.
        if (AppSys.getInstance().getMainActivity() != null) {
            if (AppSys.getInstance().getMainActivity().getChatManager() != null) {
                AppSys.getInstance().getMainActivity().getChatManager().setIsCharging(true);
            }
        }
    }

    private boolean isFemaleUser() {
        return AppUser.getInstance().getUser().getSex() == 2;
    }

    /**
     * update ui to show payway items
     *
     * @param data
     */
    private void addPayWayViews(List<PayWayBean> data) {
        // An empty or null list returns early and leaves selectedPayWayIndex at -1, which keeps
        // the recharge button inactive.
        if (data == null || data.size() == 0) {
            return;
        }

        // The first pay way is preselected both in its bean flag and in selectedPayWayIndex,
        // keeping the two in step.
        data.get(0).setSelect(true);
        selectedPayWayIndex = 0;

        for (PayWayBean payWay : data) {
            final PayWayView v = new PayWayView(this, payWay, false);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    for (int i = 0; i < payWayLayout.getChildCount(); i++) {
                        PayWayView item = (PayWayView) payWayLayout.getChildAt(i);
                        // Children were added in payWays order, so child position i is also the
                        // payWays index used by the recharge button. The price grid is then
                        // reloaded with the chosen pay way's tiers.
                        item.setSelect(item == v1);
                        if (item == v1) {
                            selectedPayWayIndex = i;
                        }
                    }
                    refreshConsumes();
                }
            });
            payWayLayout.addView(v);
        }
    }

    private void initViews() {
        statusBarView = findViewById(R.id.status_bar_view);
        headerLayout = (RelativeLayout) findViewById(R.id.rl_header);

        backButton = (ImageView) findViewById(R.id.header_img_btn_back);
        bannerView = (ImageView) findViewById(R.id.iv_banner);
        goldText = (TextView) findViewById(R.id.tv_gold);
        priceGrid = (GridView) findViewById(R.id.gv_recharge_price);
        payWayLayout = (LinearLayout) findViewById(R.id.ll_recharge_way);
        rechargeHistoryText = (TextView) findViewById(R.id.tv_recharge_history);

        // Loads the cp.ttf asset font for the balance number.
        Typeface numberFont = Typeface.createFromAsset(getAssets(), "cp.ttf");
        goldText.setTypeface(numberFont);

        backButton.setOnClickListener(this);
        bannerView.setOnClickListener(this);
        findViewById(R.id.btn_recharge).setOnClickListener(this);

        // Both layout adjustments depend on headerLayout, statusBarView and bannerView, which are
        // assigned above.
        setupHeaderStatusBar();
        adjustBannerLayout();
    }

    private void loadRechargeHistory() {
        // The stored list switch decides whether the history is shown; when it is not 1, the text
        // is hidden and no request is made.
        if (PreferenceHelper.getInstance().getRechargeListSwitch() == 1) {
            rechargeHistoryText.setVisibility(View.VISIBLE);
        } else {
            rechargeHistoryText.setVisibility(View.GONE);
            return;
        }
        String cmd = "/app/index/recharge_list.php";
        AppAsyncHttpHelper.httpsGet(cmd, null, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject res) {
                if (success && (res != null)) {
                    try {
                        int code = res.getInt("code");
                        if (200 == code) {
                            JSONObject data = res.getJSONObject("data");
                            JSONArray msg = data.optJSONArray("msg");
                            List<String> list = new Gson().fromJson(msg.toString(), new TypeToken<List<String>>() {
                            }.getType());
                            rechargeHistory.clear();
                            rechargeHistory.addAll(list);
                            // Every entry is prefixed with four spaces, so ["a", "b"] becomes "
                            // a    b".
                            StringBuffer sb = new StringBuffer();
                            for (String string : rechargeHistory) {
                                sb.append("    " + string);
                            }
                            rechargeHistoryText.setText(sb.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Leaves exactly one tier checked when clickIndex is in range; an out-of-range value such as
     * -1 unchecks all of them.
     */
    private void selectConsume(int clickIndex) {
        if (consumes != null) {
            for (int i = 0; i < consumes.size(); i++) {
                consumes.get(i).setCheck(clickIndex == i ? true : false);
            }
        }
    }

    /**
     * 结束充值状态，并处理最近的未接来电
     */
    private void unmarkCharging() {
        if (AppSys.getInstance().getMainActivity() != null) {
            if (AppSys.getInstance().getMainActivity().getChatManager() != null) {
                AppSys.getInstance().getMainActivity().getChatManager().setIsCharging(false);
                // Called after the flag is cleared, so the missed call is handled once charging
                // has ended.
                AppSys.getInstance().getMainActivity().getChatManager().handleLastMissCall();
            }
        }
    }

    /**
     * change the mine recharge history
     */
    public void addMineRechargeHistory() {
        // Does nothing unless a recharge tap has stored a price. This keeps GoldEvents that are
        // not tied to a recharge started here out of the history.
        if (TextUtils.isEmpty(this.discountPrice)) {
            return;
        }

        String userName = AppUser.getInstance().getUser().getNickName();
        // Builds the entry as nickname + "充值" + price + "元" and puts it at the front of the list.
        String mineRechargeHistoryLog = userName + "充值" + discountPrice + "元";
        rechargeHistory.add(0, mineRechargeHistoryLog);
        // Clearing the price means a second GoldEvent for the same purchase cannot add a duplicate
        // entry.
        discountPrice = null;
        StringBuffer sb = new StringBuffer();
        for (String string : rechargeHistory) {
            sb.append("    " + string);
        }
        rechargeHistoryText.setText(sb.toString());
    }

    /**
     * 刷新我的余额（礼物数量）
     */
    public void checkMineGold() {
        String cmd = "/app/user/my_info.php";
        AppAsyncHttpHelper.httpsGet(cmd, null, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject res) {
                if (success && res.optInt("code") == 200) {
                    JSONObject data = res.optJSONObject("data");
                    // A result of 2 shows the app's account dialog and skips the balance update.
                    if (data.optInt("result") == 2) {
                        AppSys.getInstance().showAccountDialog();
                        return;
                    }

                    JSONObject dataJO = data.optJSONObject("msg");
                    String token = dataJO.optString("gift_count");
                    // The gift_count string is parsed as an int and stored on the current user.
                    // When it is above zero, UserScriptManager is told to stop.
                    AppUser.getInstance().getUser().setGiftCount(Integer.parseInt(token));
                    //刷新界面
                    goldText.setText("" + token);
                    if(Integer.parseInt(token)>0){
                        UserScriptManager.getInstance().setStop(true);
                    }
                } else {
                    ApplicationUtil.showToast(LdpZMembershipActivity.this, getResources().getString(R.string.network_err));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_recharge:
                // Blocks the tap until both a pay way and a tier are chosen and both lists are
                // loaded.
                if (selectedPayWayIndex < 0 || selectedConsumeIndex < 0 || consumes == null || payWays == null) {
                    return;
                }
                PayWayBean pw = payWays.get(selectedPayWayIndex);
                Consume consume = consumes.get(selectedConsumeIndex);
                // Saved so the GoldEvent that follows a successful payment can record the amount
                // paid in the history.
                discountPrice = consume.getDiscount_price();
                // Passes the tier's consume type, the pay way's pay type, the launch origin and
                // the robot id; the last argument is always false here.
                PayUtil.getPayUrl(this, consume.getConsume_type(),
                        pw.getPay_type(), orderFromType, robotId, false);
                break;

            case R.id.header_img_btn_back:
                AppSys.getInstance().removeActivity(this);
                break;

            case R.id.iv_banner:
                Bundle bundle = new Bundle();
                // The banner opens LdpZNobleActivity with fixed values: order_from_type 12 and
                // index 1.
                bundle.putInt("order_from_type", 12);
                bundle.putInt("index", 1);
                ApplicationUtil.jumpToActivity(this, LdpZNobleActivity.class,bundle);
                break;
        }
    }

    /**
     * Delivered on the main thread, so the handler can update goldText directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateGold(GoldEvent event) {
        if (!StringUtils.isNullOrEmpty(event.getGiftCount())) {
            try {
                // The event's count goes to AppUser.updateGold, and the user's resulting gift
                // count is read back for display.
                int money = Integer.parseInt(event.getGiftCount());
                AppUser.getInstance().updateGold(money);
                int gold = AppUser.getInstance().getUser().getGiftCount();
                goldText.setText(gold + "");
                if(gold>0){
                    UserScriptManager.getInstance().setStop(true);
                }
                addMineRechargeHistory();
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    }

    /**
     * Returning 0 makes setupHeaderStatusBar use setCustomStatusBar instead of tinting the status
     * bar.
     */
    public int initStatusBarColor() {
        return 0;
    }

    public void setCustomStatusBar() {
        // Runs only above KitKat. On older versions statusBarView keeps its layout-defined state.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            // The cast requires statusBarView's parent to be a LinearLayout. Its height is set to
            // the real status bar height so content starts below the immersive bar.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            params.height = statusBarHeight;
            statusBarView.setVisibility(View.VISIBLE);
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(LdpZMembershipActivity.this,0);
        }
    }
}
