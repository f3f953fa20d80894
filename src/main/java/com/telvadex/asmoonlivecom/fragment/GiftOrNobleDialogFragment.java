/*
 * Dialog that shows a message with cancel, charge and close controls, and sends the user to a
 * recharge screen on charge. Two factories store the title, jump type and order source in the
 * arguments Bundle; the second also stores a listener, which is why BtnClickListener is
 * Serializable. initView reads these back, and onClick reports cancel as true and charge as false
 * before dismissing. Charge then opens LdpZMembershipActivity or LdpZNobleActivity, passing
 * orderFrom as "order_from_type".
 */
package com.telvadex.asmoonlivecom.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZMembershipActivity;
import com.telvadex.asmoonlivecom.activity.LdpZNobleActivity;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;

import java.io.Serializable;

public class GiftOrNobleDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Keys for the arguments Bundle; the factories write the title, jump type, order source and
     * listener under these.
     */
    public static final String TAG_TITLE = "tag_title";
    public static final String TAG_BTNRIGHT = "tag_btnRight";
    public static final String TAG_BTNLEFT = "tag_btnLeft";
    public static final String TAG_RESOUREID = "tag_resoureid";
    public static final String TAG_ORDERFROM = "tag_orderFrom";
    public static final String TAG_JUMPTYPE = "tag_jumpType";
    public static final String TAG_LISTENER = "tag_listener";

    public static final String TAG_ANCHOR_ID = "tag_anchor_id";


    /**
     * Only JUMP_TYPE_GOLD is compared in onClick; any other jumpType, such as 2 or 0, falls
     * through to the noble screen.
     */
    public static final int JUMP_TYPE_GOLD = 0x1;
    public static final int JUMP_TYPE_NOBLE = 0x2;

    private TextView titleView;
    private TextView cancelView;
    private TextView chargeView;
    private ImageView rechargeTypeView;
    private int jumpType;
    private int orderFrom;
    private BtnClickListener listener;

    public static GiftOrNobleDialogFragment newInstance(String title, int jumpType, int orderFrom) {
        Bundle args = new Bundle();
        args.putString(TAG_TITLE, title);
        args.putInt(TAG_JUMPTYPE,jumpType);
        args.putInt(TAG_ORDERFROM,orderFrom);
        GiftOrNobleDialogFragment fragment = new GiftOrNobleDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * The listener is stored with putSerializable, so it must travel inside the Bundle as a
     * Serializable object.
     */
    public static GiftOrNobleDialogFragment newInstance(String title, int jumpType, int orderFrom,  GiftOrNobleDialogFragment.BtnClickListener listener) {
        Bundle args = new Bundle();
        args.putString(TAG_TITLE, title);
        args.putInt(TAG_JUMPTYPE,jumpType);
        args.putInt(TAG_ORDERFROM,orderFrom);
        args.putSerializable(TAG_LISTENER,listener);
        GiftOrNobleDialogFragment fragment = new GiftOrNobleDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gift_or_noble_dialog;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        rechargeTypeView = (ImageView) $(R.id.iv_recharge_type);
        titleView = (TextView) $(R.id.tv_content);
        cancelView = (TextView) $(R.id.tv_cancel);
        chargeView = (TextView) $(R.id.tv_charge);

        // Assumes the fragment was built through newInstance; null arguments would throw here.
        // With the first factory, getSerializable finds nothing and listener stays null.
        String title = getArguments().getString(TAG_TITLE);
        jumpType = getArguments().getInt(TAG_JUMPTYPE);
        orderFrom = getArguments().getInt(TAG_ORDERFROM);
        listener = (BtnClickListener) getArguments().getSerializable(TAG_LISTENER);
        titleView.setText(title);
        cancelView.setOnClickListener(this);
        chargeView.setOnClickListener(this);
        $(R.id.iv_close).setOnClickListener(this);
    }

    /**
     * onClick(true) means the cancel button was pressed and onClick(false) means the charge
     * button; the close icon calls neither.
     */
    public static abstract class BtnClickListener implements Serializable {
        public abstract void onClick(boolean left);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_cancel:
                if (null != listener) {
                    listener.onClick(true);
                }
                dismiss();
                break;
            case R.id.tv_charge:
                if (null != listener) {
                    listener.onClick(false);
                }
                dismiss();
                // Example: jumpType 1 opens LdpZMembershipActivity with order_from_type =
                // orderFrom; jumpType 2 opens LdpZNobleActivity with the same extra.
                if (JUMP_TYPE_GOLD == jumpType){
                    Bundle argument = new Bundle();
                    argument.putInt("order_from_type",orderFrom);
                    ApplicationUtil.jumpToActivity(getActivity(),LdpZMembershipActivity.class,argument);
                }else {
                    Bundle argument = new Bundle();
                    argument.putInt("order_from_type",orderFrom);
                    ApplicationUtil.jumpToActivity(getActivity(),LdpZNobleActivity.class,argument);
                }
                break;
            default:
                break;
        }
    }
}
