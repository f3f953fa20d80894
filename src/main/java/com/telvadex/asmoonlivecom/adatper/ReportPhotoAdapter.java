/*
 * Shows a grid of up to four picked photos as square cells, where an empty-string entry stands for
 * an add cell with no delete button. notifyDataSetChanged normalises the shared list before
 * refreshing, inserting or removing that empty entry at index 0. getView forwards picture and
 * delete taps by position to the registered DeleteAlbumItemListener, which changes the list and
 * calls notifyDataSetChanged again.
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
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;

import java.util.ArrayList;

public class ReportPhotoAdapter extends BaseAdapter {

    private DeleteAlbumItemListener listener;
    private Context context;
    /**
     * Shared with the caller by reference, so the normalisation in notifyDataSetChanged edits the
     * caller's list.
     */
    private ArrayList<String> photoList;

    public ReportPhotoAdapter(Context context, ArrayList<String> photoList) {
        this.context = context;
        this.photoList = photoList;
    }

    @Override
    public int getCount() {
        return photoList.size();
    }

    @Override
    public Object getItem(int i) {
        return photoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ReportPhotoViewHolder holder;
        // Any non-null convertView is reused, since every cell this adapter creates carries a
        // ReportPhotoViewHolder tag.
        if (convertView == null) {
            holder = new ReportPhotoViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_album_item, parent, false);
            holder.sizeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_album_size);
            holder.picture = (ImageView) convertView.findViewById(R.id.img_album_item_pic);
            holder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.rl_delete);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_album_item_status);

            AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
            // Each side is a quarter of the screen width after the two margins. For example, a
            // 1080px screen with 96px of margins gives (1080 - 96) / 4 = 246px, a square cell.
            lp.width = (ApplicationUtil.getScreenWidth(context) - ApplicationUtil.dip2px(20.0f) - ApplicationUtil.dip2px(12.0f)) / 4;
            lp.height = (ApplicationUtil.getScreenWidth(context) - ApplicationUtil.dip2px(20.0f) - ApplicationUtil.dip2px(12.0f)) / 4;
            holder.sizeLayout.setLayoutParams(lp);

            convertView.setTag(holder);
        } else {
            holder = (ReportPhotoViewHolder) convertView.getTag();
        }

        // The status label in the item layout is always hidden here.
        holder.statusText.setVisibility(View.GONE);

        // The empty string marks the add cell, which shows the add icon and hides the delete
        // control.
        if (photoList.get(position).equals("")) {
            holder.deleteLayout.setVisibility(View.GONE);
            holder.picture.setImageResource(R.drawable.vnmk_ic_album_add);
        } else {
            holder.deleteLayout.setVisibility(View.VISIBLE);
            ImageHelper.loadRoundImage(photoList.get(position), holder.picture, 0, R.drawable.sy_ic_album_default_small);
        }

        // position is captured at bind time, so the listener receives the index of the cell as it
        // was last bound. With no listener set, taps do nothing.
        holder.picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAlbumItemClick(position);
                }
            }
        });
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.deleteAlbumItem(position);
                }
            }
        });

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Only one adjustment is made per call: [] becomes [""], [a,b,c] becomes ["",a,b,c], and
        // ["",a,b,c,d] drops its empty entry to become [a,b,c,d]. A list of four real photos gets
        // no add cell.
        if (photoList != null) {
            if (photoList.size() == 0) {
                photoList.add(0, "");
            } else if (photoList.size() < 4 && !photoList.get(0).equals("")) {
                photoList.add(0, "");
            } else if (photoList.size() > 4 && photoList.get(0).equals("")) {
                photoList.remove(0);
            }
        }

        super.notifyDataSetChanged();
    }

    public interface DeleteAlbumItemListener {
        void deleteAlbumItem(int position);

        void onAlbumItemClick(int position);
    }

    public void setOnDeleteAlbumItemListener(DeleteAlbumItemListener l) {
        this.listener = l;
    }

    /**
     * Replaces the list without normalising it. notifyDataSetChanged must be called afterwards for
     * the add entry to be inserted.
     */
    public void setPhotoList(ArrayList<String> photoList) {
        this.photoList = photoList;
    }

    static class ReportPhotoViewHolder {
        public RelativeLayout sizeLayout;
        public ImageView picture;
        public RelativeLayout deleteLayout;
        public TextView statusText;
    }
}
