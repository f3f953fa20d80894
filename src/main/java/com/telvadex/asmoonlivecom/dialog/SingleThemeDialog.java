/*
 * Shows a one-button message dialog that cannot be cancelled. The caller sets the text with setMsg
 * before show, onCreate copies it into the message view, and tapping the confirm button closes the
 * dialog and then notifies the listener.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;

public class SingleThemeDialog extends Dialog implements View.OnClickListener {

    private TextView messageView,confirmButton;
    private OnActionClickListener actionClickListener;
    private String message;

    public SingleThemeDialog(Context context) {
        super(context);
    }

    public SingleThemeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected SingleThemeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onClick(View v) {
        // Dismisses before calling back, so the listener runs with the dialog already closed; the
        // listener is optional.
        dismiss();
        if (actionClickListener != null) {
            actionClickListener.onActionClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_single_action);
        initViews();
    }

    private void initViews() {
        setCancelable(false);
        // An empty BitmapDrawable replaces the default window background, leaving only the
        // layout's own background visible.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        messageView = (TextView) findViewById(R.id.tv_msg);
        confirmButton = (TextView) findViewById(R.id.tv_dialog_confirm);
        // The message is read only here during onCreate, so setMsg after the first show does not
        // change the text.
        messageView.setText(message);
        confirmButton.setOnClickListener(this);
    }

    public void setMsg(String msg) {
        this.message = msg;
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        actionClickListener = listener;
    }

    public interface OnActionClickListener {
        void onActionClick(View v);
    }

    @Override
    public void show() {
        // With a null or empty message show does nothing at all, so setMsg must come first.
        if(TextUtils.isEmpty(message)) {
            return;
        }
        super.show();
    }

}
