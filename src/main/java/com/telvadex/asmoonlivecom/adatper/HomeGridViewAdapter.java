/*
 * Binds a list of UserHome entries to cards in an adapter-backed grid. getView inflates a card
 * only when no recycled view is passed in, caches its child views in a ViewHolder through setTag,
 * and sizes the photo area to a square. It then fills level, name and online status, and shows
 * either anchor age and price or noble markers, depending on the user's sex value.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.UserHome;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.RankHelper;
import com.telvadex.asmoonlivecom.widget.CustomRoundAngleImageView;

import java.util.List;

/**
 * 首页 grid view 适配器
 */
public class HomeGridViewAdapter extends BaseAdapter {

    private List<UserHome> users;
    private Context context;

    /**
     * Backgrounds for the status dot, picked by index in getView: index 1 for online values 0 and
     * 1, index 2 for any other value.
     */
    private final int [] dotIconIds = {
            R.drawable.sy_white_dot,R.drawable.sy_green_dot,R.drawable.sy_msg_dot
    };

    public HomeGridViewAdapter( Context context,List <UserHome> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size ();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the UserHome at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder ();
            // Passing the parent with attachToRoot false gives the card layout params suited to
            // the parent without adding it to the parent yet.
            convertView = LayoutInflater.from (context).inflate (R.layout.fragment_home_inside_items,parent,false);
            holder.photoSizeLayout = (RelativeLayout) convertView.findViewById (R.id.rl_inside_user_photo_size);
            holder.photoView = (CustomRoundAngleImageView) convertView.findViewById (R.id.home_inside_user_photo);
            holder.nameView = (TextView) convertView.findViewById (R.id.tv_user_name);
            holder.statusView = (TextView) convertView.findViewById (R.id.tv_status);
            holder.vipIcon = (ImageView) convertView.findViewById (R.id.home_inside_user_vip);
            holder.levelView = (TextView) convertView.findViewById (R.id.home_inside_user_level);
            holder.ageView = (TextView) convertView.findViewById (R.id.tv_home_age);
            holder.priceView = (TextView) convertView.findViewById (R.id.tv_home_price);
            holder.bgView = convertView.findViewById(R.id.view_bg);
            holder.anchorInfoView = convertView.findViewById (R.id.ll_anchor_info);
            // 动态设置长宽
            LinearLayout. LayoutParams param = (LinearLayout.LayoutParams) holder.photoSizeLayout.getLayoutParams ();
            // Example: on a 1080px-wide screen where dip2px(6.0F) returns 18, the width is 540 -
            // 18 = 522px.
            param.width = ApplicationUtil.getScreenWidth(context) / 2 - ApplicationUtil.dip2px (6.0F);
            // Dividing by 1 keeps the height equal to the width, so the photo area is square.
            param.height = param.width / 1;
            holder.photoSizeLayout.setLayoutParams (param);
            holder.nobleIcon = (ImageView) convertView.findViewById (R.id.iv_ic_home_noble);
            holder.nobleStroke = convertView.findViewById (R.id.v_noble_stroke);

            // The holder rides on the view, so a recycled card skips every findViewById lookup.
            convertView.setTag (holder);
        } else {
            holder = (ViewHolder) convertView.getTag ();
        }

        // Binding is skipped when the list is empty, leaving the card with whatever it showed
        // before.
        if (users.size () > 0) {
            UserHome user = users.get (position);
            // The rank badge depends on both level and sex, so the same level can show a different
            // background for each sex.
            int resId = RankHelper.getHelper ().getRankIconBy (user.getLevel (),user.getSex ());

            holder.levelView.setBackgroundResource (resId);
            holder.levelView.setText (user.getLevel () + "");
            holder.nameView.setText (user.getNickname ());

            // Online 0 shows the private-message label and 1 shows the video label, both on the
            // green dot; any other value shows the busy label on the message dot.
            if (user.getOnline () == 0) {
                holder.bgView.setBackgroundResource (dotIconIds[1]);
                holder.statusView.setText ("可私信");
            } else if (user.getOnline () == 1) {
                holder.bgView.setBackgroundResource (dotIconIds[1]);
                holder.statusView.setText ( "可视频");
            } else {
                holder.bgView.setBackgroundResource (dotIconIds[2]);
                holder.statusView.setText ("忙碌中");
            }

            // Cards are recycled, so each branch sets the visibility of the views it touches;
            // without that, a reused card would keep the previous user's anchor info or noble
            // markers.
            if (user.getSex () == 2) { // 主播
                holder.anchorInfoView.setVisibility (View.VISIBLE);
                holder.nobleIcon.setVisibility (View.GONE);
                holder.nobleStroke.setVisibility (View.GONE);
                // The resource format strings take age then bust, and the video price, in that
                // order.
                holder.ageView.setText (String.format (context.getString (R.string.anchor_info),user.getAge (),user.getBust ()));
                holder.priceView.setText (String.format (context.getString (R.string.anchor_info_price),user.getVideo_price ()));
                // 用户头像
                ImageHelper.loadRoundImageForHome (user.getHead_image (),holder.photoView,10,R.drawable.sy_bg_home_place_holder);
            }else { // 用户
                holder.anchorInfoView.setVisibility (View.GONE);
                // 用户头像
                ImageHelper.loadRoundImageForHome (user.getHead_image (),holder.photoView,10,R.drawable.vnmk_header_list_defualt);

                // Zero hides both noble markers; any other value shows both.
                if (user.getNoble () == 0) { // 非贵族

                    holder.nobleIcon.setVisibility (View.GONE);
                    holder.nobleStroke.setVisibility (View.GONE);

                }else { // 贵族
                    holder.nobleIcon.setVisibility (View.VISIBLE);
                    holder.nobleStroke.setVisibility (View.VISIBLE);
                }
            }
        }

        return convertView;
    }

    /**
     * Caches the child views of one inflated card so getView can rebind them without searching the
     * layout again.
     */
    static class ViewHolder {
        /**
         * 用户信息布局
         */
        public RelativeLayout photoSizeLayout;
        /**
         * 用户头像
         */
        public CustomRoundAngleImageView photoView;
        /**
         * 用户名字
         */
        public TextView nameView;
        /**
         * 用户状态
         */
        public TextView statusView;
        /**
         * 用户vip 状态
         */
        public ImageView vipIcon;
        /**
         * 用户等级
         */
        public TextView levelView;
        /**
         * 主播年龄
         */
        public TextView ageView;
        /**
         * 主播价格
         */
        public TextView priceView;
        /**
         * 状态图标
         */
        public View bgView;
        /**
         * 主播信息布局
         */
        public View anchorInfoView;

        /**
         * The noble icon and its stroke are always shown or hidden together, and both are hidden
         * for anchors.
         */
        public ImageView nobleIcon;
        public View nobleStroke;
    }
}
