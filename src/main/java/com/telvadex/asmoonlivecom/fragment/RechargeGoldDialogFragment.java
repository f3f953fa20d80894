/*
 * Bottom-anchored, full-width sheet for buying gold. It shows the current balance and an optional
 * tip, fetches the pay menu from pay_switch.php, and lists the first pay way's gold price packages
 * in a three-column grid. The inner adapter highlights the package whose default_select is 1 and,
 * while binding it, copies it into selectedConsume. The recharge button hands that package's
 * consume type, together with payWays and anchorId, to a PayWayDialog. Tapping a package rewrites
 * every package's flag and rebinds the grid, so the selection lives in the data list rather than
 * in view state.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.Consume;
import com.telvadex.asmoonlivecom.bean.PayWayBean;
import com.telvadex.asmoonlivecom.dialog.PayWayDialog;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.SpannableStringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeGoldDialogFragment extends BaseDialogFragment {

    private TextView tipText;
    private View divider;
    private TextView balanceText;
    private RecyclerView recyclerView;
    private TextView questionText;
    private RechargeGoldAdapter adapter;
    /**
     * Written only from the view holder's bind. It stays null until a package flagged
     * default_select == 1 has been bound.
     */
    private Consume selectedConsume;
    private List<PayWayBean> payWays;
    /**
     * Set by bindConsumes; until then the recharge button does nothing.
     */
    private boolean dataLoaded = false;
    private int anchorId;

    /**
     * Loads the pay menu and shows the first pay way's price packages. The whole list is kept in
     * payWays for the payment dialog.
     */
    private void requestPaySwitch() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("switch_from", "0");
        AppAsyncHttpHelper.httpsGet("/app/pay/pay_switch.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject object) {
                // The global loading dialog is dismissed on every callback, success or failure,
                // before any parsing.
                ApplicationUtil.dismissLoadingDialog();
                if (isSuccess) {
                    // A successful call with no body returns quietly, so the grid stays empty and
                    // dataLoaded stays false.
                    if (object == null) return;
                    try {
                        // Only code 200 is parsed; any other code leaves the sheet without
                        // packages.
                        if (200 == object.getInt("code")) {
                            JSONObject jo = object.getJSONObject("data");
                            Gson gson = new Gson();
                            // getString returns pay_menu's JSON text, which Gson then parses into
                            // the PayWayBean list.
                            payWays = gson.fromJson(jo.getString("pay_menu"), new TypeToken<List<PayWayBean>>() {
                            }.getType());
                            // A null or empty menu skips bindConsumes, which keeps the recharge
                            // button inert.
                            if (payWays != null && payWays.size() > 0) {
                                bindConsumes(payWays.get(0).getGold_prices());
                            }
                        }
                    } catch (JSONException e) {
                        // Parse errors are only logged, and the sheet stays without packages.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The first call creates the adapter, possibly with a null list, which getItemCount treats as
     * empty. Later calls swap in a non-null list and refresh.
     */
    private void bindConsumes(List<Consume> consumes) {
        if (adapter == null) {
            adapter = new RechargeGoldAdapter(consumes);
            recyclerView.setAdapter(adapter);
        } else {
            if (consumes != null) {
                adapter.setConsumeList(consumes);
            }
            adapter.notifyDataSetChanged();
        }
        // Set even for a null or empty list, so the recharge button also needs selectedConsume to
        // be non-null before it acts.
        dataLoaded = true;
    }

    /**
     * Missing arguments default to a balance of "0" and an anchorId of 0. The tip and its divider
     * appear only for a non-empty tip. The request runs either way.
     */
    private void initData() {
        if (getArguments() != null) {
            String gold = getArguments().getString("gold", "0");
            anchorId = getArguments().getInt("anchorId", 0);
            String tip = getArguments().getString("tip");
            if (!TextUtils.isEmpty(tip)) {
                tipText.setText(tip);
                tipText.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            }
            balanceText.setText(gold);
        }

        requestPaySwitch();
    }

    public static RechargeGoldDialogFragment newInstance(String gold, String tip, int anchorId) {
        Bundle bundle = new Bundle();
        bundle.putString("tip", tip);
        bundle.putString("gold", gold);
        bundle.putInt("anchorId", anchorId);
        RechargeGoldDialogFragment fragment = new RechargeGoldDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_recharge_gold;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tipText = $(R.id.tv_tip);
        divider = $(R.id.view);
        balanceText = $(R.id.tv_balance);
        recyclerView = $(R.id.rcv);
        questionText = $(R.id.tv_question);
        // Three packages per row.
        GridLayoutManager layoutManager = new GridLayoutManager(requireActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        // Html.fromHtml renders the markup held in the string resource.
        questionText.setText(Html.fromHtml(getString(R.string.has_recharge_question)));

        $(R.id.tv_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks are needed: the menu must have been bound, and some package must
                // have been bound as selected.
                if (dataLoaded && selectedConsume != null) {
                    PayWayDialog payWayDialog = new PayWayDialog(requireActivity(), anchorId, payWays, selectedConsume.getConsume_type(), new PayWayDialog.CallBack() {
                        @Override
                        public void onPay() {
                            // Completing payment also closes this sheet.
                            RechargeGoldDialogFragment.this.dismiss();
                        }
                    });
                    payWayDialog.show();
                }
            }
        });
        // Runs after the views are looked up, because initData writes to tipText, divider and
        // balanceText.
        initData();
    }

    /**
     * Runs after super.onStart, when the dialog window exists. It stretches the window to the
     * screen width and pins it to the bottom. It returns early if there is no dialog or window.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) return;
        Window window = dialog.getWindow();
        if (window == null) return;
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ApplicationUtil.getScreenWidth(requireActivity());
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
    }

    /**
     * An inner, non-static class, so it can call requireActivity and write the outer
     * selectedConsume.
     */
    public class RechargeGoldAdapter extends RecyclerView.Adapter<RechargeGoldAdapter.ConsumeViewHolder> {

        private List<Consume> consumes;

        public RechargeGoldAdapter(List<Consume> consumes) {
            this.consumes = consumes;
        }

        @NonNull
        @Override
        public ConsumeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View itemView = requireActivity().getLayoutInflater().inflate(R.layout.item_recharge_gold, viewGroup, false);
            return new ConsumeViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ConsumeViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items.
            return consumes == null ? 0 : consumes.size();
        }

        /**
         * Does not notify by itself; the caller must call notifyDataSetChanged, as bindConsumes
         * does.
         */
        public void setConsumeList(List<Consume> consumes) {
            this.consumes = consumes;
        }

        class ConsumeViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout itemLayout;
            private TextView goldText;
            private TextView priceText;
            private TextView sendText;

            public ConsumeViewHolder(@NonNull View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.ll_item);
                goldText = itemView.findViewById(R.id.tv_gold);
                priceText = itemView.findViewById(R.id.tv_price);
                sendText = itemView.findViewById(R.id.tv_send);
            }

            public void bind(int position) {
                Consume consume = consumes.get(position);
                // Binding is what publishes the selection: whichever flagged package is bound
                // becomes selectedConsume.
                if (consume.getDefault_select() == 1) {
                    selectedConsume = consume;
                }
                // The selected package gets the highlighted background, and all others get the
                // plain one.
                itemLayout.setBackgroundResource(consume.getDefault_select() == 1 ? R.drawable.sy_bg_white_sbb64ff_r8 : R.drawable.sy_bg_white_r8);
                goldText.setText(consume.getGoods_count());
                priceText.setText("¥" + consume.getDiscount_price());
                String gold;
                String coin;
                // Bonus line cases. send_good "100" with send_chat_coin "50" gives 送100金币+50聊币. An
                // empty or "0" send_good with a coin of "20" gives 送20聊币. Both empty or "0" hides
                // the line.
                if (!TextUtils.isEmpty(consume.getSend_good()) && !"0".equals(consume.getSend_good())) {
                    gold = consume.getSend_good();
                    SpannableStringUtils.Builder builder = SpannableStringUtils.getBuilder("送")
                            .append(gold)
                            .setForegroundColor(Color.parseColor("#BB64FF"))
                            .append("金币");
                    if (!TextUtils.isEmpty(consume.getSend_chat_coin()) && !"0".equals(consume.getSend_chat_coin())) {
                        coin = consume.getSend_chat_coin();
                        builder.append("+")
                                .append(coin)
                                .setForegroundColor(Color.parseColor("#BB64FF"))
                                .append("聊币");
                    }
                    sendText.setText(builder.create());
                    sendText.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(consume.getSend_chat_coin()) && !"0".equals(consume.getSend_chat_coin())) {
                    coin = consume.getSend_chat_coin();
                    SpannableStringBuilder stringBuilder = SpannableStringUtils.getBuilder("送")
                            .append(coin)
                            .setForegroundColor(Color.parseColor("#BB64FF"))
                            .append("聊币")
                            .create();
                    sendText.setText(stringBuilder);
                    sendText.setVisibility(View.VISIBLE);
                } else {
                    // Hidden explicitly so that a recycled view does not keep a previous package's
                    // bonus text.
                    sendText.setVisibility(View.GONE);
                }

                // position is captured at bind time. Tapping the third of five packages sets the
                // flags to 0,0,1,0,0, and the full rebind then moves the highlight and
                // selectedConsume.
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < consumes.size(); i++) {
                            consumes.get(i).setDefault_select(i == position ? 1 : 0);
                        }
                        notifyDataSetChanged();

                    }
                });
            }
        }
    }

}
