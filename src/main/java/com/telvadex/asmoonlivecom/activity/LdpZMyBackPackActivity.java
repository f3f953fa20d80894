/*
 * Shows the user's backpack gifts in a grid. onCreate builds the views and then requests the
 * backpack for the stored user id. A result of 1 is parsed with Gson into BackpackGiftModel
 * objects and passed to refreshGiftList, which creates one adapter on the first load and reuses it
 * afterwards. The empty view appears on transport failure, a non-200 code, an exception while
 * parsing or an empty list. The grid is made visible only when the list has items.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.BackpackGiftAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.BackpackGiftModel;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LdpZMyBackPackActivity extends LdpZBaseActivity implements View.OnClickListener {
    private View statusBarView;
    private RelativeLayout headerLayout;
    private GridView giftGrid;
    private List<BackpackGiftModel> giftList;
    private BackpackGiftAdapter giftAdapter;

    /**
     * Launches this screen with a plain Intent and no extras, since the user id is read from
     * PreferenceHelper at load time.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LdpZMyBackPackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_back_pack);
        initViews();
        loadBackpack();
    }

    private void initViews() {
        statusBarView = findViewById(R.id.status_bar_view);
        headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
        giftGrid = findViewById(R.id.gv_gift);

        findViewById(R.id.header_img_btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.header_tv_title)).setText("我的背包");

        // initStatusBarColor returns 0 here, so the placeholder status bar path runs unless a
        // subclass overrides it.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        // Same header sizing as elsewhere: 46dp plus the status bar height, falling back to 20dp
        // when the platform dimen is missing.
        int statusBarHeight = ApplicationUtil.dip2px(20);
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        layoutParams.height = ApplicationUtil.dip2px(46) + statusBarHeight;
        headerLayout.setPadding(0, statusBarHeight, 0, 0);
        headerLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_btn_back:
                finish();
                break;
        }
    }

    private void refreshGiftList() {
        // Nothing is shown until a list has been loaded.
        if (giftList == null) return;
        // The first call creates and attaches the adapter. Later calls replace its data and notify
        // it, so the grid keeps the same adapter.
        if (giftAdapter == null) {
            giftAdapter = new BackpackGiftAdapter(giftList, this);
            giftGrid.setAdapter(giftAdapter);
        } else {
            giftAdapter.setData(giftList);
            giftAdapter.notifyDataSetChanged();
        }
    }

    private void loadBackpack() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        // The user id is concatenated to an empty string so it is sent as a string parameter.
        params.put("user_id", "" + PreferenceHelper.getInstance().getUserId());
        AppAsyncHttpHelper.httpsGet("/app/user/backpack.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject obj) {
                obj.toString();
                if (!success) {
                    ApplicationUtil.showToast(LdpZMyBackPackActivity.this, getResources().getString(R.string.network_err));
                    findViewById(R.id.ll_empty_view).setVisibility(View.VISIBLE);
                    return;
                }
                // Any exception inside, such as a missing data object or msg array, is caught and
                // shows the empty view instead of crashing the callback.
                try {
                    int code = obj.optInt("code");
                    if (code != 200) {
                        ApplicationUtil.showToast(LdpZMyBackPackActivity.this, obj.optString("desc", getResources().getString(R.string.network_err)));
                        findViewById(R.id.ll_empty_view).setVisibility(View.VISIBLE);
                        return;
                    }

                    JSONObject dataObj = obj.optJSONObject("data");

                    int result = dataObj.optInt("result");
                    // Result 2 opens the account dialog. Result 3 returns with no toast and no
                    // empty view. Only result 1 reads the gift array.
                    if (result == 2) {
                        AppSys.getInstance().showAccountDialog();
                        return;
                    } else if (result == 3) {
                        return;
                    } else if (result == 1) {
                        JSONArray giftArray = dataObj.optJSONArray("msg");
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic type
                        // List<BackpackGiftModel>, which Gson needs to build typed elements.
                        giftList = gson.fromJson(giftArray.toString(), new TypeToken<List<BackpackGiftModel>>() {
                        }.getType());
                        refreshGiftList();

                        // Neither branch hides the other view. A non-empty list only reveals the
                        // grid, and an empty or null list only reveals the empty view.
                        if (giftList != null && giftList.size() > 0) {
                            giftGrid.setVisibility(View.VISIBLE);
                        }

                        if (giftList == null || giftList.size() == 0){
                            findViewById(R.id.ll_empty_view).setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    findViewById(R.id.ll_empty_view).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Above KitKat, sizes the status bar placeholder to the system status bar height
     * and switches to an immersive status bar.
     */
    public void setCustomStatusBar() {
        // Runs only on API 20 and above, and the placeholder's parent must be a LinearLayout for
        // this cast to succeed.
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0);
        }
    }

    public int initStatusBarColor(){
        return 0;
    }
}
