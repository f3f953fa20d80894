/*
 * Lists purchasable Consume offers and marks the selected one. Selection is kept in each Consume's
 * check flag: click(i) checks only the offer at i, clears the rest and redraws, and getView styles
 * each row from that flag. Rows show a title, subtitle, a price prefixed with the ￥ sign, and
 * optional gold and chat coin bonuses.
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

public class NobleDukeItemAdapter extends BaseAdapter {
    private Context context;
    /**
     * Created once from the constructor's context and reused for every inflate.
     */
    private LayoutInflater inflater;
    private List<Consume> consumes;

    public NobleDukeItemAdapter(final Context context, List<Consume> consumes) {
        this.context = context;
        this.consumes = consumes;
        this.inflater = LayoutInflater.from(context);
    }
    /**
     * Single-choice selection: for i = 2 in a list of four, only item 2 ends up checked. An index
     * outside the list clears every item, and a null or empty list is left untouched, but the list
     * still redraws.
     */
    public void click(int i){
        if(consumes !=null && consumes.size() >0 ){
            for (int j = 0; j < consumes.size(); j++) {
                if(i == j){
                    consumes.get(j).setCheck(true);
                }else {
                    consumes.get(j).setCheck(false);
                }
            }
        }
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // consumes must not be null.
        return consumes.size();
    }

    @Override
    public Object getItem(int i) {
        return consumes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        NobleDukeViewHolder holder;
        Consume consume = consumes.get(i);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_noble, viewGroup, false);
            holder = new NobleDukeViewHolder();
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_vip_recommend);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_vip_content);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_noble_title);
            holder.discountPriceText = (TextView) convertView.findViewById(R.id.tv_discount_price);
            holder.everPriceText = (TextView) convertView.findViewById(R.id.tv_ever_price);
            holder.sendGoldText = (TextView) convertView.findViewById(R.id.tv_send_gold);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_vip_check);
            holder.sendChatCoinText = (TextView) convertView.findViewById(R.id.tv_send_chat_coin);
            convertView.setTag(holder);
        } else {
            holder = (NobleDukeViewHolder) convertView.getTag();
        }
        // Only offers with consume type 25 show the recommend layout; the else branch resets it on
        // recycled rows.
        if (consume.getConsume_type() == 25) {
            holder.itemLayout.setVisibility(View.VISIBLE);
        } else {
            holder.itemLayout.setVisibility(View.GONE);
        }
        // Selected and unselected rows differ in the content background, the gold tag's background
        // and text color, and the check icon.
        if (consume.isCheck()) {
            holder.contentLayout.setBackgroundResource(R.drawable.sy_bg_vip_selected);
            holder.sendGoldText.setBackgroundResource(R.drawable.vnmk_bg_send_gold_selected);
            holder.sendGoldText.setTextColor(context.getResources().getColor(R.color.white));
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.contentLayout.setBackgroundResource(R.drawable.sy_bg_vip_normal);
            holder.sendGoldText.setBackgroundResource(R.drawable.vnmk_bg_send_gold_normal);
            holder.sendGoldText.setTextColor(context.getResources().getColor(R.color.ff9f));
            holder.checkIcon.setVisibility(View.GONE);
        }
        holder.everPriceText.setText(consume.getSub_title());
        holder.titleText.setText(consume.getTitle());

        // The chat coin bonus line appears only when the amount is non-empty and not the string
        // "0"; the amount is placed between fixed text.
        if (!TextUtils.isEmpty(consume.getSend_chat_coin()) && !"0".equals(consume.getSend_chat_coin())) {
            holder.sendChatCoinText.setText("额外赠送" + consume.getSend_chat_coin() + "聊币");
            holder.sendChatCoinText.setVisibility(View.VISIBLE);
        } else {
            holder.sendChatCoinText.setVisibility(View.GONE);
        }
        // Builds the price as the ￥ sign, given proportion 1.1 through SpannableStringUtils,
        // followed by the discount price.
        SpannableStringBuilder ssb = SpannableStringUtils.getBuilder("￥")
                .setProportion(1.1f)
                .append(consume.getDiscount_price())
                .create();
        holder.discountPriceText.setText(ssb);
        // The gold bonus line shows whenever the amount is non-empty; unlike the chat coin line,
        // "0" is not filtered out.
        if (!TextUtils.isEmpty(consume.getSend_good())) {
            holder.sendGoldText.setText("送" + consume.getSend_good() + "金币");
            holder.sendGoldText.setVisibility(View.VISIBLE);
        } else {
            holder.sendGoldText.setVisibility(View.GONE);
        }
        return convertView;
    }


    private class NobleDukeViewHolder {
        private LinearLayout itemLayout;
        private RelativeLayout contentLayout;
        private TextView titleText;
        private TextView discountPriceText;
        private TextView everPriceText;
        private TextView sendGoldText;
        private ImageView checkIcon;
        private TextView sendChatCoinText;
    }
}
