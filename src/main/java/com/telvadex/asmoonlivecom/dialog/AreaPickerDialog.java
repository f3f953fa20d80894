/*
 * Two linked wheels for choosing a province and then a city. The data is parsed by regex from a
 * string resource, either the bank list or the general list depending on the constructor flag.
 * onCreate parses the province names, preselects the province and city found in the attached
 * label's "province|city" text, and builds both pickers. Turning the province wheel reloads the
 * city array and rebuilds the city wheel. attachTargetLabel and setOnActionClickListener must be
 * called first, because onCreate reads the label and each button calls the listener.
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
import android.widget.NumberPicker;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.widget.QNumberPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 省市联动选择
 */
public class AreaPickerDialog extends Dialog implements View.OnClickListener {
    private QNumberPicker provincePicker;
    private QNumberPicker cityPicker;
    private String title;
    private TextView targetLabel;
    private List<String> provinces;
    /**
     * Cities of the currently loaded province; loadCities replaces the array and the city wheel
     * displays it.
     */
    private String cities[];
    private Button confirmButton;
    private Button cancelButton;
    private OnActionClickListener actionListener;

    private final String separator = "-";
    /**
     * Matches each run of word or letter characters that is directly followed by a colon; each
     * match is taken as a province name.
     */
    private final String provinceRegex = "[\\w\\p{L}]+(?=:)";
    /**
     * A template in which the dash is replaced by a province name. The lookbehind then requires
     * that name plus a colon, and the lazy match stops at the next comma.
     */
    private final String cityRegex = "(?<=-:).*?(?=,)"; // 正向预查

    /**
     * Index of the province whose cities are loaded; the wheel listener uses it to skip reloading
     * when the value has not changed.
     */
    private int selectedProvince = 0;
    private boolean useBankCities = false;

    public AreaPickerDialog(Context context) {
        super(context);
    }

    public AreaPickerDialog(Context context, boolean bankCities) {
        super(context);
        this.useBankCities = bankCities;
    }

    protected AreaPickerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public AreaPickerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Example: in text "A:x|y,B:z," the province A yields the match "x|y", which is split into the
     * cities x and y. When nothing matches, cities keeps its previous array.
     */
    private void loadCities(String province) {
        String allJson;
        if (useBankCities) {
            allJson = getContext().getResources().getString(R.string.bank_cities);
        } else {
            allJson = getContext().getResources().getString(R.string.cities);
        }
        String provinceCityRegex = cityRegex.replace(separator, province);
        Matcher match = Pattern.compile(provinceCityRegex).matcher(allJson);
        if (match.find()) {
            String cityResult = match.group();
            "initCities: ".concat(cityResult);
            cities = cityResult.split("\\|");
        }
    }

    /**
     * Returns the index of the first exact match, or 0 for an empty or unknown city.
     */
    private int findCityIndex(String city) {
        int position = 0;
        if (!TextUtils.isEmpty(city)) {
            L:
            for (int i = 0; i < cities.length; i++) {
                if (city.equals(cities[i])) {
                    position = i;
                    break L;
                }
            }
        }
        return position;
    }

    /**
     * Same lookup for provinces, and it also records the result as selectedProvince.
     */
    private int findProvinceIndex(String province) {
        int position = 0;
        if (!TextUtils.isEmpty(province)) {
            L:
            for (int i = 0; i < provinces.size(); i++) {
                if (province.equals(provinces.get(i))) {
                    position = i;
                    break L;
                }
            }
        }
        selectedProvince = position;
        return position;
    }

    private void loadProvinces() {
        if (provinces == null) {
            provinces = new ArrayList<>();
        }
        // Provinces are parsed only once per dialog instance.
        if (provinces.size() > 0) {
            return;
        }
        String allJson;
        if (useBankCities) {
            allJson = getContext().getResources().getString(R.string.bank_cities);
        } else {
            allJson = getContext().getResources().getString(R.string.cities);
        }
        Matcher match = Pattern.compile(provinceRegex).matcher(allJson);
        while (match.find()) {
            String provinceName = match.group();
            "initProvince: ".concat(provinceName);
            provinces.add(provinceName);
        }

        // The label text is expected as a province, optionally followed by "|city". An empty or
        // unknown province falls back to index 0, which requires at least one parsed province.
        String currentRegion = targetLabel.getText().toString();
        String[] regions = currentRegion.split("\\|");
        String province = regions[0];

        int provincePosition = findProvinceIndex(province);
        loadCities(provinces.get(provincePosition));
    }

    private void initPickers() {
        provincePicker = (QNumberPicker) findViewById(R.id.picker_province);
        cityPicker = (QNumberPicker) findViewById(R.id.picker_city);
        confirmButton = (Button) findViewById(R.id.dialog_confirm);
        cancelButton = (Button) findViewById(R.id.dialog_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        ((TextView) findViewById(R.id.dialog_title)).setText(title);

        String currentRegion = targetLabel.getText().toString();
        String[] regions = currentRegion.split("\\|");
        String province = regions[0];
        String city = regions.length > 1 ? regions[1] : "";

        // The province list is already loaded, so this only recomputes indexes. The city is looked
        // up in the cities that loadProvinces loaded for that province.
        int provincePosition = findProvinceIndex(province);
        int cityPosition = findCityIndex(city);

        provincePicker.setMinValue(0);
        // Values run from 0 to size - 1, and each value displays the name at that index. Wrapping
        // is off, so the wheel stops at both ends.
        provincePicker.setMaxValue(provinces.size() - 1);
        provincePicker.setDisplayedValues(provinces.toArray(new String[provinces.size()]));
        provincePicker.setWrapSelectorWheel(false);
        provincePicker.setValue(provincePosition);
        provincePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        provincePicker.setNumberPickerDividerColor(provincePicker);

        cityPicker.setMinValue(0);
        cityPicker.setMaxValue(cities.length - 1);
        cityPicker.setDisplayedValues(cities);
        cityPicker.setWrapSelectorWheel(false);
        cityPicker.setValue(cityPosition);
        cityPicker.setNumberPickerDividerColor(cityPicker);
        cityPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (selectedProvince != newVal) {
                    String province = provinces.get(newVal);
                    loadCities(province);
                    int newMax = cities.length - 1;
                    cityPicker.setDisplayedValues(null);
                    cityPicker.setMinValue(0);
                    cityPicker.setValue(0);
                    cityPicker.setMaxValue(newMax);
                    cityPicker.setWrapSelectorWheel(false);
                    cityPicker.setDisplayedValues(cities);

                    selectedProvince = newVal;
                }
            }
        });
    }

    private void setDialogWidth() {
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Sets the width to 80% of the screen, e.g. 1080 px gives 864 px.
        layoutParams.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.80);
        window.setAttributes(layoutParams);
    }

    @Override
    public void onClick(View view) {
        // Cancel reports false with empty names. Confirm reads both wheel positions as indexes
        // into the current province list and city array.
        switch (view.getId()) {
            case R.id.dialog_cancel:
                actionListener.onActionClick(false, "", "");
                dismiss();
                break;
            case R.id.dialog_confirm:
                String province = provinces.get(provincePicker.getValue());
                String city = cities[cityPicker.getValue()];
                actionListener.onActionClick(true, province, city);
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the title feature comes before setContentView, and provinces and cities
        // are parsed before initPickers sizes the wheels.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_linkage);

        loadProvinces();
        initPickers();

        setDialogWidth();
    }

    public void attachTargetLabel(TextView label) {
        this.targetLabel = label;
    }

    /**
     * Overloads Dialog.setTitle for String arguments. The text goes into the layout's dialog_title
     * view when onCreate runs, so it must be set before then.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.actionListener = listener;
    }

    public interface OnActionClickListener {
        void onActionClick(boolean confirm, String province, String city);
    }
}
