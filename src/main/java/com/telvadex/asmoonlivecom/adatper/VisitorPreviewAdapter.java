/*
 * Shows a short row of visitor avatars as 48 dp rounded images. Each getView call builds a new
 * RoundImageView for the visitor at that position, sizes it, and loads the head image with a
 * placeholder chosen by sex.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.VisitorUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.widget.RoundImageView;

import java.util.List;

public class VisitorPreviewAdapter extends BaseAdapter {
	private Context context;
	private List<VisitorUser> users;

	public VisitorPreviewAdapter(Context context, List<VisitorUser> users) {
		this.context = context;
		this.users = users;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView still index it directly.
		return this.users != null ? this.users.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VisitorUser user = this.users.get(position);
		ImageView imageView = new RoundImageView(this.context);
		// AbsListView.LayoutParams fixes each avatar at 48 dp by 48 dp inside the list or grid.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ApplicationUtil.dip2px(48), ApplicationUtil.dip2px(48));
		imageView.setLayoutParams(lp);
		// Sex "2" picks the female rectangle placeholder; every other value, including null, picks
		// the male one.
		int defaultHeadIcon = "2".equals(user.getSex()) ? R.drawable.cjk_ic_head_female_rectangle : R.drawable.cjk_ic_head_male_rectangle;
		ImageHelper.loadRoundImageForHome(user.getHead_image(), imageView, 10,defaultHeadIcon);
		return imageView;
	}
}
