/*
 * Shows avatar images from a list of URL strings in an AbsListView. Each getView call builds a new
 * ImageCircleView sized by ApplicationUtil.dip2px(48) in both dimensions. It ignores convertView,
 * so no row is recycled. It loads the URL with ImageHelper, using a default head drawable as
 * placeholder.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.widget.ImageCircleView;

import java.util.List;

/**
 *
 * 靠近我
 */
public class Close2MeAdapter extends BaseAdapter {
    private Context context;
    private List<String> avatarUrls;

    public Close2MeAdapter(Context context, List<String> list) {
        avatarUrls = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the view shows no items.
        if (avatarUrls != null) {
            return avatarUrls.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return avatarUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = new ImageCircleView(context);
        imageView.setLayoutParams(new AbsListView.LayoutParams(ApplicationUtil.dip2px(48), ApplicationUtil.dip2px(48)));
        ImageHelper.loadImage(avatarUrls.get(position), imageView, R.drawable.sy_ic_head_male);
        return imageView;
    }
}
