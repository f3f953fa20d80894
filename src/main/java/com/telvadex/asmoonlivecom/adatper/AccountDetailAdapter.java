/*
 * Binds a list of AccountDetailBean records to list rows, one row per record in list order. The
 * constructor keeps the caller's list and logs its contents. getView inflates a row or reuses one,
 * caches its four text views in a holder, and fills them from the bean at that position. The
 * adapter holds the caller's list, not a copy, so changes the owner makes to that list show up
 * after notifyDataSetChanged.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.AccountDetailBean;
import com.dravifen.lib.app.util.AppLog;

import java.util.List;

public class AccountDetailAdapter extends BaseAdapter {

    private List<AccountDetailBean> beans;
    private Context context;
    private LayoutInflater inflater;

    public AccountDetailAdapter(Context context, List<AccountDetailBean> data) {
        this.beans = data;
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Calls toString() on the list, so a null list fails here instead of at getCount.
        AppLog.i("AccountAdapter", data.toString());
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountDetailHolder holder;
        // A null convertView means no recycled row is available. The holder stored as the tag lets
        // later reuses skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_account_details_item, parent, false);
            holder = new AccountDetailHolder();
            holder.balanceText = convertView.findViewById(R.id.tv_balance);
            holder.dateText = convertView.findViewById(R.id.tv_date);
            holder.moneyText = convertView.findViewById(R.id.tv_money);
            holder.typeText = convertView.findViewById(R.id.tv_type);
            convertView.setTag(holder);
        } else {
            holder = (AccountDetailHolder) convertView.getTag();
        }

        if (getCount() > 0) {
            AccountDetailBean bean = beans.get(position);

            String type = bean.getType();
            // Type "1" shows the amount with a plus sign in the text_balance color, and type "2"
            // shows it with a minus sign in text_green. For example, amount 50 of type "2" reads
            // "-50元". Any other type leaves the money text as it was set before.
            if ("1".equals(type)) {
                holder.moneyText.setTextColor(context.getResources().getColor(R.color.text_balance));
                holder.moneyText.setText("+" + bean.getAmount() + "元");
            } else if ("2".equals(type)) {
                holder.moneyText.setTextColor(context.getResources().getColor(R.color.text_green));
                holder.moneyText.setText("-" + bean.getAmount() + "元");
            }
            holder.typeText.setText(bean.getSubType());
            // The balance line puts a fixed label before the account value and adds the same
            // currency suffix used for the amount.
            holder.balanceText.setText("收益余额：" + bean.getAccount() + "元");
            holder.dateText.setText(bean.getCtime());
        }
        return convertView;
    }

    private class AccountDetailHolder {
        private TextView typeText;
        private TextView dateText;
        private TextView moneyText;
        private TextView balanceText;
    }
}
