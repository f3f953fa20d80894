/*
 * Renders backpack gift rows using the data list and inflater inherited from CommonBaseAdapter.
 * Each row shows the gift image, with a placeholder, and its count as "x N".
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.BackpackGiftModel;
import com.telvadex.asmoonlivecom.util.ImageHelper;

import java.util.List;

public class BackpackGiftAdapter extends CommonBaseAdapter<BackpackGiftModel> {

    /**
     * The raw List parameter goes straight to the superclass, so its element type is not checked
     * here.
     */
    public BackpackGiftAdapter(List data, Context context) {
        super(data, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BackpackGiftModel model = data.get(position);
        if (convertView == null) {
            // The row is inflated with no parent, and its views are looked up through
            // ViewHolder.get on every bind.
            convertView = inflater.inflate(R.layout.item_backpack_gift, null);
        }

        ImageView ivIcon = (ImageView) ViewHolder.get(convertView, R.id.iv_icon);
        TextView tvPrice = (TextView) ViewHolder.get(convertView, R.id.tv_price);

        ImageHelper.loadImage(model.getPhoto_url(),ivIcon,R.drawable.sy_ic_present_placehold);
        tvPrice.setText("x " + model.getNum());

        return convertView;
    }
}
