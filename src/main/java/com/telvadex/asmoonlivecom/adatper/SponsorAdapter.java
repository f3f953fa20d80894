/*
 * Feeds a grid with one circular head image per UserHome in the list. getView builds each cell as
 * a bare ImageView, sizes it square only when it is first created, and stores it in an
 * ImageViewHolder tag so recycled cells skip that setup. Every call, for new and recycled cells
 * alike, reloads the head image for the current position.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.UserHome;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;

import java.util.List;

public class SponsorAdapter extends BaseAdapter {


    private List<UserHome> users;
    private Context context;

    public SponsorAdapter(Context context, List<UserHome> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder;
        if (convertView == null) {
            // 如果view未被实例化过，缓存池中没有对应的缓存
            holder = new ImageViewHolder();
            convertView = new ImageView(context);
            ((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
            int margin = ApplicationUtil.dip2px(10);
            int space = ApplicationUtil.dip2px(20);
            // Four square cells fit across the screen after two 10dp outer margins and three 20dp
            // gaps; if dip2px gives 30 and 60 on a 1080px-wide screen, w is (1080 - 60 - 180) / 4
            // = 210.
            int w = (ApplicationUtil.getScreenWidth(context) - margin * 2 - space * 3) / 4;
            convertView.setLayoutParams(new AbsListView.LayoutParams(w, w));
            holder.imageView = (ImageView) convertView;
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
            // 如果缓存池中的view有一个合适，取出来，在这里是imageView
        }
        // The male head drawable is the fallback for every user here.
        ImageHelper.loadCircleImage(users.get(position).getHead_image(), holder.imageView, R.drawable.sy_ic_head_male);
        return convertView;
    }

    static class ImageViewHolder {
        public ImageView imageView;
    }
}
