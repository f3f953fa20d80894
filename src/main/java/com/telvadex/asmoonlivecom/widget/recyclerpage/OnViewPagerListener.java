package com.telvadex.asmoonlivecom.widget.recyclerpage;

/**
 * Told by ViewPagerLayoutManager when its first page is laid out, when a page settles as the
 * selected one, and when a page leaves the screen.
 */
public interface OnViewPagerListener {

    /**
     * The first layout with pages in it is done.
     */
    void onInitComplete();

    /**
     * The page at position left the screen; isNext is true when the list was moving on to later
     * pages.
     */
    void onPageRelease(boolean isNext, int position);

    /**
     * Scrolling stopped with the page at position filling the list; isBottom is true for the last
     * page.
     */
    void onPageSelected(int position, boolean isBottom);
}
