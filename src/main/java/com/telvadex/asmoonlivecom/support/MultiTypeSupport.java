package com.telvadex.asmoonlivecom.support;

/**
 * Picks the row layout of each item of a multi-layout list; the layout id is also the view type.
 */
public interface MultiTypeSupport<T> {

    int getLayoutId(T item);
}
