/*
 * Dialog that asks the user to send a gift. It shows the gift image, an "x" count and a tip, and
 * its send button calls the optional OnSendListener and then dismisses. newInstance puts the tip,
 * URL and count into the arguments Bundle, but keeps the listener only in a field. initView reads
 * the arguments, looks up the views, and then fills them through initData.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.ImageHelper;

import org.jetbrains.annotations.Nullable;

/**
 * 送礼 弹出层
 */
public class RequestGiftDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public interface OnSendListener {
        void onSend();
    }

    private ImageView giftImage;
    private TextView countText;
    private TextView tipText;
    private int count;
    private String giftUrl;
    private String tipMessage;
    /**
     * Set directly by newInstance rather than stored in the arguments, and may be null.
     */
    private OnSendListener sendListener;

    private void initData() {
        // The placeholder drawable is shown until the gift image loads.
        ImageHelper.loadImage(giftUrl, giftImage, R.drawable.sy_ic_present_placehold);
        // A count of 5 shows as "x5".
        countText.setText("x" + count);
        tipText.setText(tipMessage);
    }

    public static RequestGiftDialogFragment newInstance(String tipMessage, String giftUrl, int count, @Nullable OnSendListener listener) {
        Bundle arguments = new Bundle();
        arguments.putString("tip", tipMessage);
        arguments.putString("giftUrl", giftUrl);
        arguments.putInt("count", count);
        RequestGiftDialogFragment fragment = new RequestGiftDialogFragment();
        fragment.setArguments(arguments);
        fragment.sendListener = listener;
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_request_gift;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Without arguments the fields keep their defaults: a count of 0 shows as "x0", and the
        // tip and URL are null.
        if (getArguments() != null) {
            tipMessage = bundle.getString("tip");
            giftUrl = bundle.getString("giftUrl");
            count = bundle.getInt("count");
        }
        tipText = $(R.id.tv_tip);
        countText = $(R.id.tv_count);
        giftImage = $(R.id.iv_image);
        $(R.id.tv_send).setOnClickListener(this);
        initData();
    }

    @Override
    public void onClick(View v) {
        // tv_send is the only view given this listener; the id check keeps any other click from
        // dismissing.
        if (v.getId() == R.id.tv_send) {
            if (sendListener != null) {
                sendListener.onSend();
            }
            dismiss();
        }
    }

}
