/*
 * Feeds a grid of album thumbnails for verification, capped at seven cells, in which cell 0 always
 * shows an add icon and the other cells show round thumbnails of AlbumUser entries. getCount sets
 * both the cell count and totalCount. getView and the delete click then map a cell to a list index
 * with totalCount - 7 + position, so once the list holds seven or more entries the grid shows its
 * last ones. Delete controls appear only when mode is -1 or 2. A click passes the mapped index to
 * the listener set through setOnDeleteAlbumItemListener.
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
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.AlbumUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;

import java.util.List;

/**
 * 认证的相册Adapter
 */
public class VerifyAlbumAdapter extends BaseAdapter {

	private List<AlbumUser> albumUsers;
	private Context context;
	private int mode;
	private int visibleCount = 0; // 显示的条目数量
	private int totalCount = 0; // 用于计算图片下标的总数量
	/**
	 * Receives delete clicks; it is called directly from every row's click handler.
	 */
	private DeleteAlbumItemListener deleteListener;

	public VerifyAlbumAdapter(Context context, List<AlbumUser> albumUsers, int mode) {
		this.context = context;
		this.albumUsers = albumUsers;
		this.mode = mode;
	}
	
	@Override
	public int getCount() {
        // With 10 entries this gives 7 cells and totalCount 10, so cells 1 to 6 map to indices 4
        // to 9. With 4 entries it gives 4 cells and totalCount 7, so cell n maps to index n.
        // totalCount is set only here, so getView and the click handler rely on getCount having
        // run first.
        if (albumUsers.size() >= 7) { // 最多显示7项
			visibleCount = 7;
			totalCount = albumUsers.size();
		} else {
			visibleCount = albumUsers.size();
			totalCount = 7;
		}
		return visibleCount;
	}

	@Override
	public Object getItem(int position) {
		return albumUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		VerifyAlbumViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new VerifyAlbumViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_album_item, parent,false);
			viewHolder.sizeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_album_size);
			viewHolder.picImage = (ImageView) convertView.findViewById(R.id.img_album_item_pic);
			viewHolder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.rl_delete);
			viewHolder.statusText = (TextView) convertView.findViewById(R.id.tv_album_item_status);
			// The listener is attached once per inflated row and applies the same totalCount - 7 +
			// position mapping as getView.
			viewHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Uses the position stored on the view by the latest bind.
					deleteListener.deleteAlbumItem(totalCount - 7 + (Integer) v.getTag());
				}
			});
            
            //设置Item单个显示宽高
			AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
			// Four square cells fit across: screen width minus 30dp, integer-divided by 4, minus 9
			// px. For example, 1080 px with 90 px for 30dp gives 990 / 4 = 247, then 238. This
			// params object is the row's own, so editing it resizes the row, and the same object
			// is also given to sizeLayout.
			lp.width = (ApplicationUtil.getScreenWidth(context) - ApplicationUtil.dip2px(30)) / 4 - 9;
			lp.height = (ApplicationUtil.getScreenWidth(context) - ApplicationUtil.dip2px(30)) / 4 - 9;
			
			viewHolder.sizeLayout.setLayoutParams(lp);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (VerifyAlbumViewHolder) convertView.getTag();
		}
		// The status text is hidden on every bind; this adapter never shows it.
		viewHolder.statusText.setVisibility(View.GONE);
		// The tag is rewritten on every bind so the shared click listener reads the cell's current
		// position, not the one it was inflated for.
		viewHolder.deleteLayout.setTag(position);

		// Cell 0 is the add button and shows no list entry, so it has no delete control.
		if (position == 0) {
			viewHolder.deleteLayout.setVisibility(View.GONE);
			viewHolder.picImage.setImageResource(R.drawable.vnmk_ic_album_add);
		}  else {
			if (mode == -1 || mode == 2) {
				viewHolder.deleteLayout.setVisibility(View.VISIBLE);
			} else {
				viewHolder.deleteLayout.setVisibility(View.GONE);
			}
			ImageHelper.loadRoundImage(albumUsers.get(totalCount - 7 + position).getThumb(), viewHolder.picImage, 0, R.drawable.sy_ic_album_default_small);
		}
		
		return convertView;
	}

	public void setOnDeleteAlbumItemListener(DeleteAlbumItemListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	//删除监听回调
	public interface DeleteAlbumItemListener {
		/**
		 * index is the mapped position in the album list, not the cell position.
		 */
		public void deleteAlbumItem(int index);
	}

	static class VerifyAlbumViewHolder {
		public RelativeLayout sizeLayout;
		public ImageView picImage;
		public RelativeLayout deleteLayout;
		public TextView statusText;
	}

}
