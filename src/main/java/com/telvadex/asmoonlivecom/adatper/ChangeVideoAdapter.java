/*
 * Feeds a pager with full-size cover images of VideoModel items and can loop over them. In
 * infinite mode, getCount reports Short.MAX_VALUE (32767) pages once two or more videos are
 * loaded, and page positions are folded back onto the list by modulo. Each bound page's container
 * is stored in viewCache under its folded position, so setViewVisibility can later hide or show
 * the page for a pager position. getMiddlePosition gives a start page far from both ends.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.VideoModel;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.widget.viewpager.RecyclingPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChangeVideoAdapter extends RecyclingPagerAdapter {
    private Context context;
    private List<VideoModel> videos = new ArrayList<>();
    private boolean infinite;
    /**
     * Keyed by getRealPosition, so pages that fold to the same key overwrite each other and only
     * the most recently bound container is kept.
     */
    private SparseArray<View> viewCache = new SparseArray<>();

    public ChangeVideoAdapter(Context context) {
        this(context, true);
    }

    public ChangeVideoAdapter(Context context, boolean infinite) {
        this.context = context;
        this.infinite = infinite;
    }

    /**
     * Maps a pager position to its viewCache key. With 5 videos, position 16382 gives 16382 % 5 =
     * 2. With 1 or 2 videos the modulus is three times the size, so 2 videos give keys 0 to 5.
     */
    private int getRealPosition(int position) {
        if (infinite) {
            int length = videos.size();
            if (length <= 2)
                length = length * 3;
            return position % length;
        } else
            return position;
    }

    public void addNewData(List<VideoModel> list) {
        videos.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (infinite) {
            // With fewer than two videos, looping is off and the real count is returned.
            return videos.size() < 2 ? videos.size() : Short.MAX_VALUE;
        }
        return videos.size();
    }

    public VideoModel getItem(int position) {
        position = infinite ? position % videos.size() : position;
        return videos.get(position);
    }


    /**
     * With 5 videos: 32767 / 2 = 16383, 16383 % 5 = 3, so the result is 16380, which getItem maps
     * to index 0.
     */
    public int getMiddlePosition() {
        return getCount() / 2 - getCount() / 2 % videos.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            FrameLayout container = new FrameLayout(context);
            convertView = container;
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            viewHolder = new ViewHolder();
            viewHolder.container = container;
            viewHolder.imageView = imageView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewCache.put(getRealPosition(position), viewHolder.container);
        // A recycled page may still be GONE from an earlier setViewVisibility call, so every bind
        // makes it visible again.
        if (viewHolder.container.getVisibility() != View.VISIBLE) {
            viewHolder.container.setVisibility(View.VISIBLE);
        }
        ImageHelper.loadImage(getItem(position).getFirst_photo(), viewHolder.imageView, R.drawable.vnmk_bf_bj);
        return convertView;
    }

    public void setNewData(List<VideoModel> list) {
        videos.clear();
        videos.addAll(list);
        notifyDataSetChanged();
    }

    public void setViewVisibility(int position, boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        View view = viewCache.get(getRealPosition(position));
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    private class ViewHolder {
        private ViewGroup container;
        private ImageView imageView;
    }
}
