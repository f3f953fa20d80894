/*
 * Shows video thumbnails in a two-column grid, each with a cover image, a title and a play count.
 * getView inflates an item only when nothing is recycled, sizes it to half the usable width at a
 * fixed 345:410 aspect, and stores a GridItemHolder as its tag. bindItem then fills that holder
 * from the VideoThumb at the given position.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.VideoThumb;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;

import java.util.List;

public class VideoGridViewAdapter extends BaseAdapter {
    private Context context;
    private List<VideoThumb> thumbs;

    /**
     * Looks up the item's child views once, in the constructor, so rebinding a recycled item needs
     * no findViewById calls.
     */
    static class GridItemHolder {
        public ImageView coverView;
        public TextView descView;
        public View itemLayout;
        public TextView playCountView;
        public View playButton;

        public GridItemHolder(View itemView) {
            this.itemLayout = itemView.findViewById(R.id.rl_video_item);
            this.coverView = (ImageView) itemView.findViewById(R.id.img_video_cover);
            this.playButton = itemView.findViewById(R.id.btn_video_play);
            this.descView = (TextView) itemView.findViewById(R.id.tv_video_desc);
            this.playCountView = (TextView) itemView.findViewById(R.id.tv_play_count);
        }
    }

    public VideoGridViewAdapter(Context context, List<VideoThumb> videoThumbs) {
        this.context = context;
        this.thumbs = videoThumbs;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows nothing instead of failing. getItem and
        // bindItem still index the list directly.
        return this.thumbs == null ? 0 : this.thumbs.size();
    }

    @Override
    public Object getItem(int position) {
        return this.thumbs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridItemHolder holder;
        View itemView;
        if (convertView == null) {
            itemView = LayoutInflater.from(this.context).inflate(R.layout.fragment_video_item, parent, false);
            holder = new GridItemHolder(itemView);
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) itemView.getLayoutParams();
            // Screen width minus an 11 dp gutter, split across two columns. Integer division drops
            // any odd pixel.
            int width = (ApplicationUtil.getScreenWidth(this.context) - ApplicationUtil.dip2px(11.0f)) / 2;
            params.width = width;
            // Height keeps a 345:410 width-to-height ratio. For example, width 500 gives 410 * 500
            // / 345 = 594.2, which the int cast truncates to 594.
            params.height = (int) ((410.0f * ((float) width)) / 345.0f);
            // The resized params are applied to the rl_video_item view that the holder found.
            holder.itemLayout.setLayoutParams(params);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (GridItemHolder) convertView.getTag();
        }
        bindItem(holder, position);
        return itemView;
    }

    private void bindItem(GridItemHolder holder, int position) {
        VideoThumb thumb = this.thumbs.get(position);
        // Shows the raw click value followed by the suffix meaning "plays".
        holder.playCountView.setText(thumb.click + "次播放");
        holder.descView.setText(thumb.title);
        ImageHelper.loadImage(thumb.thumb, holder.coverView, 0);
    }
}
