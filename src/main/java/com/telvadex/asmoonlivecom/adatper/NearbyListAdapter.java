/*
 * Fills a nearby-users list from UserHome records, showing an avatar, nickname, VIP badge image,
 * optional one-line signature, age, a location label and a divider. The location label comes from
 * the logged-in user's city, or from the province when the city is empty. It is read once in the
 * constructor and shown on every row. Distance visibility follows a flag set through
 * setHasLocation.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.text.TextUtils;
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
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.widget.RoundImageView;

import java.util.List;

public class NearbyListAdapter extends BaseAdapter {
    private Context context;
    private List<UserHome> users;
    private String location;
    /**
     * Set only through setHasLocation, which does not redraw; rows pick up a change the next time
     * they are bound.
     */
    private boolean hasLocation;

    public NearbyListAdapter(Context context,List<UserHome> users) {
        super();
        this.context = context;
        this.users = users;
        // Read once here, so a later change to the logged-in user's city is not seen until a new
        // adapter is built.
        location = AppUser.getInstance().getUser().getCity();
        if (TextUtils.isEmpty(location)){
            location = AppUser.getInstance().getUser().getProvince();
        }
    }

    @Override
    public int getCount() {
        // users must not be null.
        return users.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed, not the UserHome at that position.
        return i ;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        NearbyViewHolder holder = null;
        if (convertView == null){
            holder = new NearbyViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_home_nearby_items,viewGroup,false);
            holder.headImage = (RoundImageView) convertView.findViewById(R.id.iv_home_nearby_head);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_home_nearby_name);
            holder.vipIcon = (ImageView) convertView.findViewById(R.id.iv_vip);
            holder.signatureText = (TextView) convertView.findViewById(R.id.tv_signature);
            holder.baseLayout = (LinearLayout) convertView.findViewById(R.id.ll_home_nearby_base);
            holder.ageText = (TextView) convertView.findViewById(R.id.tv_home_nearby_age);
            holder.cityText = (TextView) convertView.findViewById(R.id.tv_home_nearby_city);
            holder.distanceText = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.dividerView = convertView.findViewById(R.id.v_home_nearby_divider);
            convertView.setTag(holder);
        }else {
            holder = (NearbyViewHolder) convertView.getTag();
        }
        UserHome user = users.get(i);
        ImageHelper.loadImageSafe(user.getHead_image(), holder.headImage, R.drawable.sy_bg_home_place_holder);
        holder.nameText.setText(user.getNickname());
        // Every row loads the same fixed badge image, whatever the user.
        String vipImage = "http://img.example/banner/vip.png";
        ImageHelper.loadImage(vipImage,holder.vipIcon,R.drawable.cjk_ic_nearby_vip);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.baseLayout.getLayoutParams();
        String signature = user.getSignature();
        // The info block sits lower when a signature takes the line above it: its top margin is
        // 38dp with a signature and 28dp without, converted by dip2px, and the other margins are
        // kept from the current params.
        if (!TextUtils.isEmpty(signature)){
            holder.signatureText.setText(signature);
            holder.signatureText.setMaxLines(1);
            holder.signatureText.setMaxEms(10);
            // valueOf("END") resolves to TruncateAt.END, so a signature wider than ten ems on its
            // single line ends in an ellipsis.
            holder.signatureText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            holder.signatureText.setVisibility(View.VISIBLE);
            params.setMargins(params.leftMargin,ApplicationUtil.dip2px(38),params.rightMargin,params.bottomMargin);
        }else {
            holder.signatureText.setVisibility(View.GONE);
            params.setMargins(params.leftMargin,ApplicationUtil.dip2px(28),params.rightMargin,params.bottomMargin);
        }
        holder.baseLayout.setLayoutParams(params);
        holder.ageText.setText(user.getAge() + "岁");
        holder.cityText.setText(location);
        if (hasLocation){
            holder.distanceText.setVisibility(View.VISIBLE);
        }else {
            holder.distanceText.setVisibility(View.GONE);
        }
        // The last row hides its divider and every other row shows it, which also resets recycled
        // rows.
        if (i == users.size() -1){
            holder.dividerView.setVisibility(View.GONE);
        }else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    static class NearbyViewHolder{
        public RoundImageView headImage;
        public TextView nameText;
        public ImageView vipIcon;
        public TextView signatureText;
        public LinearLayout baseLayout;
        public TextView ageText;
        public TextView cityText;
        public View dividerView;
        public TextView distanceText;
    }

    public void setHasLocation(boolean hasLocation){
        this.hasLocation = hasLocation;
    }
}
