package com.telvadex.asmoonlivecom.support;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.PostLogImgAdapter;
import com.telvadex.asmoonlivecom.bean.Image;

import java.util.Collections;
import java.util.List;

/**
 * Drag support of the post screen's picture grid: a dragged picture swaps places with the ones it
 * passes, and one dropped on the delete bar at the bottom is removed. The "add" tile (a path
 * holding "android.resource://") neither moves nor lets others take its place. The drag is
 * started by the screen on a long press.
 */
public class SelectImageItemTouchCallBack extends ItemTouchHelper.Callback {

    private static final String ADD_TILE_MARK = "android.resource://";
    /** Height of the bottom delete area when the screen has no delete bar on show, in dp. */
    private static final int DELETE_AREA_DP = 50;

    private final Activity activity;
    private final PostLogImgAdapter adapter;
    private final List<Image> images;
    private DragListener dragListener;
    private boolean inDeleteArea;

    public SelectImageItemTouchCallBack(Activity activity, PostLogImgAdapter adapter, List<Image> images) {
        this.activity = activity;
        this.adapter = adapter;
        this.images = images;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    private boolean isAddTile(int position) {
        if (position < 0 || position >= images.size()) {
            return true;
        }
        String path = images.get(position).getPath();
        return path == null || path.contains(ADD_TILE_MARK);
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (isAddTile(viewHolder.getAdapterPosition())) {
            return makeMovementFlags(0, 0);
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // The screen starts the drag itself, so the add tile can be left out.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current,
                               @NonNull RecyclerView.ViewHolder target) {
        return !isAddTile(target.getAdapterPosition());
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION || isAddTile(to)) {
            return false;
        }
        // Moves step by step so every picture in between shifts by one place.
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(images, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(images, i, i - 1);
            }
        }
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && dragListener != null) {
            dragListener.dragState(true);
        }
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if (actionState != ItemTouchHelper.ACTION_STATE_DRAG) {
            return;
        }
        View itemView = viewHolder.itemView;
        boolean inArea = isInDeleteArea(itemView);
        if (isCurrentlyActive) {
            if (inArea != inDeleteArea) {
                inDeleteArea = inArea;
                if (dragListener != null) {
                    dragListener.deleteState(inArea);
                }
            }
            return;
        }
        // Released: a picture let go over the delete bar is removed at once instead of flying
        // back. The adapter shows the recycled row again when it binds it.
        int position = viewHolder.getAdapterPosition();
        if (inDeleteArea && position != RecyclerView.NO_POSITION && !isAddTile(position)) {
            itemView.setVisibility(View.INVISIBLE);
            images.remove(position);
            adapter.notifyItemRemoved(position);
        }
    }

    /**
     * True when the dragged row's bottom edge has reached the top of the delete bar (or, without
     * one on show, the bottom strip of the screen).
     */
    private boolean isInDeleteArea(View itemView) {
        int[] location = new int[2];
        itemView.getLocationOnScreen(location);
        int itemBottom = location[1] + itemView.getHeight();
        int areaTop;
        View deleteView = activity.findViewById(R.id.tv_delete_img);
        if (deleteView != null && deleteView.getVisibility() == View.VISIBLE && deleteView.getHeight() > 0) {
            int[] deleteLocation = new int[2];
            deleteView.getLocationOnScreen(deleteLocation);
            areaTop = deleteLocation[1];
        } else {
            float density = activity.getResources().getDisplayMetrics().density;
            areaTop = activity.getResources().getDisplayMetrics().heightPixels - (int) (DELETE_AREA_DP * density);
        }
        return itemBottom >= areaTop;
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        inDeleteArea = false;
        if (dragListener != null) {
            dragListener.deleteState(false);
            dragListener.dragState(false);
            dragListener.clearView();
        }
    }

    /**
     * Told when a drag starts and ends, when the dragged picture enters or leaves the delete bar,
     * and when the drag has been cleared up.
     */
    public interface DragListener {

        void dragState(boolean isStart);

        void deleteState(boolean isDelete);

        void clearView();
    }
}
