/*
 * Lets the user edit a nickname in a dialog 80% of the screen wide, and writes the confirmed text
 * into a TextView supplied by the caller. Callers must call setNickName, setTitle and
 * attachTargetLabel before show, because show does nothing when the label is null or the name or
 * title is empty. initViews copies the title and name into the views during onCreate, which runs
 * once per dialog instance.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;

/**
 * 修改昵称 dialog
 */
public class NickDialog extends Dialog implements View.OnClickListener {

    private Button confirmButton;
    private Button cancelButton;
    private EditText nickEdit;

    private String nickName;

    private String title;

    /**
     * Receives the confirmed nickname; the dialog writes to it but never reads it.
     */
    private TextView targetLabel;

    public NickDialog(Context context) {
        super(context);
    }

    public NickDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected NickDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void initViews(){
        confirmButton = (Button)findViewById(R.id.dialog_confirm);
        cancelButton = (Button)findViewById(R.id.dialog_cancel);
        nickEdit = (EditText)findViewById(R.id.edt_nick);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        TextView titleView = (TextView) findViewById(R.id.dialog_title);
        titleView.setText(title);
        nickEdit.setText(nickName);
        nickEdit.requestFocus();
    }

    /**
     * Sets the window width to 80% of the display width in pixels, so a 1080 px wide screen gives
     * an 864 px dialog.
     */
    private void adjustDialogWidth(){
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams dialogLayoutParams = dialogWindow.getAttributes();
        dialogLayoutParams.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8);
        dialogWindow.setAttributes(dialogLayoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_nick);
        initViews();
        adjustDialogWidth();
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * An overload of Dialog.setTitle(CharSequence) that only stores the text for the custom title
     * view; the window's own title bar is removed by FEATURE_NO_TITLE.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void attachTargetLabel(TextView targetLabel) {
        this.targetLabel = targetLabel;
    }

    @Override
    public void show() {
        // Each guard returns without showing the dialog; for both the name and the title, null and
        // "" count as missing.
        if (targetLabel == null) {
            return;
        }
        if (nickName == null || "".equals(nickName)) {
            return;
        }
        if (TextUtils.isEmpty(title)) {
            return;
        }
        super.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_cancel:
                dismiss();
                break;
            case R.id.dialog_confirm:
                // An empty entry keeps the dialog open and shows a toast. Text made only of spaces
                // passes, since TextUtils.isEmpty checks only the length.
                if (TextUtils.isEmpty(nickEdit.getText().toString())){
                    ApplicationUtil.showToast(getContext(),"昵称不能为空");
                    return;
                }
                targetLabel.setText(nickEdit.getText().toString());
                dismiss();
                break;
        }
    }
}
