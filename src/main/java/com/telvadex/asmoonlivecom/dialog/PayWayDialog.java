/*
 * Lists the payment methods passed to the constructor as PayWayView rows separated by 1 dp lines,
 * and starts payment for the method tapped. A tap calls CallBack.onPay if a callback was given,
 * asks PayUtil for a pay URL with the stored amount, the method's pay type and the recharge type,
 * and dismisses the dialog. The rows are built in onCreate, so the list is read when the dialog is
 * first shown.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.PayWayBean;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.PayUtil;
import com.telvadex.asmoonlivecom.widget.PayWayView;

import java.util.List;

/**
 * 支付方式dialog
 */
public class PayWayDialog extends Dialog {
    /**
     * Passed through to PayUtil. The one-argument constructor leaves this and the amount at 0 and
     * the list null, which gives a dialog with no rows.
     */
    private int rechargeType;
    private int rechargeAmount;
    private List<PayWayBean> payWays;
    private LinearLayout rechargeWayLayout;
    private CallBack callBack;

    /**
     * @param rechargeType 充值类型
     */
    public PayWayDialog(@NonNull Context context,int rechargeType,List<PayWayBean> payWays,int rechargeAmount, CallBack callBack) {
        super(context);
        this.rechargeType = rechargeType;
        this.rechargeAmount = rechargeAmount;
        this.payWays = payWays;
        this.callBack = callBack;
    }

    public PayWayDialog(@NonNull Context context) {
        super(context);
    }

    private void addPayWayViews(){
        if (payWays == null) {
            return;
        }
        // A separator goes before every row except the first, so three methods are added as row,
        // line, row, line, row.
        for (int i = 0; i < payWays.size(); i++){
            if (i != 0){
                View lineView = new View(getContext());
                LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ApplicationUtil.dip2px(1f));
                lineView.setLayoutParams(lineLayoutParams);
                lineView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_color));
                rechargeWayLayout.addView(lineView);
            }

            PayWayBean payWay = payWays.get(i);
            // payWay is captured separately for each row, so each listener starts payment with its
            // own method's pay type.
            RelativeLayout payWayView = new PayWayView(getContext(),payWay,false,true);
            payWayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        callBack.onPay();
                    }
                    PayUtil.getPayUrl(getContext(), rechargeAmount, payWay.getPay_type(), 6, rechargeType, true);
                    dismiss();
                }
            });
            rechargeWayLayout.addView(payWayView);
        }
    }

    private void initViews(){
        rechargeWayLayout = (LinearLayout)findViewById(R.id.ll_recharge_way);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pay_way);
        initViews();
        // addPayWayViews needs the layout that initViews looks up, so it must run after initViews.
        addPayWayViews();
    }

    public interface CallBack {
        void onPay();
    }
}
