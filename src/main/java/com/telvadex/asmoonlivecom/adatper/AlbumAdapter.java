/*
 * Fills a grid of album thumbnails from AlbumUser entries. Each cell is a square whose size is
 * computed from the screen width. Position 0 is always drawn as an add tile with no status, so the
 * entry at index 0 is never shown as a photo. From position 1 on, the thumbnail is loaded through
 * ImageHelper and a status caption is chosen from the entry's status string.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.AlbumUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;

import java.util.List;

public class AlbumAdapter extends BaseAdapter {

    /**
     * Only indices 1 and 2 are read, matching statuses "1" and "2".
     */
    private final String[] statusTexts = new String[]{"占位符", "审核中", "审核不通过", "审核通过"};
    private List<AlbumUser> albums;
    private Context context;

    public AlbumAdapter(Context context, List<AlbumUser> data) {
        this.context = context;
        this.albums = data;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumHolder holder;
        if (convertView == null) {
            holder = new AlbumHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_album_item, parent, false);
            holder.sizeLayout = convertView.findViewById(R.id.rl_album_size);
            holder.picture = convertView.findViewById(R.id.img_album_item_pic);
            holder.status = convertView.findViewById(R.id.tv_album_item_status);
            // Inflating with the parent gives AbsListView layout params, and that same object is
            // then applied to sizeLayout. For example, a screen width of 1080 with dip2px(30)
            // returning 90 gives (1080 - 90) / 4 = 247 under integer division, minus 9 = 238 px
            // per side.
            AbsListView.LayoutParams param = (AbsListView.LayoutParams) convertView.getLayoutParams();
            param.width = (ApplicationUtil.getScreenWidth(context) - ApplicationUtil.dip2px(30)) / 4 - 9;
            param.height = (ApplicationUtil.getScreenWidth(context) - ApplicationUtil.dip2px(30)) / 4 - 9;
            holder.sizeLayout.setLayoutParams(param);
            convertView.setTag(holder);
        } else {
            holder = (AlbumHolder) convertView.getTag();
        }
        // Visibility is reset on every bind because a recycled cell may have been the add tile,
        // which hides its status.
        holder.status.setVisibility(View.VISIBLE);
        if (position == 0) {
            holder.picture.setImageResource(R.drawable.vnmk_ic_album_add);
            holder.status.setVisibility(View.GONE);
        } else {
            ImageHelper.loadRoundImage(albums.get(position)
                            .getThumb()
                    , holder.picture, 0, R.drawable.sy_ic_album_default_small);
            String status = albums.get(position).getStatus();
            // Statuses "1" and "2" get a caption and a matching background. Any other value,
            // including "3" or null, clears both, so a recycled cell shows no leftover label.
            if ("1".equals(status)) {
                holder.status.setText(statusTexts[1]);
                holder.status.setBackgroundResource(R.drawable.sy_text_bottom_round_checking_selector);
            } else if ("2".equals(status)) {
                holder.status.setText(statusTexts[2]);
                holder.status.setBackgroundResource(R.drawable.sy_text_bottom_round_failure_selector);
            } else {
                holder.status.setText("");
                holder.status.setBackgroundResource(0);
            }
        }
        return convertView;
    }

    static class AlbumHolder {
        public RelativeLayout sizeLayout;
        public ImageView picture;
        public TextView status;
    }

}
