/*
 * Backs one page of the present grid with up to eight presents, sliced from the full list by
 * pageIndex. For example, page 2 of a 20-item list holds indices 16 to 19. getView inflates each
 * item once and caches it in itemViews. notifySelected, notifyReset and refreshView then change
 * those cached views in place rather than rebinding.
 */
package com.telvadex.asmoonlivecom.present.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.present.bean.Present;
import com.telvadex.asmoonlivecom.present.widget.PresentPanel;
import com.telvadex.asmoonlivecom.util.ImageHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class EightAdapter extends BaseAdapter {
    private Context context;
    private List<Present> presents;
    private PresentPanel.ThemeMode themeMode;
    private PresentPanel.UserMode userMode;
    private List<View> itemViews;
    /**
     * Page size; it sets both the slice the constructor copies and the largest possible getCount.
     */
    private final int itemsPerPage = 8;
    private int pageIndex;
    private int selectedPosition = -1;

    public EightAdapter(Context context, PresentPanel.ThemeMode themeMode, PresentPanel.UserMode userMode, List<Present> presents, int pageIndex) {
        this.context = context;
        this.themeMode = themeMode;
        this.userMode = userMode;
        this.presents = new ArrayList<>();
        this.itemViews = new ArrayList<>();
        this.pageIndex = pageIndex;
        // 将该页的礼物存入集合
        for (int j = pageIndex * itemsPerPage; j < (pageIndex * itemsPerPage) + itemsPerPage; j++) {
            if (j < presents.size()) {
                this.presents.add(presents.get(j));
            }
        }
    }

    /**
     * Divides the price by the configured ratio and rounds half up to two places, so 105 with
     * ratio 10 gives 10.5. A zero ratio gives infinity, which BigDecimal.valueOf rejects with
     * NumberFormatException.
     */
    private double formatPrice(int price) {
        return BigDecimal.valueOf((double) price / AppSys.getInstance().getUserConfigManager().getRatio())
                .setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    @Override
    public int getCount() {
        return presents.size();
    }

    @Override
    public Object getItem(int position) {
        return presents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == itemViews) {
            itemViews = new ArrayList<>();
        }
        // A cached view is returned when one exists for this position. Views are appended in the
        // order they are built, so the index matches the position only if they are first requested
        // in order 0, 1, 2 and so on.
        if (itemViews.size() > 0 && position < itemViews.size()) {
            return itemViews.get(position);
        }

        convertView = LayoutInflater.from(context).inflate(R.layout.layout_present_item, parent, false);
        if (themeMode == PresentPanel.ThemeMode.Light) {
            ((TextView) convertView.findViewById(R.id.tv_name)).setTextColor(context.getResources().getColor(R.color.text_20));
            ((TextView) convertView.findViewById(R.id.tv_price)).setTextColor(context.getResources().getColor(R.color.text_70));
        }
        ImageHelper.loadImage(presents.get(position).getImg(), (ImageView) convertView.findViewById(R.id.iv_icon), R.drawable.sy_ic_present_placehold);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(presents.get(position).getName());

        // FEMALE mode shows the ratio-converted price; otherwise the raw price is shown, and type
        // 1 items show their count as "x" plus num instead.
        if (userMode == PresentPanel.UserMode.FEMALE) {//女
            String price = formatPrice(presents.get(position).getPrice()) + "元";
            ((TextView) convertView.findViewById(R.id.tv_price)).setText(price);
        } else {
            String price = presents.get(position).getPrice() + "金币";
            if (presents.get(position).getType() == 1) {
                price = "x" + presents.get(position).getNum();
            }
            ((TextView) convertView.findViewById(R.id.tv_price)).setText(price);
        }
        itemViews.add(convertView);
        // The first item of page 0 is selected automatically when it is type 0, once its view
        // exists in the cache.
        if (pageIndex == 0 && position == 0 && presents.get(position).getType() == 0) {
            notifySelected(0);
        }
        return convertView;
    }

    /**
     * 重置选中
     */
    public void notifyReset() {
        // An out-of-range or unset selection only resets the index, since there is no cached view
        // to clear.
        if (itemViews == null || selectedPosition <= -1 || selectedPosition >= itemViews.size()) {
            selectedPosition = -1;
            return;
        }
        itemViews.get(selectedPosition).findViewById(R.id.layout_con).setSelected(false);
        selectedPosition = -1;
    }

    /**
     * 通知选中
     */
    public void notifySelected(int position) {
        // Returns without change when the position is already selected, or has no cached view yet.
        // It does not clear the previously selected view; notifyReset does that.
        if (selectedPosition == position) {
            return;
        }
        if (itemViews != null && position < itemViews.size()) {
            View view = itemViews.get(position);
            view.findViewById(R.id.layout_con).setSelected(true);
            selectedPosition = position;
        }
    }

    /**
     * Matches by id and updates only the first matching item, and only if its view has been built,
     * showing the new count as "x" plus num.
     */
    public void refreshView(Present present) {
        for (int i = 0; i < presents.size(); i++) {
            if (present.getId() == presents.get(i).getId()) {
                if (itemViews != null && i > -1 && i < itemViews.size()) {
                    ((TextView) itemViews.get(i).findViewById(R.id.tv_price)).setText("x" + present.getNum());
                }
                break;
            }
        }
    }
}
