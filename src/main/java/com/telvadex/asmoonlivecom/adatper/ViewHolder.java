/*
 * Caches an item view's children in a SparseArray kept in the view's tag, so repeated lookups by
 * id skip findViewById.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {
    /**
     * The view's tag must be unset or already this SparseArray, or the cast throws
     * ClassCastException. An id that is not found is cached as null and searched again on the next
     * call.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        //把view就是item的视图借助setTag和getTag方法把一个View的集合放进convertView中,这样就不会重复的findViewByid了,非常高效.
        SparseArray<View> holder = (SparseArray<View>) view.getTag();
        //如果view的viewHolder为空,那么需要创建viewHolder并且调用View的setTag方法.
        if (holder == null) {
            holder = new SparseArray<View>();
            view.setTag(holder);
        }
        View childView = holder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            holder.put(id, childView);
        }
        return (T) childView;
    }
}
