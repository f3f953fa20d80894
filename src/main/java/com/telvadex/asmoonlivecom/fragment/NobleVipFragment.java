/*
 * Shows a VIP purchase page made of a grid of privilege tiles, a list of VIP price options and,
 * unless the type is 25, a row of payment methods to choose from. Once the view exists, a
 * pay_switch request posts a banner event, parses the payment menu, renders it and takes the price
 * list of the selected payment way. A second vip_redbag request then writes discount amounts and
 * durations into the matching price entries before the list is rebuilt. The two selection indexes
 * are shared by the click handlers, the list rebuild and pay, which reads both to start a payment.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.NobleItemAdapter;
import com.telvadex.asmoonlivecom.bean.Consume;
import com.telvadex.asmoonlivecom.bean.PayWayBean;
import com.telvadex.asmoonlivecom.bean.PrivilegeModel;
import com.telvadex.asmoonlivecom.bean.events.NobleBannerEvent;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.PayUtil;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;
import com.telvadex.asmoonlivecom.util.SpannableStringUtils;
import com.telvadex.asmoonlivecom.widget.PayWayView;
import com.telvadex.asmoonlivecom.widget.PrivilegeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc: VIP会员
 */

public class NobleVipFragment extends Fragment {

    private ListView consumeListView;
    private LinearLayout payWayContainer;
    private TextView payWayTitleView;
    private LinearLayout privilegeContainer;

    private NobleItemAdapter consumeAdapter;

    private List<Consume> consumeList;
    private List<PayWayBean> payWayList;

    /**
     * Position in consumeList of the chosen price row, 0 by default; it survives list rebuilds
     * because refreshConsumeList highlights it again.
     */
    private int selectedConsumeIndex;
    /**
     * Position of the selected PayWayView in payWayContainer, which matches payWayList order
     * because the views are added in list order.
     */
    private int selectedPayWayIndex;

    /**
     * Marks the first way selected and resets the index to 0 before rebuilding, so the first price
     * list shown belongs to the highlighted way; a null or empty list returns early and leaves the
     * old views in place.
     */
    private void renderPayWays(List<PayWayBean> payWayList) {
        if (payWayList == null || payWayList.size() == 0) return;
        payWayList.get(0).setSelect(true);
        selectedPayWayIndex = 0;
        if (payWayContainer.getChildCount() > 0) payWayContainer.removeAllViews();
        for (PayWayBean item : payWayList) {
            PayWayView payWayView = new PayWayView(getActivity(), item, false);
            payWayView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Selects only the tapped child and records its position, then
                    // refreshVipPrices swaps consumeList to that way's prices and reloads the
                    // discounts.
                    for (int i = 0; i < payWayContainer.getChildCount(); i++) {
                        PayWayView payWayView = (PayWayView) payWayContainer.getChildAt(i);
                        payWayView.setSelect(payWayView == v);
                        if (payWayView == v) selectedPayWayIndex = i;
                    }
                    refreshVipPrices();
                }

            });
            payWayContainer.addView(payWayView);
        }
    }

    private void loadVipRedbag() {
        // Each response path shown here ends in refreshConsumeList, whether the request fails, the
        // code is not 200, the result is not 1 or JSON parsing throws, so the price list is always
        // rebuilt.
        AppAsyncHttpHelper.httpsGet("/app/pay/vip_redbag.php", null, new AsyncHttpHelper.OnHttpListener<JSONObject>() {

            @Override
            public void onHttpListener(boolean flag, JSONObject jsonObject) {
                ApplicationUtil.dismissLoadingDialog();
                if (flag && jsonObject != null) {
                    try {
                        if (200 == jsonObject.getInt("code")) {
                            final JSONObject data = jsonObject.getJSONObject("data");
                            if (data.optInt("result") == 1) {
                                final JSONObject msg = data.optJSONObject("msg");
                                if (msg != null) {
                                    List<Integer> consumeTypes = new Gson().fromJson(msg.optString("consume_types"), new TypeToken<List<Integer>>() {
                                    }.getType());
                                    int deductMoney = msg.optInt("deduct_money"); // 打折金额
                                    long startTime = msg.optLong("start_time"); // 打折开始时间
                                    long endTime = msg.optLong("end_time"); // 打折结束时间
                                    long currentTime = System.currentTimeMillis();

                                    // end_time is in seconds and currentTime in milliseconds, so
                                    // it is scaled by 1000, e.g. 1700000000 becomes 1700000000000;
                                    // only the end is checked, not the start.
                                    if (currentTime < endTime * 1000) {
                                        for (Consume consume : consumeList) {
                                            for (int typeInt : consumeTypes) {
                                                if (typeInt == consume.getConsume_type()) {
                                                    // Integer division drops the remainder, so a
                                                    // deduct_money of 1550 is stored as "15".
                                                    consume.setDeduct_money(String.valueOf(deductMoney / 100)); // 打折金额
                                                    // Seconds to minutes: a start/end gap of 3600 is
                                                    // stored as "60".
                                                    consume.setDeduct_time(String.valueOf((endTime - startTime) / 60));
                                                    // Stops at the first matching type, so a duplicate
                                                    // entry in consume_types changes nothing.
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        refreshConsumeList();
                    }
                } else {
                    refreshConsumeList();
                }
            }

        });

    }


    /**
     * A new adapter is made on every call because consumeList may now be a different list object.
     */
    private void refreshConsumeList() {
        consumeAdapter = new NobleItemAdapter(getContext(), consumeList);
        int verticalSpacing = ApplicationUtil.dip2px(80);
        RelativeLayout.LayoutParams consumeListParams = (RelativeLayout.LayoutParams) consumeListView.getLayoutParams();
        // The ListView is sized to fit every row at 80dp each, so 4 entries give a height of 320dp
        // in pixels.
        consumeListParams.height = consumeList.size() * verticalSpacing;
        consumeListView.setLayoutParams(consumeListParams);
        consumeListView.setAdapter(consumeAdapter);
        consumeAdapter.click(selectedConsumeIndex);
    }

    /**
     * Six entries are always present; video chat is added first when getCallForceVip() is 1, and
     * the forum entry goes before the last one when getBisexualSwitch() is 1, giving 6 to 8 items.
     */
    private List<PrivilegeModel> buildPrivilegeList() {
        List<PrivilegeModel> privilegeList = new ArrayList<>();
        if (PreferenceHelper.getInstance().getCallForceVip() == 1) {
            privilegeList.add(new PrivilegeModel(R.drawable.cjk_ico_spchl, "视频畅聊", "与美女视频、语音"));
        }
        privilegeList.add(new PrivilegeModel(R.drawable.cjk_ico_ss, "解锁私信", "聊天可发送图片"));
        privilegeList.add(new PrivilegeModel(R.drawable.cjk_ico_tp, "私密图片", "私密图片免费打开"));
        privilegeList.add(new PrivilegeModel(R.drawable.cjk_ico_smsp, "私密视频", "免费观看私密视频"));
        privilegeList.add(new PrivilegeModel(R.drawable.vnmk_co_wr, "勿扰模式", "可开启免打扰模式"));
        privilegeList.add(new PrivilegeModel(R.drawable.cjk_ic_qd, "每日签到", "更多豪礼等你领"));
        if (PreferenceHelper.getInstance().getBisexualSwitch() == 1) {
            privilegeList.add(new PrivilegeModel(R.drawable.cjk_lxlt, "两性论坛", "发帖、回帖特权"));
        }
        privilegeList.add(new PrivilegeModel(R.drawable.cjk_ico_gz, "尊贵象征", "在列表中脱颖而出"));
        return privilegeList;
    }

    /**
     * Views are appended without clearing privilegeContainer, so this runs once per view creation.
     */
    private void addPrivilegeViews() {
        List<PrivilegeModel> privilegeList = buildPrivilegeList();
        PrivilegeView ll = null;
        for (int i = 0; i < privilegeList.size(); i++) {
            // 每两项放入一个新的PrivilegeView
            if (i % 2 == 0) {
                ll = new PrivilegeView(getContext());
                privilegeContainer.addView(ll);
            }
            ll.addView(privilegeList.get(i));
        }
    }

    // 刷新对应支付方式的贵族和VIP价格
    private void refreshVipPrices() {
        if (payWayList != null && payWayList.size() > 0) {
            // Without any pay ways, the existing consumeList is kept.
            consumeList = payWayList.get(selectedPayWayIndex).getVip_prices(); // 更新vip消费集合
        }
        // An empty or null list skips the discount request, and with it the list rebuild.
        if (consumeList != null && consumeList.size() > 0) {
            loadVipRedbag(); //将打折协议写入到consumeList中
        }
    }

    public static NobleVipFragment newInstance(int nobleType) {
        Bundle args = new Bundle();
        NobleVipFragment fragment = new NobleVipFragment();
        fragment.setArguments(args);
        // The key is put into the Bundle already passed to setArguments and is read back in
        // onCreateView.
        args.putInt("nobleType", nobleType);
        return fragment;
    }

    public void initConsumeListAndPayWay(final int nobleType) {
        // Returns early when called before onCreateView has bound the views.
        if (consumeListView == null) return; // 视图尚未创建时直接返回
        // For type 25, row clicks are disabled, so selectedConsumeIndex stays at its current
        // value.
        if (nobleType == 25) { // 类型25不展示支付方式
            payWayContainer.setVisibility(View.GONE);
            payWayTitleView.setVisibility(View.GONE);
            consumeListView.setOnItemClickListener(null);
        } else {
            consumeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (consumeAdapter != null) {
                        selectedConsumeIndex = position;
                        consumeAdapter.click(position);
                    }
                }

            });
            payWayContainer.setVisibility(View.VISIBLE);
            payWayTitleView.setVisibility(View.VISIBLE);
            SpannableStringBuilder titleBuilder = SpannableStringUtils.getBuilder("选择支付方式")
                    .setProportion(1.2f)
                    .append("（充值如遇问题，记得联系客服哦）")
                    .create();
            payWayTitleView.setText(titleBuilder);
        }

        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("switch_from", "1");
        AppAsyncHttpHelper.httpsGet("/app/pay/pay_switch.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {

            @Override
            public void onHttpListener(boolean flag, JSONObject jsonObject) {
                ApplicationUtil.dismissLoadingDialog();
                if (flag && jsonObject != null) {
                    try {
                        if (200 == jsonObject.getInt("code")) {
                            final JSONObject data = jsonObject.getJSONObject("data");
                            String vipBanner = data.optString("vip_banner");
                            String vipBannerLink = data.optString("vip_banner_link");
                            // optString yields empty strings for missing keys, so an event is
                            // posted even when there is no banner.
                            EventBus.getDefault().post(new NobleBannerEvent(vipBanner, vipBannerLink));
                            // getString throws when pay_menu is missing; the catch then leaves
                            // payWayList unchanged and nothing is rendered.
                            payWayList = new Gson().fromJson(data.getString("pay_menu"), new TypeToken<List<PayWayBean>>() {
                            }.getType());
                            // For type 25 no pay-way views exist, and selectedPayWayIndex stays at
                            // its current value, 0 unless a pay way was tapped before.
                            if (nobleType != 25) renderPayWays(payWayList);
                            refreshVipPrices(); // 更新贵族价格
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_noble_vip, container, false);
        privilegeContainer = view.findViewById(R.id.ll_noble_privilege2);
        consumeListView = view.findViewById(R.id.lv_noble);
        payWayContainer = view.findViewById(R.id.ll_pay_way);
        payWayTitleView = view.findViewById(R.id.tv_pay_way_title);
        addPrivilegeViews();
        Bundle args = getArguments();
        int nobleType = 0;
        if (args != null) {
            nobleType = args.getInt("nobleType", 0);
        }
        initConsumeListAndPayWay(nobleType);
        return view;
    }

    /**
     * Does nothing until the pay_switch response has filled payWayList and consumeList; any
     * exception, such as an out-of-range index, is printed and no payment starts.
     */
    public void pay(int joinMethod, int openFrom) {
        if (payWayList == null || consumeList == null) return;
        try {
            PayWayBean currentPayWay = payWayList.get(selectedPayWayIndex);
            Consume currentConsume = consumeList.get(selectedConsumeIndex);
            PayUtil.getPayUrl(getActivity(), currentConsume.getConsume_type(), currentPayWay.getPay_type(), joinMethod, openFrom, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
