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

/**
 * Two linked pickers over one list. The second offers "不限" plus every entry after the first
 * picker's choice.
 */
public class LinkagePickerDialog extends Dialog implements View.OnClickListener {

    private QNumberPicker provincePicker;
    private QNumberPicker cityPicker;

    private TextView cancelView;
    private TextView confirmView;

    private String title;
    private String type;
    private String[] provinces;
    private String[] cities;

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
     * setArray and attachTargetLabel must be called before show, since this reads provinces,
     * cities and the label text.
     */
    private void initViews() {

        provincePicker = (QNumberPicker) findViewById(R.id.picker_province);
        cityPicker = (QNumberPicker) findViewById(R.id.picker_city);
        confirmView = (TextView) findViewById(R.id.dialog_confirm);
        cancelView = (TextView) findViewById(R.id.dialog_cancel);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        TextView titleView = (TextView) findViewById(R.id.dialog_title);
        titleView.setText(title);

        // May rebuild cities, so the city picker's range is set only after this.
        int[] positions = parseCurrentSelection();

        provincePicker.setMinValue(0);
        provincePicker.setMaxValue(provinces.length - 1);
        provincePicker.setValue(positions[0]);
        provincePicker.setWrapSelectorWheel(false);
        provincePicker.setDisplayedValues(provinces);
        provincePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        provincePicker.setClickable(false);
        provincePicker.setNumberPickerDividerColor(provincePicker);

        cityPicker.setMinValue(0);
        cityPicker.setMaxValue(cities.length - 1);
        cityPicker.setValue(positions[1]);
        cityPicker.setWrapSelectorWheel(false);
        cityPicker.setDisplayedValues(cities);
        cityPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        cityPicker.setNumberPickerDividerColor(cityPicker);

        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Rebuilds the second list from the new position, as in updateCities.
                int pos = provinces.length - picker.getValue();
                cities = new String[pos];
                cities[0] = "不限";
                for (int n = 1; n < pos; n++) {
                    cities[n] = provinces[n + newVal];
                }

                // Cleared first so the old labels array is never indexed with the new range. The
                // new array is attached only once min, value and max match it. The value resets to
                // "不限".
                cityPicker.setDisplayedValues(null);
                cityPicker.setMinValue(0);
                cityPicker.setValue(0);
                cityPicker.setMaxValue(pos - 1);
                cityPicker.setWrapSelectorWheel(false);
                cityPicker.setDisplayedValues(cities);
            }
        });
    }

    private int findCityIndex(String city) {
        int index = 0;
        for (int pos = 0; pos < cities.length; pos++) {
            if (city.equals(cities[pos])) {
                index = pos;
                break;
            }
        }
        return index;
    }

    /**
     * For example, provinces [A, B, C, D] at position 1 gives pos 3 and cities [不限, C, D].
     */
    private void updateCities(int position) {
        int pos = provinces.length - position;
        String[] arr = new String[pos];
        arr[0] = "不限";
        for (int i = 1; i < pos; i++) {
            arr[i] = provinces[position + i];
        }
        cities = arr;
    }

    private int findProvinceIndex(String target) {
        int index = 0;
        for (int pos = 0; pos < provinces.length; pos++) {
            if (target.equals(provinces[pos])) {
                index = pos;
                break;
            }
        }
        return index;
    }

    /**
     * Returns {first index, second index}, with 0 when no label format or entry matches. "X以上"
     * selects X first with the second at "不限". "X以下" selects X in the second picker, which still
     * holds the full list here. "X~Y" selects both.
     */
    private int[] parseCurrentSelection() {
        int[] selected = new int[2];
        selected[0] = 0;
        selected[1] = 0;

        String currentString = targetLabel.getText().toString();
        if (currentString.contains("不限")) {
            return selected;
        } else if (currentString.contains("以上")) {
            selected[0] = findProvinceIndex(currentString.substring(0, currentString.indexOf("以上")));
            updateCities(selected[0]);
        } else if (currentString.contains("以下")) {
            selected[1] = findProvinceIndex(currentString.substring(0, currentString.indexOf("以下")));
        } else {
            String[] values = currentString.split("~");
            selected[0] = findProvinceIndex(values[0]);
            updateCities(selected[0]);
            selected[1] = values.length > 1 ? findCityIndex(values[1]) : 0;
        }
        return selected;
    }

    /**
     * For example, an 80% width on a 1080 px wide screen gives 864 px.
     */
    private void setDialogWidth() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8);
        window.setAttributes(layoutParams);
    }

    public void attachTargetLabel(TextView textView) {
        this.targetLabel = textView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_cancel:
                // The listener must be set before either button is tapped, because it is called
                // without a null check.
                actionListener.onActionClick(false, "", "");
                dismiss();
                break;
            case R.id.dialog_confirm:
                actionListener.onActionClick(true, provinces[provincePicker.getValue()],
                        cities[cityPicker.getValue()]);
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_linkage);

        initViews();
        // Applied after the content is set, so the width is not overridden by the layout.
        setDialogWidth();
    }

    /**
     * Both pickers start from the same list until a first choice rebuilds cities.
     */
    public void setArray(String[] list) {
        this.provinces = list;
        this.cities = list;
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
