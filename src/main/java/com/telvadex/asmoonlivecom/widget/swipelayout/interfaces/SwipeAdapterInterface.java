package com.telvadex.asmoonlivecom.widget.swipelayout.interfaces;

/**
 * Extra methods that an AdapterView's adapter with swipe layouts should implement.
 * <li>{@link #getSwipeLayoutResourceId(int)}: the resource id of the swipe layout for a position
 * <li>{@link #notifyDatasetChanged()}: when the adapter data source is changed, you may want to close all opened items, so just call this method
 *
 */
public interface SwipeAdapterInterface {
    /**
     * return the swipelayout resource id for the given position
     * <pre>
     * {@code
     *  public int getSwipeLayoutResourceId(int position){
     *      return R.id.swipe;
     *  }
     * }
     * </pre>
     */
    int getSwipeLayoutResourceId(int position);

    /**
     * Spelled with a lowercase "s", so this does not override an adapter's notifyDataSetChanged();
     * each must be called separately.
     */
    void notifyDatasetChanged();
}
