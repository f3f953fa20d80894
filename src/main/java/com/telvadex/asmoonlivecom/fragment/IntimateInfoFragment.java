/*
 * Shows a list built from a JSON array string passed in through the fragment arguments.
 * getInstance stores the string, and onCreateView finds the list view before initData parses the
 * string and attaches an IntimateAdapter.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.IntimateAdapter;
import com.dravifen.lib.app.util.AppLog;

import org.json.JSONArray;
import org.json.JSONException;

public class IntimateInfoFragment extends BaseFragment implements View.OnClickListener {

    private ListView listView;

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.lv_intimate);
    }

    /**
     * Passing data through arguments rather than fields lets it survive the fragment being
     * re-created by the system.
     */
    public static IntimateInfoFragment getInstance(String arrayStr) {

        IntimateInfoFragment fragment = new IntimateInfoFragment();

        Bundle args = new Bundle();
        args.putString("arrayStr", arrayStr);
        fragment.setArguments(args);

        return fragment;
    }

    private JSONArray jsonArray;

    private IntimateAdapter adapter;

    private void initData() {
        Bundle arguments = getArguments();
        if(arguments != null) {
            String arrayStr = arguments.getString("arrayStr","");
            try {
                // If parsing fails, the exception is only printed and jsonArray stays null, so no
                // adapter is set and the list stays blank.
                jsonArray = new JSONArray(arrayStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(jsonArray != null) {
            AppLog.e("aaa","jsonArray:" + jsonArray);
            adapter = new IntimateAdapter(getActivity(),jsonArray);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable
            ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intimate_info,container,false);
        // initViews must run first because initData sets the adapter on listView.
        initViews(view);
        initData();
        return view;
    }

    @Override
    public void onClick(View view) {
    }
}
