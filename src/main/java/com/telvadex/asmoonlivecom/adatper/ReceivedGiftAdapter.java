/*
 * Turns a list of gift image URL strings into image cells for an AbsListView, one cell per string.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;

import java.util.List;

/**
 * 收到的礼物适配器
 */
public class ReceivedGiftAdapter extends BaseAdapter
{
    private List<String> gifts;
    private Context context;
    
    public ReceivedGiftAdapter(Context context, List<String> gifts)
    {
        this.gifts = gifts;
        this.context = context;
    }
    
    @Override
    public int getCount()
    {
        // A null list counts as zero items, so no cells are requested; getItem and getView still
        // index the list directly.
        if (gifts != null)
        {
            return gifts.size();
        } else
        {
            return 0;
        }
    }
    
    @Override
    public Object getItem(int i)
    {
        return gifts.get(i);
    }
    
    @Override
    public long getItemId(int i)
    {
        return i;
    }
    
    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        // A new ImageView is built on each call, sized 38dp square through dip2px, and it shows
        // the small album drawable until the image arrives.
        ImageView giftImage = new ImageView(context);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ApplicationUtil.dip2px(38), ApplicationUtil.dip2px(38));
        giftImage.setLayoutParams(layoutParams);
        ImageHelper.loadImage(gifts.get(i), giftImage, R.drawable.sy_ic_album_default_small);
        giftImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return giftImage;
    }
}
