/*
 * Collects one line of text in a cancelable, title-less dialog and passes it to a listener when
 * the confirm view is tapped. The listener is set through the chaining setListener, and the text
 * is read only at tap time.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;

/**
 * 文本输入对话框
 *
 */
public class InputDialog extends Dialog {

    private EditText inputEdit;
    private TextView confirmButton;

    private IActionClickListener actionListener;

    /**
     * With no listener, the tap does nothing and the dialog stays open. With one, double quotes
     * become single quotes before trimming, so a"b followed by a space becomes a'b. The listener
     * then gets type 0 and the dialog closes.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (actionListener != null) {
                switch (v.getId()) {
                    case R.id.tv_input_dialog:
                        String content = inputEdit.getText().toString().replace("\"", "'")
                                .trim();
                        actionListener.onActionClick(0, content);
                        dismiss();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    public InputDialog(@NonNull Context context) {
        super(context);
    }

    public InputDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected InputDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // initViews runs after setContentView because it looks up views in the inflated layout.
        setContentView(R.layout.dialog_input);
        initViews();
    }

    private void initViews() {
        // Cancelable, so the back key closes the dialog without calling the listener.
        this.setCancelable(true);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new BitmapDrawable());
        }
        inputEdit = (EditText) findViewById(R.id.et_input_dialog);
        confirmButton = (TextView) findViewById(R.id.tv_input_dialog);
        confirmButton.setOnClickListener(clickListener);
    }

    public InputDialog setListener(IActionClickListener listener) {
        this.actionListener = listener;
        return this;
    }

    public interface IActionClickListener {

        void onActionClick(int type, CharSequence content);
    }
}
