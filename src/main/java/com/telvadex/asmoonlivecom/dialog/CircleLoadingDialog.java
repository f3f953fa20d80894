/*
 * Loading dialog that applies R.style.DialogTheme by default and sets its layout in the
 * constructor, so the content exists before show() is ever called.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.Dialog;
import android.content.Context;

import com.telvadex.asmoonlivecom.R;

public class CircleLoadingDialog extends Dialog {

    public CircleLoadingDialog(Context context) {
        super(context, R.style.DialogTheme);
        setLayout();
    }

    private void setLayout() {
        setContentView(R.layout.dialog_loading);
    }

    public CircleLoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        setLayout();
    }
}
