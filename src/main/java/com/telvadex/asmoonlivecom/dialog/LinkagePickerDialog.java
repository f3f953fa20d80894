/*
 * Lets the user pick a range from one list of labels with two linked wheels. The lower wheel picks
 * the start, and the upper wheel offers 不限 plus the entries after it. Before show, the caller
 * supplies the list with setArray and a label holding the current range with attachTargetLabel.
 * onCreate parses that label into wheel positions, builds the wheels and sizes the window. Parsing
 * and each lower-wheel change rebuild upperValues, and confirm reads both arrays at the wheels'
 * positions.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.widget.QNumberPicker;

public class LinkagePickerDialog extends Dialog implements View.OnClickListener {

    private QNumberPicker lowerPicker;
    private QNumberPicker upperPicker;

    private TextView cancelView;
    private TextView confirmView;

    private String title;
    private String type;
    private String[] lowerValues;
    private String[] upperValues;

    private TextView targetLabel;

    private OnActionClickListener actionListener;

    public LinkagePickerDialog(Context context) {
        super(context);
    }

    public LinkagePickerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected LinkagePickerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * setArray and attachTargetLabel must be called before show, since this reads lowerValues,
     * upperValues and the label text.
     */
    private void initViews() {

        lowerPicker = (QNumberPicker) findViewById(R.id.picker_province);
        upperPicker = (QNumberPicker) findViewById(R.id.picker_city);
        confirmView = (TextView) findViewById(R.id.dialog_confirm);
        cancelView = (TextView) findViewById(R.id.dialog_cancel);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        TextView titleView = (TextView) findViewById(R.id.dialog_title);
        titleView.setText(title);

        // May rebuild upperValues, so the upper picker's range is set only after this.
        int[] positions = parseCurrentSelection();

        lowerPicker.setMinValue(0);
        lowerPicker.setMaxValue(lowerValues.length - 1);
        // positions[0] indexes lowerValues and positions[1] indexes the possibly rebuilt
        // upperValues.
        lowerPicker.setValue(positions[0]);
        lowerPicker.setWrapSelectorWheel(false);
        lowerPicker.setDisplayedValues(lowerValues);
        lowerPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        lowerPicker.setClickable(false);
        lowerPicker.setNumberPickerDividerColor(lowerPicker);

        upperPicker.setMinValue(0);
        upperPicker.setMaxValue(upperValues.length - 1);
        upperPicker.setValue(positions[1]);
        upperPicker.setWrapSelectorWheel(false);
        upperPicker.setDisplayedValues(upperValues);
        upperPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        upperPicker.setNumberPickerDividerColor(upperPicker);

        // Uses newVal as the offset: with [A, B, C, D] and newVal 2, count is 2 and the upper
        // wheel offers [不限, D].
        lowerPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Rebuilds the second list from the new position, as in updateUpperValues.
                int count = lowerValues.length - picker.getValue();
                // When the last entry is chosen, count is 1 and the upper wheel holds only 不限.
                upperValues = new String[count];
                upperValues[0] = "不限";
                for (int n = 1; n < count; n++) {
                    upperValues[n] = lowerValues[n + newVal];
                }

                // NumberPicker rejects a displayed array shorter than its range, so the old array
                // is cleared and the new one is set only after the new maximum. The value resets
                // to 0, the 不限 slot.
                upperPicker.setDisplayedValues(null);
                upperPicker.setMinValue(0);
                upperPicker.setValue(0);
                upperPicker.setMaxValue(count - 1);
                upperPicker.setWrapSelectorWheel(false);
                upperPicker.setDisplayedValues(upperValues);
            }
        });
    }

    /**
     * Returns the index of the first exact match, or 0 when value is absent.
     */
    private int findUpperIndex(String value) {
        int index = 0;
        for (int pos = 0; pos < upperValues.length; pos++) {
            if (value.equals(upperValues[pos])) {
                index = pos;
                break;
            }
        }
        return index;
    }

    /**
     * For example, lowerValues [A, B, C, D] at position 1 gives count 3 and upperValues [不限, C, D].
     */
    private void updateUpperValues(int position) {
        int count = lowerValues.length - position;
        String[] arr = new String[count];
        arr[0] = "不限";
        for (int i = 1; i < count; i++) {
            arr[i] = lowerValues[position + i];
        }
        upperValues = arr;
    }

    /**
     * The same lookup as findUpperIndex, run over lowerValues.
     */
    private int findLowerIndex(String target) {
        int index = 0;
        for (int pos = 0; pos < lowerValues.length; pos++) {
            if (target.equals(lowerValues[pos])) {
                index = pos;
                break;
            }
        }
        return index;
    }

    /**
     * Maps the label to [lower, upper] positions, defaulting to [0, 0], which 不限 keeps. "X以上"
     * selects X on the lower wheel and rebuilds the upper list. "X以下" puts X's lower-list index in
     * the upper slot without rebuilding. Anything else is split on ~: "B~D" over [A, B, C, D]
     * gives lower 1, upper list [不限, C, D] and upper 2. Text without ~ leaves the upper position
     * at 0.
     */
    private int[] parseCurrentSelection() {
        int[] selected = new int[2];
        selected[0] = 0;
        selected[1] = 0;

        String currentString = targetLabel.getText().toString();
        if (currentString.contains("不限")) {
            return selected;
        } else if (currentString.contains("以上")) {
            selected[0] = findLowerIndex(currentString.substring(0, currentString.indexOf("以上")));
            updateUpperValues(selected[0]);
        } else if (currentString.contains("以下")) {
            selected[1] = findLowerIndex(currentString.substring(0, currentString.indexOf("以下")));
        } else {
            String[] values = currentString.split("~");
            selected[0] = findLowerIndex(values[0]);
            updateUpperValues(selected[0]);
            selected[1] = values.length > 1 ? findUpperIndex(values[1]) : 0;
        }
        return selected;
    }

    private void setDialogWidth() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Sets the width to 80% of the screen width in pixels, so a 1080 px screen gives 864.
        layoutParams.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8);
        window.setAttributes(layoutParams);
    }

    public void attachTargetLabel(TextView textView) {
        this.targetLabel = textView;
    }

    @Override
    public void onClick(View v) {
        // setOnActionClickListener must be called before either button is tapped, since the
        // listener is used directly. Cancel reports false with empty strings. Confirm reports the
        // labels at both wheels' positions, and sub may be 不限.
        switch (v.getId()) {
            case R.id.dialog_cancel:
                actionListener.onActionClick(false, "", "");
                dismiss();
                break;
            case R.id.dialog_confirm:
                actionListener.onActionClick(true, lowerValues[lowerPicker.getValue()],
                        upperValues[upperPicker.getValue()]);
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the feature request precedes setContentView, initViews needs the inflated
        // views, and the width is applied afterward.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_linkage);

        initViews();
        setDialogWidth();
    }

    /**
     * Both pickers start from the same list until a first choice rebuilds upperValues.
     */
    public void setArray(String[] list) {
        this.lowerValues = list;
        this.upperValues = list;
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.actionListener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String pickerType) {
        this.type = pickerType;
    }

    public interface OnActionClickListener {

        void onActionClick(boolean isConfirmed, String main, String sub);
    }
}
