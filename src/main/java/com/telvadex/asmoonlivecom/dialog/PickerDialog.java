/*
 * Lets the user pick one string from an array on a NumberPicker and writes it into an attached
 * TextView. Callers supply the title, data, target label and an optional starting index before
 * show. show refuses to open unless the label, non-empty data and a non-empty title are all
 * present, which lets initViews size the picker from data. Confirm copies the entry at the
 * picker's value into the label and dismisses, and onCreate sets the window width to 80% of the
 * screen after building the views.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.widget.QNumberPicker;

public class PickerDialog extends Dialog implements View.OnClickListener {
    private String title;
    private String[] data;
    /**
     * Starting picker index, expected to lie within 0..data.length-1.
     */
    private int value = 0;
    private TextView targetLabel;
    private QNumberPicker numberPicker;
    private TextView confirmView;
    private TextView cancelView;

    public PickerDialog(Context context) {
        super(context);
    }

    public PickerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PickerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void attachTargetLabel(TextView targetLabel) {
        this.targetLabel = targetLabel;
    }

    public void initData(String[] data) {
        this.data = data;
    }

    private void initViews() {
        numberPicker = findViewById(R.id.numberPicker);
        confirmView = findViewById(R.id.dialog_confirm);
        cancelView = findViewById(R.id.dialog_cancel);

        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        numberPicker.setMinValue(0);
        // The range 0..length-1 matches data one to one, so each picker value is an array index.
        // An empty array would give a max of -1, which show() prevents.
        numberPicker.setMaxValue(data.length - 1);
        numberPicker.setValue(value);
        numberPicker.setDisplayedValues(data);
        // Stops scrolling from wrapping past the last entry back to the first.
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setNumberPickerDividerColor(numberPicker);
        // Blocks focus on the picker's inner edit field, so entries cannot be typed over with the
        // keyboard.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        TextView titleView = findViewById(R.id.dialog_title);
        titleView.setText(title);
    }

    private void resizeWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // For example, a 1080 px wide screen gives an 864 px wide dialog. The height keeps its
        // existing value.
        lp.width = (int) (dm.widthPixels * 0.80);
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_confirm:
                // The picker value is a valid index into data because of the 0-based range set in
                // initViews.
                int index = numberPicker.getValue();
                targetLabel.setText(data[index]);
                dismiss();
                break;
            case R.id.dialog_cancel:
                if (numberPicker.getVisibility() == View.VISIBLE) {
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_picker);
        initViews();
        resizeWindow();
    }

    @Override
    public void show() {
        // Does nothing when any prerequisite is missing. This also keeps the targetLabel and data
        // accesses in onClick non-null.
        if (targetLabel == null || data == null || data.length == 0 || TextUtils.isEmpty(title)) {
            return;
        }
        super.show();
    }
}
