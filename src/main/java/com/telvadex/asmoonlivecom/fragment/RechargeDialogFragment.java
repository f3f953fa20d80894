/*
 * Shows a top-up prompt that the user cannot cancel, with an icon, a message and one action
 * button, all taken from the arguments Bundle. A newInstance factory packs the values into the
 * arguments. initView reads them back and picks the gold or VIP background from the jump type. The
 * close and action buttons both report to an optional BtnClickListener and then dismiss. The
 * action button then opens the membership screen for JUMP_TYPE_GOLD, or the noble screen for any
 * other type, and passes along the order source and the anchor id.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZMembershipActivity;
import com.telvadex.asmoonlivecom.activity.LdpZNobleActivity;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;

import java.io.Serializable;

/**
 * 充值金币 弹出层
 */
public class RechargeDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * These keys are shared by the newInstance factories, which write them, and initView, which
     * reads them back.
     */
    public static final String TAG_LISTENER = "tag_listener";//点击事件监听
    public static final String TAG_RESOUREID = "tag_resoureid";//资源图片id
    public static final String TAG_TITLE = "tag_title";//描述文字
    public static final String TAG_BTNLEFT = "tag_btnLeft";
    public static final String TAG_BTNRIGHT = "tag_btnRight";//按钮文字
    public static final String TAG_ORDERFROM = "tag_orderFrom";//充值来源
    public static final String TAG_JUMPTYPE = "tag_jumpType";//跳转类型

    public static final String TAG_ANCHOR_ID = "tag_anchor_id";//主播id
    /**
     * JUMP_TYPE_GOLD selects the gold background and the membership screen. JUMP_TYPE_NOBLE, and
     * any other value, falls through to the VIP background and the noble screen.
     */
    public static final int JUMP_TYPE_GOLD = 1;
    public static final int JUMP_TYPE_NOBLE = 2;
    private int orderFrom;

    private RelativeLayout contentLayout;
    private ImageView typeIcon, closeButton;
    private TextView contentText, chargeButton;

    private int jumpType;

    /**
     * Stays 0 when the fragment comes from a factory that does not put TAG_ANCHOR_ID, because
     * Bundle.getInt returns 0 for a missing key.
     */
    private int anchorId;

    /**
     * 充值
     */
    public static RechargeDialogFragment newInstance(int resource, String title, String btnRight, int jumpType, int orderFrom) {
        // This variant carries neither an anchor id nor a listener, so a click only dismisses and
        // navigates.
        Bundle arguments = new Bundle();
        arguments.putInt(TAG_RESOUREID, resource);
        arguments.putString(TAG_TITLE, title);
        arguments.putString(TAG_BTNRIGHT, btnRight);
        arguments.putInt(TAG_JUMPTYPE, jumpType);
        arguments.putInt(TAG_ORDERFROM, orderFrom);
        RechargeDialogFragment fragment = new RechargeDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * 充值
     */
    public static RechargeDialogFragment newInstance(int resource, String title, String btnRight, int jumpType, int orderFrom, int anchorId) {
        Bundle arguments = new Bundle();
        arguments.putInt(TAG_RESOUREID, resource);
        arguments.putString(TAG_TITLE, title);
        arguments.putString(TAG_BTNRIGHT, btnRight);
        arguments.putInt(TAG_JUMPTYPE, jumpType);
        arguments.putInt(TAG_ORDERFROM, orderFrom);
        // Later forwarded to the target screen as order_robot_id.
        arguments.putInt(TAG_ANCHOR_ID, anchorId);
        RechargeDialogFragment fragment = new RechargeDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }


    /**
     * 充值
     */
    public static RechargeDialogFragment newInstance(int resource, String title, String btnRight, int jumpType, int orderFrom, BtnClickListener listener) {
        Bundle arguments = new Bundle();
        arguments.putInt(TAG_RESOUREID, resource);
        arguments.putString(TAG_TITLE, title);
        arguments.putString(TAG_BTNRIGHT, btnRight);
        arguments.putInt(TAG_JUMPTYPE, jumpType);
        arguments.putInt(TAG_ORDERFROM, orderFrom);
        // Stored with putSerializable, which is why BtnClickListener implements Serializable.
        arguments.putSerializable(TAG_LISTENER, listener);
        RechargeDialogFragment fragment = new RechargeDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recharge_dialog;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        contentLayout = $(R.id.rl_content);
        typeIcon = $(R.id.iv_recharge_type);
        contentText = $(R.id.tv_content);
        closeButton = $(R.id.iv_close);
        chargeButton = $(R.id.tv_charge);

        // getArguments is dereferenced without a null check, so the fragment must be built through
        // one of the newInstance factories.
        int resoureId = getArguments().getInt(TAG_RESOUREID);
        String title = getArguments().getString(TAG_TITLE);
        String btnRight = getArguments().getString(TAG_BTNRIGHT);
        anchorId = getArguments().getInt(TAG_ANCHOR_ID);
        jumpType = getArguments().getInt(TAG_JUMPTYPE);
        orderFrom = getArguments().getInt(TAG_ORDERFROM);
        // Null when the fragment was built without a listener; onClick checks for this before
        // calling it.
        listener = (BtnClickListener) getArguments().getSerializable(TAG_LISTENER);
        if (jumpType == JUMP_TYPE_GOLD) {
            contentLayout.setBackgroundResource(R.drawable.vnmk_bg_need_gold);
        } else {
            contentLayout.setBackgroundResource(R.drawable.vnmk_bg_need_vip);
        }

        typeIcon.setBackgroundResource(resoureId);
        contentText.setText(title);
        chargeButton.setText(btnRight);
        closeButton.setOnClickListener(this);
        chargeButton.setOnClickListener(this);
        // Back press and outside touches do not dismiss the dialog, so the user leaves it through
        // the close or charge button.
        setCancelable(false);

    }

    private BtnClickListener listener;

    public static abstract class BtnClickListener implements Serializable {
        /*
          isClose 为 true 时为关闭按钮被点击
         */
        public abstract void onClick(boolean isClose);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                if (listener != null) {
                    listener.onClick(true);
                }
                // The listener is told about the close before the dialog is dismissed.
                dismiss();
                break;
            case R.id.tv_charge:
                if (listener != null) {
                    listener.onClick(false);
                }
                // The dialog is dismissed first, and getActivity is still used afterwards to
                // launch the target screen.
                dismiss();
                //跳转充值
                if (JUMP_TYPE_GOLD == jumpType) {
                    Bundle bundle = new Bundle();
                    // The target activities receive order_from_type and order_robot_id.
                    // order_robot_id is 0 if no anchor id was supplied.
                    bundle.putInt("order_from_type", orderFrom);
                    bundle.putInt("order_robot_id", anchorId);
                    ApplicationUtil.jumpToActivity(getActivity(), LdpZMembershipActivity.class, bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("order_from_type", orderFrom);
                    bundle.putInt("order_robot_id", anchorId);
                    ApplicationUtil.jumpToActivity(getActivity(), LdpZNobleActivity.class, bundle);
                }
                break;
        }
    }

}
