/*
 * Shows a confirm/cancel dialog with a title, a message, two button labels and an optional
 * video/audio radio choice. The text setters only store values, which initViews copies into the
 * views during onCreate, so they must be called before the first show. setMode and setStyle change
 * views directly and so need onCreate to have run first. Either button closes the dialog and
 * reports 0 for cancel or 1 for confirm, while a radio change reports 1 for video or 2 for audio
 * and leaves the dialog open.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;

public class ThemeDialog extends Dialog {
    private OnActionClickListener actionClickListener;

    private TextView confirmButton;
    private TextView cancelButton, titleText, messageBottomText;
    private RadioButton videoButton;
    private RadioButton audioButton;
    private RadioGroup selectGroup;
    private CharSequence messageTips = "确定从相册中删除该照片吗?";
    /**
     * Index 0 labels the cancel button and index 1 labels the confirm button, so a replacement
     * array needs at least two entries.
     */
    private String[] items = {"取消", "确定"};
    private String title = "温馨提示";
    private ISelectChange selectChangeListener;

    public ThemeDialog(Context context) {
        super(context);
    }

    public ThemeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ThemeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dismisses before dispatch, so the listener runs after the dialog closes; a click on
            // any other id is ignored.
            dismiss();
            if (actionClickListener != null) {
                switch (view.getId()) {
                    case R.id.tv_dialog_cancel:
                        actionClickListener.onActionClick(0);
                        break;
                    case R.id.tv_dialog_confirm:
                        actionClickListener.onActionClick(1);
                        break;
                    default:
                        break;
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_theme);
        initViews();
        adjustDialogWidth();
    }

    /**
     * Example: on a screen 1080 pixels wide the dialog becomes 864 pixels wide; this runs after
     * setContentView so the window attributes are in place.
     */
    private void adjustDialogWidth() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        DisplayMetrics d = getContext().getResources().getDisplayMetrics();
        p.width = (int) (d.widthPixels * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(p);
    }

    private void initViews() {
        // Cancelable, so the back key can close the dialog without any action callback.
        setCancelable(true);
        getWindow().setBackgroundDrawableResource(R.drawable.sy_dialog_tips_selector);
        cancelButton = (TextView) findViewById(R.id.tv_dialog_cancel);
        confirmButton = (TextView) findViewById(R.id.tv_dialog_confirm);
        titleText = (TextView) findViewById(R.id.tv_dialog_title);
        messageBottomText = (TextView) findViewById(R.id.tv_single_msg_bottom);
        messageBottomText.setGravity(Gravity.LEFT);
        messageBottomText.setText(messageTips);
        cancelButton.setText(items[0]);
        confirmButton.setText(items[1]);
        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        titleText.setText(title);
        videoButton = (RadioButton) findViewById(R.id.rb_dialog_video);
        audioButton = (RadioButton) findViewById(R.id.rb_dialog_audio);
        selectGroup = (RadioGroup) findViewById(R.id.rg_select);
        selectGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Compares against the two button ids; any other checked id reports nothing.
                if (checkedId == videoButton.getId()) {
                    if(selectChangeListener!=null)
                    selectChangeListener.onChange(1);
                } else if (checkedId == audioButton.getId()) {
                    if(selectChangeListener!=null)
                    selectChangeListener.onChange(2);
                }
            }
        });
    }

    public ThemeDialog setItems(String[] items) {
        this.items = items;
        return this;
    }

    public ThemeDialog setMessageTips(CharSequence messageTips) {
        this.messageTips = messageTips;
        return this;
    }

    /**
     * selectGroup is only found in initViews, so this has to be called after onCreate has run.
     */
    public ThemeDialog setMode() {
        selectGroup.setVisibility(View.VISIBLE);
        return this;
    }


    public ThemeDialog setOnActionClickListener(OnActionClickListener listener) {
        actionClickListener = listener;
        return this;
    }

    /**
     * Also needs onCreate to have run; the title, message and cancel label switch to text_20 while
     * the confirm label keeps its colour.
     */
    public ThemeDialog setStyle() {
        titleText.setTextColor(ApplicationUtil.getColor(R.color.text_20, getContext()));
        messageBottomText.setTextColor(ApplicationUtil.getColor(R.color.text_20, getContext()));
        cancelButton.setTextColor(ApplicationUtil.getColor(R.color.text_20, getContext()));
        return this;
    }

    /**
     * Overloads Dialog.setTitle(CharSequence); a String argument picks this version, which only
     * stores the text for initViews to show in the title view.
     */
    public ThemeDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ThemeDialog setonSelectChange(ISelectChange changeListener) {
        this.selectChangeListener = changeListener;
        return this;
    }

    public interface OnActionClickListener {
        /**
         * @param whichButton 0 or 1.
         */
        void onActionClick(int whichButton);
    }

    public interface ISelectChange {
        /**
         * @param position 1: video, 2: audio
         */
        void onChange(int position);
    }
}
