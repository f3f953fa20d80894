/*
 * Non-cancelable choice dialog with a message, two action buttons and a close icon, each reporting
 * a position to OnActionClickListener. The message and both button labels come from fields that
 * the fluent setters can replace. initViews copies them into the views only once, in onCreate, so
 * the setters must be called before the dialog is first shown. The window is then sized to 80% of
 * the screen width.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;

public class CoupleThemeDialog extends Dialog {
    private OnActionClickListener actionClickListener;
    private TextView buyButton;
    private TextView payButton;
    private TextView messageView;
    private ImageView deleteButton;
    /**
     * Index 0 labels the buy button and index 1 the pay button. An array with fewer than two
     * entries fails when the views are built.
     */
    private String[] items = {"开通会员", "支付玫瑰"};
    private String messageTips = "非会员需要支付1朵玫瑰以展示另外10条信息?";

    public CoupleThemeDialog(Context context) {
        super(context);
    }

    public CoupleThemeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CoupleThemeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_couple_theme);
        initViews();
        adjustWidth();
    }

    private void initViews() {
        // The back key won't dismiss it, so its three buttons are the only way out.
        setCancelable(false);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        buyButton = (TextView) findViewById(R.id.tv_buy);
        payButton = (TextView) findViewById(R.id.tv_pay);
        messageView = (TextView) findViewById(R.id.tv_single_msg_bottom);
        deleteButton = (ImageView) findViewById(R.id.iv_delete);

        // Forces left alignment of the message text in place of any gravity the layout gives.
        messageView.setGravity(Gravity.LEFT);
        messageView.setText(messageTips);
        buyButton.setText(items[0]);
        payButton.setText(items[1]);

        buyButton.setOnClickListener(clickListener);
        payButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog closes on every tap, even with no listener, before the listener hears
            // about it. Buy reports 0, pay reports 1 and the close icon reports -1.
            dismiss();
            if (actionClickListener != null) {
                switch (v.getId()) {
                    case R.id.tv_buy:
                        actionClickListener.onActionClick(0);
                        break;
                    case R.id.tv_pay:
                        actionClickListener.onActionClick(1);
                        break;
                    case R.id.iv_delete:
                        actionClickListener.onActionClick(-1);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private void adjustWidth() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = getContext().getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // On a 1080-pixel-wide screen this gives 864 pixels.
        lp.width = (int) (d.widthPixels * 0.8); // 宽度为屏幕的0.8倍
        dialogWindow.setAttributes(lp);
    }

    /**
     * Replaces the whole array; the change takes effect only if it is made before onCreate.
     */
    public CoupleThemeDialog setItems(String[] items) {
        this.items = items;
        return this;
    }

    public CoupleThemeDialog setMessageTips(String tips) {
        this.messageTips = tips;
        return this;
    }

    public CoupleThemeDialog setOnActionClickListener(OnActionClickListener actionClickListener) {
        this.actionClickListener = actionClickListener;
        return this;
    }

    public interface OnActionClickListener {
        void onActionClick(int position);
    }
}
