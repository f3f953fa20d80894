package com.telvadex.asmoonlivecom.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telvadex.asmoonlivecom.R;

/**
 * A one-line notice that scrolls sideways. Each notice comes in parts: parts at odd indexes
 * (names, gifts) are highlighted, the others keep the text colour.
 */
public class MarqueeAlarmView extends TextView {

    public MarqueeAlarmView(Context context) {
        this(context, null);
    }

    public MarqueeAlarmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    /**
     * Shows the notice made of the given parts and starts it scrolling.
     */
    public void setTextWithIndex(String[] parts) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int highlight = ContextCompat.getColor(getContext(), R.color.text_gold);
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i] == null ? "" : parts[i];
            int start = builder.length();
            builder.append(part);
            if (i % 2 == 1) {
                builder.setSpan(new ForegroundColorSpan(highlight), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(builder);
        // A marquee runs only while the view is selected.
        setSelected(true);
    }
}
