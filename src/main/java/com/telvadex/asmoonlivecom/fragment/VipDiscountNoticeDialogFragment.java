/*
 * A dialog that cannot be cancelled and shows a title, an amount in 元 and the minutes left, with a
 * close button and a charge button. newInstance writes the values into the arguments and initView
 * reads them back. The optional BtnClickListener travels in the arguments as a Serializable and is
 * told which button was pressed before the dialog closes. The charge button also opens the noble
 * activity.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZNobleActivity;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;

import java.io.Serializable;

public class VipDiscountNoticeDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Argument keys shared by the newInstance factories and initView.
     */
    public static final String TAG_TITLE = "tag_title";
    public static final String TAG_LISTENER = "tag_listener";
    public static final String TAG_ANCHOR_ID = "tag_anchor_id";

    private TextView discountText, titleText, timeText, chargeText;
    private ImageView closeIcon;

    public static final String TAG_DEDUCT_MONEY = "tag_deduct_money";
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";

    /**
     * Read back from the arguments, so it is null when the first newInstance overload was used;
     * both click branches check for that.
     */
    private BtnClickListener listener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_coin_discount_notice_dialog;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        discountText = (TextView) $(R.id.tv_discount);
        titleText = (TextView) $(R.id.tv_title);
        timeText = (TextView) $(R.id.tv_time);
        chargeText = (TextView) $(R.id.tv_charge);
        closeIcon = (ImageView) $(R.id.iv_close);

        // Arguments that are missing read as defaults. With the listener overload, deductMoney,
        // startTime and endTime all come back as 0, so the dialog shows 0元 and 0分钟后过期.
        String title = getArguments().getString(TAG_TITLE);
        int deductMoney = getArguments().getInt(TAG_DEDUCT_MONEY);
        long startTime = getArguments().getLong(START_TIME);
        long endTime = getArguments().getLong(END_TIME);
        listener = (BtnClickListener) getArguments().getSerializable(TAG_LISTENER);

        // Integer division truncates: a deductMoney of 250 shows 2元, and an end time 1830 after
        // the start shows 30 minutes.
        int coin = (int) (deductMoney / 100);
        long minutes = (endTime - startTime) / 60;

        titleText.setText(title);
        discountText.setText(coin + "元");
        timeText.setText(minutes + "分钟后过期");

        closeIcon.setOnClickListener(this);
        chargeText.setOnClickListener(this);
        // Back presses and outside taps are disabled, so only the two buttons close the dialog.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        // The close button reports true to the listener and the charge button reports false; both
        // branches dismiss the dialog.
        switch (v.getId()) {
            case R.id.iv_close:
                if (listener != null) {
                    listener.onClick(true);
                }
                dismiss();
                break;
            case R.id.tv_charge:
                if (listener != null) {
                    listener.onClick(false);
                }

                dismiss();

                // After dismissing, opens the noble activity with an order_from_type extra.
                Bundle bundle = new Bundle();
                bundle.putInt("order_from_type", 50);
                ApplicationUtil.jumpToActivity(getActivity(), LdpZNobleActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a dialog that has an amount and times but no listener.
     */
    public static VipDiscountNoticeDialogFragment newInstance(String title, int deductMoney, long startTime, long endTime) {
        Bundle args = new Bundle();
        args.putString(TAG_TITLE, title);
        args.putInt(TAG_DEDUCT_MONEY, deductMoney);
        args.putLong(START_TIME, startTime);
        args.putLong(END_TIME, endTime);
        VipDiscountNoticeDialogFragment fragment = new VipDiscountNoticeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a dialog that has a listener but no amount or times; the listener goes into the
     * Bundle as a Serializable, which is why BtnClickListener implements Serializable.
     */
    public static VipDiscountNoticeDialogFragment newInstance(String title, BtnClickListener listener) {
        Bundle args = new Bundle();
        args.putString(TAG_TITLE, title);
        args.putSerializable(TAG_LISTENER, listener);
        VipDiscountNoticeDialogFragment fragment = new VipDiscountNoticeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Callback for the two buttons; the argument is true for close and false for charge.
     */
    public static abstract class BtnClickListener implements Serializable {
        public abstract void onClick(boolean isShowDialog);
    }
}
