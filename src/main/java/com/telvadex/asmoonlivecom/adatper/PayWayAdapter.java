/*
 * Lists payment options as rows made of a label and an optional icon. getView recycles rows
 * through a holder kept in the tag and sets the label from each PayWayBean's description. It picks
 * the icon by comparing that same description against two fixed labels.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.PayWayBean;

import java.util.List;

public class PayWayAdapter extends BaseAdapter {

    private List<PayWayBean> payWays;

    public PayWayAdapter(List<PayWayBean> payWays) {
        this.payWays = payWays;
    }

    @Override
    public int getCount() {
        return payWays.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PayWayViewHolder holder = null;
        if (convertView == null) {
            // Inflates with the application context from AppSys, because this adapter is not given
            // a Context.
            convertView = LayoutInflater.from(AppSys.getInstance()).inflate(R.layout.payway_item, parent, false);
            holder = new PayWayViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PayWayViewHolder) convertView.getTag();
        }

        holder.descView.setText(payWays.get(position).getDesc());
        // The icon choice depends on the exact description text: each of the two known labels gets
        // its own drawable, and any other text hides the icon. Hiding is needed so that a recycled
        // row does not keep an old icon.
        if ("支付宝".equals(payWays.get(position).getDesc())) {
            holder.iconView.setBackgroundResource(R.drawable.sy_ico_zhifu);
            holder.iconView.setVisibility(View.VISIBLE);
        } else if ("微信支付".equals(payWays.get(position).getDesc())) {
            holder.iconView.setBackgroundResource(R.drawable.sy_ico_wxzf);
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * A static holder that looks up the icon and label views once for each inflated row.
     */
    private static class PayWayViewHolder {
        ImageView iconView;
        TextView descView;

        public PayWayViewHolder(View convertView) {
            iconView = (ImageView) convertView.findViewById(R.id.iv_pay_way);
            descView = (TextView) convertView.findViewById(R.id.tv_pay_way);
        }
    }
}
