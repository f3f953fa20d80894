/*
 * Fills a ranking list from a JSONArray of user objects, numbering the rows from 4 onward. The
 * type value acts in two places: only type 2 lets a header tap open the user details screen, and
 * only type 2 shows the support button. That button passes the user's id, avatar and nickname to
 * the optional popup listener. showActions switches a separate view, and rows are recycled through
 * a holder kept in the view tag.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZUserDetailsActivity;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.widget.ImageCircleView;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankItem2Adapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private JSONArray items;
    /**
     * Controls only the visibility of the v_hide view in each row.
     */
    private boolean showActions;
    private OnPopupPanelListener popupListener;
    /**
     * Only the value 2 enables the details jump and the support button; any other value leaves
     * both off.
     */
    private int type;

    public RankItem2Adapter(Context context, JSONArray items, boolean showActions, int type) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.showActions = showActions;
        this.type = type;
    }

    /**
     * Runs on every header tap but returns early unless type is 2 and the id is non-empty.
     * optString gives "" for a missing user_id, so such rows never navigate.
     */
    private void openUserDetails(String userId) {
        if (type != 2) {
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("USER_ID", userId);
        ApplicationUtil.jumpToActivity(context, LdpZUserDetailsActivity.class, bundle);
    }

    @Override
    public int getCount() {
        return items.length();
    }

    @Override
    public Object getItem(int position) {
        return items.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each entry is expected to be a JSON object; for an entry that is not one, optJSONObject
        // gives null here.
        final JSONObject object = items.optJSONObject(position);
        RankItemViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_rank, parent, false);
            holder = new RankItemViewHolder();
            holder.rankView = convertView.findViewById(R.id.tv_num);
            holder.headerView = convertView.findViewById(R.id.iv_header_photo);
            holder.nicknameView = convertView.findViewById(R.id.tv_nickname);
            holder.idView = convertView.findViewById(R.id.tv_id);
            holder.hideView = convertView.findViewById(R.id.v_hide);
            holder.supportView = convertView.findViewById(R.id.tv_support);
            convertView.setTag(holder);
        } else {
            holder = (RankItemViewHolder) convertView.getTag();
        }
        // The shown rank is position + 4, so position 0 reads 4 and position 5 reads 9.
        holder.rankView.setText(String.valueOf(position + 4));
        // A missing sex field defaults to 1 and selects the male placeholder; any other value
        // selects the female one.
        int sex = object.optInt("sex", 1);
        int res;
        if (sex == 1) {
            res = R.drawable.sy_ic_head_male;
        } else {
            res = R.drawable.sy_ic_head_female;
        }
        ImageHelper.loadImage(object.optString("head_image"), holder.headerView, res);
        holder.nicknameView.setText(object.optString("nickname"));
        final String userId = object.optString("user_id");
        holder.idView.setText("ID：" + userId);
        // The listener is replaced on each bind so that it captures this row's user id and not one
        // from a recycled row.
        holder.headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserDetails(userId);
            }
        });
        holder.hideView.setVisibility(showActions ? View.VISIBLE : View.GONE);
        if (type == 2) {
            holder.supportView.setVisibility(View.VISIBLE);
            // At click time it reads the fields again from the captured object and passes
            // head_image as the url argument.
            holder.supportView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupListener != null) {
                        popupListener.popupPanel(object.optString("user_id"), object.optString("head_image"), object.optString("nickname"));
                    }
                }
            });
        } else {
            // The else branch hides the button so a recycled row bound with another setting does
            // not keep it.
            holder.supportView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Optional; until it is set, taps on the support button do nothing.
     */
    public void setOnPopupPanelListener(OnPopupPanelListener popupListener) {
        this.popupListener = popupListener;
    }

    public interface OnPopupPanelListener {
        void popupPanel(String userId, String url, String nickname);
    }

    /**
     * Caches one row's views so that recycled rows skip the findViewById lookups.
     */
    private class RankItemViewHolder {
        TextView rankView;
        ImageCircleView headerView;
        TextView nicknameView;
        TextView idView;
        TextView supportView;
        View hideView;
    }
}
