/*
 * Date picker dialog that reads a birthday from an attached label and writes the chosen date back
 * to it as year-month-day with dashes. initViews seeds the year, month and day fields from the
 * label or a default, and the picker's listener keeps them current. Confirm formats the fields
 * into the label; cancel only dismisses.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;

import java.util.Calendar;
import java.util.Date;

public class BirthdayDialog extends Dialog implements View.OnClickListener {
    private DatePicker datePicker;
    private TextView targetLabel;
    private Button confirmButton;
    private Button cancelButton;

    private final String separator = "-";
    private String title;
    /**
     * Holds the current selection; month is zero-based, as DatePicker uses it.
     */
    private int year;
    private int month;
    private int day;


    public BirthdayDialog(Context context) {
        super(context);
    }

    protected BirthdayDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public BirthdayDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private void initViews() {
        datePicker = findViewById(R.id.birthday_picker);
        confirmButton = findViewById(R.id.dialog_confirm);
        cancelButton = findViewById(R.id.dialog_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);

        // Non-empty label text must hold three dash-separated integers, and the month is lowered
        // by one for DatePicker. Empty text defaults to today's date twenty years back.
        String dateStr = targetLabel.getText().toString();
        if (!TextUtils.isEmpty(dateStr)) {
            String[] dateRegions = dateStr.split(separator);
            year = Integer.parseInt(dateRegions[0]);
            month = Integer.parseInt(dateRegions[1]) - 1;
            day = Integer.parseInt(dateRegions[2]);
        } else {
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR) - 20;
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }
        // Dates after the current moment cannot be picked.
        datePicker.setMaxDate(new Date().getTime());
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                BirthdayDialog.this.year = year;
                BirthdayDialog.this.month = monthOfYear;
                BirthdayDialog.this.day = dayOfMonth;
            }
        });
    }

    /**
     * Adds a leading zero below 10, e.g. 3 gives "03" and 12 gives "12".
     */
    private String padTwoDigits(int number) {
        return number < 10 ? "0" + number : number + "";
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_confirm:
                String year = this.year + "";
                // The month goes back to 1-based before padding: year 1999, month index 2 and day
                // 5 give "1999-03-05".
                String month = padTwoDigits(this.month + 1);
                String dayOfMonth = padTwoDigits(this.day);
                targetLabel.setText(year + separator + month + separator + dayOfMonth);
                dismiss();
                break;
            case R.id.dialog_cancel:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_birthday);

        initViews();
    }

    public void attachTargetLabel(TextView label) {
        this.targetLabel = label;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void show() {
        if (this.targetLabel == null) {
            return;
        }
        if (TextUtils.isEmpty(title)) {
            return;
        }
        super.show();
    }
}
