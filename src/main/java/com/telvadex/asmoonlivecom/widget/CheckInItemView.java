package com.telvadex.asmoonlivecom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telvadex.asmoonlivecom.R;

/**
 * One day of the phone-fare check-in card: the day's name, its fare, and whether that day is
 * already checked in.
 */
public class CheckInItemView extends LinearLayout {

    private TextView dayText;
    private TextView fareText;
    private TextView statusText;

    public CheckInItemView(Context context) {
        super(context);
    }

    public CheckInItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckInItemView(Context context, String dayName, int fare) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        dayText = addText(dayName, 12);
        fareText = addText(fare + "元", 16);
        statusText = addText("", 11);
        setViewByCheckinStatus(false);
    }

    private TextView addText(String text, int sizeSp) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return textView;
    }

    /**
     * A checked day shows the signed background and white text; an open day the plain item
     * background. Needs the (context, dayName, fare) constructor.
     */
    public void setViewByCheckinStatus(boolean checked) {
        setBackgroundResource(checked ? R.drawable.sy_shape_signed_item : R.drawable.sy_shape_sign_in_item);
        int color = ContextCompat.getColor(getContext(), checked ? R.color.white : R.color.text_66);
        dayText.setTextColor(color);
        fareText.setTextColor(checked ? color : ContextCompat.getColor(getContext(), R.color.text_pink));
        statusText.setTextColor(color);
        statusText.setText(checked ? "已签到" : "未签到");
    }
}
