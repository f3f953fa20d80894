/*
 * Shows a set of account ids in the reverse of the order the set yields them, and gives each row a
 * delete control. A delete removes the id from the in-memory list and refreshes the view at once.
 * It then rewrites the "account_history" JSON array in the user's SharedPreferences on a
 * background executor, so the stored entry for that uid is dropped as well. The in-memory list and
 * the stored history are kept separately; only deletions are written back.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.dravifen.lib.app.util.AppLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountHistoryAdapter extends BaseAdapter {

    /**
     * A copy of the constructor's set, in the set's iteration order. Rows read it from the end.
     */
    private ArrayList<Integer> ids;

    public AccountHistoryAdapter(Set<Integer> ids) {
        this.ids = new ArrayList<>(ids);
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Rows are reversed. With ids [7, 8, 9], row 0 maps to index 2 and returns id 9. The item
        // id returned is the account id itself, not the position.
        int index = getCount() - 1 - i;
        return ids.get(index);
    }

    @Override
    public int getCount() {
        return ids.size();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        AccountHistoryHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(AppSys.getInstance()).inflate(R.layout.popwin_item, parent, false);
            holder = new AccountHistoryHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AccountHistoryHolder) convertView.getTag();
        }

        int index = getCount() - 1 - i;
        int id = ids.get(index);
        holder.account.setText(id + "");

        // The listener is replaced on every bind, so it captures the index and id of the row as it
        // was last bound.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is changed and the view refreshed before the stored history is
                // rewritten, which happens later on the executor thread.
                ids.remove(index);
                notifyDataSetChanged();
                removeFromHistory(id);
            }
        });
        return convertView;
    }

    /**
     * Reads the stored JSON array of {uid, password} objects, rebuilds it without the given uid
     * and commits it back.
     */
    private void removeFromHistory(final int id) {
        ApplicationUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences sharedPreferences = AppUser.getInstance().getSettings();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    String accountHistory = sharedPreferences.getString("account_history", "[]");

                    // entries hold passwords, so only sizes are logged
                    AppLog.e("aaa", "loadAccountHistory: " + accountHistory.length());
                    // A LinkedHashMap keeps the stored order. If the same uid appears twice, the
                    // later entry's password wins and only one entry is written back. Missing uid
                    // or password fields read as 0 through optInt.
                    LinkedHashMap<Integer, Integer> accountHistoryMap = new LinkedHashMap<>();
                    JSONArray jsonArray = new JSONArray(accountHistory);
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject history = jsonArray.optJSONObject(i);
                        accountHistoryMap.put(history.optInt("uid"), history.optInt("password"));
                    }

                    accountHistoryMap.remove(id);

                    AppLog.e("aaa", "accountHistoryMap: " + accountHistoryMap.size());
                    JSONArray newArray = new JSONArray();
                    for (Map.Entry<Integer, Integer> entry : accountHistoryMap.entrySet()) {
                        JSONObject object = new JSONObject();
                        object.put("uid", entry.getKey());
                        object.put("password", entry.getValue());
                        newArray.put(object);
                    }

                    AppLog.e("aaa", "saveAccountHistory: " + newArray.length());
                    editor.putString("account_history", newArray.toString());
                    // commit() blocks until the write is done. This runs on the executor thread,
                    // not the UI thread.
                    editor.commit();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static class AccountHistoryHolder {
        TextView account;
        ImageView delete;

        public AccountHistoryHolder(View root) {
            account = root.findViewById(R.id.account);
            delete = root.findViewById(R.id.delete);
        }
    }
}
