/*
 * Two-stage reveal dialog. Tapping the closed layout swaps it for the opened layout and fires
 * onRequest. Tapping the opened layout fires onComplete and dismisses. The amount in the opened
 * state is written through setMoney, which uses moneyView and so needs the dialog to have been
 * created first. Listener callbacks are optional and are skipped when none is set.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;

public class RedEnvelopeDialog extends Dialog {
    private RelativeLayout closedLayout;
    private RelativeLayout openedLayout;
    private TextView moneyView;
    private IClickListener clickListener;

    public RedEnvelopeDialog(@NonNull Context context) {
        super(context);
    }

    public RedEnvelopeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RedEnvelopeDialog(@NonNull Context context, boolean cancelable,
                                @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void initViews() {
        // A transparent window background lets the layout draw its own shape without the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        moneyView = findViewById(R.id.tv_dialog_red_envelope_opened_money);
        closedLayout = findViewById(R.id.rl_dialog_red_envelope_closed);
        openedLayout = findViewById(R.id.rl_dialog_red_envelope_opened);

        closedLayout.setOnClickListener(clickHandler);
        openedLayout.setOnClickListener(clickHandler);
    }

    private View.OnClickListener clickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rl_dialog_red_envelope_closed:
                    // The opened layout becomes visible at once, before onRequest does anything,
                    // so the amount text shows whatever moneyView holds until setMoney updates it.
                    openedLayout.setVisibility(View.VISIBLE);
                    closedLayout.setVisibility(View.GONE);
                    if (clickListener != null) {
                        clickListener.onRequest();
                    }
                    break;
                case R.id.rl_dialog_red_envelope_opened:
                    if (clickListener != null) {
                        // onComplete runs before dismiss, so the listener sees the dialog still
                        // showing.
                        clickListener.onComplete();
                    }
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_red_envelope);
        initViews();
    }

    public RedEnvelopeDialog setClickListener(IClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    /**
     * moneyView stays null until onCreate has run initViews, so call this only after the dialog
     * has been shown.
     */
    public RedEnvelopeDialog setMoney(String money) {
        moneyView.setText(money);
        return this;
    }

    public interface IClickListener {
        void onRequest();

        void onComplete();
    }
}
