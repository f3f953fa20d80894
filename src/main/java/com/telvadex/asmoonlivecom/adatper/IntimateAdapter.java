/*
 * Binds a JSON array of user objects to list rows that show a ranking place, an avatar, a
 * nickname, an ID and a level badge. A row's position is also its rank, so the order of the array
 * is the display order. Rows are recycled through an ItemHolder stored as the view's tag. Because
 * of this, getView rewrites every field on each call, not only when the row is first inflated.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.RankHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntimateAdapter extends BaseAdapter {

    /**
     * Backing data. It may be null, and then getCount reports 0. Elements are read with
     * optJSONObject, so an entry that is not an object comes back as null.
     */
    private JSONArray array;

    private LayoutInflater inflater;

    public IntimateAdapter(Context context, JSONArray array) {
        inflater = LayoutInflater.from(context);
        this.array = array;
    }

    @Override
    public int getCount() {
        return array != null ? array.length() : 0;
    }

    @Override
    public Object getItem(int position) {
        return array.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item is fetched before the recycle check so that every setter below reads from the
        // same object.
        JSONObject obj = array.optJSONObject(position);
        ItemHolder holder;
        // A new row is inflated and its child views are looked up once. Recycled rows reuse the
        // holder saved in the tag, so they skip the repeated findViewById calls.
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = inflater.inflate(R.layout.item_intimate, parent, false);

            holder.numIcon = (ImageView) convertView.findViewById(R.id.iv_num);
            holder.numText = (TextView) convertView.findViewById(R.id.tv_num);
            holder.headPhoto = (ImageView) convertView.findViewById(R.id.iv_header_photo);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.idText = (TextView) convertView.findViewById(R.id.tv_id);
            holder.rankLevel = (TextView) convertView.findViewById(R.id.tv_rank_level);

            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        // The top three places get a medal image and hide the numeric label. Every later place
        // hides the image and shows its 1-based rank. Both visibilities are set in each branch
        // because a recycled row may still be in the other state.
        if (position < 3) {
            holder.numIcon.setVisibility(View.VISIBLE);
            holder.numText.setVisibility(View.GONE);
            if (position == 0) {
                holder.numIcon.setImageResource(R.drawable.cjk_ic_intimate_rank1);
            } else if (position == 1) {
                holder.numIcon.setImageResource(R.drawable.cjk_ic_intimate_rank2);
            } else if (position == 2) {
                holder.numIcon.setImageResource(R.drawable.cjk_ic_intimate_rank3);
            }
        } else {
            holder.numIcon.setVisibility(View.GONE);
            holder.numText.setVisibility(View.VISIBLE);
            // Position is 0-based, so position 3 shows "4".
            holder.numText.setText("" + (position + 1));
        }
        holder.idText.setText("ID : " + obj.optString("user_id"));
        holder.nickname.setText(obj.optString("nickname"));

        // A missing or non-numeric "level" makes parseInt throw. The exception is logged, and
        // the badge's background and text are cleared.
        try {
            int level = Integer.parseInt(obj.optString("level"));
            // The badge background and the badge number come from the same parsed level, so they
            // always agree.
            int drawableId = RankHelper.getHelper().getRankIconBy(level, 1);
            holder.rankLevel.setBackgroundResource(drawableId);
            holder.rankLevel.setText("" + level);
        } catch (Exception e) {
            e.printStackTrace();
            holder.rankLevel.setBackgroundResource(0);
            holder.rankLevel.setText("");
        }

        // The avatar is loaded as a circle, and the male default head drawable is passed as the
        // fallback resource.
        ImageHelper.loadCircleImage(obj.optString("head_image"), holder.headPhoto, R.drawable.sy_ic_head_male);

        return convertView;
    }

    /**
     * Caches the six child views of one inflated row. It is stored as the row's tag and reused
     * each time the row is recycled.
     */
    private class ItemHolder {
        ImageView numIcon;
        TextView numText;
        ImageView headPhoto;
        TextView nickname;
        TextView idText;
        TextView rankLevel;
    }
}
