/*
 * Fills a LinearLayout with one inflated avatar item per NearbyUser and tracks which items are
 * marked selected. hold builds the items and must run before isSelected or select, because both
 * look items up by index in itemViews. A tap only reports the item's index to the registered
 * listener, always with flag true. The holder changes no visual state on a tap, so the listener is
 * expected to call select to show or clear the mark. The selection state lives in the tag of each
 * item's avatar ImageView, as a TypeEnum.
 */
package com.telvadex.asmoonlivecom.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.NearbyUser;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 约会对象选择，LinearLayout中的一排头像
 */

public class DateObjectHolder {

    private Context context;
    private LinearLayout layout;
    private List<View> itemViews;

    private List<NearbyUser> users;

    private OnSelectChangeListener listener;

    private int defaultAvatarRes;

    /**
     * 监听单个子元素的选择状态变化
     */
    public void addOnSelectChangeListener(OnSelectChangeListener listener) {
        // Only one listener is kept; a second call replaces the first.
        this.listener = listener;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The item view's tag holds its index, set in hold; the avatar ImageView's tag holds
            // the selection state instead.
            int position = (int) v.getTag();
            if (listener != null) listener.onSelectedChange(true, position);
        }
    };

    /**
     * @param list 数据源
     */
    public void hold(List<NearbyUser> list) {
        // Rebuilding drops every previous item, so indices restart at 0 and match positions in the
        // new list; an empty list leaves the layout empty.
        if (itemViews.size() > 0) {
            itemViews.clear();
            layout.removeAllViews();
        }

        for (int i = 0, size = list.size(); i < size; i++) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.activity_publishing_center_item, null);
            itemView.setTag(i);
            ImageView head = itemView.findViewById(R.id.img_date_obj);
            // Every new item starts unselected, even if the same position was selected before the
            // rebuild.
            head.setTag(TypeEnum.NORMAL);
            ImageHelper.loadCircleImage(list.get(i).getHead_image(), head, defaultAvatarRes);

            itemView.setOnClickListener(itemClickListener);
            layout.addView(itemView);
            itemViews.add(itemView);

        }
    }


    /**
     * 是否该位置头像被选中
     */
    public boolean isSelected(int position) {
        // position must be a valid index into the last list passed to hold, or List.get throws
        // IndexOutOfBoundsException.
        View childView = itemViews.get(position);
        ImageView head = childView.findViewById(R.id.img_date_obj);
        TypeEnum type = (TypeEnum) head.getTag();
        return type == TypeEnum.SELECTED;
    }

    /**
     * 处理该位置头像是否被选中，该函数不对此行为产生事件
     */
    public void select(boolean flag, int position) {
        View rootView;
        View mask;
        ImageView selectedShape;
        ImageView head;
        // Both branches update the mask, the check image and the tag together so that isSelected
        // stays in step with what is shown; INVISIBLE keeps each item's size unchanged.
        if (flag) {
            rootView = itemViews.get(position);
            mask = rootView.findViewById(R.id.view_select_bg);
            selectedShape = rootView.findViewById(R.id.img_selected);
            head = rootView.findViewById(R.id.img_date_obj);

            mask.setVisibility(View.VISIBLE);
            selectedShape.setVisibility(View.VISIBLE);
            head.setTag(TypeEnum.SELECTED);
        } else {
            rootView = itemViews.get(position);
            mask = rootView.findViewById(R.id.view_select_bg);
            selectedShape = rootView.findViewById(R.id.img_selected);
            head = rootView.findViewById(R.id.img_date_obj);

            mask.setVisibility(View.INVISIBLE);
            selectedShape.setVisibility(View.INVISIBLE);
            head.setTag(TypeEnum.NORMAL);
        }
    }


    /**
     * 头像选择状态变化
     */
    public interface OnSelectChangeListener {
        void onSelectedChange(boolean flag, int position);
    }

    private DateObjectHolder() {
    }

    public DateObjectHolder(Context context, LinearLayout layout) {
        this.context = context;
        this.layout = layout;

        itemViews = new ArrayList<>();
        users = new ArrayList<>();

        // Read once at construction: if the signed-in user's sex equals User.FEMALE the fallback
        // avatar is sy_ic_head_male, otherwise sy_ic_head_female.
        defaultAvatarRes = AppUser.getInstance().getUser().getSex() == User.FEMALE ? R.drawable.sy_ic_head_male : R.drawable.sy_ic_head_female;
    }

    public enum TypeEnum {
        NORMAL, SELECTED
    }
}
