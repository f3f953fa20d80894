/*
 * Shows the reward just won at sign-in and closes itself after a short countdown, or earlier when
 * the confirm view is tapped. newInstance stores the photo URL and gift name in the arguments;
 * initView reads them back and starts the countdown by sending message 413 to a handler. Each 413
 * updates the remaining-seconds label and schedules the next step, and 414 dismisses. onDismiss
 * clears the handler's queue, so closing by hand stops the timer.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.ImageHelper;

import java.lang.ref.WeakReference;

/**
 * 签到成功弹框
 */

public class SignInSuccessFragment extends BaseDialogFragment implements View.OnClickListener {

    private ImageView giftImage;
    private TextView giftNameText;

    private TextView dismissText;

    /**
     * Seconds shown on the label, starting at 3 and decreased after each display.
     */
    private int countdown = 3;

    /**
     * The handler is a static class that holds the fragment through a WeakReference, so its
     * delayed messages don't keep a closed fragment in memory.
     */
    private FragmentHandler handler = new FragmentHandler(this);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sign_in_success;
    }

    public static SignInSuccessFragment newInstance(String url, String giftName) {
        SignInSuccessFragment signInSuccessFragment = new SignInSuccessFragment();
        Bundle bundle = new Bundle();
        bundle.putString("gift_url", url);
        bundle.putString("gift_name", giftName);
        signInSuccessFragment.setArguments(bundle);
        return signInSuccessFragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        giftImage = (ImageView) $(R.id.iv_sign_gift);
        giftNameText = (TextView) $(R.id.tv_sign_gift_name);

        dismissText = (TextView) $(R.id.tv_dismiss);
        $(R.id.tv_confirm).setOnClickListener(this);

        if (getArguments() != null) {
            String giftName = getArguments().getString("gift_name");
            String url = getArguments().getString("gift_url");
            giftNameText.setText(giftName);
            ImageHelper.loadImage(url, giftImage, R.drawable.sy_ic_album_default_small);
        }

        // 计时两秒关闭
        handler.sendEmptyMessage(413);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Removing every queued message keeps a pending 413 or 414 from running after the confirm
        // button has already closed the dialog.
        handler.removeCallbacksAndMessages(null);
    }

    private static final class FragmentHandler extends  Handler {
        private WeakReference<SignInSuccessFragment> fragmentRef;

        public FragmentHandler(SignInSuccessFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SignInSuccessFragment fragment = fragmentRef.get();
            // The fragment may already have been collected, in which case the message is dropped.
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                case 413:
                    // The label shows 3s and countdown becomes 2; one second later it shows 2s and
                    // countdown becomes 1; since 1 is not above 1, the next message is 414, which
                    // dismisses one second later, about two seconds in all.
                    fragment.dismissText.setText((fragment.countdown--) + "s后自动关闭");
                    if (fragment.countdown > 1) {
                        sendEmptyMessageDelayed(413, 1000);
                    } else {
                        sendEmptyMessageDelayed(414, 1000);
                    }
                    break;
                case 414://弹框消失
                    fragment.dismiss();
                    break;
                default:
                    break;
            }
        }
    }
}
