/*
 * Asks the user to confirm with an open button or back out through a cancel area, and reports each
 * choice through ClickCallback. The dialog's own onClick handles both views. The cancel area goes
 * through cancel(), so a tap on it and other cancel paths reach the same callback.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.telvadex.asmoonlivecom.R;

/**
 * 开启免打扰弹窗
 */
public class DisturbDialog extends Dialog implements View.OnClickListener {
    private RelativeLayout cancelLayout;
    private TextView openView;
    /**
     * Must be non-null before any cancel or tap, since cancel() and onClick call it directly. Only
     * the two-argument constructor sets it.
     */
    public ClickCallback clickCallback;


    @Override
    public void cancel() {
        // Runs after the framework's cancel, so the callback fires for the back key as well as for
        // the cancel area.
        super.cancel();
        clickCallback.onCancelClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_cancel:
                cancel();
                break;

            case R.id.tv_open:
                // The open tap leaves the dialog showing; closing it is left to the callback.
                clickCallback.onOpenClick();
                break;
            default:
                break;
        }
    }

    public DisturbDialog(Context context) {
        super(context);
    }

    public DisturbDialog(@NonNull Context context, ClickCallback clickCallback) {
        super(context);
        this.clickCallback = clickCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_disturb);
        initView();
    }

    private void initView() {
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        cancelLayout = (RelativeLayout) findViewById(R.id.rl_cancel);
        openView = (TextView) findViewById(R.id.tv_open);

        cancelLayout.setOnClickListener(this);
        openView.setOnClickListener(this);
    }


    public interface ClickCallback {
        void onCancelClick();

        void onOpenClick();
    }


}
