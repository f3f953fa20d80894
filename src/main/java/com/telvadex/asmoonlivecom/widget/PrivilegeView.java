/*
 * Builds a list of privilege entries; each is inflated from item_noble_privilege and filled with a
 * PrivilegeModel's icon, title and content.
 */
package com.telvadex.asmoonlivecom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.PrivilegeModel;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.Properties;

public class PrivilegeView extends LinearLayout {
    public PrivilegeView(Context context) {
        super(context);
    }

    public PrivilegeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrivilegeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each row is half the screen width from Properties.phoneWidth and 60dp tall, e.g. a width of
     * 1080 px gives 540 px. These params replace whatever the row's XML root declares, because the
     * row is inflated without a parent.
     */
    public void addView(PrivilegeModel data) {
        int width = Properties.phoneWidth/2;
        int height = ApplicationUtil.dip2px(60);
        LayoutParams params = new LayoutParams(width, height);

        View row = LayoutInflater.from(getContext()).inflate(R.layout.item_noble_privilege, null, false);
        ImageView logo = (ImageView) row.findViewById(R.id.iv_privilege_ico);
        logo.setImageResource(data.getImageId());
        TextView titleText = (TextView) row.findViewById(R.id.tv_privilege_title);
        titleText.setText(data.getTitle());
        TextView contentText = (TextView) row.findViewById(R.id.tv_privilege_content);
        contentText.setText(data.getContent());

        row.setLayoutParams(params);
        // Resolves to the inherited ViewGroup.addView(View), not this overload, and appends the
        // row after the existing children.
        addView(row);
    }

}
