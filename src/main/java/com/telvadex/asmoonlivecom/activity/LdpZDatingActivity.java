/*
 * Lists nearby dating entries page by page from the server, with the user's own entry pinned on
 * top and a header toggle that shows only entries from the other sex. onCreate builds the views
 * and requests page 1. Each pull-up requests the next page until page exceeds totalPage. Every
 * response goes through onDatingLoaded, which appends to dateList and passes either that list or
 * the filtered copy to the adapter. Each loaded entry gets a date and place that are generated
 * once and then reused from SharedPreferences by entry id, and the publish button's result adds or
 * removes the pinned entry.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.DatingAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.DatingUser;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LdpZDatingActivity extends LdpZBaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private TextView confirmView;
    private Button publishButton;
    private PullToRefreshListView listView;

    /**
     * Static, so the page count learned by one instance carries over to the next; it is replaced
     * on each successful response and compared with page before loading more.
     */
    private static int totalPage = 3;
    /**
     * When true the adapter shows filteredList instead of dateList; the header label is switched
     * together with it.
     */
    private boolean filterOpposite = false;
    private DatingAdapter adapter;
    /**
     * Master list in load order; the adapter receives it directly or through filterDates.
     */
    private List<DatingUser> dateList;
    /**
     * Next page to request; it advances only after a code-200 response parses without an
     * exception, so a failed page is asked for again on the next pull-up.
     */
    private int page = 1;
    private SharedPreferences preferences;
    /**
     * Created on first use by filterDates and cleared on each call.
     */
    private List<DatingUser> filteredList;

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.header_img_btn_back);
        titleView = (TextView) findViewById(R.id.header_tv_title);
        confirmView = (TextView) findViewById(R.id.header_tv_confirm);
        publishButton = (Button) findViewById(R.id.btn_publish_dating);
        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_dating);

        titleView.setText("附近约会");
        confirmView.setText("只看异性");
        confirmView.setTextColor(Color.parseColor("#666666"));
        confirmView.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        publishButton.setOnClickListener(this);

        dateList = new ArrayList<>();
        adapter = new DatingAdapter(this, dateList);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(refreshListener);
        // Besides settings, these preferences hold the generated date and place of each entry.
        preferences = AppUser.getInstance().getSettings();
    }

    private void openPublish() {
        // The button label doubles as state: onDatingLoaded and onActivityResult switch it between
        // the two values checked here.
        String text = publishButton.getText().toString();
        Intent intent = new Intent();
        if ("发起约会".equals(text)) {
            intent.setClass(this, LdpZPublishActivity.class);
        } else if ("我的约会".equals(text)) {
            //已经提交的约会
            intent.setClass(this, LdpZMinePublishActivity.class);
        }
        // Request code 38 is what onActivityResult matches to read the added or cancelled entry.
        startActivityForResult(intent, 38);
    }

    /**
     * 修复日期和地点
     */
    private void fillDateAndPlace(DatingUser date) {
        String place;
        String dateTime;
        // The entry id is the preferences key, so an entry keeps the same date and place across
        // loads and restarts; the stored value is JSON with publish_time and place.
        String dateId = date.getId();
        String datingInfo = preferences.getString(dateId, null);
        if (datingInfo == null) {
            dateTime = randomDate();
            place = randomPlace();
            date.setDate(dateTime);
            date.setPlace(place);
            //保存
            try {
                // Saving happens after the values are set on the entry, so a failed save still
                // leaves the entry filled for this session.
                JSONObject object = new JSONObject();
                object.put("publish_time", dateTime);
                object.put("place", place);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(dateId, object.toString());
                editor.apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject object = new JSONObject(datingInfo);
                dateTime = object.getString("publish_time");
                place = object.getString("place");
                date.setDate(dateTime);
                date.setPlace(place);
            } catch (JSONException e) {
                e.printStackTrace();
                // A stored value that no longer parses gets fresh random values, which are not
                // written back, so it changes on each load.
                date.setDate(randomDate());
                date.setPlace(randomPlace());
            }
        }
    }

    /**
     * The list is updated only for code 200, and the pull indicator is completed for every
     * response. The finally block does both even when parsing throws partway.
     */
    private void onDatingLoaded(boolean isSuccess, JSONObject object) {
        if (!isSuccess) {
            listView.onRefreshComplete();
            return;
        }

        // A missing code becomes -1 and takes the else branch, which only stops the refresh
        // indicator.
        int code = object.optInt("code", -1);
        if (code == 200) {
            try {
                JSONObject data = object.getJSONObject("data");
                JSONObject json = data.getJSONObject("msg");
                JSONArray array = json.getJSONArray("all_date");
                //总页码
                totalPage = json.getInt("total_page");
                // Only the first page carries the user's own entry; inserting it at index 0 keeps
                // it above all entries appended later, and the label switches to the own-entry
                // screen.
                if (page == 1) {
                    publishButton.setVisibility(View.VISIBLE);
                    JSONObject myDateJson = json.getJSONObject("my_date");
                    if (myDateJson != null && myDateJson.length() > 0) {
                        DatingUser myDate = new Gson().fromJson(myDateJson.toString(), new TypeToken<DatingUser>() {}.getType());
                        dateList.add(0, myDate);
                        publishButton.setText("我的约会");
                    }
                }

                // Each entry is filled with its date and place before being appended, so the
                // adapter never receives one without them.
                if (array != null && array.length() > 0) {
                    List<DatingUser> list = new Gson().fromJson(array.toString(), new TypeToken<List<DatingUser>>() {}.getType());
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        DatingUser date = list.get(i);
                        //生成日期和地点
                        fillDateAndPlace(date);
                        dateList.add(date);
                    }
                }
                // Reached only if every parse above succeeded; an exception skips it, but the
                // finally block still refreshes the adapter with whatever was appended before the
                // failure.
                page++;
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (filterOpposite) {
                    filterDates();
                } else {
                    adapter.setDataSource(dateList);
                }
                listView.onRefreshComplete();
            }
        } else {
            listView.onRefreshComplete();
        }

    }

    /**
     * An entry is kept when its id equals the current user's id, or when its sex differs from the
     * user's sex compared as text. Example: for user sex 1, an entry with sex "2" is kept, and one
     * with "1" is dropped unless its id matches the user id.
     */
    private void filterDates() {
        if (filteredList == null) {
            filteredList = new ArrayList<>();
        }
        filteredList.clear();
        String sex = String.valueOf(AppUser.getInstance().getUser().getSex());
        String userId = String.valueOf(AppUser.getInstance().getUser().getId());
        int size = dateList.size();
        for (int i = 0; i < size; i++) {
            DatingUser date = dateList.get(i);
            String dateId = date.getId();
            String dateSex = date.getSex();
            if (userId.equals(dateId)) {
                filteredList.add(date);
            } else if (!sex.equals(dateSex)) {
                filteredList.add(date);
            }
        }
        adapter.setDataSource(filteredList);
    }

    /**
     * Pull-down reloads nothing and only closes the indicator after one second. Pull-up either
     * loads the current page or, once page has passed totalPage, closes the indicator and shows a
     * no-more toast after the same delay.
     */
    private PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 1000);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // With totalPage 3, pages 1 to 3 are requested, and the next pull-up, with page at 4,
            // ends here.
            if (page > totalPage) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                        ApplicationUtil.showToast(LdpZDatingActivity.this, "没有更多信息了!");
                    }
                }, 1000);
            } else {
                requestDates();
            }
        }
    };

    private String randomDate() {
        Calendar calendar = Calendar.getInstance();
        long today = calendar.getTimeInMillis();
        Random random = new Random();
        // nextInt(5) gives 0 to 4, so the date is today or up to four days back; for 3 the time
        // moves back 3 × 86,400,000 = 259,200,000 ms, and 24L keeps the product in long
        // arithmetic.
        int day = random.nextInt(5);
        long time = today - day * 24L * 60 * 60 * 1000;
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date(time));
    }

    private String randomPlace() {
        String place;
        // Picks a random configured district; with none it falls back to the configured city, or
        // to "待定" when that is null or empty.
        List<String> districts = AppSys.getInstance().getUserConfigManager().getGeoPlaceDistricts();
        int size = districts.size();
        if (size > 0) {
            Random random = new Random();
            int index = random.nextInt(districts.size());
            place = districts.get(index);
        } else {
            String city = AppSys.getInstance().getUserConfigManager().getGeoConfig("[[市]]");
            place = city == null || city.equals("") ? "待定" : city;
        }
        return place;
    }

    /**
     * The flag flips on every tap and the label follows it. The adapter only changes when entries
     * exist; otherwise the flag is applied when the next page loads.
     */
    private void toggleFilter() {
        filterOpposite = !filterOpposite;
        confirmView.setText(filterOpposite ? "查看全部" : "只看异性");
        // With no entries loaded yet, only the flag and label change; onDatingLoaded applies the
        // flag when the next page arrives.
        if (dateList != null && dateList.size() > 0) {
            if (filterOpposite) {
                //只显示异性
                filterDates();
            } else {
                adapter.setDataSource(dateList);
            }
        }
    }

    /**
     * 获取约会列表
     */
    private void requestDates() {
        // page is read when the request is built and only advanced in onDatingLoaded once the
        // response is parsed.
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("page", String.valueOf(page));

        AsyncHttpHelper.OnHttpListener<JSONObject> listener = new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject object) {
                onDatingLoaded(isSuccess, object);
            }
        };

        AppAsyncHttpHelper.httpsGet("/app/date/index.php", params, listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // DATE_STATUS defaults to true, meaning cancelled, when absent; the entry itself comes
        // under DATE_DATA.
        if (requestCode == 38) {
            if (data == null) {
                return;
            }
            boolean cancelled = data.getBooleanExtra("DATE_STATUS", true);
            DatingUser dating = (DatingUser) data.getSerializableExtra("DATE_DATA");
            if (cancelled) {
                publishButton.setText("发起约会");
                //移除
                String dateId = dating.getId();
                // Removes the first entry with the same id; the break ends the for-each right
                // after the removal, so the iterator never steps over the changed list.
                for (DatingUser date : dateList) {
                    if (dateId.equals(date.getId())) {
                        dateList.remove(date);
                        break;
                    }
                }
            } else {
                //添加到列表顶部
                publishButton.setText("我的约会");
                dateList.add(0, dating);
            }
            // After adding or removing, the filter is turned off and the full list shown, so the
            // change is visible whatever the user's sex.
            if (filterOpposite) {
                //有过滤
                filterOpposite = false;
                confirmView.setText("只看异性");
            }
            adapter.setDataSource(dateList);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_btn_back:
                AppSys.getInstance().removeActivity(this);
                break;
            case R.id.header_tv_confirm:
                toggleFilter();
                break;
            case R.id.btn_publish_dating:
                openPublish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dating);
        initViews();
        // The first page is requested as soon as the views exist, which also reveals the publish
        // button and any own entry.
        requestDates();
    }
}
