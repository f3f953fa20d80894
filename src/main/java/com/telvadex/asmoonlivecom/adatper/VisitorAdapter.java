/*
 * Shows visitor avatars as circles, four per row. getView inflates an item only when no recycled
 * view is passed in, sizes its photo container to a square cell, and keeps the container and image
 * in a VisitorHolder tag. Each bind then loads the visitor's head image with a placeholder chosen
 * by sex. getVisitorId lets a caller map a tapped position back to the visitor's id.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.VisitorUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;

import java.util.List;

public class VisitorAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<VisitorUser> visitors;
	
	public VisitorAdapter(Context context, List<VisitorUser> visitors) {
		this.inflater = LayoutInflater.from(context);
		this.visitors = visitors;
	}

	@Override
	public int getCount() {
		return this.visitors.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the VisitorUser; use getVisitorId to get the id.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VisitorHolder holder;
		if (convertView != null) {
			holder = (VisitorHolder) convertView.getTag();
		} else {
			holder = new VisitorHolder();
			convertView = inflater.inflate(R.layout.activity_about_visitor_item, parent, false);

            holder.photoContainer = (RelativeLayout) convertView.findViewById(R.id.rl_photo_size);
			holder.photoView = (ImageView) convertView.findViewById(R.id.img_visitor_photo);
            //计算图片合适的大小
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
            // Screen width minus two 10 dp outer margins and three 20 dp gaps, split into four
            // columns. For example, on a 1080 px screen with dip2px returning 30 and 60, the size
            // is (1080 - 60 - 180) / 4 = 210 px.
            int w = (ApplicationUtil
                    .getScreenWidth(convertView.getContext()) - ApplicationUtil
                    .dip2px(10) * 2 - ApplicationUtil.dip2px(20) * 3) / 4;
            params.width = w;
            params.height = w;
            // Params are read from the inflated root, but the square size is applied to the photo
            // container.
            holder.photoContainer.setLayoutParams(params);
			convertView.setTag(holder);
		}

		VisitorUser user = this.visitors.get(position);
		// Sex "2" picks the female placeholder. Any other value, including null, picks the male
		// one.
		int defaultHeadIcon = "2".equals(user.getSex()) ? R.drawable.sy_ic_head_female : R.drawable.sy_ic_head_male;
		ImageHelper.loadCircleImage(user.getHead_image(), holder.photoView, defaultHeadIcon);

		return convertView;
	}

	/**
	 * Indexes the list directly, so position must be below getCount().
	 */
	public String getVisitorId(int position) {
		return visitors.get(position).getId();
	}

	static class VisitorHolder {
		public RelativeLayout photoContainer;
		public ImageView photoView;
	}
}
