/*
 * Extends NumberPicker so its input EditText gets a fixed text color and a 17sp size, applied
 * through the addView overrides as children are added. It also offers a reflection-based helper
 * that swaps NumberPicker's private selection divider for a solid color on any picker passed in.
 */
package com.telvadex.asmoonlivecom.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.telvadex.asmoonlivecom.R;

import java.lang.reflect.Field;

public class QNumberPicker extends NumberPicker {
    public QNumberPicker(Context context) {
        super(context);
    }

    public QNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 设置输入框的文字颜色和大小
    private void setEditViewStyle(View child) {
        if (child instanceof EditText) {
            ((EditText) child).setTextColor(getResources().getColor(R.color.text_20));
            ((EditText) child).setTextSize(17);
        }
    }

    @Override
    public void addView(View child) {
        // Styles the child after super.addView has attached it; only EditText children are
        // changed.
        super.addView(child);
        setEditViewStyle(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        setEditViewStyle(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        setEditViewStyle(child);
    }

    // 修改 NumberPicker 分割线的颜色值
    public void setNumberPickerDividerColor(NumberPicker picker) {
        // Scans NumberPicker's own declared fields, since mSelectionDivider is declared there and
        // not in this subclass; if no such field exists, the loop ends with no change.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                // Needed to write the private field.
                pf.setAccessible(true);
                try {
                    // 设置分割线的颜色值
                    pf.set(picker, new ColorDrawable(this.getResources().getColor(R.color.color_e5)));
                } catch (IllegalArgumentException e) {
                    // Failures are only logged, and the divider then keeps its previous drawable.
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Stops after the first field with a matching name.
                break;
            }
        }
    }

}
