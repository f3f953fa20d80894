/*
 * Pages album photos in a ViewPager by inflating a zoom-image layout for each page and loading the
 * album path into it, with an empty-photo drawable as the fallback. The page object is the
 * inflated view itself, which is why isViewFromObject compares by identity and destroyItem removes
 * that view from the container.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.AlbumUser;
import com.telvadex.asmoonlivecom.util.ImageHelper;

import java.util.List;

/**
 * 查看相册中大图的 View Pager 的适配器.
 */
public class GalleryAdapter extends PagerAdapter {

    private Context context;
    private List<AlbumUser> albums;

    public GalleryAdapter(Context context, List<AlbumUser> albums) {
        this.context = context;
        this.albums = albums;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // A list size is never negative, so POSITION_NONE is returned for every page; the pager
        // then drops and rebuilds all pages whenever notifyDataSetChanged is called.
        if (albums.size() >= 0) {
            return POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each call inflates a fresh view, so no page view is reused for another position.
        View itemView = LayoutInflater.from(context).inflate(R.layout.zoom_image_layout, container, false);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.zoom_image_view);
        AlbumUser album = albums.get(position);
        ImageHelper.loadGalleryImage(album.getPath(), imageView, R.drawable.sy_gallery_empty_photo);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
