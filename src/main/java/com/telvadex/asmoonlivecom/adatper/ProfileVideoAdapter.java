/*
 * Renders video thumbnails with a like count in a grid on top of CommonBaseAdapter, which supplies
 * data and inflater. The source flag chooses the context: from the profile, the checking overlay
 * appears on any video whose status is not 1. Whether the cover is blurred depends on playback
 * history, the video's is_show flag and the current user's noble value.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.VideoModel;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.GlideUtil;
import com.telvadex.asmoonlivecom.util.VideoManager;
import com.telvadex.asmoonlivecom.widget.RoundImageView;

import java.util.List;

public class ProfileVideoAdapter extends CommonBaseAdapter<VideoModel> {

    private int source;//来源：FROM_PROFILE 时显示审核中遮罩

    public static final int FROM_PROFILE = 0;
    public static final int FROM_HOME = 1;

    public ProfileVideoAdapter(List<VideoModel> data, Context context, int source) {
        super(data, context);
        this.source = source;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoModel model = data.get(position);
        if (convertView == null) convertView = inflater.inflate(R.layout.item_video_profile, null);
        RoundImageView appLogo = ViewHolder.get(convertView, R.id.iv_video_profile);
        TextView btnPlayerLike = ViewHolder.get(convertView, R.id.tv_like_count);
        RelativeLayout rl_video_checking = ViewHolder.get(convertView, R.id.rl_video_checking);
        // The overlay is reset to hidden first, so that recycled rows and the home source never
        // keep it.
        rl_video_checking.setVisibility(View.GONE);
        //审核中
        if (source == FROM_PROFILE) {
            rl_video_checking.setVisibility(model.getStatus() == 1 ? View.GONE : View.VISIBLE);
        }
        // Prefixing an empty string makes the argument a String, so setText shows the value as
        // text.
        btnPlayerLike.setText(""+model.getClick());
        // A video already played always gets a sharp cover. Otherwise the cover is blurred only
        // when is_show is 0 and the current user's noble value is 0; a nonzero value in either one
        // gives the sharp cover.
        if (VideoManager.getInstance().hasPlayed(model.getId())) {
            GlideUtil.loadImage(appLogo, model.getFirst_photo(), R.drawable.vnmk_bg_loading_default);
        } else {
            // 封面层
            if (model.getIs_show() == 0 && AppUser.getInstance().getUser().getNoble() == 0) {
                GlideUtil.loadBlurImage(appLogo, model.getFirst_photo(), 15, 3, R.drawable.vnmk_bg_loading_default);
            } else {
                GlideUtil.loadImage(appLogo, model.getFirst_photo(), R.drawable.vnmk_bg_loading_default);
            }
        }
        return convertView;
    }
}
