/*
 * Shows a dialog that asks the user to upgrade before a private chat can go ahead. The two factory
 * methods pack the icon, title, button labels, jump type, order source and an optional callback
 * into the argument Bundle, and initView reads them back into the views. The body text always
 * comes from the contact_tips string resource rather than from the arguments. A click on either
 * button reports which side was pressed to the callback, if one exists, and closes the dialog. The
 * right button also opens the membership or noble screen and passes orderFrom on as
 * "order_from_type".
 */
package com.telvadex.asmoonlivecom.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZMembershipActivity;
import com.telvadex.asmoonlivecom.activity.LdpZNobleActivity;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;

import java.io.Serializable;

/**
 * 私聊判定
 */

public class CheckContactDialogFragment extends BaseDialogFragment implements View.OnClickListener{
    /**
     * Bundle keys shared by the factories and initView; each value a factory writes is read back
     * under the same key.
     */
    public static final String TAG_RESOUREID="tag_resoureid";
    //标题
    public static final String TAG_TITLE="tag_title";
    //内容
    public static final String TAG_CONTENT="tag_content";
    //右边按钮的文字
    public static final String TAG_BTNRIGHT="tag_btnRight";
    //左边按钮的名字
    public static final String TAG_BTNLEFT="tag_btnLeft";
    public static final String TAG_LISTENER = "tag_listener";
    public static final String TAG_JUMPTYPE = "tag_jumpType";
    /**
     * Only JUMP_TYPE_GOLD selects the membership screen; any other value, JUMP_TYPE_NOBLE
     * included, opens the noble screen.
     */
    public static final int JUMP_TYPE_GOLD = 1;
    public static final int JUMP_TYPE_NOBLE = 2;
    public static final String TAG_ORDERFROM = "tag_orderFrom";
    /**
     * Not used for display; it is handed unchanged to the opened activity as "order_from_type".
     */
    private int orderFrom;

    /**
     * Restored from the arguments in initView; it is null when the factory without a listener was
     * used, so the clicks then only dismiss and jump.
     */
    private CheckContactDialogFragment.BtnClickListener clickListener;
    private ImageView iconView;
    private TextView titleView;
    private TextView contentView;
    private TextView cancelView,chargeView;
    private int jumpType;

    /**
     * No listener is stored, so getSerializable(TAG_LISTENER) later returns null and the callback
     * steps in onClick are skipped.
     */
    public static CheckContactDialogFragment newInstance(int resourceId, String title, String btnLeft, String btnRight, int jumpType, int orderFrom){

        Bundle args = new Bundle();
        args.putInt(TAG_RESOUREID,resourceId);
        args.putString(TAG_TITLE,title);
        args.putString(TAG_BTNLEFT,btnLeft);
        args.putString(TAG_BTNRIGHT,btnRight);
        args.putInt(TAG_JUMPTYPE,jumpType);
        args.putInt(TAG_ORDERFROM,orderFrom);
        CheckContactDialogFragment fragment = new CheckContactDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The listener travels inside the Bundle, which is why BtnClickListener has to be
     * Serializable.
     */
    public static CheckContactDialogFragment newInstance(int resourceId, String title, String btnLeft, String btnRight, int jumpType, int orderFrom, BtnClickListener listener){

        Bundle args = new Bundle();
        args.putInt(TAG_RESOUREID,resourceId);
        args.putString(TAG_TITLE,title);
        args.putString(TAG_BTNLEFT,btnLeft);
        args.putString(TAG_BTNRIGHT,btnRight);
        args.putInt(TAG_JUMPTYPE,jumpType);
        args.putInt(TAG_ORDERFROM,orderFrom);
        args.putSerializable(TAG_LISTENER,listener);
        CheckContactDialogFragment fragment = new CheckContactDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_check_contact_dialog;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        iconView = $(R.id.iv_recharge_type);
        titleView = $(R.id.tv_title);
        contentView = $(R.id.tv_content);
        cancelView = $(R.id.tv_cancel);
        chargeView = $(R.id.tv_charge);
        int resouseId = getArguments().getInt(TAG_RESOUREID);
        String title = getArguments().getString(TAG_TITLE);
        getArguments().getString(TAG_CONTENT);
        String replyBtn = getArguments().getString(TAG_BTNLEFT);
        String charge = getArguments().getString(TAG_BTNRIGHT);
        jumpType = getArguments().getInt(TAG_JUMPTYPE);
        orderFrom = getArguments().getInt(TAG_ORDERFROM);
        clickListener = (CheckContactDialogFragment.BtnClickListener)getArguments().getSerializable(TAG_LISTENER);
        // The resource id is applied as the icon's background rather than as its image source.
        iconView.setBackgroundResource(resouseId);
        titleView.setText(title);
        // The string is parsed as HTML, so any markup in contact_tips renders as styled text.
        contentView.setText(Html.fromHtml(getString(R.string.contact_tips)));
        cancelView.setText(replyBtn);
        chargeView.setText(charge);
        cancelView.setOnClickListener(this);
        chargeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        case R.id.tv_cancel:
            // The callback runs before dismiss; true marks the left (tv_cancel) button.
            if (clickListener != null){
                clickListener.onClick(true);
            }
            dismiss();
            break;
        case R.id.tv_charge:
            if (clickListener != null){
                // False marks the right (tv_charge) button; the callback fires before the dialog
                // closes and the screen jump happens.
                clickListener.onClick(false);
            }
            dismiss();
            if (JUMP_TYPE_GOLD == jumpType) {
                Bundle bundle = new Bundle();
                bundle.putInt("order_from_type", orderFrom);
                ApplicationUtil.jumpToActivity(getActivity(), LdpZMembershipActivity.class, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("order_from_type", orderFrom);
                ApplicationUtil.jumpToActivity(getActivity(), LdpZNobleActivity.class, bundle);
            }
            break;
        default:break;
        }
    }

    /**
     * 供其他界面的回调
     */
    public abstract static class BtnClickListener implements Serializable{
        public  abstract void onClick(boolean isLeft);

    }

}
