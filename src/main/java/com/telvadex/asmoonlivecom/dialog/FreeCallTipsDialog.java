/*
 * Shows a fixed tips layout in a title-less dialog and tells an optional callback when the dialog
 * is cancelled. The callback comes from the two-argument constructor or the public field. Only
 * cancel fires it, so a plain dismiss does not notify it.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;

import com.telvadex.asmoonlivecom.R;

/**
 * 免费通话提示窗口
 */
public class FreeCallTipsDialog extends Dialog {

    public ClickCallback clickCallback;

    public FreeCallTipsDialog(Context context) {
        super(context);
    }

    public FreeCallTipsDialog(@NonNull Context context, ClickCallback clickCallback) {
        super(context);
        this.clickCallback = clickCallback;
    }

    @Override
    public void cancel() {
        // super.cancel runs first, so the dialog is already cancelling when onCancelClick is
        // invoked.
        super.cancel();
        if (clickCallback != null) {
            clickCallback.onCancelClick();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_free_call_tips);
        // An empty BitmapDrawable replaces the default window background.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
    }

    public interface ClickCallback {

        void onCancelClick();
    }
}
