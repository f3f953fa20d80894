/*
 * Shows a dialog asking the user to recharge coins, with a cancel and a charge button. One factory
 * stores only an anchor id; the other stores a title and a Serializable BtnClickListener, leaving
 * the anchor id unset. initView reads these arguments, replaces the content text only when a
 * non-empty title was given, and registers both buttons. Cancel reports true to the listener and
 * closes the dialog; charge reports false, closes the dialog and opens the chat-coin recharge
 * activity with 48 and the anchor id.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZRechargeChatCoinActivity;

import java.io.Serializable;

public class RechargeCoinDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    public static final String TAG_TITLE = "tag_title";
    public static final String TAG_LISTENER = "tag_listener";
    public static final String  TAG_BTNLEFT = "tag_btnLeft";
    public static final String TAG_ANCHOR_ID = "tag_anchor_id";
    public static final String  TAG_RESOUREID = "tag_resoureid";
    public static final String  TAG_ORDERFROM = "tag_orderFrom";

    private ImageView typeIcon;
    private TextView contentView;
    private TextView cancelView;
    private TextView chargeView;
    private BtnClickListener listener;
    private int anchorId;
    private int orderFrom;


    /**
     * This factory stores no title or listener, so the dialog keeps the layout's content text and
     * button clicks notify no one.
     */
    public static RechargeCoinDialogFragment newInstance(int anchorId) {

        Bundle args = new Bundle();

        args.putInt(TAG_ANCHOR_ID, anchorId);

        RechargeCoinDialogFragment fragment = new RechargeCoinDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * No anchor id is stored here, and Bundle.getInt returns 0 for a missing key, so the charge
     * button then starts the recharge activity with anchor id 0.
     */
    public static RechargeCoinDialogFragment newInstance(String title, BtnClickListener listener) {

        Bundle args = new Bundle();
        args.putString(TAG_TITLE, title);
        args.putSerializable(TAG_LISTENER, listener);

        RechargeCoinDialogFragment fragment = new RechargeCoinDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recharge_coin_dialog;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        typeIcon = $(R.id.iv_recharge_type);
        contentView = $(R.id.tv_content);
        cancelView = $(R.id.tv_cancel);
        chargeView = $(R.id.tv_charge);
        // Both factories set arguments, so getArguments() is non-null only for instances built
        // through newInstance.
        anchorId = getArguments().getInt(TAG_ANCHOR_ID);
        orderFrom = getArguments().getInt(TAG_ORDERFROM);
        String title = getArguments().getString(TAG_TITLE);
        if (!TextUtils.isEmpty(title)) {
            contentView.setText(title);
        }
        listener = (BtnClickListener) getArguments().getSerializable(TAG_LISTENER);
        cancelView.setOnClickListener(this);
        chargeView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                if (listener != null) {
                    // true marks the left, cancel button; charge passes false.
                    listener.onClick(true);
                }
                dismiss();
                break;
            case R.id.tv_charge:
                if (listener != null) {
                    listener.onClick(false);
                }
                dismiss();
                // The activity is started after the listener has been notified and dismiss has
                // been called.
                LdpZRechargeChatCoinActivity.start(getActivity(),48,anchorId);
                break;
        }
    }

    /**
     * Being Serializable lets a listener ride in the argument Bundle; any state an implementation
     * captures must also be serializable when the arguments are saved.
     */
    public abstract static class BtnClickListener implements Serializable{
        public abstract  void onClick(boolean isLeftBtn);
    }

}
