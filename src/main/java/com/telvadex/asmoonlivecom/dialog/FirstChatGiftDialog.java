/*
 * Shows one gift from a FirstChatGiftModel with its image, count, name and price, plus accept and
 * decline buttons. The model given to the constructor is read once, in initViews during onCreate,
 * so it must be non-null by then. Decline only dismisses. Accept is handled only when a listener
 * is registered; it then dismisses the dialog and notifies the listener.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.FirstChatGiftModel;
import com.telvadex.asmoonlivecom.util.ImageHelper;

/**
 * 首次聊天礼物弹窗
 */
public class FirstChatGiftDialog extends Dialog {
    private ImageView giftImage;
    private TextView giftCountView;
    private TextView giftNameView;
    private TextView giftGoldView;
    private FirstChatGiftModel model;
    private OnActionClickListener actionClickListener;


    public FirstChatGiftDialog(Context context, FirstChatGiftModel model) {
        super(context);
        this.model = model;
    }

    public FirstChatGiftDialog(Context context, FirstChatGiftModel model, int themeResId) {
        super(context, themeResId);
        this.model = model;
    }

    protected FirstChatGiftDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_first_chat_gift);
        // Sets the window background from a drawable resource before the views are looked up and
        // filled.
        getWindow().setBackgroundDrawableResource(R.drawable.sy_dialog_tips_selector);
        initViews();
    }

    private void initViews() {
        giftImage = (ImageView) findViewById(R.id.iv_gift);
        giftCountView = (TextView) findViewById(R.id.tv_gift_count);
        giftNameView = (TextView) findViewById(R.id.tv_gift_name);
        giftGoldView = (TextView) findViewById(R.id.tv_gift_gold);
        findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.tv_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, the accept tap is ignored and the dialog stays open.
                if (actionClickListener != null) {
                    dismiss();
                    actionClickListener.onActionClick();
                }
            }
        });

        ImageHelper.loadImage(model.getImg(), giftImage, R.drawable.sy_bg_home_place_holder);
        // A count of 2 is shown as "X2".
        giftCountView.setText("X" + model.getCount());
        giftNameView.setText(model.getName());
        // The price is formatted into the first_chat_gift string resource, whose format specifier
        // must accept the type of the price.
        giftGoldView.setText(String.format(getContext().getString(R.string.first_chat_gift), model.getPrice()));
    }

    public interface OnActionClickListener {
        void onActionClick();
    }

    /**
     * Returns this so it can be chained after construction. Register it before the user can tap
     * accept.
     */
    public FirstChatGiftDialog setOnActionClickListener(OnActionClickListener actionClickListener) {
        this.actionClickListener = actionClickListener;
        return this;
    }
}
