/*
 * Recharge screen for chat coins. It reads an order source and robot id from its Intent, shows the
 * current coin balance from the user info endpoint, and loads the banner, pay ways and coin
 * packages from the pay switch endpoint. Pay ways become a row of PayWayView children in the same
 * order as the payWays list, so a child's index is used directly as selectedPayWayIndex. Each pay
 * way carries its own package list, which refreshChatCoinList swaps into the ListView. Tapping pay
 * passes the chosen package's consume type, the pay way's pay type and the two Intent ids to
 * PayUtil.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.ChatCoinItemAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.Consume;
import com.telvadex.asmoonlivecom.bean.PayWayBean;
import com.telvadex.asmoonlivecom.bean.PrivilegeModel;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.GlideUtil;
import com.telvadex.asmoonlivecom.util.PayUtil;
import com.telvadex.asmoonlivecom.util.SpannableStringUtils;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.telvadex.asmoonlivecom.widget.PayWayView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravifen.lib.app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值界面
 */


public class LdpZRechargeChatCoinActivity extends LdpZBaseActivity implements View.OnClickListener {

    private RelativeLayout headerLayout;
    private TextView chatCoinNumView;
    private ImageView bannerView;
    private ListView chatCoinListView;
    private LinearLayout payWayLayout;
    private LinearLayout privilegeLayout;

    private int selectedCoinIndex;
    private int selectedPayWayIndex;

    private ChatCoinItemAdapter chatCoinAdapter;

    private List<PayWayBean> payWays;
    private List<Consume> consumes;

    public static final String ORDER_FROM_TYPE = "order_from_type";
    public static final String ORDER_ROBOT_ID = "order_robot_id";

    private int orderFromType;
    private int orderRobotId;

    private View statusBarView;
    private TextView payWayTitleView;

    /**
     * The two ints travel as extras and are read back by readIntentExtras, with 0 as the default
     * when either is absent.
     */
    public static void start(Context context, int orderFromType, int orderRobotId) {
        Intent intent = new Intent(context, LdpZRechargeChatCoinActivity.class);
        intent.putExtra(ORDER_FROM_TYPE, orderFromType);
        intent.putExtra(ORDER_ROBOT_ID, orderRobotId);
        context.startActivity(intent);
    }

    /**
     * Marks the first pay way selected and resets the index to 0 before building views. With a
     * null or empty list, nothing is added and the index keeps its earlier value. Each click
     * handler walks every child and compares by identity with the clicked view, so exactly one
     * child ends selected and its position becomes the index; the coin list is then rebuilt for
     * that pay way.
     */
    private void populatePayWays(List<PayWayBean> payWays) {
        if (payWays != null && payWays.size() != 0) {
            payWays.get(0).setSelect(true);
            selectedPayWayIndex = 0;
            for (final PayWayBean model : payWays) {
                PayWayView view = new PayWayView(this, model, false);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < payWayLayout.getChildCount(); i++) {
                            PayWayView child = (PayWayView) payWayLayout.getChildAt(i);
                            boolean isSelect = child == v;
                            child.setSelect(isSelect);
                            if (isSelect) {
                                selectedPayWayIndex = i;
                            }
                        }
                        refreshChatCoinList();
                    }
                });
                payWayLayout.addView(view);
            }
        }
    }

    private void readIntentExtras() {
        orderFromType = getIntent().getIntExtra(ORDER_FROM_TYPE, 0);
        orderRobotId = getIntent().getIntExtra(ORDER_ROBOT_ID, 0);
    }

    /**
     * Builds one model per element that has all three string keys. An element missing any key
     * throws JSONException, which is printed and that element skipped, so the result can be
     * shorter than the array. The result is empty, never null, for a null or empty array.
     */
    private List<PrivilegeModel> parsePrivileges(JSONArray array) {
        List<PrivilegeModel> models = new ArrayList<>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String title = jsonObject.getString("title");
                    String desc = jsonObject.getString("desc");
                    String iconUrl = jsonObject.getString("icon");
                    models.add(new PrivilegeModel(iconUrl, title, desc));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return models;
    }

    /**
     * Takes the package list of the selected pay way, rebuilds the adapter and sizes the ListView
     * to show every row without scrolling. Each row counts as 80dp, so three packages give a
     * height of 240dp in pixels. If payWays is empty, the previous consumes are reused; if
     * consumes is empty, the old adapter stays.
     */
    private void refreshChatCoinList() {
        if (payWays != null && payWays.size() > 0) {
            consumes = payWays.get(selectedPayWayIndex).getChat_coin_price();
        }
        if (consumes != null && consumes.size() > 0) {
            chatCoinAdapter = new ChatCoinItemAdapter(this, consumes);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) chatCoinListView.getLayoutParams();
            params.height = consumes.size() * ApplicationUtil.dip2px(80.0F);
            chatCoinListView.setLayoutParams(params);
            chatCoinListView.setAdapter(chatCoinAdapter);
            // Re-applies the highlight at selectedCoinIndex, which is kept when the pay way
            // changes if the new list still has that row, and otherwise goes back to the first row.
            if (selectedCoinIndex >= consumes.size()) {
                selectedCoinIndex = 0;
            }
            chatCoinAdapter.click(selectedCoinIndex);
        }
    }

    /**
     * Loads the screen's configuration and dismisses the loading dialog first regardless of the
     * result. Only a successful response with code 200 fills the banner, pay ways, coin list and
     * privilege rows, in that order, because refreshChatCoinList reads the payWays set just
     * before. A JSONException is printed and can leave the screen partly filled.
     */
    private void requestPaySwitch() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("switch_from", "2");
        AppAsyncHttpHelper.httpsGet("/app/pay/pay_switch.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject response) {
                ApplicationUtil.dismissLoadingDialog();
                new StringBuilder().append("PAY_SWITCH--->").append(response);
                if (success && null != response) {
                    try {
                        int code = response.getInt("code");
                        if (200 == code) {
                            JSONObject data = response.getJSONObject("data");
                            GlideUtil.loadImage(bannerView, data.optString("chat_coin_banner"), R.drawable.sy_ic_album_default_small);
                            final String bannerLink = data.optString("chat_coin_banner_link");
                            // The banner becomes clickable only when a link is present. The click
                            // opens the web screen with 1 and a bundle holding the link under
                            // "LINK".
                            if (!TextUtils.isEmpty(bannerLink)) {
                                bannerView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("LINK", bannerLink);
                                        LdpZBaseWebActivity.start(LdpZRechargeChatCoinActivity.this, 1, bundle);
                                    }
                                });
                            }
                            // pay_menu arrives as a JSON string and is parsed by Gson into the
                            // list. populatePayWays and refreshChatCoinList both tolerate a null
                            // result.
                            payWays = new Gson().fromJson(data.optString("pay_menu"), new TypeToken<List<PayWayBean>>() {
                            }.getType());
                            populatePayWays(payWays);
                            refreshChatCoinList();
                            addPrivilegeViews(data.optJSONArray("chat_coin_des"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Same status bar handling as the header setup in the gift screen. initStatusBarColor returns
     * 0, so the custom bar is used. The header then grows by the platform status bar height,
     * falling back to 20dp, and is padded at the top by that height.
     */
    private void setupStatusBarPadding() {
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        int statusBarHeight = ApplicationUtil.dip2px(20.0F);
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        params.height = ApplicationUtil.dip2px(46.0F) + statusBarHeight;
        headerLayout.setPadding(0, statusBarHeight, 0, 0);
        headerLayout.setLayoutParams(params);
    }

    /**
     * Appends one inflated row per parsed privilege without clearing privilegeLayout, so each call
     * adds to what is already shown.
     */
    private void addPrivilegeViews(JSONArray array){
        List<PrivilegeModel> models = parsePrivileges(array);
        for (int i = 0; i < models.size(); i++){
            View view = createPrivilegeView(models.get(i));
            privilegeLayout.addView(view);
        }
    }

    private void initViews() {
        statusBarView = findViewById(R.id.status_bar_view);
        headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
        bannerView = (ImageView) findViewById(R.id.iv_banner);
        chatCoinNumView = (TextView) findViewById(R.id.tv_chat_coin_num);
        chatCoinListView = (ListView) findViewById(R.id.lv_chat_coin);
        payWayLayout = (LinearLayout) findViewById(R.id.ll_pay_way);
        payWayTitleView = (TextView) findViewById(R.id.tv_pay_way_title);
        privilegeLayout = (LinearLayout) findViewById(R.id.ll_chat_coin_privilege);
        setupStatusBarPadding();
        findViewById(R.id.header_img_btn_back).setOnClickListener(this);
        findViewById(R.id.tv_pay).setOnClickListener(this);
        // Stores the tapped row so that startPay and later pay way switches use it. The null check
        // covers taps before the first list is built.
        chatCoinListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedCoinIndex = position;
                if (chatCoinAdapter != null) {
                    chatCoinAdapter.click(position);
                }
            }
        });
        SpannableStringBuilder builder = SpannableStringUtils.getBuilder("选择支付方式")
                .setProportion(1.2f)
                .append("（充值如遇问题，记得联系客服哦）")
                .create();
        payWayTitleView.setText(builder);
    }

    /**
     * Pays only once both lists are loaded and the coin index is in range. selectedPayWayIndex is
     * not range checked here; it is only ever set to 0 or to a child position within payWayLayout.
     */
    private void startPay() {
        if (payWays != null && consumes != null && selectedCoinIndex < consumes.size()) {
            PayWayBean payWay = payWays.get(selectedPayWayIndex);
            PayUtil.getPayUrl(this, consumes.get(selectedCoinIndex).getConsume_type(), payWay.getPay_type(),
                    orderFromType, orderRobotId,false);
        }
    }

    private View createPrivilegeView(PrivilegeModel model){
        // Inflated with a null parent, so the item root's XML layout params are not applied;
        // addView then gives the view the parent's default params.
        View privilegeView = LayoutInflater.from(this).inflate(R.layout.item_noble_duke_privilege, null, false);
        ImageView privilegeIco = (ImageView) privilegeView.findViewById(R.id.iv_privilege_ico);
        GlideUtil.loadImage(privilegeIco, model.getIconUrl());
        TextView privilegeTitle = (TextView) privilegeView.findViewById(R.id.tv_privilege_title);
        privilegeTitle.setText(model.getTitle());
        TextView privilegeContent = (TextView) privilegeView.findViewById(R.id.tv_privilege_content);
        privilegeContent.setText(model.getContent());
        return privilegeView;
    }

    /**
     * Fetches the user's info with no parameters and shows the chat_coin value after the balance
     * label. A transport failure or a code other than 200 shows a toast, and the balance text
     * stays unchanged. The text update is posted with runOnUiThread, so it runs on the main thread
     * whichever thread delivers the callback.
     */
    public void initCoinNum(){
        AppAsyncHttpHelper.httpsGet("/app/user/my_info.php", null, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, final JSONObject response) {
                AppLog.d("aaa", "MY_INFO:" + response);
                if (!success) {
                    ApplicationUtil.showToast(LdpZRechargeChatCoinActivity.this, getResources().getString(R.string.network_err));
                    return;
                }
                if (response.optInt("code") != 200) {
                    ApplicationUtil.showToast(LdpZRechargeChatCoinActivity.this, response.optString("desc", getResources().getString(R.string.network_err)));
                    return;
                }
                JSONObject data = response.optJSONObject("data");
                int result = data.optInt("result");
                // A result of 2 hands off to the account dialog in AppSys and leaves the balance
                // text unchanged.
                if (result == 2) {
                    AppSys.getInstance().showAccountDialog();
                    return;
                }
                final JSONObject msg = data.optJSONObject("msg");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SpannableStringBuilder builder = SpannableStringUtils.getBuilder("聊币余额：")
                                .append(msg.optString("chat_coin"))
                                .setForegroundColor(getResources().getColor(R.color.red_privacy))
                                .create();
                        chatCoinNumView.setText(builder);
                    }
                });

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.header_img_btn_back) {
            AppSys.getInstance().removeActivity(this);
        } else if (id == R.id.tv_pay) {
            startPay();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_chat_coin);
        readIntentExtras();
        initViews();
        initCoinNum();
        requestPaySwitch();
    }

    public void setCustomStatusBar() {
        // Above KitKat only, this sizes the placeholder view to the status bar height and calls
        // immersiveStatusBar. The cast requires the view's parent to be a LinearLayout.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0.0F);
        }
    }

    /**
     * Returns 0, so setupStatusBarPadding always takes the custom status bar path.
     */
    public int initStatusBarColor() {
        return 0;
    }
}
