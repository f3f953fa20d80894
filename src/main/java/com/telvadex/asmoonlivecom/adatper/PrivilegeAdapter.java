/*
 * Backs a list with one row for each UserDetails entry, each row inflated from a fixed privilege
 * layout. getView only inflates or reuses the row and binds nothing from the entry, so every row
 * shows the layout as it is.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.UserDetails;

import java.util.List;

public class PrivilegeAdapter extends BaseAdapter {

    private Context context;
    private List<UserDetails> users;

    public PrivilegeAdapter(Context context, List<UserDetails> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is returned unchanged; a new row is inflated only when none is passed in.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_privilege_items, parent, false);
        }
        return convertView;
    }
}
