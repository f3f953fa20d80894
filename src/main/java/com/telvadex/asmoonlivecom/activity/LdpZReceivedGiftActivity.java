/*
 * Shows the gifts a user has received. On creation it lays out a header padded below the status
 * bar, then fetches the gift list for the userId passed in the launching Intent and binds the
 * returned array to a grid. The request opens a loading dialog, and handleGiftListResponse closes
 * it whatever the outcome. initViews must run before initData so that giftGridView is set when the
 * callback arrives.
 */
package com.telvadex.asmoonlivecom.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.ReceivedGiftDetailAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.dravifen.lib.app.util.AppLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class LdpZReceivedGiftActivity extends LdpZBaseActivity implements View.OnClickListener{

    private RelativeLayout headerLayout;
    private View statusBarView;
    private GridView giftGridView;
    private ReceivedGiftDetailAdapter adapter;

    /**
     * Callback body for the gift list request. A transport failure shows the network-error toast.
     * A code other than 200 shows the server's desc, falling back to the same text. Only a
     * data.result of 1 builds an adapter; any other response leaves the grid unchanged.
     */
    private void handleGiftListResponse(boolean success, JSONObject object) {
        AppLog.e("aaa", "USER_GIFT_LIST:" + object);
        // Dismissed before any branch so the dialog opened in requestGiftList closes on success
        // and on every error path.
        ApplicationUtil.dismissLoadingDialog();
        if (!success) {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }
        if (object.optInt("code") != 200) {
            ApplicationUtil.showToast(this, object.optString("desc", getResources().getString(R.string.network_err)));
            return;
        }
        try {
            JSONObject data = object.optJSONObject("data");
            if (data != null && data.optInt("result") == 1) {
                JSONArray msg = data.optJSONArray("msg");
                AppLog.e("aaa", "msg:" + msg);
                // A fresh adapter is built for each response rather than updating the old one. If
                // the msg key is missing, the null array is passed through as is.
                adapter = new ReceivedGiftDetailAdapter(this, msg);
                giftGridView.setAdapter(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
        statusBarView = findViewById(R.id.status_bar_view);
        giftGridView = (GridView) findViewById(R.id.gv_gift);
        ((TextView) findViewById(R.id.header_tv_title)).setText("收到礼物");
        findViewById(R.id.header_img_btn_back).setOnClickListener(this);

        // initStatusBarColor in this class returns 0, so the custom status bar branch is the one
        // that runs.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }

        // The 20dp fallback is used only when the platform status_bar_height dimension cannot be
        // found; a positive resource id replaces it below.
        int statusBarHeight = ApplicationUtil.dip2px(20.0F);
        // 获取系统状态栏高度
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        params.height = ApplicationUtil.dip2px(46.0F) + statusBarHeight; //增加状态栏高度
        // The top padding matches the extra height, so the 46dp content sits below the bar. For
        // example, with a 24px bar on a 3x screen, 46dp is 138px, so the height becomes 162 and
        // the top padding 24.
        headerLayout.setPadding(0, statusBarHeight, 0, 0);
        headerLayout.setLayoutParams(params);
    }

    private void requestGiftList() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        // A missing extra gives 0, which is still sent as user_id "0".
        int userId = getIntent().getIntExtra("userId", 0);
        params.put("user_id", userId + "");
        ApplicationUtil.createLoadingDialog(this).show();
        AppAsyncHttpHelper.httpsGet("/app/index/user_gift_list.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject object) {
                handleGiftListResponse(success, object);
            }
        });
    }

    private void initData() {
        requestGiftList();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_img_btn_back) {
            AppSys.getInstance().removeActivity(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_received_gift);
        initViews();
        initData();
    }

    public void setCustomStatusBar() {
        // Only above KitKat does this show the placeholder view at the status bar height and call
        // immersiveStatusBar; on older versions nothing happens.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            // The cast requires statusBarView's parent in this layout to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0.0F);
        }
    }

    public int initStatusBarColor() {
        return 0;
    }
}
