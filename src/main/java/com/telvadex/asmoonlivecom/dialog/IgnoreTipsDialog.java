/*
 * Shows a title, a message, two buttons and an ignore checkbox, configured by chained setters
 * before show and read once in onCreate. Both buttons share one listener, which reports the choice
 * to the caller. On confirm with the box ticked, that listener also stores true under settingKey
 * in the user settings.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.UserSettingManager;

/**
 * 带忽略复选框的对话框
 *
 */

public class IgnoreTipsDialog extends Dialog {

    private TextView cancelView;
    private TextView confirmView;
    private TextView titleView;
    private TextView contentView;
    private CheckBox ignoreCheckBox;

    /**
     * These defaults hold unless setTitle or setItems replace them. items[0] labels confirm and
     * items[1] labels cancel, so a replacement array needs at least two entries.
     */
    private String title = "提示";
    private String[] items = {"确定", "取消"};
    private CharSequence messageTips;
    private OnActionClickListener actionListener;
    private String settingKey;

    /**
     * With no listener set, neither button does anything, not even close. Cancel reports 1 and
     * confirm reports 0. Only confirm, with the ignore box ticked, writes settingKey as true.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (actionListener != null) {
                switch (v.getId()) {
                    case R.id.tv_dialog_tip_cancel:
                        actionListener.onActionClick(1);
                        dismiss();
                        break;
                    case R.id.tv_dialog_tip_confirm:
                        actionListener.onActionClick(0);
                        saveIgnoreSetting();
                        dismiss();
                        break;
                }
            }
        }
    };

    public IgnoreTipsDialog(Context context) {
        super(context);
    }

    public IgnoreTipsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected IgnoreTipsDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void initViews() {
        // Cancelable lets the back key close the dialog without going through clickListener, so
        // then no action is reported and no setting is saved.
        this.setCancelable(true);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new BitmapDrawable());
        }
        cancelView = (TextView) findViewById(R.id.tv_dialog_tip_cancel);
        confirmView = (TextView) findViewById(R.id.tv_dialog_tip_confirm);
        titleView = (TextView) findViewById(R.id.tv_dialog_tip_title);
        contentView = (TextView) findViewById(R.id.tv_dialog_tip_content);
        ignoreCheckBox = (CheckBox) findViewById(R.id.cb_dialog_tip_ignore);

        cancelView.setText(items[1]);
        confirmView.setText(items[0]);
        contentView.setGravity(Gravity.START);
        contentView.setText(messageTips);
        titleView.setText(title);

        cancelView.setOnClickListener(clickListener);
        confirmView.setOnClickListener(clickListener);
    }

    /**
     * Writes only when the box is ticked, so an unticked box leaves any earlier stored value as it
     * is.
     */
    private void saveIgnoreSetting() {
        if (ignoreCheckBox.isChecked()) {
            UserSettingManager.setSetting(settingKey, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature request comes before setContentView, as Android requires, and initViews
        // follows because it looks up views in the inflated layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tips_ignore);
        initViews();
    }

    /**
     * Each setter returns this so calls can chain. They only store values that initViews reads
     * once, so calls made after the dialog is first created don't reach the views.
     */
    public IgnoreTipsDialog setItems(String[] items) {
        this.items = items;
        return this;
    }

    public IgnoreTipsDialog setMessageTips(CharSequence tips) {
        this.messageTips = tips;
        return this;
    }

    public IgnoreTipsDialog setOnActionClickListener(OnActionClickListener listener) {
        this.actionListener = listener;
        return this;
    }

    public IgnoreTipsDialog setSettingKey(String key) {
        this.settingKey = key;
        return this;
    }

    public IgnoreTipsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public interface OnActionClickListener {

        void onActionClick(int which);
    }
}
