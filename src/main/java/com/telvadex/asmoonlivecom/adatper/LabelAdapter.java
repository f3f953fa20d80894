/*
 * Renders impression labels as rounded tags in a flow layout and can let the user toggle each one
 * on and off. Selection state lives on each ImpressLabel through setCheck. The adapter also keeps
 * a running checkedCount and reports it to an OnLabelClickListener after every accepted tap. A
 * choiceMax of zero allows unlimited selections; any other value caps how many labels can be
 * checked.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.ImpressLabel;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.widget.RoundTextView;
import com.library.flowlayout.FlowAdapter;

import java.util.List;

public class LabelAdapter extends FlowAdapter<ImpressLabel> {

    private OnLabelClickListener listener;
    /**
     * Number of labels currently checked. Callers seed it through the constructors so that it
     * matches the labels already marked checked in the list, because taps only ever move it up or
     * down by one.
     */
    private int checkedCount = 0;
    /**
     * A value of 0 disables the cap.
     */
    private int choiceMax = 0;
    /**
     * When false, labels are display-only and are always drawn in their own color.
     */
    private boolean clickable;
    private boolean showCount;

    public void setChoiceMax(int choiceMax) {
        this.choiceMax = choiceMax;
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.listener = listener;
    }

    public LabelAdapter(Context context, List<ImpressLabel> list) {
        super(context, list);
    }

    public LabelAdapter(Context context, List<ImpressLabel> list, int checkedCount) {
        super(context, list);
        this.checkedCount = checkedCount;
    }

    public LabelAdapter(Context context, List<ImpressLabel> list, int checkedCount, boolean clickable) {
        super(context, list);
        this.clickable = clickable;
        this.checkedCount = checkedCount;
    }

    public LabelAdapter(Context context, List<ImpressLabel> list, int checkedCount, boolean clickable, boolean showCount) {
        super(context, list);
        this.clickable = clickable;
        this.showCount = showCount;
        this.checkedCount = checkedCount;
    }


    @Override
    protected int generateLayout(int viewType) {
        return R.layout.item_label;
    }

    @Override
    protected void getView(final ImpressLabel label, View view) {
        final RoundTextView textView = (RoundTextView) view.findViewById(R.id.rtv_label);
        // With showCount set, a label with content "A" and total 5 reads "A 5".
        if (showCount) {
            textView.setText(label.getContent() + " " + label.getTotal());
        } else {
            textView.setText(label.getContent());
        }
        if (clickable) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unchecking greys the tag and decrements the count. This branch never
                    // consults choiceMax.
                    if (label.isCheck() == true) {
                        label.setCheck(false);
                        textView.setBackgroungColor(Color.parseColor("#DDDDDD"));
                        checkedCount--;
                    } else {
                        if (choiceMax != 0) {
                            // Example: with choiceMax 3 and three labels already checked, a fourth
                            // tap shows a toast naming the limit. It then returns before the
                            // label's state, its color, the count or the listener change.
                            if (checkedCount == choiceMax) {
                                ApplicationUtil.showToast(context, "最多只能选择" + choiceMax + "个哦~");
                                return;
                            }
                        }
                        label.setCheck(true);
                        textView.setBackgroungColor(Color.parseColor(label.getColor()));
                        checkedCount++;
                    }
                    // The listener receives the new total, for example 2 right after a second
                    // label is checked.
                    if (listener != null) {
                        listener.onLabelClick(checkedCount);
                    }
                }
            });
            // The starting color follows the stored check state, because a view may be bound for a
            // label that is already checked.
            if (label.isCheck()) {
                textView.setBackgroungColor(Color.parseColor(label.getColor()));
            } else {
                textView.setBackgroungColor(Color.parseColor("#DDDDDD"));
            }
        } else {
            textView.setBackgroungColor(Color.parseColor(label.getColor()));
        }
    }


    /**
     * Callback for selection changes. onLabelClick receives the number of checked labels after the
     * tap.
     */
    public interface OnLabelClickListener {
        void onLabelClick(int checked);
    }

}
