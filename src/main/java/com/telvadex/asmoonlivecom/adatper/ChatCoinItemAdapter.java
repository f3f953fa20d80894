/*
 * Lists coin purchase options as single-choice cards. click marks the item at the given position
 * as checked, clears every other item, then refreshes. getView reads that flag back to draw the
 * selected state. Selection therefore lives in the Consume objects themselves, which are the
 * entries of the caller's own list. Each card shows badges for the default option, a title, an
 * optional subtitle, a struck-through original price, the discounted price and an optional
 * bonus-coin line. Views are kept in a ViewHolder on the row tag.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.Consume;
import com.telvadex.asmoonlivecom.util.SpannableStringUtils;

import java.util.List;

public class ChatCoinItemAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list is stored as given; click writes the check flag into its elements.
     */
    private List<Consume> consumes;
    private LayoutInflater inflater;

    public ChatCoinItemAdapter(Context context, List<Consume> consumes) {
        this.context = context;
        this.consumes = consumes;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A position outside the list leaves every item unchecked. A null or empty list is skipped,
     * but the refresh still runs.
     */
    public void click(int position) {
        if (consumes != null && consumes.size() > 0) {
            for (int i = 0; i < consumes.size(); i++) {
                if (position == i) {
                    consumes.get(i).setCheck(true);
                } else {
                    consumes.get(i).setCheck(false);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return consumes.size();
    }

    @Override
    public Object getItem(int position) {
        return consumes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Consume item = consumes.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chat_coin, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.contentLayout = convertView.findViewById(R.id.rl_chat_coin_content);
            viewHolder.discountImage = convertView.findViewById(R.id.iv_discount);
            viewHolder.recommendImage = convertView.findViewById(R.id.iv_recommend);
            viewHolder.titleText = convertView.findViewById(R.id.tv_title);
            viewHolder.subTitleText = convertView.findViewById(R.id.tv_sub_title);
            viewHolder.sendGoldText = convertView.findViewById(R.id.tv_send_gold);
            viewHolder.discountPriceText = convertView.findViewById(R.id.tv_discount_price);
            viewHolder.priceText = convertView.findViewById(R.id.tv_price);
            viewHolder.checkImage = convertView.findViewById(R.id.iv_coin_check);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A default_select of 1 shows both the discount and the recommend badges; any other value
        // hides both. Every view is set in both branches because a recycled row still carries the
        // previous item's state.
        if (item.getDefault_select() == 1) {
            viewHolder.discountImage.setVisibility(View.VISIBLE);
            viewHolder.recommendImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.discountImage.setVisibility(View.GONE);
            viewHolder.recommendImage.setVisibility(View.GONE);
        }

        viewHolder.titleText.setText(item.getTitle());
        // An empty or null subtitle hides the subtitle view instead of leaving old text in a
        // recycled row.
        if (!TextUtils.isEmpty(item.getSub_title())) {
            viewHolder.subTitleText.setText(item.getSub_title());
            viewHolder.subTitleText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.subTitleText.setVisibility(View.GONE);
        }
        // The original-price label is built through SpannableStringUtils with strikethrough
        // applied, while the discounted price below is plain text.
        SpannableStringBuilder ssb = SpannableStringUtils.getBuilder("原价：").append(item.getPrice() + "元").setStrikethrough().create();
        viewHolder.priceText.setText(ssb);
        viewHolder.discountPriceText.setText(item.getDiscount_price() + "元");
        // send_good is a string. The bonus line appears only when it is non-empty and not exactly
        // "0": "5" shows "送5金币", while "" or "0" hides the line.
        if (!TextUtils.isEmpty(item.getSend_good()) && !"0".equals(item.getSend_good())) {
            viewHolder.sendGoldText.setText("送" + item.getSend_good() + "金币");
            viewHolder.sendGoldText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.sendGoldText.setVisibility(View.GONE);
        }

        // The check icon's selected state and the card background both follow isCheck. Both are
        // set in each branch so a recycled card doesn't keep a stale highlight.
        if (item.isCheck()) {
            viewHolder.checkImage.setSelected(true);
            viewHolder.contentLayout.setBackgroundResource(R.drawable.sy_bg_chat_coin_selected);
        } else {
            viewHolder.checkImage.setSelected(false);
            viewHolder.contentLayout.setBackgroundResource(R.drawable.sy_bg_vip_normal);
        }

        return convertView;
    }

    private class ViewHolder {
        private RelativeLayout contentLayout;
        private ImageView discountImage;
        private ImageView recommendImage;
        private TextView titleText;
        private TextView subTitleText;
        private TextView sendGoldText;
        private TextView discountPriceText;
        private TextView priceText;
        private ImageView checkImage;
    }
}
