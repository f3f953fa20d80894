/*
 * Shows a blacklist held as a JSONArray of user objects. Each row is a swipe layout with an
 * avatar, a name and an ID. Tapping the row's right-side swipe view removes that entry: the array
 * is changed in place, the list refreshes, and the whole updated array is passed to the chat
 * target manager from DaoUtils. Because the array given to the constructor is the one changed, the
 * caller sees the removal too.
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
import com.telvadex.asmoonlivecom.db.utils.DaoUtils;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.widget.swipelayout.SwipeLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlacklistAdapter extends BaseAdapter {

    JSONArray blacklist;

    private LayoutInflater inflater;

    public BlacklistAdapter(Context context, JSONArray blacklist) {
        this.blacklist = blacklist;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The entry is removed before notifyDataSetChanged so the rows redraw from the shortened
     * array, and the manager receives that same shortened array. JSONArray.remove(int) needs API
     * level 19 or newer.
     */
    private void removeFromBlacklist(int position, View v) {
        blacklist.remove(position);
        notifyDataSetChanged();
        DaoUtils.getChatTargetManager().updateBlacklist(blacklist);
    }

    @Override
    public int getCount() {
        return blacklist.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the entry as a string; for an object entry, that is its JSON text.
        return blacklist.optString(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each entry is read as an object with headUrl, name and id fields. Missing fields show as
        // empty text, or as ID 0.
        JSONObject jsonObject = blacklist.optJSONObject(position);

        BlacklistHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_blacklist, parent, false);


            holder = new BlacklistHolder();
            holder.swipe = convertView.findViewById(R.id.swipe);
            holder.headPhoto = convertView.findViewById(R.id.tv_header_photo);
            holder.nickname = convertView.findViewById(R.id.tv_nickname);
            holder.idText = convertView.findViewById(R.id.tv_id);
            holder.swipeRight = convertView.findViewById(R.id.swipe_right);

            convertView.setTag(holder);
        } else {
            holder = (BlacklistHolder) convertView.getTag();
        }

        ImageHelper.loadCircleImage(jsonObject.optString("headUrl"), holder.headPhoto, R.drawable.sy_ic_head_male);
        holder.nickname.setText(jsonObject.optString("name"));
        holder.idText.setText("ID：" + jsonObject.optInt("id"));
        // The lambda captures the position of this bind. It is replaced each time the row is
        // rebound, for example after a removal shifts later entries up by one.
        holder.swipeRight.setOnClickListener(v -> removeFromBlacklist(position, v));


        return convertView;
    }

    private static class BlacklistHolder {
        SwipeLayout swipe;
        ImageView headPhoto;
        TextView nickname;
        TextView idText;
        View swipeRight;
    }
}
