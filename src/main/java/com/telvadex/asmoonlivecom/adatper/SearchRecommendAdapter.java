/*
 * Shows recommended users as rows with a circular avatar, nickname, signature and city. Tapping
 * the avatar opens that user's detail screen. Rows reuse recycled views through a small holder,
 * and the click listener is rebound on each bind so it always carries the row's current user.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZUserDetailsActivity;
import com.telvadex.asmoonlivecom.bean.UserHome;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;

import java.util.List;

public class SearchRecommendAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<UserHome> userList;

    /**
     * Caches the four views of one inflated row so that a recycled row skips the findViewById
     * calls.
     */
    private class RecommendViewHolder {
        private ImageView headPhoto;
        private TextView nicknameText;
        private TextView signatureText;
        private TextView locationText;
    }

    public SearchRecommendAdapter(Context context, List<UserHome> userList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.userList = userList;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, though getItem and getView still need a non-null list
        // whenever the count is above 0.
        return userList != null ? userList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return userList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        RecommendViewHolder holder;
        // The user is read before any inflation so that both the binding and the click listener
        // below use the same record.
        final UserHome user = userList.get(i);
        if (convertView == null) {
            holder = new RecommendViewHolder();
            convertView = inflater.inflate(R.layout.item_search_recommend, viewGroup, false);
            holder.headPhoto = convertView.findViewById(R.id.iv_header_photo);
            holder.nicknameText = convertView.findViewById(R.id.tv_nickname);
            holder.signatureText = convertView.findViewById(R.id.tv_signature);
            holder.locationText = convertView.findViewById(R.id.tv_location);
            convertView.setTag(holder);
        } else {
            holder = (RecommendViewHolder) convertView.getTag();
        }

        // Loaded as a circle, with a female default head drawable used as the placeholder.
        ImageHelper.loadCircleImage(user.getHead_image(), holder.headPhoto,
                R.drawable.sy_ic_head_female);
        holder.nicknameText.setText(user.getNickname());
        holder.signatureText.setText(user.getSignature());
        holder.locationText.setText(user.getCity());

        // A new listener is set on every bind, so the detail screen always gets the id of the user
        // now shown, under the key "USER_ID".
        holder.headPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putString("USER_ID", user.getId());
                ApplicationUtil.jumpToActivity(context,
                        LdpZUserDetailsActivity.class, args);
            }
        });

        return convertView;
    }
}
