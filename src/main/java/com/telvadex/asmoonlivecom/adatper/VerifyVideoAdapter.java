/*
 * Feeds a grid of video thumbnails from a list of bitmaps, in which cell 0 shows an add icon and
 * every other cell shows its bitmap with a play icon. Each row is inflated once, sized to a square
 * about a quarter of the screen width, and cached in a holder kept in its tag. Every bind rewrites
 * the position tag and all visibilities. Delete controls appear only when mode is -1 or 2, and
 * they report the cell position to the listener set through setOnDeleteVideoItemListener.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;

import java.util.List;

/**
 * 认证的视频Adapter
 */
public class VerifyVideoAdapter extends BaseAdapter {

	private List<Bitmap> bitmaps;
	private Context context;
	private int mode;
	private DeleteVideoItemListener deleteListener;

	public VerifyVideoAdapter(Context context, List<Bitmap> bitmaps, int mode) {
		this.context = context;
		this.bitmaps = bitmaps;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		// There is one cell per bitmap with no cap; the bitmap at index 0 sits under the add-icon
		// cell and is never drawn.
		return bitmaps.size();
	}

	@Override
	public Object getItem(int position) {
		return bitmaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		VerifyVideoViewHolder holder = null;
		if (convertView == null) {
			holder = new VerifyVideoViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_video_thumb_item, parent, false);
			holder.sizeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_video_size);
			holder.thumbImage = (ImageView) convertView.findViewById(R.id.iv_video_thumb);
			holder.playIcon = (ImageView) convertView.findViewById(R.id.iv_play);
			holder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.rl_delete);
			// The listener is attached once per inflated row and reads the position from the tag
			// that each bind sets.
			holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The index passed is the position this view was last bound to, and
					// it is used directly as an index into bitmaps.
					deleteListener.deleteVideoItem((Integer) v.getTag());
				}
			});
			
			// 设置Item单个显示宽高
			AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
			// Uses the same formula as the album grid, (screen width - 30dp in px) / 4 - 9,
			// applied to both sides; for example 990 px of usable width gives 247 - 9 = 238 px.
			lp.width = (ApplicationUtil.getScreenWidth(context) - ApplicationUtil.dip2px(30)) / 4 - 9;
			lp.height = (ApplicationUtil.getScreenWidth(context) - ApplicationUtil.dip2px(30)) / 4 - 9;
			
			holder.sizeLayout.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (VerifyVideoViewHolder) convertView.getTag();
		}
		// Rewritten on every bind so a recycled row reports its current position.
		holder.deleteLayout.setTag(position);

		// Both branches set the delete and play visibility because a recycled row keeps whatever
		// its last bind left.
		if (position == 0) {
			holder.thumbImage.setImageResource(R.drawable.vnmk_ic_album_add);
			holder.deleteLayout.setVisibility(View.GONE);
			holder.playIcon.setVisibility(View.GONE);
		} else {
			if (mode == -1 || mode == 2) {
				holder.deleteLayout.setVisibility(View.VISIBLE);
			} else {
				holder.deleteLayout.setVisibility(View.GONE);
			}
			// The bitmap is drawn directly, with no loader, and the cell position is its index.
			holder.thumbImage.setImageBitmap(bitmaps.get(position));
			holder.playIcon.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	public void setOnDeleteVideoItemListener(DeleteVideoItemListener deleteListener) {
		this.deleteListener = deleteListener;
	}
	
	public interface DeleteVideoItemListener {
		/**
		 * index is the cell position, which is also the index in the bitmap list.
		 */
		public void deleteVideoItem(int index);
	}

	static class VerifyVideoViewHolder {
		public RelativeLayout sizeLayout;
		public ImageView thumbImage;
		public ImageView playIcon;
		public RelativeLayout deleteLayout;
	}

}
