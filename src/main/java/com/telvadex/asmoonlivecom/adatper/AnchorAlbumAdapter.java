/*
 * Displays an anchor's AlbumRobot photos as square cells, two per row, reusing the album item
 * layout. For each cell, the loader is chosen from the photo's recommend flag and the current
 * user's noble value. The same photo can therefore be drawn differently for different users.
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

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.AlbumRobot;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;

import java.util.List;

public class AnchorAlbumAdapter extends BaseAdapter {

    private List<AlbumRobot> robots;
    private Context context;

    public AnchorAlbumAdapter(Context context, List<AlbumRobot> items) {
        this.context = context;
        this.robots = items;
    }

    @Override
    public int getCount() {
        return robots.size();
    }

    @Override
    public Object getItem(int position) {
        return robots.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View mView, ViewGroup parent) {
        AnchorAlbumHolder holder;
        if (mView == null) {
            holder = new AnchorAlbumHolder();
            mView = LayoutInflater.from(context).inflate(R.layout.activity_album_item, parent, false);
            holder.sizeLayout = mView.findViewById(R.id.rl_album_size);
            holder.image = mView.findViewById(R.id.img_album_item_pic);
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) mView.getLayoutParams();
            // Both sides are set to the same value, which makes the cell square. A 1080 px screen
            // with dip2px(15) returning 45 gives (1080 - 45) / 2 = 517 px.
            params.height = params.width = (ApplicationUtil.getScreenWidth(context) - ApplicationUtil.dip2px(15)) / 2;
            holder.sizeLayout.setLayoutParams(params);
            mView.setTag(holder);
        } else {
            holder = (AnchorAlbumHolder) mView.getTag();
        }
        // A photo is loaded with loadImageSafe and a loading placeholder when is_recommend is 0 or
        // the current user's noble is 1. Otherwise it goes through loadRobotImage. Because of
        // short-circuit evaluation, the user is only looked up when is_recommend is non-zero.
        if (robots.get(position).getIs_recommend() == 0 || AppUser.getInstance().getUser().getNoble() == 1) {
            ImageHelper.loadImageSafe(robots.get(position).getThumb(), holder.image, R.drawable.vnmk_bg_loading_default);
        } else {
            ImageHelper.loadRobotImage(robots.get(position).getThumb(), holder.image, 5);
        }

        return mView;
    }

    static class AnchorAlbumHolder {
        public RelativeLayout sizeLayout;
        public ImageView image;
    }
}
