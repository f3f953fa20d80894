package com.telvadex.asmoonlivecom.widget.swipelayout;

/**
 * A SwipeListener that does nothing on each event, so a caller overrides only the events it
 * wants.
 */
public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

    @Override
    public void onStartOpen(SwipeLayout layout) {
    }

    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onStartClose(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }
}
