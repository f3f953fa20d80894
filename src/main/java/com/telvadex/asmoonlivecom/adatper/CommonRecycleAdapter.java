/*
 * Base RecyclerView adapter that leaves binding to subclasses through convert. It inflates rows
 * either from one fixed layout or, when a MultiTypeSupport is given, from the layout id it returns
 * for each item. In that mode the view type and the layout resource are the same number:
 * getItemViewType returns the layout id and onCreateViewHolder inflates viewType directly. An
 * optional click listener is wired to each row as it is bound.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvadex.asmoonlivecom.support.MultiTypeSupport;
import com.telvadex.asmoonlivecom.widget.CommonViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;

public abstract class CommonRecycleAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {
    private LayoutInflater inflater;
    private List<T> data;
    private int layoutId;
    private RecyclerArrayAdapter.OnItemClickListener itemClickListener;
    private MultiTypeSupport multiTypeSupport;

    public CommonRecycleAdapter(Context context, List<T> data, int layoutId) {
        this.data = data;
        this.layoutId = layoutId;
        inflater = LayoutInflater.from(context);
    }

    public CommonRecycleAdapter(Context context, List<T> data, MultiTypeSupport multiTypeSupport) {
        // The -1 is only a placeholder: whenever multiTypeSupport is set, onCreateViewHolder
        // overwrites layoutId with the view type before inflating.
        this(context, data, -1);
        this.multiTypeSupport = multiTypeSupport;
    }

    protected abstract void convert(CommonViewHolder holder, T data, int position);

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (multiTypeSupport != null)
            return multiTypeSupport.getLayoutId(data.get(position));
        return super.getItemViewType(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItemClickListener(RecyclerArrayAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
        convert(holder, data.get(position), position);
        // The listener is attached at bind time with that bind's position captured. It must be set
        // before rows are bound. Rows bound earlier get no listener until they are rebound, and
        // clearing it later does not detach listeners already attached.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(position);
                }
            });
        }
    }

    @NonNull
    @Override
    public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (multiTypeSupport != null) {
            layoutId = viewType;
        }
        View itemView = inflater.inflate(layoutId, parent, false);
        return new CommonViewHolder(itemView);
    }
}
