/*
 * Shows a pull-to-refresh list of dating entries loaded page by page from the dating index
 * endpoint. A header toggle narrows the list to opposite-sex users plus the current user. Each
 * load goes through requestDatingPage, whose callback passes the JSON to handleDatingResponse;
 * that appends to the shared users list, advances page and lastPage, and then gives the adapter
 * either users or the filtered copy, depending on filterMode. Pulling up asks for the next page:
 * VIP users fetch it directly, while others first see a dialog offering membership or payment of
 * one flower through sendFlower, and a successful payment triggers the same request. Each entry
 * gets a date and place that are generated once per user id and kept in SharedPreferences, so they
 * stay the same across loads.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZMembershipActivity;
import com.telvadex.asmoonlivecom.adatper.DatingAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.DatingUser;
import com.telvadex.asmoonlivecom.dialog.CoupleThemeDialog;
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

/**
 * 约会首页
 */
public class DateFragment extends BaseFragment implements  View.OnClickListener {
    /**
     * Settings store from AppUser, used as a cache from user id to generated date and place JSON.
     * It is assigned in onCreateView, so fillDateAndPlace relies on the view having been created
     * first.
     */
    private SharedPreferences preferences;
    private ImageView privilegeImage;
    private TextView confirmText;
    private PullToRefreshListView listView;
    private DatingAdapter adapter;
    /**
     * Every entry loaded so far, in arrival order. The adapter is built over this same list, and
     * handleDatingResponse only appends to it or inserts at the front.
     */
    private List<DatingUser> users;
    /**
     * Created lazily by filterUsers and rebuilt from users on each call, so it is a snapshot
     * rather than a live view of users.
     */
    private List<DatingUser> filteredUsers;
    private boolean filterMode = false;
    /**
     * Static, so the page count from the latest response is shared by every instance of this
     * fragment; the default of 3 applies only until a response sets it.
     */
    private static int totalPage = 3;
    /**
     * Next page to request. It starts at 1 and is incremented only after a response parses without
     * a JSON error.
     */
    private int page  = 1;
    /**
     * Last page that loaded successfully, with 0 meaning none yet. For non-VIP users the payment
     * dialog is shown only while page is greater than this value.
     */
    private int lastPage = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_dating, container, false);
        privilegeImage=v.findViewById(R.id.img_header_privilege);
        listView = v.findViewById(R.id.pull_refresh_dating);
        confirmText = v.findViewById(R.id.header_tv_confirm);
        confirmText.setOnClickListener(this);
        privilegeImage.setOnClickListener(this);

        // The adapter is built over this list, and handleDatingResponse later fills the same list
        // before passing it to setDataSource.
        users = new ArrayList<>();
        adapter = new DatingAdapter(getActivity(), users);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(refreshListener);
        // Set before the first request is issued, because fillDateAndPlace reads it when the
        // response is handled.
        preferences = AppUser.getInstance().getSettings();

        // Fetches page 1 right away. Only that first page's response supplies the user's own
        // entry, which is placed at the top.
        requestDatingPage();

        return v;
    }

    /**
     * Pull-down does not reload anything; it only clears the indicator after one second. Pull-up
     * either reports that no pages are left or goes through loadNextPage.
     */
    private PullToRefreshBase.OnRefreshListener2 refreshListener =
            new PullToRefreshBase.OnRefreshListener2() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
                    // 下拉不需要处理
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 1000);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
                    // After a successful load, page is one past the last loaded page. For example,
                    // with totalPage 3 and pages 1 to 3 loaded, page is 4 and the list counts as
                    // complete. The one-second delay keeps the indicator visible before the toast.
                    if (page > totalPage) {
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.onRefreshComplete();
                                ApplicationUtil.showToast(getContext(), "没有更多信息了!");
                            }
                        }, 1000);
                    } else {
                        loadNextPage();
                    }
                }
            };
    /**
     * Gates further paging on membership. VIP users request the page straight away. For other
     * users the dialog appears whenever page exceeds lastPage, and after every successful load
     * page equals lastPage + 1. Choosing membership or cancelling ends the refresh, while paying
     * hands off to sendFlower, whose success requests the page.
     */
    private void loadNextPage() {
        if (AppUser.getInstance().getUser().isVip()) {
            requestDatingPage();
        } else {
            if (page > lastPage) {
                new CoupleThemeDialog(getContext())
                        .setItems(new String[]{"开通会员", "支付鲜花"}).setMessageTips("非会员需要支付1朵玫瑰以展示另外10条信息?")
                        .setOnActionClickListener(new CoupleThemeDialog.OnActionClickListener() {
                            @Override
                            public void onActionClick(int item) {
                                if (item == 0) {// 会员
                                    listView.onRefreshComplete();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("orderFromType", 18);
                                    ApplicationUtil.jumpToActivity(getContext(),
                                            LdpZMembershipActivity.class, bundle);
                                } else if (item == 1) {// 支付鲜花
                                    sendFlower();
                                } else if (item == -1) {// 取消
                                    listView.onRefreshComplete();
                                }
                            }
                        })
                        .show();
            }
        }
    }
    /**
     * Keeps each entry's date and place the same between sessions. The first time an id is seen,
     * random values are generated and stored under that id as JSON with publish_time and place
     * keys. Later loads read these values back. If the stored JSON cannot be parsed, fresh random
     * values are shown for this load only and nothing is written, so the unreadable value stays in
     * storage.
     */
    private void fillDateAndPlace(DatingUser user) {
        String value = preferences.getString(user.getId(), null);
        if (value == null) {
            String date = randomDate();
            String place = randomPlace();
            user.setDate(date);
            user.setPlace(place);

            JSONObject json = new JSONObject();
            try {
                json.put("publish_time", date);
                json.put("place", place);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(user.getId(), json.toString());
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so a later lookup of the same id in this run already finds the
                // value.
                editor.apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            try {
                JSONObject json = new JSONObject(value);
                user.setDate(json.getString("publish_time"));
                user.setPlace(json.getString("place"));
            } catch (JSONException e) {
                e.printStackTrace();
                user.setDate(randomDate());
                user.setPlace(randomPlace());
            }
        }
    }
    /**
     * Reads data.msg from a dating response. total_page updates the shared page count, all_date
     * holds this page's entries, and on page 1 only, my_date is the user's own entry, inserted at
     * index 0. A failed request or a code other than 200 only ends the refresh and shows a network
     * error toast; page and lastPage stay unchanged.
     */
    private void handleDatingResponse(boolean ok, JSONObject json) {
        if (ok && json.optInt("code", -1) == 200) {
            try {
                JSONObject data = json.getJSONObject("data");
                JSONObject msg = data.getJSONObject("msg");
                JSONArray datingUsers = msg.getJSONArray("all_date");
                totalPage = msg.getInt("total_page");
                if (page == 1) {
                    JSONObject mydatingJson = msg.getJSONObject("my_date");
                    if (mydatingJson != null && mydatingJson.length() > 0) {
                        DatingUser mydating = new Gson().fromJson(mydatingJson.toString(),
                                new TypeToken<DatingUser>(){}.getType());
                        // This entry does not pass through fillDateAndPlace, so it keeps whatever
                        // date and place Gson mapped from the JSON.
                        users.add(0, mydating);
                    }
                }
                if (datingUsers != null && datingUsers.length() > 0) {
                    List<DatingUser> tmpUsers = new Gson().fromJson(datingUsers.toString(),
                            new TypeToken<List<DatingUser>>(){}.getType());
                    int size = tmpUsers.size();
                    // Each entry receives its cached or newly generated date and place before it
                    // is appended after the existing ones.
                    for (int i=0; i<size; i++) {
                        DatingUser user = tmpUsers.get(i);
                        fillDateAndPlace(user);
                        users.add(user);
                    }
                }

                // Reached only if every JSON access above succeeded. A JSONException skips it, so
                // the next pull-up requests the same page again, while entries appended before the
                // exception stay in users.
                lastPage = page;
                page++;
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs even after a parse failure, so the adapter always gets the current entries
                // (filtered when the toggle is on) and the pull indicator is released.
                if (!filterMode) {
                    adapter.setDataSource(users);
                } else {
                    filterUsers();
                }
                listView.onRefreshComplete();
            }
        } else {
            listView.onRefreshComplete();
            ApplicationUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.network_err));
        }
    }

    // 过滤掉同性,除了自己
    private void filterUsers() {
        // Rebuilds filteredUsers from users. The entry whose id equals the current user's id, as a
        // string, is always kept; any other entry is kept only when its sex string differs from
        // the user's sex as a string. For example, if the user's sex is 1, an entry with sex "1"
        // is dropped, while entries with "2" or a null sex are kept.
        if (filteredUsers == null) {
            filteredUsers = new ArrayList<>();
        }
        filteredUsers.clear();

        String mysex = String.valueOf(AppUser.getInstance().getUser().getSex());
        String myid = String.valueOf(AppUser.getInstance().getUser().getId());
        int size = users.size();
        for (int i=0; i<size; i++) {
            DatingUser user = users.get(i);
            String id = user.getId();
            String sex = user.getSex();
            if (myid.equals(id)) {
                filteredUsers.add(user);
            } else if (!mysex.equals(sex)) {
                filteredUsers.add(user);
            }
        }

        adapter.setDataSource(filteredUsers);
    }

    /**
     * Picks a whole number of days from 0 to 4 before now and formats that moment as yyyy/MM/dd in
     * the default time zone. For example, a draw of 2 subtracts 2 × 86,400,000 = 172,800,000 ms.
     * The time of day is kept, so the result is today or one of the four calendar days before it.
     */
    private String randomDate() {
        // 最近5天的
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        Random random = new Random();
        int delt = random.nextInt(5);
        long date = now - (delt * 24L * 60L * 60L * 1000L);
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date(date));
    }

    /**
     * Pays one flower through the send_gift endpoint with uid set, vid and receive_uid "0", count
     * 1 and type 2, while a loading dialog is shown. Result 1 stores the returned user_gift_count
     * on the current user and requests the next page. Result 3 goes to onFlowerShortage. Any other
     * result value, or a JSON error, closes the dialog without ending the pull-up refresh.
     */
    private void sendFlower() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("vid", "0");
        params.put("receive_uid", "0");
        params.put("count", "1");
        params.put("type", "2");
        ApplicationUtil.createLoadingDialog(getActivity()).show();
        AppAsyncHttpHelper.httpsPost("/app/user/send_gift.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean ok, JSONObject response) {
                // Dismissed before any branching, so the dialog closes on every outcome, including
                // network failure.
                ApplicationUtil.dismissLoadingDialog();
                if (ok && response.optInt("code", -1) == 200) {
                    try {
                        JSONObject data = response.getJSONObject("data");
                        int result = data.optInt("result", -1);
                        if (result == 1) {
                            JSONObject msg = data.getJSONObject("msg");
                            int flowerCount = msg.getInt("user_gift_count");
                            AppUser.getInstance().getUser().setGiftCount(flowerCount);
                            ApplicationUtil.showToast(getActivity(),"支付成功");

                            // Loads the page that the dialog was guarding; handling of that
                            // response ends the refresh.
                            requestDatingPage();
                        } else if (result == 3) {
                            onFlowerShortage();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    listView.onRefreshComplete();
                    ApplicationUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.network_err));
                }

            }
        });
    }

    /**
     * Chooses a random district from the configured geo list, with each index equally likely. If
     * the list is empty, it falls back to the config value looked up with the given key, and if
     * that value is null or empty, to a fixed placeholder text.
     */
    private String randomPlace() {
        List<String> geoDistricts = AppSys.getInstance().getUserConfigManager().getGeoPlaceDistricts();
        String place;
        int size = geoDistricts.size();
        if (size > 0) {
            Random random = new Random();
            int idx = random.nextInt(size);
            place = geoDistricts.get(idx);
        } else {
            String tmp = AppSys.getInstance().getUserConfigManager().getGeoConfig("[[市]]");
            if (tmp == null || tmp.equals("")) {
                place = "待定";
            } else {
                place = tmp;
            }
        }

        return place;
    }

    /**
     * Requests the dating index for the current user and the value of page at call time. Only
     * handleDatingResponse advances page, so two requests sent before either response arrives ask
     * for the same page.
     */
    private void requestDatingPage() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("page", String.valueOf(page));
        AppAsyncHttpHelper.httpsGet("/app/date/index.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean ok, JSONObject result) {
                handleDatingResponse(ok, result);
            }
        });
    }

    /**
     * Handles result 3 from sendFlower: it ends the refresh, shows a toast and opens the
     * membership screen with its own orderFromType value.
     */
    private void onFlowerShortage() {
        listView.onRefreshComplete();
        ApplicationUtil.showToast(getContext(), "鲜花数量不足");
        Bundle bundle = new Bundle();
        bundle.putInt("orderFromType", 20);
        ApplicationUtil.jumpToActivity(getContext(),
                LdpZMembershipActivity.class, bundle);
    }
    /**
     * Flips filterMode, but re-renders only when entries are loaded. With an empty list only the
     * flag changes, and the next handled response applies it.
     */
    private void toggleFilter() {
        filterMode = !filterMode;
        if (users != null && users.size() > 0) {
            if (filterMode) {
                filterUsers();
            } else {
                adapter.setDataSource(users);
            }
        }

    }
    /**
     * The confirm text toggles the filter, and the privilege icon opens the membership screen with
     * its own orderFromType value.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_tv_confirm:
                toggleFilter();
                break;
            case R.id.img_header_privilege:
                Bundle bundle = new Bundle();
                bundle.putInt("orderFromType", 19);
                ApplicationUtil.jumpToActivity(getContext(),
                        LdpZMembershipActivity.class, bundle);
                break;
            default:
                break;
        }
    }
}
