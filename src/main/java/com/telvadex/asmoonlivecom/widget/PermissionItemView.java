/*
 * Shows one row of a permission list. setViewData maps a type code from 1 to 6 to an icon and a
 * title, and setBackground picks one of two rounded backgrounds depending on whether the
 * permission is allowed. Every constructor inflates the layout into the view, so both setters work
 * right after construction.
 */
package com.telvadex.asmoonlivecom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;

public class PermissionItemView extends LinearLayout {
    private String permissionTitle;
    private int iconRes;

    public PermissionItemView(Context context) {
        super(context);
        initView();
    }

    public PermissionItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PermissionItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_permission, this);
    }

    /**
     * Overloads View.setBackground with a boolean; it changes the inner item layout, not this
     * view's own background.
     */
    public void setBackground(boolean isAllow) {
        View layout = findViewById(R.id.ll_permission_item);
        if (isAllow) {
            layout.setBackgroundResource(R.drawable.sy_shape_conner14_e1);
        } else {
            layout.setBackgroundResource(R.drawable.sy_shape_conner14_59);
        }
    }

    /**
     * Type codes: 1 notifications, 2 camera, 3 microphone, 4 photo album, 5 phone information, 6
     * location.
     */
    public void setViewData(int type) {

        // Any other code leaves both fields as they were, initially 0 and null, so a first call
        // with an unknown type shows no title and removes the icon background.
        switch (type) {
            case 1:
                iconRes = R.drawable.icnk_xiaoxitongzhi;
                permissionTitle = "消息通知";
                break;

            case 2:
                iconRes = R.drawable.icnk_xiangji;
                permissionTitle = "相机权限";
                break;

            case 3:
                iconRes = R.drawable.cjk_maikefeng;
                permissionTitle = "麦克风权限";
                break;

            case 4:
                iconRes = R.drawable.icnk_xiangce;
                permissionTitle = "相册权限";
                break;

            case 5:
                iconRes = R.drawable.icnk_xinxi;
                permissionTitle = "手机信息权限";
                break;

            case 6:
                iconRes = R.drawable.icnk_weizhi;
                permissionTitle = "地理位置权限";
                break;
        }

        TextView title = (TextView) findViewById(R.id.tv_permission_text);
        title.setText(permissionTitle);

        ImageView icon = (ImageView) findViewById(R.id.iv_permission);
        icon.setBackgroundResource(iconRes);

    }
}
