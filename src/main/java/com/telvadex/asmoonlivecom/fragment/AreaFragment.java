/*
 * Lists areas for a three-step picker. Provinces and cities are read from the R.string.cities
 * resource with regular expressions, and districts come from an HTTPS request. onCreate reads
 * parentName and level from the arguments, and onCreateView picks the loader by level: 1, 2 or 3.
 * Any other level leaves the list empty with the progress bar showing. Each loader appends to
 * areas, builds an AreaAdapter and hides the progress bar on the UI thread. A tapped row goes to
 * the host activity, which must implement OnFragmentInteractionListener or onAttach throws.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.Area;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaFragment extends Fragment implements AdapterView.OnItemClickListener{

    /**
     * Token in cityListRegex that loadCities swaps for parentName.
     */
    private final String namePlaceholder = "-";
    /**
     * Matches each run of word characters or letters directly followed by ':', leaving the ':'
     * out; in "X:a|b,Y:c," it yields "X" and "Y".
     */
    private final String provinceRegex = "[\\w\\p{L}]+(?=:)";
    /**
     * The "-" placeholder is replaced by parentName in loadCities. The result takes the text after
     * "<name>:" up to the next ','. For example, "X:a|b|c," gives "a|b|c", which is then split on
     * '|'. parentName goes into the pattern unescaped, so regex metacharacters in it change the
     * match.
     */
    private final String cityListRegex = "(?<=" + namePlaceholder + ":).*?(?=,)";
    /**
     * Name of the area whose children are listed, carried under the argument key "parentCode".
     */
    private String parentName;
    /**
     * Chooses the loader in onCreateView: 1 provinces, 2 cities of parentName, 3 districts of
     * parentName.
     */
    private int level;
    private ListView listView;
    private ProgressBar progressBar;
    /**
     * Shared by all three loaders and handed to the adapter as the same list object.
     */
    private List<Area> areas;
    private AreaAdapter adapter;
    private OnFragmentInteractionListener listener;

    /**
     * Packs the arguments that onCreate unpacks; the "parentCode" key carries the name.
     */
    public static AreaFragment newInstance(String parentName, int level) {
        AreaFragment fragment = new AreaFragment();
        Bundle bundle = new Bundle();
        bundle.putString("parentCode", parentName);
        bundle.putInt("level", level);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checking on attach means onItemClick only meets a null listener after onDetach has
        // cleared it.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener)context;
        } else {
            throw new RuntimeException(context.toString() + "must implement OnFragmentInteractionListener" );
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            parentName = getArguments().getString("parentCode");
            level = getArguments().getInt("level");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_area, container, false);
        listView = view.findViewById(R.id.refresh_list_view);
        progressBar = view.findViewById(R.id.loadingBar);
        listView.setOnItemClickListener(this);
        // Every load method appends to this list, so a view recreated on the same instance starts
        // from an empty one.
        areas = new ArrayList<>();
        switch (level) {
            case 1:
                loadProvinces();
                break;
            case 2:
                loadCities();
                break;
            case 3:
                loadDistricts();
                break;
            default:
                break;
        }
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter listAdapter = parent.getAdapter();
        Area location;
        // Takes the row from the adapter at that position; a null entry is ignored.
        location = (Area)listAdapter.getItem(position);
        if (location == null) {
            return;
        }
        // Null after onDetach, so a click that arrives after detaching is dropped.
        if (listener != null) {
            listener.onFragmentInteraction(location);
        }
    }

    /**
     * Turns every name that precedes a ':' in the resource string into a level-1 Area; it runs on
     * the main thread from onCreateView, so runOnUiThread executes its block at once.
     */
    private void loadProvinces() {
        String provinces = getContext().getResources().getString(R.string.cities);
        Pattern pattern = Pattern.compile(provinceRegex);
        Matcher matcher = pattern.matcher(provinces);
        while (matcher.find()) {
            Area location = new Area();
            String name = matcher.group();
            // The same literal is skipped in loadCities, so it never appears as a choice.
            if ("不限".equals(name)) {
                continue;
            }
            location.setLevel(1);
            location.setAreaName(name);
            areas.add(location);
        }
        adapter = new AreaAdapter(getContext(), areas);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.setAdapter(adapter);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Takes the first "<parentName>:...," section and splits it on '|' into areas; if no section
     * matches, the list stays empty and an empty adapter is set.
     */
    private void loadCities() {
        String provinces = getContext().getResources().getString(R.string.cities);
        String regex = cityListRegex.replace(namePlaceholder, parentName);
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(provinces);
        if (matcher.find()) {
            String result = matcher.group();
            // split drops trailing empty strings but keeps inner ones, so "a||b" yields an area
            // with an empty name between a and b.
            String[] cities = result.split("\\|");
            for (String city : cities) {
                if ("不限".equals(city)) {
                    continue;
                }
                Area location = new Area();
                // Children of these four parents are tagged level 3, the same level that
                // loadDistricts gives its entries.
                if ("北京".equals(parentName) || "天津".equals(parentName) || "上海".equals(parentName) || "重庆".equals(parentName)) {
                    location.setLevel(3);
                } else {
                    location.setLevel(2);
                }
                location.setAreaName(city);
                areas.add(location);
            }
        }
        adapter = new AreaAdapter(getContext(), areas);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.setAdapter(adapter);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Requests districts for parentName with "市" appended; a failed request returns early, leaving
     * the progress bar visible and no adapter set.
     */
    private void loadDistricts() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("city", parentName + "市");
        AppAsyncHttpHelper.httpsGet("/app/misc/address_list.php",
                params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                    @Override
                    public void onHttpListener(boolean success, JSONObject resultObject) {
                        if (!success) {
                            return;
                        }
                        try {
                            // Each array element becomes a level-3 name; a missing "data" key is
                            // caught below, keeping any names added before the error.
                            JSONArray jsonArray = resultObject.getJSONArray("data");
                            int size = jsonArray.length();
                            if (size > 0) {
                                for (int i = 0; i < size; i++) {
                                    Area location = new Area();
                                    location.setLevel(3);
                                    location.setAreaName(jsonArray.getString(i));
                                    areas.add(location);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs after success or a parse error alike, so whatever was collected
                            // is shown; the getActivity check skips the UI update when the
                            // response arrives after the fragment has left its activity.
                            adapter = new AreaAdapter(getContext(), areas);
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.setAdapter(adapter);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                    }
                });
    }

    class AreaAdapter extends BaseAdapter {

        private List<Area> areas;
        /**
         * Position drawn by the previous getView call, used to tell downward scrolling from
         * upward.
         */
        private int lastPosition;

        public AreaAdapter(Context context, List<Area> areas) {
            this.areas = areas;
        }

        @Override
        public int getCount() {
            return areas.size();
        }

        @Override
        public Object getItem(int position) {
            return areas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; onItemClick relies on the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.area_list_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.textView = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            viewHolder.textView.setText(areas.get(position).getAreaName());
            // Animates only when the new position is past the previous one and the previous one
            // was not 0; after drawing 5, drawing 6 slides in but drawing 4 does not.
            if (lastPosition < position && lastPosition != 0) {
                // A freshly inflated view has not been laid out, so its height is 0 and it does
                // not move; a recycled view starts two row heights lower.
                ObjectAnimator animator = ObjectAnimator.ofFloat(convertView, "translationY", 2 * convertView.getHeight(), 0);
                animator.setDuration(500);
                animator.start();
            }
            lastPosition = position;
            return convertView;
        }

        class ViewHolder {
            TextView textView;
        }
    }
    /**
     * Receives the tapped Area, with the level and name its loader set.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Area areaVO);
    }
}
