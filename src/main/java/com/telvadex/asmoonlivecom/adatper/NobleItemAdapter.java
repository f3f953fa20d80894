/*
 * Binds a list of Consume offers into single-choice list rows. click(position) checks the entry at
 * that position, unchecks every other entry and refreshes the list. getView then restyles each row
 * from that checked flag, so the selection lives in the shared Consume objects and not in the
 * adapter. Rows are recycled through a view holder kept in the tag, so each branch in getView sets
 * both the shown and the hidden state of the views it touches. When a deduction amount is present,
 * the row switches to a struck-through original price plus a reduced price computed from two
 * numeric strings.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.Consume;
import com.telvadex.asmoonlivecom.util.SpannableStringUtils;

import java.util.List;

public class NobleItemAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Shared with the caller; click() changes the check flag on these same objects, so the caller
     * sees the selection without reading it back from the adapter.
     */
    private List<Consume> consumes;

    public NobleItemAdapter(Context context, List<Consume> nobles) {
        this.context = context;
        this.consumes = nobles;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Walks the whole list, checking the entry whose index equals position and unchecking the
     * rest. A position outside 0..size-1 leaves every entry unchecked, and the refresh still runs
     * when the list is null or empty.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final NobleItemViewHolder viewHolder;
        final Consume consume = consumes.get(position);
        // On first use of a row, inflate it and cache every child view in a holder stored as the
        // tag; recycled rows take the holder back from the tag, so the lookups are not repeated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_noble, parent, false);
            viewHolder = new NobleItemViewHolder();
            viewHolder.recommendLayout = convertView.findViewById(R.id.ll_vip_recommend);
            viewHolder.contentLayout = convertView.findViewById(R.id.rl_vip_content);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_noble_title);
            viewHolder.discountPriceView = convertView.findViewById(R.id.tv_discount_price);
            viewHolder.redBagPriceView = convertView.findViewById(R.id.tv_red_bag_price);
            viewHolder.everPriceView = convertView.findViewById(R.id.tv_ever_price);
            viewHolder.sendGoldView = (TextView) convertView.findViewById(R.id.tv_send_gold);
            viewHolder.sendChatCoinView = (TextView) convertView.findViewById(R.id.tv_send_chat_coin);
            viewHolder.checkView = (ImageView) convertView.findViewById(R.id.iv_vip_check);
            viewHolder.deductLayout = convertView.findViewById(R.id.ll_deduct);
            viewHolder.deductMoneyView = convertView.findViewById(R.id.tv_deduct_money);
            viewHolder.deductTimeView = convertView.findViewById(R.id.tv_deduct_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NobleItemViewHolder) convertView.getTag();
        }
        // Only consume type 25 shows the recommend banner. The else branch is needed because a
        // recycled row may still be showing it.
        if (consume.getConsume_type() == 25) {
            viewHolder.recommendLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.recommendLayout.setVisibility(View.GONE);
        }
        // The checked state swaps the card background, the gift label's background and text
        // colour, and the check mark. Both branches set all four, so a recycled row never keeps
        // the look of an earlier selection.
        if (consume.isCheck()) {
            viewHolder.contentLayout.setBackgroundResource(R.drawable.sy_bg_vip_selected);
            viewHolder.sendGoldView.setBackgroundResource(R.drawable.vnmk_bg_send_gold_selected);
            viewHolder.sendGoldView.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.checkView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.contentLayout.setBackgroundResource(R.drawable.sy_bg_vip_normal);
            viewHolder.sendGoldView.setBackgroundResource(R.drawable.vnmk_bg_send_gold_normal);
            viewHolder.sendGoldView.setTextColor(context.getResources().getColor(R.color.ff9f));
            viewHolder.checkView.setVisibility(View.GONE);
        }
        viewHolder.everPriceView.setText(consume.getSub_title());
        viewHolder.titleView.setText(consume.getTitle());
        // The extra chat-coin line appears only for a non-empty value other than "0". For example,
        // "50" fills the message with 50, while "" or "0" hide the line.
        if (!TextUtils.isEmpty(consume.getSend_chat_coin()) && !"0".equals(consume.getSend_chat_coin())) {
            viewHolder.sendChatCoinView.setText("额外赠送" + consume.getSend_chat_coin() + "聊币");
            viewHolder.sendChatCoinView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.sendChatCoinView.setVisibility(View.GONE);
        }

        // A non-empty deduction switches to the discounted layout: the deduction panel and the
        // reduced price are shown and the subtitle price is hidden. The else branch restores the
        // plain layout.
        if (!TextUtils.isEmpty(consume.getDeduct_money())) {
            viewHolder.deductLayout.setVisibility(View.VISIBLE);
            viewHolder.redBagPriceView.setVisibility(View.VISIBLE);
            viewHolder.everPriceView.setVisibility(View.GONE);
            viewHolder.deductMoneyView.setText("已抵扣" + consume.getDeduct_money() + "元");
            viewHolder.deductTimeView.setText(consume.getDeduct_time() + "分钟内有效");
            // Both strings are parsed as whole numbers. For example, a discount price of "68" and
            // a deduction of "10" show a reduced price of 58. A value that is not an integer makes
            // parseInt throw NumberFormatException.
            int redBagPrice = Integer.parseInt(consume.getDiscount_price()) - Integer.parseInt(consume.getDeduct_money());
            viewHolder.redBagPriceView.setText("￥" + redBagPrice);
            // The original discount price is then shown with a strikethrough at 16sp beside the
            // reduced price.
            SpannableStringBuilder builder = SpannableStringUtils.getBuilder("￥" + consume.getDiscount_price())
                    .setStrikethrough()
                    .create();
            viewHolder.discountPriceView.setText(builder);
            viewHolder.discountPriceView.setTextSize(16);
        } else {
            viewHolder.deductLayout.setVisibility(View.GONE);
            viewHolder.redBagPriceView.setVisibility(View.GONE);
            viewHolder.everPriceView.setVisibility(View.VISIBLE);
            // Without a deduction, the builder gives the currency sign a 1.1 proportion before the
            // plain discount price is appended.
            SpannableStringBuilder builder = SpannableStringUtils.getBuilder("￥")
                    .setProportion(1.1f)
                    .append(consume.getDiscount_price())
                    .create();
            viewHolder.discountPriceView.setText(builder);
        }

        // Free-time text takes priority over the gold-coin gift. If both are empty, the label is
        // hidden, so a recycled row does not keep old gift text.
        if (!TextUtils.isEmpty(consume.getSend_free_time())) {
            viewHolder.sendGoldView.setText(consume.getSend_free_time());
            viewHolder.sendGoldView.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(consume.getSend_good())) {
            viewHolder.sendGoldView.setText("送" + consume.getSend_good() + "金币");
            viewHolder.sendGoldView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.sendGoldView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches one row's child views so that getView avoids repeated findViewById calls on recycled
     * rows.
     */
    private class NobleItemViewHolder {
        private LinearLayout recommendLayout;
        private RelativeLayout contentLayout;
        private TextView titleView, sendChatCoinView;
        private TextView discountPriceView, redBagPriceView, everPriceView, sendGoldView;
        private ImageView checkView;
        private LinearLayout deductLayout;
        private TextView deductMoneyView, deductTimeView;
    }
}
