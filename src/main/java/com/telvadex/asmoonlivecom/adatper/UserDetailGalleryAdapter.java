/*
 * Pages a user's album photos in a ViewPager, with one zoom_image_layout page per AlbumRobot. Each
 * page is added to the container and returned as its own key, and destroyItem removes it again.
 * Which image a page shows depends on the photo's recommend flag and the signed-in user's noble
 * value.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZUserDetailGalleryActivity;
import com.telvadex.asmoonlivecom.bean.AlbumRobot;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ImageHelper;

import java.util.List;

public class UserDetailGalleryAdapter extends PagerAdapter {

    private List<AlbumRobot> robots;
    private Context context;

    public UserDetailGalleryAdapter(Context c, List<AlbumRobot> robots){
        this.context=c;
        this.robots=robots;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return robots.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Size is never negative, so pages are always reported as changed and rebuilt on
        // notifyDataSetChanged.
        if (robots.size() >= 0) {
            return PagerAdapter.POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.zoom_image_layout, container, false);
        final ImageView imv = (ImageView) v.findViewById(R.id.zoom_image_view);
        // Tapping the v_click overlay closes the screen; because of the cast, the context must be
        // an LdpZUserDetailGalleryActivity, or the tap throws ClassCastException.
        v.findViewById(R.id.v_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LdpZUserDetailGalleryActivity)context).onBackPressed();
            }
        });
        AlbumRobot robot = robots.get(position);
        // The full path is shown when is_recommend is 0 or the user's noble is 1; otherwise the
        // thumb goes through loadRobotImage.
        if(robot.getIs_recommend()==0|| AppUser.getInstance().getUser().getNoble()==1) {
            ImageHelper.loadGalleryImage(robot.getPath(), imv, R.drawable.sy_gallery_empty_photo);
        }else{
            ImageHelper.loadRobotImage(robot.getThumb(), imv, 5);
        }
        container.addView(v);
        return v;
    }
}
