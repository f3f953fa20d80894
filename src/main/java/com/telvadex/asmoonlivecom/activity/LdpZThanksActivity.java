/*
 * Shows the user's plans in up to three fixed slots, loaded from the plan_list endpoint, and a
 * paged grid of senders, loaded from the sender_list endpoint. Both requests start together in
 * onCreate and do not depend on each other. Tapping a sender opens LdpZChatActivity with a
 * ChatUser. Adding a plan or tapping a slot opens LdpZThanksSubActivity under request code 8848,
 * and a "MODIFY" result reloads the plans. The field page is shared between the refresh listener,
 * which resets it to 1 on pull-down, and handleSenderList, which advances it after appending a
 * page.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.SponsorAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.ChatUser;
import com.telvadex.asmoonlivecom.bean.UserHome;
import com.telvadex.asmoonlivecom.dialog.CircleLoadingDialog;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LdpZThanksActivity extends LdpZBaseActivity implements View.OnClickListener {
    private View layoutNone, layoutProject;
    private View layoutPlan1, layoutPlan2, layoutPlan3;
    private TextView tvPlan1, tvPlan2, tvPlan3;
    private PullToRefreshGridView pullRefreshGrid;

    private List<UserHome> sponsorList;
    private SponsorAdapter sponsorAdapter;
    private CircleLoadingDialog loadingDialog;
    private int page = 1;

    /**
     * Positions at or beyond the list size are ignored, so sponsorList.get is never called with an
     * out-of-range index.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position < sponsorList.size()) {
                openChat(sponsorList.get(position));
            }
        }
    };

    /**
     * The id must be a decimal integer string, because Integer.parseInt throws on anything else,
     * including the empty string that optString("uid") gives when the key is missing. An existing
     * chat target from the main activity's chat manager is preferred. A new ChatUser is built only
     * when there is none.
     */
    private void openChat(UserHome userHome) {
        int mid = Integer.parseInt(userHome.getId());
        ChatUser mChatTargetUser = null;
        // The main activity may be absent. In that case the lookup is skipped and a fresh ChatUser
        // is built.
        if (AppSys.getInstance().getMainActivity() != null) {
            mChatTargetUser = AppSys.getInstance().getMainActivity().getChatManager().getChatTarget(mid);
        }
        if (null == mChatTargetUser) {
            mChatTargetUser = new ChatUser();
            mChatTargetUser.mHeadImageUrl = userHome.getHead_image();
            mChatTargetUser.mId = mid;
            mChatTargetUser.mUserType = 0;
            mChatTargetUser.mNickname = userHome.getNickname();
            // Only the exact string "1" counts as VIP. handleSenderList stores "0" when the vip
            // key is missing.
            mChatTargetUser.mIsVip = "1".equals(userHome.getVip());
            mChatTargetUser.mLevel = userHome.getLevel();
        }
        // These fields are overwritten for cached and new targets alike: prices come from the
        // current logged-in user, and the target is always enabled.
        mChatTargetUser.mVideoPrice = AppUser.getInstance().getUser().getVideoPrice();
        mChatTargetUser.mAudioPrice = AppUser.getInstance().getUser().getAudioPrice();
        mChatTargetUser.mEnable = true;
        Bundle bundle = new Bundle();
        bundle.putSerializable("chatTarget", mChatTargetUser);
        Intent intent = new Intent(this, LdpZChatActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Puts the plan into the first hidden slot, checked in the order 1, 2, 3. If all three are
     * visible the plan is dropped, so a list of four plans shows only the first three. A null
     * entry is skipped without changing any visibility.
     */
    private void showPlan(JSONObject planObject) {
        if (planObject == null) {
            return;
        }
        if (layoutNone.getVisibility() == View.VISIBLE) {
            layoutNone.setVisibility(View.GONE);
        }
        if (layoutProject.getVisibility() != View.VISIBLE) {
            layoutProject.setVisibility(View.VISIBLE);
        }
        // A plan without an id gets the tag "-1". That is the same PID the add button sends.
        String id = planObject.optString("id", "-1");
        int status = planObject.optInt("status", 0);
        String profit = planObject.optString("profit", "0.00");
        String suc_rate = planObject.optString("suc_rate", "00.00%");
        View layout = null;
        TextView textView = null;
        if (layoutPlan1.getVisibility() != View.VISIBLE) {
            layout = layoutPlan1;
            textView = tvPlan1;
        } else if (layoutPlan2.getVisibility() != View.VISIBLE) {
            layout = layoutPlan2;
            textView = tvPlan2;
        } else if (layoutPlan3.getVisibility() != View.VISIBLE) {
            layout = layoutPlan3;
            textView = tvPlan3;
        }
        if (layout != null && textView != null) {
            // Status 1 formats text_ok with profit and suc_rate. Status 2 shows text_refuse. Any
            // other value, including a missing status (default 0), shows text_checking.
            if (status == 1) {
                textView.setText(Html.fromHtml(getString(R.string.text_ok, profit, suc_rate)));
            } else if (status == 2) {
                textView.setText(Html.fromHtml(getString(R.string.text_refuse)));
            } else {
                textView.setText(Html.fromHtml(getString(R.string.text_checking)));
            }
            layout.setVisibility(View.VISIBLE);
            // onClick reads this tag back as the PID for the slot. Only visible slots can be
            // tapped, so the tag is set before it is read.
            layout.setTag(id);
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * On network failure the JSON is not read, so it may be null there. Success needs code 200 and
     * data.result 1; every other response falls through to a toast showing the server's desc, or
     * network_err when desc is absent.
     */
    private void handlePlanList(boolean suc, JSONObject jsonObject) {
        if (!suc) {
            ApplicationUtil.showToast(LdpZThanksActivity.this, getResources().getString(R.string.network_err));
            return;
        }
        int code = jsonObject.optInt("code");
        if (code == 200) {
            JSONObject resultObj = jsonObject.optJSONObject("data");
            if (resultObj != null) {
                int result = resultObj.optInt("result");
                if (result == 1) {
                    JSONArray array = resultObj.optJSONArray("msg");
                    // Slots are hidden whenever a list arrives, so showPlan refills
                    // them in order from slot 1.
                    layoutPlan1.setVisibility(View.GONE);
                    layoutPlan2.setVisibility(View.GONE);
                    layoutPlan3.setVisibility(View.GONE);
                    if (array != null && array.length() > 0) {
                        int count = array.length();
                        for (int i = 0; i < count; i++) {
                            showPlan(array.optJSONObject(i));
                        }
                    } else {
                        // A missing or empty msg array swaps the project layout for the "none"
                        // layout.
                        layoutProject.setVisibility(View.GONE);
                        layoutNone.setVisibility(View.VISIBLE);
                    }
                    return;
                }
            }
        }
        ApplicationUtil.showToast(LdpZThanksActivity.this, jsonObject.optString("desc", getResources().getString(R.string.network_err)));
    }

    /**
     * The isFinishing check stops the callback from touching views after the activity has started
     * finishing.
     */
    private void handleSenderList(boolean result, JSONObject obj) {
        if (isFinishing()) {
            return;
        }
        // Called before the checks below, so the refresh indicator stops on every outcome,
        // including errors and empty pages.
        pullRefreshGrid.onRefreshComplete();
        if (!result || obj.optInt("code") != 200) {
            return;
        }
        JSONObject objData = obj.optJSONObject("data");
        if (objData == null || objData.optInt("result") != 1) {
            return;
        }
        JSONArray array = objData.optJSONArray("msg");
        // An empty page leaves page unchanged, so the next pull-up asks for the same page again.
        if (array == null || array.length() <= 0) {
            return;
        }
        int count = array.length();
        for (int i = 0; i < count; i++) {
            JSONObject o = array.optJSONObject(i);
            // Null entries are skipped. page still advances as long as the array itself had items.
            if (o == null) {
                continue;
            }
            UserHome userHome = new UserHome();
            userHome.setId(o.optString("uid"));
            userHome.setNickname(o.optString("nickname"));
            userHome.setHead_image(o.optString("head_image"));
            userHome.setVip(o.optString("vip", "0"));
            sponsorList.add(userHome);
        }
        // Example: the first load uses page 1 and sets it to 2, so the next pull-up requests page
        // 2.
        page++;
        sponsorAdapter.notifyDataSetChanged();
    }

    private void loadSenderList() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("page", page + "");
        // Sends the current value of page. The response handler, not this method, advances it.
        AppAsyncHttpHelper.httpsGet("/app/earn/sender_list.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean result, JSONObject obj) {
                handleSenderList(result, obj);
            }
        });
    }

    /**
     * The loading dialog cannot be cancelled. It is dismissed in the callback before the result is
     * handled, on both success and failure.
     */
    private void loadPlanList() {
        showLoading();
        AppAsyncHttpHelper.httpsGet("/app/earn/plan_list.php", null, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean suc, JSONObject data) {
                dismissLoading();
                handlePlanList(suc, data);
            }
        });
    }

    /**
     * The dialog is created on first use and reused for later reloads.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new CircleLoadingDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The plans reload only for request 8848 with RESULT_OK and an ACTION extra of "MODIFY".
        // Any other result is ignored.
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == 8848) {
                String action = data.getStringExtra("ACTION");
                if ("MODIFY".equals(action)) {
                    loadPlanList();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thanks);
        findViewById(R.id.header_img_btn_back).setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.header_tv_title);
        tvTitle.setText("获得礼物");
        TextView tvConfirm = (TextView) findViewById(R.id.header_tv_confirm);
        tvConfirm.setText("添加");
        tvConfirm.setVisibility(View.VISIBLE);
        tvConfirm.setOnClickListener(this);
        findViewById(R.id.tv_add).setOnClickListener(this);
        layoutNone = findViewById(R.id.layout_none);
        layoutProject = findViewById(R.id.layout_project);
        layoutPlan1 = findViewById(R.id.layout_1);
        layoutPlan2 = findViewById(R.id.layout_2);
        layoutPlan3 = findViewById(R.id.layout_3);
        tvPlan1 = findViewById(R.id.tv_1);
        tvPlan2 = findViewById(R.id.tv_2);
        tvPlan3 = findViewById(R.id.tv_3);
        pullRefreshGrid = (PullToRefreshGridView) findViewById(R.id.gv);
        TextView tv = findViewById(R.id.tv_tips);
        tv.setText(Html.fromHtml(getString(R.string.text_giving_list)));
        layoutPlan1.setOnClickListener(this);
        layoutPlan2.setOnClickListener(this);
        layoutPlan3.setOnClickListener(this);
        sponsorList = new ArrayList<>();
        sponsorAdapter = new SponsorAdapter(this, sponsorList);
        pullRefreshGrid.setAdapter(sponsorAdapter);
        pullRefreshGrid.setOnItemClickListener(itemClickListener);
        pullRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-down starts over: page goes back to 1 and the grid is emptied before the
                // first page is fetched again.
                page = 1;
                sponsorList.clear();
                sponsorAdapter.notifyDataSetChanged();
                loadSenderList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-up fetches the page that the last successful response advanced to.
                loadSenderList();
            }
        });
        loadPlanList();
        loadSenderList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_btn_back:
                finish();
                break;
            case R.id.header_tv_confirm:
            case R.id.tv_add:
                // Adding is blocked only when all three slots are visible, since showPlan has
                // nowhere to put a fourth plan.
                if (layoutPlan1.getVisibility() == View.VISIBLE
                        && layoutPlan2.getVisibility() == View.VISIBLE
                        && layoutPlan3.getVisibility() == View.VISIBLE) {
                    ApplicationUtil.showToast(LdpZThanksActivity.this, "方案最多只能添加三个");
                    return;
                }
                Intent intent = new Intent(this, LdpZThanksSubActivity.class);
                // "-1" is sent as the PID for a new plan, in contrast to the slot tags used below.
                intent.putExtra("PID", "-1");
                startActivityForResult(intent, 8848);
                break;
            case R.id.layout_1: {
                Intent intentPlan = new Intent(this, LdpZThanksSubActivity.class);
                // Each slot passes the plan id that showPlan stored in its tag.
                intentPlan.putExtra("PID", (String) layoutPlan1.getTag());
                startActivityForResult(intentPlan, 8848);
            }
            break;
            case R.id.layout_2: {
                Intent intentPlan = new Intent(this, LdpZThanksSubActivity.class);
                intentPlan.putExtra("PID", (String) layoutPlan2.getTag());
                startActivityForResult(intentPlan, 8848);
            }
            break;
            case R.id.layout_3: {
                Intent intentPlan = new Intent(this, LdpZThanksSubActivity.class);
                intentPlan.putExtra("PID", (String) layoutPlan3.getTag());
                startActivityForResult(intentPlan, 8848);
            }
            break;
            default:
                break;
        }
    }
}
