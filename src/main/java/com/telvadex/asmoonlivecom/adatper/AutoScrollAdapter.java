/*
 * Turns a short list of messages into an effectively endless list of bracketed lines. getCount
 * reports Integer.MAX_VALUE, and every position is mapped back into the list with a modulo, so the
 * rows repeat the messages in order.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;

import java.util.List;

public class AutoScrollAdapter extends BaseAdapter {

    private List<String> messages;
    private Context context;

    public AutoScrollAdapter(Context context, List<String> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        // messages must not be empty. Every lookup takes a modulo by its size, and a size of 0
        // throws ArithmeticException.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position % messages.size());
    }

    @Override
    public long getItemId(int position) {
        return position % messages.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AutoScrollHolder holder;
        if (convertView == null) {
            holder = new AutoScrollHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.advertisement_items, parent, false);
            holder.userName = convertView.findViewById(R.id.tx_ad_user_name);
            convertView.setTag(holder);
        } else {
            holder = (AutoScrollHolder) convertView.getTag();
        }
        // With three messages, position 7 maps to 7 % 3 = 1 and shows the second message in square
        // brackets.
        holder.userName.setText("[" + messages.get(position % (messages.size())) + "]");
        return convertView;
    }

    static class AutoScrollHolder {
        public TextView userName;
    }
}
