/*
 * Lists withdrawal records, one row each with the request date, the amount in yuan and a coloured
 * status. When no recycled view is passed in, getView inflates a row and caches its three
 * TextViews in a WithdrawHolder tag. It then rebinds all three from the WithdrawBean at that
 * position.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.WithdrawBean;

import java.util.List;

public class WithdrawAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<WithdrawBean> withdraws;

	public WithdrawAdapter(Context context, List<WithdrawBean> withdraws) {
		this.context = context;
		this.withdraws = withdraws;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list must not be null, because size() is called on it directly.
		return this.withdraws.size();
	}

	@Override
	public Object getItem(int position) {
		return this.withdraws.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WithdrawHolder holder;
		View itemView;
		if (convertView != null) {
			itemView = convertView;
			holder = (WithdrawHolder) convertView.getTag();
		} else {
			holder = new WithdrawHolder();
			itemView = this.inflater.inflate(R.layout.activity_withdraw_accout_item, parent, false);
			holder.dateView = (TextView) itemView.findViewById(R.id.tv_withdraw_account_ymd);
			holder.amountView = (TextView) itemView.findViewById(R.id.tv_withdraw_account_money);
			holder.statusView = (TextView) itemView.findViewById(R.id.tv_withdraw_account_status);
			itemView.setTag(holder);
		}

		String status;
		status = this.withdraws.get(position).getStatus();
		// Status codes map to labels and colours. 0 (unprocessed), 1 (applied) and 4 (paying) use
		// text_dark_tip; 2 (paid) uses text_20; 3 (rejected) and 5 (payment failed) use
		// text_balance. A code outside 0 to 5 sets neither text nor colour.
		if ("0".equals(status)) {
			holder.statusView.setText("未处理");
			holder.statusView.setTextColor(context.getResources().getColor(R.color.text_dark_tip));
		} else if ("1".equals(status)) {
			holder.statusView.setText("已申请");
			holder.statusView.setTextColor(context.getResources().getColor(R.color.text_dark_tip));
		} else if ("2".equals(status)) {
			holder.statusView.setText("已打款");
			holder.statusView.setTextColor(context.getResources().getColor(R.color.text_20));
		} else if ("3".equals(status)) {
			holder.statusView.setText("已拒绝");
			holder.statusView.setTextColor(context.getResources().getColor(R.color.text_balance));
		} else if ("4".equals(status)) {
			holder.statusView.setText("正在打款");
			holder.statusView.setTextColor(context.getResources().getColor(R.color.text_dark_tip));
		} else if ("5".equals(status)) {
			holder.statusView.setText("打款失败");
			holder.statusView.setTextColor(context.getResources().getColor(R.color.text_balance));
		}
		// The amount is shown exactly as getAmount returns it, with the yuan suffix and no number
		// formatting. The date string is shown as it is.
		holder.amountView.setText(this.withdraws.get(position).getAmount() + "元");
		holder.dateView.setText(this.withdraws.get(position).getCdate());

		return itemView;
	}

	/**
	 * Holds the row's three TextViews so they are found once per inflated row.
	 */
	private class WithdrawHolder {
		private TextView dateView;
		private TextView amountView;
		private TextView statusView;
	}
}
