/*
 * Binds VIP announcement items into a marquee line. Each line shows the sender's nickname,
 * shortened and wrapped in brackets, in a highlight colour, followed by the message text.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.VipRaceLamp;
import com.telvadex.asmoonlivecom.util.SpannableStringUtils;
import com.xj.marqueeview.base.CommonAdapter;

import java.util.List;

public class VipMarqueeTextAdapter extends CommonAdapter<VipRaceLamp> {

	private Context context;
	public VipMarqueeTextAdapter(Context context, List<VipRaceLamp>datas) {
		super(context, R.layout.item_vip_lamp, datas);
		this.context=context;
	}

	/**
	 * Keeps the first count UTF-16 chars and adds "..." when the name is longer. For example,
	 * "abcdef" with count 4 gives "abcd...", while a 4-char name comes back unchanged. A null name
	 * throws NullPointerException.
	 */
	private String truncate(String nickName,int count){
		if (nickName.length()>count){
			StringBuffer sb = new StringBuffer();
			sb.append(nickName, 0, count);
			sb.append("...");
			return sb.toString();
		}else{
			return nickName;
		}
	}

	@Override
	protected void convert(com.xj.marqueeview.base.ViewHolder viewHolder, VipRaceLamp item, int position) {
		TextView contentText = (TextView) viewHolder.getView(R.id.tv_content);
		// The nickname is capped at 4 chars before being bracketed and given the ff9f colour, then
		// the item's content is appended after it.
		CharSequence builder = SpannableStringUtils.getBuilder("[" + truncate(item.getNickname(), 4) + "]")
				.setForegroundColor(context.getResources().getColor(R.color.ff9f))
				.append(item.getContent())
				.create();
		contentText.setText(builder);
	}
}
