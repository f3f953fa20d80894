/*
 * Non-cancelable dialog with a message and two buttons, one declining and one going ahead, each
 * reported to OnActionClickListener. The message and labels come from fields that the setters may
 * replace before onCreate, when initViews copies them into the views once. Every tap dismisses the
 * dialog first. The decline button also goes through cancel(), so a registered cancel listener
 * runs as well.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;

/**
 * 试用时间结束弹窗
 */
public class ExpirationDialog extends Dialog {
    private OnActionClickListener actionClickListener;
    private TextView noButton;
    private TextView payButton;
    private TextView messageView;
    /**
     * Index 0 labels the decline button and index 1 the pay button; the array needs at least two
     * entries.
     */
    private String[] items = {"暂不充值", "立刻充值"};
    private String messageTips = "试用时间结束";

    public ExpirationDialog(Context context) {
        super(context);
    }

    public ExpirationDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ExpirationDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_expiration);
        initViews();

    }

    private void initViews() {
        // Since the back key cannot close it, the two buttons are the only way out.
        setCancelable(false);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        noButton = (TextView) findViewById(R.id.tv_no);
        payButton = (TextView) findViewById(R.id.tv_pay);
        messageView = (TextView) findViewById(R.id.tv_single_msg_bottom);

        messageView.setText(messageTips);
        noButton.setText(items[0]);
        payButton.setText(items[1]);

        noButton.setOnClickListener(clickListener);
        payButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissing before the switch means a tap closes the dialog even when no listener is
            // set, and then nothing else happens.
            dismiss();
            if (actionClickListener != null) {
                switch (v.getId()) {
                    case R.id.tv_no:
                        actionClickListener.onActionClick(0);
                        // Calling cancel() after the listener lets any OnCancelListener set on
                        // this dialog react to the decline too; the pay path skips this step.
                        cancel();
                        break;
                    case R.id.tv_pay:
                        actionClickListener.onActionClick(1);
                        break;
                    default:
                        break;
                }
            }
        }
    };


    public ExpirationDialog setItems(String[] items) {
        this.items = items;
        return this;
    }

    public ExpirationDialog setMessageTips(String tips) {
        this.messageTips = tips;
        return this;
    }

    public ExpirationDialog setOnActionClickListener(OnActionClickListener actionClickListener) {
        this.actionClickListener = actionClickListener;
        return this;
    }

    public interface OnActionClickListener {
        void onActionClick(int position);
    }
}
