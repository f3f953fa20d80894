/*
 * Fills a RecyclerView with video cover images from a list of VideoModel, one thumbnail per item.
 * Each bind chooses a blurred or normal load of the first photo from three things: the item's
 * is_show flag, the current user's VIP type, and whether VideoManager reports the video as played.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.VideoModel;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.GlideUtil;
import com.telvadex.asmoonlivecom.util.VideoManager;

import java.util.List;

public class RecyclerPageAdapter extends RecyclerView.Adapter<RecyclerPageAdapter.VideoHolder>
{
    private List<VideoModel> videos;
    private Context context;
    
    public RecyclerPageAdapter(List<VideoModel> videos, Context context)
    {
        this.videos = videos;
        this.context = context;
    }
    
    @Override
    public int getItemCount()
    {
        return videos.size();
    }
    
    @Override
    public void onBindViewHolder(VideoHolder holder, int position)
    {
        VideoModel model = videos.get(position);
        /*
         * is_show为0、当前用户不是会员且没有播放过该视频时，显示模糊封面
         */
        if (model.getIs_show() == 0 && AppUser.getInstance().getUser().getVipType() == 0 && !VideoManager.getInstance().hasPlayed(model.getId()))
        {
            // The choice is made again on every bind, so a cover first shown blurred loads
            // normally once the video counts as played and the item is bound again.
            GlideUtil.loadBlurImage(holder.thumbImage, model.getFirst_photo(), 15, 3, R.drawable.vnmk_bg_loading_default);
        } else
        {
            GlideUtil.loadImage(holder.thumbImage, model.getFirst_photo(), R.drawable.vnmk_bg_loading_default);
        }
    }
    
    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated with attachToRoot false so the RecyclerView adds the view to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_recycler_page, parent, false);
        return new VideoHolder(view);
    }
    
    public class VideoHolder extends RecyclerView.ViewHolder
    {
        private ImageView thumbImage;
        
        VideoHolder(View itemView)
        {
            super(itemView);
            // The thumbnail view is looked up once per holder and reused for every item bound to
            // it.
            thumbImage = itemView.findViewById(R.id.thumb);
        }
    }
}
