/*
 * Fills a two-column discovery grid with user cells. Each cell shows an avatar, a level badge, a
 * name, and an online-status dot with its label. getView inflates a cell only when no recycled
 * view is passed in, sizes it as a square of about half the screen width, and stores its child
 * views in a VideoHolder tag. Later calls reuse that holder and only rebind the AVideo at the
 * given position.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.AVideo;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.RankHelper;

import java.util.List;

public class VideoAdapter extends BaseAdapter {
    /**
     * Labels for offline, busy and online, indexed by status + 1. Status -1, 0 and 1 map to
     * indexes 0, 1 and 2. Any other status throws ArrayIndexOutOfBoundsException while binding.
     */
    private final String[] statusTexts;
    /**
     * Dot drawables in the same order as statusTexts, so one status value picks a matching label
     * and dot.
     */
    private final int[] statusDotIcons;
    private Context context;
    private List<AVideo> videos;

    public VideoAdapter(Context context, List<AVideo> videos) {
        this.statusTexts = new String[]{"离线", "忙碌中", "在线"};
        this.statusDotIcons = new int[]{R.drawable.sy_white_dot, R.drawable.sy_msg_dot, R.drawable.sy_green_dot};
        this.context = context;
        this.videos = videos;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the AVideo, so a caller that needs the model has to
        // read the list it supplied.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoHolder videoHolder;
        View itemView;
        if (convertView != null) {
            itemView = convertView;
            videoHolder = (VideoHolder) convertView.getTag();
        } else {
            videoHolder = new VideoHolder();
            itemView = LayoutInflater.from(this.context).inflate(R.layout.fragment_discovery_video_item, parent, false);
            videoHolder.avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            videoHolder.nameView = (TextView) itemView.findViewById(R.id.tv_name);
            videoHolder.statusView = (TextView) itemView.findViewById(R.id.tv_status);
            videoHolder.backgroundView = itemView.findViewById(R.id.view_bg);
            videoHolder.rankView = (TextView) itemView.findViewById(R.id.iv_rank_level);
            videoHolder.layoutParent = itemView.findViewById(R.id.layout_parent);
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) videoHolder.layoutParent.getLayoutParams();
            // Half the screen width minus a 6 dp margin, used for both width and height so cells
            // are square. For example, with a 1080 px screen and dip2px(6.0f) returning 18, each
            // side is 540 - 18 = 522 px.
            int cellSize = (ApplicationUtil.getScreenWidth(this.context) / 2) - ApplicationUtil.dip2px(6.0f);
            params.height = cellSize;
            params.width = cellSize;
            videoHolder.layoutParent.setLayoutParams(params);
            itemView.setTag(videoHolder);
        }
        AVideo videoModel = this.videos.get(position);
        // The badge drawable depends on both level and sex, and the level number is drawn as text
        // on top of that background.
        int rankIcon = RankHelper.getHelper().getRankIconBy(videoModel.getLevel(), videoModel.getSex());
        ImageHelper.loadRoundImageForHome(videoModel.getAvatar(), videoHolder.avatarView, 10, R.drawable.sy_bg_home_place_holder);
        videoHolder.rankView.setBackgroundResource(rankIcon);
        videoHolder.rankView.setText(videoModel.getLevel() + "");
        videoHolder.nameView.setText(videoModel.getName());
        // The dot and the label are both set on every bind, so a recycled cell never keeps the
        // previous user's status.
        videoHolder.backgroundView.setBackgroundResource(this.statusDotIcons[videoModel.getStatus() + 1]);
        videoHolder.statusView.setText(this.statusTexts[videoModel.getStatus() + 1]);
        return itemView;
    }

    /**
     * Caches the cell's child views, so findViewById runs once per inflated cell instead of on
     * every bind.
     */
    static class VideoHolder {
        ImageView avatarView;
        View backgroundView;
        TextView nameView;
        public View layoutParent;
        public TextView rankView;
        TextView statusView;
    }
}
