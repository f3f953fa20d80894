/*
 * Shows a RecyclerView of images from a generic list whose entries may be Image beans or plain
 * strings, loading each one center-cropped with Glide. Taps go to an optional listener set through
 * setOnItemClickListener, which receives the position the row was bound at. A null list counts as
 * empty.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.Image;

import java.util.List;

public class PostLogImgAdapter<T> extends RecyclerView.Adapter<PostLogImgAdapter.MyViewHolder> {

    private Context context;
    private List<T> items;
    private LayoutInflater inflater;

    public PostLogImgAdapter(Context context, List<T> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Visibility is set back to visible on every bind.
        holder.itemView.setVisibility(View.VISIBLE);
        T item = items.get(position);
        // Entries that are neither Image nor String skip image loading entirely.
        if (item instanceof Image) {
            String path = ((Image) item).getPath();
            if (path.contains("android.resource://")) {
                Glide.with(context).load(path).centerCrop().into(holder.imageView);
            } else {
                Glide.with(context).load(path).centerCrop().error(R.drawable.sy_ic_album_default_small).placeholder(R.drawable.sy_ic_album_default_small).into(holder.imageView);
            }
        } else if (item instanceof String) {
            Glide.with(context).load(item.toString()).centerCrop().error(R.drawable.sy_ic_album_default_small).placeholder(R.drawable.sy_ic_album_default_small).into(holder.imageView);
        }
        // A new click listener is attached on every bind and captures the position given here. It
        // checks the listener field at click time, so a listener set after binding still receives
        // taps.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.item_log_img, parent, false));
    }

    /**
     * The holder is public and static so that the generic outer class can name it as its holder
     * type.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public MyViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iv_log_img);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
