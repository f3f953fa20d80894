/*
 * Builds rows for a list of Guard records, each pairing a guarding user (user_info) with an anchor
 * (anchor_info) and showing the gold amount on every row. A row has two alternative layouts:
 * status 1 shows both avatars side by side, and any other status shows one avatar with a nickname
 * and level badge. The type string given at construction and the logged-in user's sex, read from
 * AppUser at bind and tap time, decide whose avatar the single-avatar layout shows. They also
 * decide which avatar taps open a user detail page.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZUserDetailsActivity;
import com.telvadex.asmoonlivecom.bean.Guard;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.RankHelper;
import com.telvadex.asmoonlivecom.widget.RoundRectLayout;

import java.util.List;

/**
 *
 * TA的守护， 与我守护adapter
 */
public class MyGuardAdapter extends BaseAdapter {
    private List<Guard> guards;
    private Context context;

    /**
     * Compared with "1" both when binding and on clicks; with "1", the single avatar always shows
     * the guarding user and a tap on it does nothing. It must not be null, since equals is called
     * on it.
     */
    private String type = "0";

    public MyGuardAdapter(Context context, List<Guard> guards, String type) {
        this.context = context;
        this.guards = guards;
        this.type = type;
    }

    @Override
    public int getCount() {
        return guards != null ? guards.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return guards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the Guard record's own id, not the position.
        return guards.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Guard guard = guards.get(position);
        GuardHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_my_guard_item, parent, false);
            holder = new GuardHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GuardHolder) convertView.getTag();
        }
        // Every bind goes through the holder, which stores the guard so that its click handling
        // acts on the row currently shown.
        holder.bind(guard);
        return convertView;
    }

    private class GuardHolder {
        private RoundRectLayout guardItem1Layout;
        private RelativeLayout guardItem2Layout;
        private TextView guardValueText1;
        private TextView guardValueText2;
        private ImageView head1;
        private ImageView head2;
        private ImageView head3;
        private TextView nameText;
        private TextView levelText;
        private Guard guard;

        public GuardHolder(View itemView) {
            guardItem1Layout = (RoundRectLayout) itemView.findViewById(R.id.guard_item1);
            guardItem2Layout = (RelativeLayout) itemView.findViewById(R.id.guard_item2);
            head1 = (ImageView) itemView.findViewById(R.id.head1);
            head2 = (ImageView) itemView.findViewById(R.id.head2);
            head3 = (ImageView) itemView.findViewById(R.id.head3);
            guardValueText1 = (TextView) itemView.findViewById(R.id.txt_guard_value);
            nameText = (TextView) itemView.findViewById(R.id.text_name);
            levelText = (TextView) itemView.findViewById(R.id.text_level);
            guardValueText2 = (TextView) itemView.findViewById(R.id.txt_guard_value2);
            // Tags 1, 2 and 3 tell onItemClick which avatar was tapped, since all three share one
            // listener.
            head1.setTag(1);
            head2.setTag(2);
            head3.setTag(3);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(v);
                }
            };
            head1.setOnClickListener(onClickListener);
            head2.setOnClickListener(onClickListener);
            head3.setOnClickListener(onClickListener);
        }

        private void onItemClick(View v) {
            int tag = (int) v.getTag();
            User currentUser = AppUser.getInstance().getUser();

            // Tag 1 is the guarding user's avatar in the two-avatar layout; a male viewer cannot
            // open it.
            if (tag == 1 && currentUser.getSex() == User.MALE) {
                return;
            }

            if (type.equals("1") && tag == 3) {
                //主播

                return;
            }

            // Every tap that passes the checks above opens the detail page of the person the
            // tapped head shows.
            Bundle bundle = new Bundle();

            // Picks whose id to open: tag 1 gives user_info; tag 3 gives user_info for a female
            // viewer and anchor_info otherwise, matching what bind put there; tag 2 always gives
            // anchor_info.
            boolean showsGuardingUser = tag == 1 || (tag == 3 && currentUser.getSex() == User.FEMALE);
            bundle.putString("USER_ID", showsGuardingUser ? guard.getUser_info().getId() : guard.getAnchor_info().getId());
            ApplicationUtil.jumpToActivity(context, LdpZUserDetailsActivity.class, bundle);

        }

        public void bind(Guard guard) {
            this.guard = guard;
            User currentUser = AppUser.getInstance().getUser();

            // Status 1 shows the two-avatar layout and hides the other, and the else branch does
            // the reverse, so a recycled row switches cleanly between them.
            if (guard.getStatus() == 1) {
                guardItem1Layout.setVisibility(View.VISIBLE);
                guardItem2Layout.setVisibility(View.GONE);
                guardItem1Layout.setCornerRadius(10);
                ImageHelper.loadCircleImage(guard.getUser_info().getHead_image(), head1, R.drawable.sy_ic_head_male);
                ImageHelper.loadCircleImage(guard.getAnchor_info().getHead_image(), head2, R.drawable.sy_ic_head_female);
            } else {
                guardItem2Layout.setVisibility(View.VISIBLE);
                guardItem1Layout.setVisibility(View.GONE);

                // The single avatar shows the guarding user when type is "1" or the viewer is
                // female, and the anchor otherwise; the second argument to getRankIconBy is 1 for
                // the user's level and 2 for the anchor's.
                if (type.equals("1") || ( currentUser.getSex() == User.FEMALE)) {
                    ImageHelper.loadCircleImage(guard.getUser_info().getHead_image(), head3, R.drawable.sy_ic_head_male);
                    nameText.setText(guard.getUser_info().getNickname());

                    String level = guard.getUser_info().getLevel();

                    // level must be a decimal integer string, since Integer.parseInt throws
                    // NumberFormatException otherwise.
                    int res = RankHelper.getHelper().getRankIconBy(Integer.parseInt(level), 1);
                    levelText.setBackgroundResource(res);
                    levelText.setText(level);
                } else {
                    ImageHelper.loadCircleImage(guard.getAnchor_info().getHead_image(), head3, R.drawable.sy_ic_head_female);
                    nameText.setText(guard.getAnchor_info().getNickname());

                    String level = guard.getAnchor_info().getLevel();
                    int res = RankHelper.getHelper().getRankIconBy(Integer.parseInt(level), 2);
                    levelText.setBackgroundResource(res);
                    levelText.setText(level);
                }

            }

            // Gold is parsed to an int, formatted into the text_guard_value string, and set on
            // both layouts' labels so whichever layout is visible shows it; non-numeric gold
            // throws NumberFormatException.
            String guardValue = String.format(context.getResources().getString(R.string.text_guard_value), Integer.parseInt(guard.getGold()));
            guardValueText1.setText(guardValue);
            guardValueText2.setText(guardValue);
        }
    }
}
