/*
 * Edits a contact string and its visibility, and writes the result back into two TextViews owned
 * by the caller. Callers attach the message and status labels and set title and msg before show().
 * show() refuses to open unless the status label is attached and the title is non-empty, because
 * initView reads the status label's text to pick the initial radio button. On confirm, the edited
 * text goes to the message label, and the checked radio becomes the status label's text and tag.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;

/**
 * 联系方式弹窗
 */

public class ContactDialog extends Dialog implements View.OnClickListener {

    private EditText contactEdit;
    private RadioGroup authGroup;
    private RadioButton openAllRadio;
    private RadioButton closeRadio;
    private RadioButton vipRadio;
    private Button confirmButton;
    private Button cancelButton;

    /**
     * Copied into the edit box once, when the view is built; later changes to this field are not
     * shown.
     */
    private String msg;//联系方式
    private String title;//标题
    private TextView labelMsgView;
    private TextView labelStatusView;
    /**
     * Only the maxLength constructor sets this. Otherwise it is 0, and no length filter is
     * applied.
     */
    private int maxLength;

    public ContactDialog(Context context) {
        super(context);
    }

    protected ContactDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public ContactDialog(Context context, int maxLength) {
        super(context);
        this.maxLength = maxLength;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_contact);
        initView();
        adjustWidth();
    }


    private void initView() {
        authGroup = (RadioGroup) findViewById(R.id.rg_auth);
        openAllRadio = (RadioButton) findViewById(R.id.radio_open_all);
        closeRadio = (RadioButton) findViewById(R.id.radio_close);
        confirmButton = (Button) findViewById(R.id.dialog_confirm);
        cancelButton = (Button) findViewById(R.id.dialog_cancel);
        contactEdit = (EditText) findViewById(R.id.edt_contact);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        TextView titleTv = (TextView) findViewById(R.id.dialog_title);
        titleTv.setText(title);
        contactEdit.setText(msg);
        // A maxLength of 0 or below, the default, leaves the edit box without a length limit.
        if (maxLength > 0) {
            contactEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        contactEdit.requestFocus();
        // Matching is against the label text itself. "公开" selects the open radio. Every other
        // text, including "VIP" while vipRadio is null, selects the close radio.
        String status = labelStatusView.getText().toString();
        if ("公开".equals(status)) {
            authGroup.check(openAllRadio.getId());
        } else if ("VIP".equals(status) && vipRadio != null) {
            authGroup.check(vipRadio.getId());
        } else {
            authGroup.check(closeRadio.getId());
        }
    }


    /**
     * 调整宽度
     */
    private void adjustWidth() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = getContext().getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // On a 1080-pixel-wide screen the dialog becomes 972 pixels wide.
        lp.width = (int) (d.widthPixels * 0.9); // 宽度为屏幕的0.9倍
        dialogWindow.setAttributes(lp);
    }

    /**
     * 设置状态文字及类型标记
     *
     * @param type   状态类型
     * @param status 状态文字
     */
    private void setStatus(int type, String status) {
        labelStatusView.setText(status);
        // The tag carries the numeric type next to the text: 0 for "公开" and 2 for "保密".
        labelStatusView.setTag(type);
    }


    public void attachTargetLabelMsg(TextView textView) {
        this.labelMsgView = textView;
    }

    public void attachTargetLabelStatus(TextView textView) {
        this.labelStatusView = textView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_cancel:
                dismiss();
                break;
            case R.id.dialog_confirm:
                //确认修改
                String contact = contactEdit.getText().toString();
                // labelMsgView must be attached before confirm. The text is copied as typed, even
                // when it is empty.
                labelMsgView.setText(contact);

                int checkedRadioButtonId = authGroup.getCheckedRadioButtonId();
                // Any other checked id leaves the status label unchanged.
                switch (checkedRadioButtonId) {
                    case R.id.radio_open_all:
                        setStatus(0, "公开");
                        break;
                    case R.id.radio_close:
                        setStatus(2, "保密");
                        break;
                }
                dismiss();
                break;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public void show() {
        // Returning silently means a missing status label or title turns show() into a no-op
        // instead of opening a half-filled dialog.
        if (labelStatusView == null) {
            return;
        }
        if (TextUtils.isEmpty(title)) {
            return;
        }
        super.show();
    }
}
