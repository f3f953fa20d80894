/*
 * Shows AlbumRobot thumbnails in a two-column grid. Each cell is sized once, when it is first
 * inflated, from the screen width. On each bind, the robot's visible flag picks one of two
 * ImageHelper loaders, and the robot is stored on the image view.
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
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;

import java.util.List;

public class AlbumRobotAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<AlbumRobot> robots;

    public AlbumRobotAdapter(Context context, List<AlbumRobot> items) {
        // The inflater is built from the application context. Its context is also used later to
        // measure the screen width.
        inflater = LayoutInflater.from(context.getApplicationContext());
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
    public View getView(int position, View convertView, ViewGroup parent) {

        AlbumRobotHolder holder;
        if (convertView == null) {
            holder = new AlbumRobotHolder();
            convertView = inflater.inflate(R.layout.activity_robot_album_items, parent, false);
            holder.sizeLayout = convertView.findViewById(R.id.rl_album_size);
            holder.image = convertView.findViewById(R.id.robot_img);
            AbsListView.LayoutParams param = (AbsListView.LayoutParams) convertView.getLayoutParams();
            // Width is half the screen minus 8 px and height is half the screen, so cells are
            // slightly taller than wide. A 1080 px screen gives 532 × 540.
            int width = ApplicationUtil.getScreenWidth(inflater.getContext()) / 2 - 8;
            int height = ApplicationUtil.getScreenWidth(inflater.getContext()) / 2;
            param.width = width;
            param.height = height;
            holder.sizeLayout.setLayoutParams(param);

            convertView.setTag(holder);
        } else {
            holder = (AlbumRobotHolder) convertView.getTag();
        }
        AlbumRobot robot = robots.get(position);
        // A visible value of 0 goes through loadRobotImage, and any other value goes through
        // loadRoundImage. Both pass 10 as the third argument.
        if (robot.getVisible() == 0) {
            ImageHelper.loadRobotImage(robot.getThumb(), holder.image, 10);
        } else {
            ImageHelper.loadRoundImage(robot.getThumb(), holder.image, 10, 0);
        }
        // Stores the bound AlbumRobot on the image view, so it can be read back from the view with
        // getTag().
        holder.image.setTag(robot);
        return convertView;
    }

    private class AlbumRobotHolder {
        public RelativeLayout sizeLayout;
        public ImageView image;
    }
}
