/*
 * Pages full-screen images in a ViewPager from a list whose items are either Image objects or path
 * strings. instantiateItem inflates zoom_image_layout for each page, loads the picture with Glide
 * and adds the page to the container. It returns the view itself as the page key, which
 * isViewFromObject and destroyItem rely on. A tap anywhere on a page is forwarded to the single
 * optional listener.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.Image;

import java.util.List;

public class TopicImgDetailAdapter<T> extends PagerAdapter {
    private List<T> items;
    private Context context;

    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick();
    }

    public TopicImgDetailAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // A list size is never negative, so this always returns POSITION_NONE and the pager
        // rebuilds every page on notifyDataSetChanged.
        if (items.size() >= 0) {
            return PagerAdapter.POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.zoom_image_layout, container, false);
        ImageView imv = (ImageView) v.findViewById(R.id.zoom_image_view);
        T t = items.get(position);
        // Items that are neither Image nor String get no load, leaving the inflated image view as
        // laid out.
        if (t instanceof Image) {
            Glide.with(context).load(((Image) t).getPath())
                    .error(R.drawable.sy_ic_album_default_small)
                    .placeholder(R.drawable.sy_ic_album_default_small)
                    .into(imv);
        } else if(t instanceof String){
            Glide.with(context).load(t.toString())
                    .error(R.drawable.sy_ic_album_default_small)
                    .placeholder(R.drawable.sy_ic_album_default_small)
                    .into(imv);
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so setting it after pages exist still takes
                // effect.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick();
                }
            }
        });
        container.addView(v);
        return v;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
