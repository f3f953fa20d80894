/*
 * Shows a list of Invite records, one row each with avatar, nickname and two amounts derived from
 * the record's string totals. Both amounts are divided by the ratio from the user config manager.
 * How the second amount is shown depends on the current user's sex. Rows are recycled through an
 * ExtendDetailItemHolder kept in the view tag.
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
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.Invite;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ImageHelper;

import java.util.List;

public class ExtendDetailAdapter extends BaseAdapter {
    private List<Invite> inviteList;
    private LayoutInflater inflater;

    public ExtendDetailAdapter(Context context, List<Invite> inviteList) {
        this.inviteList = inviteList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return inviteList.size();
    }

    @Override
    public Object getItem(int position) {
        return inviteList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is filled with findViewById only when a row is inflated, and read back from
        // the tag for recycled rows.
        ExtendDetailItemHolder extendDetailItemHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_invite, parent, false);
            extendDetailItemHolder = new ExtendDetailItemHolder();
            extendDetailItemHolder.avatarView =
                    (ImageView) convertView.findViewById(R.id.iv_header_photo);
            extendDetailItemHolder.nicknameView =
                    (TextView) convertView.findViewById(R.id.tv_nickname);
            extendDetailItemHolder.goldView = (TextView) convertView.findViewById(R.id.tv_gold);
            extendDetailItemHolder.drawView = (TextView) convertView.findViewById(R.id.tv_draw);
            convertView.setTag(extendDetailItemHolder);
        } else {
            extendDetailItemHolder = (ExtendDetailItemHolder) convertView.getTag();
        }
        if (getCount() > 0) {
            Invite invite = inviteList.get(position);
            ImageHelper.loadCircleImage(invite.getHead_image(), extendDetailItemHolder.avatarView,
                    R.drawable.sy_ic_head_male);
            extendDetailItemHolder.nicknameView.setText(invite.getNickname());
            // Integer division truncates: a total_extend of "250" with ratio 100 shows 2. The
            // string must parse as an int and the ratio must not be zero, or this line throws.
            int diamond = Integer.parseInt(invite.getTotal_extend())
                    / AppSys.getInstance().getUserConfigManager().getRatio();
            extendDetailItemHolder.goldView.setText(diamond + "");
            // A sex of 1 shows total_amount as received. Otherwise "0" is shown unchanged and any
            // other value is divided by the ratio as a double, so "150" with ratio 100 shows 1.5.
            if (AppUser.getInstance().getUser().getSex() == 1) {
                extendDetailItemHolder.drawView.setText(invite.getTotal_amount());
            } else {
                if (invite.getTotal_amount().equals("0")) {
                    extendDetailItemHolder.drawView.setText(invite.getTotal_amount());
                } else {
                    double totalAmount = Double.parseDouble(invite.getTotal_amount())
                            / AppSys.getInstance().getUserConfigManager().getRatio();
                    extendDetailItemHolder.drawView.setText(totalAmount + "");
                }
            }
        }
        return convertView;
    }

    private class ExtendDetailItemHolder {
        private ImageView avatarView;
        private TextView nicknameView;
        private TextView goldView;
        private TextView drawView;
    }
}
