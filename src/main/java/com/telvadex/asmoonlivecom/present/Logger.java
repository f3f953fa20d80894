/*
 * A ListView that keeps a growing feed of present rows and chat rows. Either log overload creates
 * and attaches the inner adapter on first use, then appends one row. A present row shows a
 * shortened sender name, the present's name and count, and its image; a message row shows the
 * sender and the text with no icon. Rows are only appended, and every append calls
 * notifyDataSetChanged, so calls must come from the UI thread.
 */
package com.telvadex.asmoonlivecom.present;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.LoggerMessageModel;
import com.telvadex.asmoonlivecom.present.bean.Present;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.SpannableStringUtils;

import java.util.ArrayList;
import java.util.List;

public class Logger extends ListView {
    private LoggerAdapter adapter;

    public Logger(Context context) {
        super(context);
    }

    public Logger(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Logger(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The adapter is created lazily, so setAdapter runs once, on the first log call.
     */
    public void log(String key, Present present) {
        if (adapter == null) {
            adapter = new LoggerAdapter();
            setAdapter(adapter);
        }
        adapter.addPresent(key, present);
    }

    public void log(LoggerMessageModel loggerMessageModel) {
        if (adapter == null) {
            adapter = new LoggerAdapter();
            setAdapter(adapter);
        }
        adapter.addMessage(loggerMessageModel);
    }

    private class LoggerAdapter extends BaseAdapter {

        /**
         * Holds Present and LoggerMessageModel objects mixed together; getView picks the row
         * content by type.
         */
        private List<Object> items;
        /**
         * Sender name shown on each row, parallel to items; null for message rows.
         */
        private List<String> names;

        LoggerAdapter() {
            items = new ArrayList<>();
            names = new ArrayList<>();
        }

        public void addMessage(LoggerMessageModel model) {
            if (items != null) {
                items.add(model);
                names.add(null);
                notifyDataSetChanged();
            }
        }

        /**
         * Keeps the first four characters of the key plus ..., so abcdef becomes abcd... while
         * abcd stays abcd; a null or empty key is stored unchanged.
         */
        public void addPresent(String key, Object present) {
            if (items == null) {
                return;
            }
            String shortName;
            if (!TextUtils.isEmpty(key)) {
                if (key.length() > 4) {
                    shortName = key.substring(0, 4) + "...";
                } else {
                    shortName = key;
                }
            } else {
                shortName = key;
            }
            // Both lists grow together, so index i refers to the same row in each.
            items.add(present);
            names.add(shortName);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the id, which stays stable because rows are only appended.
            return i;
        }

        /**
         * Rows are recycled through the ItemHolder tag; a recycled view may have shown either row
         * type, so each branch sets the icon's visibility explicitly.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ItemHolder holder;
            if (view == null) {
                holder = new ItemHolder();
                view = LayoutInflater.from(getContext()).inflate(
                        R.layout.layout_present_logger_item,
                        viewGroup,
                        false
                );
                holder.nameView = view.findViewById(R.id.tv_name);
                holder.messageView = view.findViewById(R.id.tv_msg);
                holder.iconView = view.findViewById(R.id.iv_icon);
                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }
            Object object = items.get(i);
            if (object instanceof Present) {
                Present present = (Present) object;
                // The shortened name is coloured theme purple and followed by the formatted
                // present name and count in white.
                SpannableStringBuilder builder = SpannableStringUtils.getBuilder(names.get(i))
                        .setForegroundColor(getContext().getResources().getColor(R.color.color_theme_purple))
                        .append(getContext().getString(R.string.text_logger_item_msg, present.getName(), present.getCount()))
                        .setForegroundColor(getContext().getResources().getColor(R.color.white))
                        .create();
                holder.messageView.setText(builder);
                ImageHelper.loadImage(present.getImg(), holder.iconView, R.drawable.sy_ic_present_placehold);
                holder.iconView.setVisibility(VISIBLE);
            } else if (object instanceof LoggerMessageModel) {
                LoggerMessageModel model = (LoggerMessageModel) object;
                // A space is appended after the sender name here; present rows put the name
                // directly before the formatted text.
                SpannableStringBuilder builder = SpannableStringUtils.getBuilder(model.getName() + " ")
                        .setForegroundColor(getContext().getResources().getColor(R.color.color_theme_purple))
                        .append(model.getMessage())
                        .setForegroundColor(getContext().getResources().getColor(R.color.white))
                        .create();
                holder.messageView.setText(builder);
                holder.iconView.setVisibility(GONE);
            }
            return view;
        }

        /**
         * Caches the row's child views so recycled rows skip findViewById.
         */
        class ItemHolder {
            TextView nameView;
            TextView messageView;
            ImageView iconView;
        }
    }
}
