/*
 * Shows received gift details from a JSONArray, each cell with the gift image, its name and a
 * count prefixed by "X". Cells reuse their views through a holder stored as the view tag. Each
 * bind sets the cell width so that four cells fit the screen width minus 25dp on each side.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceivedGiftDetailAdapter extends BaseAdapter
{
    private JSONArray details;
    private Context context;
    private LayoutInflater inflater;
    
    public ReceivedGiftDetailAdapter(Context context, JSONArray details)
    {
        this.context = context;
        this.details = details;
        inflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getCount()
    {
        // A null array counts as zero items, so getView is not asked for any cell.
        if (details != null)
        {
            return details.length();
        } else
        {
            return 0;
        }
    }
    
    @Override
    public Object getItem(int i)
    {
        return details.optJSONObject(i);
    }
    
    @Override
    public long getItemId(int i)
    {
        return i;
    }
    
    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        GiftDetailViewHolder viewHolder;
        JSONObject item = details.optJSONObject(i);
        // With no recycled view the layout is inflated and its children are stored in the holder;
        // otherwise the holder is read back from the tag.
        if (view == null)
        {
            view = inflater.inflate(R.layout.item_received_gift_detail, viewGroup, false);
            viewHolder = new GiftDetailViewHolder();
            viewHolder.itemLayout = view.findViewById(R.id.ll_item_content);
            viewHolder.giftImage = view.findViewById(R.id.iv_gift);
            viewHolder.nameText = view.findViewById(R.id.tv_gift_name);
            viewHolder.countText = view.findViewById(R.id.tv_gift_count);
            view.setTag(viewHolder);
        } else
        {
            viewHolder = (GiftDetailViewHolder) view.getTag();
        }
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) viewHolder.itemLayout.getLayoutParams();
        // Example: if the screen is 1080px wide and dip2px(25) returns 75, the width is (1080 -
        // 150) / 4 = 232px.
        layoutParams.width = (ApplicationUtil.getScreenWidth(context) - ApplicationUtil.dip2px(25) * 2) / 4;
        viewHolder.itemLayout.setLayoutParams(layoutParams);
        ImageHelper.loadImageSafe(item.optString("img"), viewHolder.giftImage, R.drawable.sy_ic_album_default_small);
        viewHolder.nameText.setText(item.optString("name"));
        // num is read as a string, so "3" shows as "X3" and a missing num shows as "X".
        viewHolder.countText.setText("X" + item.optString("num"));
        return view;
    }
    
    private class GiftDetailViewHolder
    {
        private LinearLayout itemLayout;
        private ImageView giftImage;
        private TextView nameText;
        private TextView countText;
    }
}
