/*
 * Shows the price options of the recharge dialog from a list of Consume entries: coin count,
 * price, bonus text and an extra tag per row. An entry whose isCheck is true gets white text and
 * the chosen background, and the rest get the normal colors and background. The adapter only reads
 * isCheck, so the shown selection changes when the entries change and the list is redrawn.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.Consume;

import java.util.List;

/**
 * 充值金币对话框中的价格列表适配器
 */
public class RechargePriceAdapter extends BaseAdapter
{
    private List<Consume> prices;
    private Context context;
    
    public RechargePriceAdapter(Context context, List<Consume> prices)
    {
        this.context = context;
        this.prices = prices;
    }
    
    @Override
    public int getCount()
    {
        return prices.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        // Returns the position itself, not the Consume entry at that position.
        return position;
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        PriceViewHolder viewHolder;
        if (convertView == null)
        {
            viewHolder = new PriceViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recharge_price, parent, false);
            viewHolder.goldText = convertView.findViewById(R.id.tv_gold);
            viewHolder.priceText = convertView.findViewById(R.id.tv_price);
            viewHolder.sendGoldText = convertView.findViewById(R.id.tv_send_gold);
            viewHolder.itemLayout = convertView.findViewById(R.id.ll_recharge_price);
            viewHolder.sendSmashText = convertView.findViewById(R.id.tv_send_smash);
            convertView.setTag(viewHolder);
        } else
        {
            viewHolder = (PriceViewHolder) convertView.getTag();
        }
        if (prices.size() > 0)
        {
            Consume consume = prices.get(position);
            viewHolder.goldText.setText(String.format(context.getString(R.string.gold_count), consume.getGoods_count()));
            viewHolder.priceText.setText(String.format(context.getString(R.string.money_count), consume.getDiscount_price()));
            // 没有赠送金币
            if (TextUtils.isEmpty(consume.getSend_good()) || "0".equals(consume.getSend_good()))
            {
                //查看是否有赠送的聊币
                if (TextUtils.isEmpty(consume.getSend_chat_coin()) || "0".equals(consume.getSend_chat_coin()))
                {
                    //没有赠送的聊币和金币
                    viewHolder.sendGoldText.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(consume.getSend_chat_coin()) && !"0".equals(consume.getSend_chat_coin()))
                {
                    viewHolder.sendGoldText.setText("送" + consume.getSend_chat_coin() + "聊币");
                    viewHolder.sendGoldText.setVisibility(View.VISIBLE);
                }
            } else
            {
                //有赠送金币
                viewHolder.sendGoldText.setVisibility(View.VISIBLE);
                viewHolder.sendGoldText.setText(String.format(context.getString(R.string.send_goods), consume.getSend_good()));
                //有赠送金币也有赠送聊币
                if (!TextUtils.isEmpty(consume.getSend_chat_coin()) && !"0".equals(consume.getSend_chat_coin()))
                {
                    viewHolder.sendGoldText.append("+" + consume.getSend_chat_coin() + "聊币");
                    viewHolder.sendGoldText.setVisibility(View.VISIBLE);
                }
            }
            // Both text colors and the background follow isCheck, so every field is reset on each
            // bind and a recycled row never keeps the look of its old item.
            viewHolder.goldText.setTextColor(consume.isCheck() ? context.getResources().getColor(R.color.white) : context.getResources().getColor(R.color.text_20));
            viewHolder.priceText.setTextColor(consume.isCheck() ? context.getResources().getColor(R.color.white) : context.getResources().getColor(R.color.text_bc));
            viewHolder.itemLayout.setBackgroundResource(consume.isCheck() ? R.drawable.sy_bg_recharge_dialog_item_choose : R.drawable.sy_bg_recharge_dialog_item_normal);
            viewHolder.sendSmashText.setText(consume.getSend_smash());
            // An empty send_smash hides the tag, so rows without it take no space for it.
            viewHolder.sendSmashText.setVisibility(TextUtils.isEmpty(consume.getSend_smash()) ? View.GONE : View.VISIBLE);
        }
        return convertView;
    }
    
    /**
     * Static holder for the five child views, looked up once per inflated row.
     */
    static class PriceViewHolder
    {
        public TextView goldText;
        public TextView priceText;
        public TextView sendGoldText;
        public TextView sendSmashText;
        public LinearLayout itemLayout;
    }
}
