/*
 * Builds the duke-tier purchase page from three parts: privilege rows read from the user config, a
 * price list, and a row of pay-way buttons unless the type is 28. onCreateView fills the
 * privileges, then initConsumeListAndPayWay fetches the pay menu from the server. Its callback
 * stores payWays, builds the pay-way views and calls updateConsumeList, which shows the prices of
 * the selected pay way. Clicks on pay ways and price rows update selectedPayWayIndex and
 * selectedConsumeIndex, and pay reads both to request payment for the chosen price and pay way.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.NobleDukeItemAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.Consume;
import com.telvadex.asmoonlivecom.bean.PayWayBean;
import com.telvadex.asmoonlivecom.bean.PrivilegeModel;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.PayUtil;
import com.telvadex.asmoonlivecom.util.SpannableStringUtils;
import com.telvadex.asmoonlivecom.widget.PayWayView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NobleDukeFragment extends BaseFragment {
    private LinearLayout privilegeLayout;
    private ListView consumeListView;
    private NobleDukeItemAdapter consumeAdapter;
    /**
     * Parsed from the pay menu response; entry i matches the i-th view in payWayLayout.
     */
    private List<PayWayBean> payWays;
    /**
     * Prices of the currently selected pay way, replaced on every pay-way switch.
     */
    private List<Consume> consumes;
    /**
     * Both indexes start at 0 and point into payWays and consumes respectively.
     */
    private int selectedPayWayIndex;
    private int selectedConsumeIndex;
    private LinearLayout payWayLayout;
    private TextView payWayTitle;

    public static NobleDukeFragment newInstance(int nobleType) {
        NobleDukeFragment fragment = new NobleDukeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        // The bundle is already attached, but the fragment keeps this same Bundle object, so a
        // value put afterwards is still read in onCreateView.
        args.putInt("nobleType", nobleType);
        return fragment;
    }

    public void initConsumeListAndPayWay(final int nobleType) {
        // Returns until onCreateView has looked up the views, since every branch below touches
        // them.
        if (consumeListView == null) {
            return;
        }
        if (nobleType == 28) {// 此类型不显示支付方式选择
            payWayLayout.setVisibility(View.GONE);
            payWayTitle.setVisibility(View.GONE);
            // With no item listener the price stays on the index applied by updateConsumeList, and
            // selectedPayWayIndex stays 0, so prices come from the first pay way.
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
            payWayLayout.setVisibility(View.VISIBLE);
            payWayTitle.setVisibility(View.VISIBLE);
            // The first phrase is drawn at 1.2 times the size of the bracketed hint that follows.
            SpannableStringBuilder ssb = SpannableStringUtils.getBuilder("选择支付方式").setProportion(1.2f).append("（充值如遇问题，记得联系客服哦）").create();
            payWayTitle.setText(ssb);
        }

        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("switch_from", "1");
        AppAsyncHttpHelper.httpsGet("/app/pay/pay_switch.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, final JSONObject result) {
                // Dismissed before any check, so the dialog closes on failed requests too.
                ApplicationUtil.dismissLoadingDialog();
                if (!success || result == null) {
                    return;
                }
                try {
                    int code = result.getInt("code");
                    // Any other code leaves pay ways and prices untouched; a JSON error is only
                    // printed.
                    if (200 == code) {
                        JSONObject data = result.getJSONObject("data");
                        Gson gson = new Gson();
                        payWays = gson.fromJson(data.getString("pay_menu"), new TypeToken<List<PayWayBean>>() {
                        }.getType());
                        // For type 28 no buttons are built, but the menu is still stored, so
                        // updateConsumeList and pay use its first entry.
                        if (nobleType != 28) {
                            addPayWayViews(payWays);
                        }
                        updateConsumeList();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载布局
        View view = inflater.inflate(R.layout.fragment_noble_duke, container, false);
        privilegeLayout = (LinearLayout) view.findViewById(R.id.ll_noble_privilege2);
        consumeListView = (ListView) view.findViewById(R.id.mListView);
        payWayLayout = (LinearLayout) view.findViewById(R.id.ll_pay_way);
        payWayTitle = (TextView) view.findViewById(R.id.tv_pay_way_title);
        //加载特权
        addPrivilegeViews();
        //加载消费项
        Bundle args = getArguments();
        // Defaults to 0 when no type was passed, which takes the branch that shows pay ways.
        int nobleType = 0;
        if (args != null) {
            nobleType = args.getInt("nobleType", 0);
        }
        initConsumeListAndPayWay(nobleType);
        return view;
    }

    private void addPrivilegeViews() {
        List<PrivilegeModel> privilegeModels = buildPrivileges();
        for (int i = 0; i < privilegeModels.size(); i++) {
            View privilegeView = createPrivilegeView(privilegeModels.get(i));
            privilegeLayout.addView(privilegeView);
        }
    }

    private List<PrivilegeModel> buildPrivileges() {
        List<PrivilegeModel> privilegeModels = new ArrayList<>();
        // Each entry must have title and desc. An entry missing either throws inside the loop and
        // is skipped, while the rest still load.
        JSONArray dukeDrPowerArray = AppSys.getInstance().getUserConfigManager().getDukePowerArray();
        if (dukeDrPowerArray != null && dukeDrPowerArray.length() > 0) {
            for (int i = 0; i < dukeDrPowerArray.length(); i++) {
                try {
                    JSONObject privilege = dukeDrPowerArray.getJSONObject(i);
                    int imageId = R.drawable.cjk_icon_zsth;
                    // Only the first three entries get distinct icons; index 3 or later keeps the
                    // first icon set above.
                    switch (i) {
                        case 0:
                            imageId = R.drawable.cjk_icon_zsth;
                            break;
                        case 1:
                            imageId = R.drawable.cjk_ico_gz;
                            break;
                        case 2:
                            imageId = R.drawable.cjk_icon_duke;
                            break;
                    }
                    String title = privilege.getString("title");
                    String desc = privilege.getString("desc");
                    PrivilegeModel privilegeModel = new PrivilegeModel(imageId, title, desc);
                    privilegeModels.add(privilegeModel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return privilegeModels;
    }

    private void updateConsumeList() {
        if (payWays != null && payWays.size() > 0) {
            // Takes the prices of the selected pay way; if payWays is empty, the previous prices
            // are kept.
            consumes = payWays.get(selectedPayWayIndex).getSuper_vip_prices();
        }
        if (consumes != null && consumes.size() > 0) {
            consumeAdapter = new NobleDukeItemAdapter(getContext(), consumes);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) consumeListView.getLayoutParams();
            // Fixed 80 dp per row, so three prices give 240 dp converted to pixels and every row
            // is laid out at full height.
            params.height = consumes.size() * ApplicationUtil.dip2px(80.0f);
            consumeListView.setAdapter(consumeAdapter);
            // The last chosen price index is kept across pay-way switches and reapplied here,
            // falling back to the first price when the new list is shorter.
            if (selectedConsumeIndex >= consumes.size()) {
                selectedConsumeIndex = 0;
            }
            consumeAdapter.click(selectedConsumeIndex);
        }

    }

    private View createPrivilegeView(PrivilegeModel privilegeModel) {
        // Inflated with no parent, so the root's XML layout attributes are not applied; addView
        // then gives it default layout params.
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_noble_duke_privilege, null, false);
        ImageView ivIcon = (ImageView) itemView.findViewById(R.id.iv_privilege_ico);
        TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_privilege_title);
        TextView tvContent = (TextView) itemView.findViewById(R.id.tv_privilege_content);
        ivIcon.setImageResource(privilegeModel.getImageId());
        tvTitle.setText(privilegeModel.getTitle());
        tvContent.setText(privilegeModel.getContent());
        return itemView;
    }

    private void addPayWayViews(List<PayWayBean> payWayBeans) {
        if (payWayBeans == null || payWayBeans.size() == 0) {
            return;
        }
        // The first bean is marked selected before its view is built, and the index is reset to
        // match it.
        payWayBeans.get(0).setSelect(true);
        selectedPayWayIndex = 0;
        for (PayWayBean payWay : payWayBeans) {
            PayWayView payWayView = new PayWayView(getActivity(), payWay, false);
            payWayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Relies on payWayLayout holding only these PayWayViews, added in payWays
                    // order, so a child's index equals its payWays index. Exactly one child ends
                    // up selected.
                    for (int index = 0; index < payWayLayout.getChildCount(); index++) {
                        PayWayView child = (PayWayView) payWayLayout.getChildAt(index);
                        child.setSelect(child == v);
                        if (child == v) {//最新点击的支付方式
                            selectedPayWayIndex = index;
                        }
                    }
                    // Rebuilds the price list for the new pay way, keeping the price index when it
                    // still fits.
                    updateConsumeList();
                }
            });
            payWayLayout.addView(payWayView);
        }
    }

    public void pay(int nobleId, int roomId) {
        // Does nothing until the pay menu has loaded and a price list exists. The noble and room
        // ids pass straight to PayUtil along with the chosen consume type and pay type.
        if (payWays != null && consumes != null) {
            PayWayBean payWayBean = payWays.get(selectedPayWayIndex);
            Consume cunsume = consumes.get(selectedConsumeIndex);
            PayUtil.getPayUrl(getActivity(), cunsume.getConsume_type(), payWayBean.getPay_type(), nobleId, roomId, false);
        }
    }

}
