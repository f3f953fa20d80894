/*
 * Non-cancelable confirmation dialog with two buttons. tv_no notifies the optional listener
 * through onNoClick and then dismisses, while tv_yes only dismisses. Because back presses and
 * outside touches are disabled, these two buttons are the only way to close it.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.telvadex.asmoonlivecom.R;

public class RegisterWarningDialog extends Dialog {
    OnDialogClickListener dialogClickListener;

    public RegisterWarningDialog(Context context) {
        super(context);
    }

    public RegisterWarningDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private void initViews() {
        // The back key and outside taps cannot close the dialog, so the user must tap one of the
        // two buttons.
        setCancelable(false);
        getWindow().setBackgroundDrawable(new BitmapDrawable());

        findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogClickListener != null) {
                    dialogClickListener.onNoClick();
                }
                dismiss();
            }
        });
        findViewById(R.id.tv_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The yes path reports nothing to the listener.
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_register_warning);
        initViews();
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.dialogClickListener = listener;
    }

    public interface OnDialogClickListener {
        void onNoClick();
    }
}
