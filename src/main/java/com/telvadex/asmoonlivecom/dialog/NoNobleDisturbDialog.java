/*
 * Offers a non-noble user two choices, becoming noble or cancelling, and reports the choice
 * through the ClickCallback given to the two-argument constructor. Any path that calls cancel,
 * including the cancel view and the back key, closes the dialog and then calls onNobleCancel. The
 * become-noble view only calls onBecomeNoble and leaves the dialog open.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.telvadex.asmoonlivecom.R;

/**
 * @Desc: 非贵族用户弹窗
 */
public class NoNobleDisturbDialog extends Dialog implements View.OnClickListener {

    private TextView cancelView;
    private TextView becomeNobleView;
    /**
     * Set only by the second constructor; it must be present before the user cancels or taps
     * become-noble, since both paths call it directly.
     */
    public ClickCallback clickCallback;

    public NoNobleDisturbDialog(@NonNull Context context) {
        super(context);
    }

    public NoNobleDisturbDialog(@NonNull Context context, ClickCallback clickCallback) {
        super(context);
        this.clickCallback = clickCallback;
    }

    private void initViews(){
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        cancelView = (TextView)findViewById(R.id.tv_cancel);
        becomeNobleView = (TextView)findViewById(R.id.tv_become_noble);
        cancelView.setOnClickListener(this);
        becomeNobleView.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_no_noble_disturb);
        initViews();
    }

    public interface ClickCallback {
        void onBecomeNoble();

        void onNobleCancel();
    }

    @Override
    public void cancel() {
        super.cancel();
        clickCallback.onNobleCancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel:
                cancel();
                break;
            case R.id.tv_become_noble:
                clickCallback.onBecomeNoble();
                break;
            default:
                break;
        }
    }
}
