/*
 * Shows the invite-earnings page: a total earned through invites, rules that differ by the user's
 * sex, a link to the invite detail list and a share dialog. onCreate binds views and styles the
 * status bar, then initData fills the texts and starts one request whose response sets inviteList
 * and the total. The detail button passes inviteList to the next screen as a Gson string. The
 * share buttons send WeChat a web page built from values saved in preferences.
 */
package com.telvadex.asmoonlivecom.activity;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.Invite;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.telvadex.asmoonlivecom.util.WxAPIUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LdpZEarnPlanActivity extends LdpZBaseActivity implements View.OnClickListener {

    private TextView titleView, confirmView, sumTypeView, tip3View, tip4View;
    private TextView sumView, extendView;
    /**
     * Raw total from the server; for male users it is shown as is, otherwise converted by the
     * configured ratio.
     */
    private int total;
    /**
     * Filled only by the invite-list response and null until then.
     */
    private List<Invite> inviteList;
    private View statusBarView;

    private void bindViews() {
        statusBarView = findViewById(R.id.status_bar_view);
        titleView = (TextView) findViewById(R.id.header_tv_title);
        confirmView = (TextView) findViewById(R.id.header_tv_confirm);
        //累计金额
        sumView = (TextView) findViewById(R.id.tv_sum);
        //字样提示
        sumTypeView = (TextView) findViewById(R.id.tv_sum_type);
        tip3View = (TextView) findViewById(R.id.tv_tip3);
        tip4View = (TextView) findViewById(R.id.tv_tip4);
        extendView = (TextView) findViewById(R.id.tv_extend);

        findViewById(R.id.header_img_btn_back).setOnClickListener(this);
        confirmView.setOnClickListener(this);
        extendView.setOnClickListener(this);

        // initStatusBarColor returns 0 here, so the placeholder bar path runs unless a subclass
        // returns a color.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        StatusBarUtil.setStatusBarDarkMode(this);
    }

    private void initData() {
        titleView.setText("赚钱计划");
        confirmView.setText("推广明细");
        confirmView.setVisibility(View.VISIBLE);
        // The font is loaded from assets on each creation and applied only to the total.
        Typeface face = Typeface.createFromAsset(getAssets(), "cp.ttf");
        sumView.setTypeface(face);
        //根据性别显示
        if (AppUser.getInstance().getUser().getSex() == User.MALE) {
            sumTypeView.setText("已获得金币");
            int sharePercent = PreferenceHelper.getInstance().getExtensionDivisionMan();
            tip3View.setText(Html.fromHtml(getResources().getString(R.string.earn_plan_point3_user, sharePercent)));
            tip3View.append(Html.fromHtml(getResources().getString(R.string.percent)));
            tip4View.setText("4.分成将换算成金币发放到账户余额中；");
        } else {
            sumTypeView.setText("已获得金额");
            int sharePercent = PreferenceHelper.getInstance().getExtensionDivisionWoman();
            tip3View.setText(Html.fromHtml(getResources().getString(R.string.earn_plan_point3_anchor, sharePercent)));
            tip3View.append(Html.fromHtml(getResources().getString(R.string.percent)));
            tip4View.setText("4.分成金额发放到“我的钱包”中，并可提现；");
        }
        requestInviteList();
    }

    private void requestInviteList() {
        AppAsyncHttpHelper.httpsGet("/app/paycall/invite_list.php", null, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject object) {
                if (!isSuccess) {
                    ApplicationUtil.showToast(LdpZEarnPlanActivity.this, getResources().getString(R.string.network_err));
                    return;
                }

                // A missing code reads as 0 and is handled like any non-200 code, showing desc or
                // the network error text.
                int code = object.optInt("code");
                if (code != 200) {
                    ApplicationUtil.showToast(LdpZEarnPlanActivity.this, object.optString("desc", getResources().getString(R.string.network_err)));
                    return;
                }
                JSONObject data = object.optJSONObject("data");
                JSONArray array = data.optJSONArray("msg");
                inviteList = new Gson().fromJson(array.toString(), new TypeToken<List<Invite>>() {}.getType());
                // Example: a total of 500 with ratio 10 shows "50.0" for a non-male user, while a
                // total of 0 shows "0". The cast makes this float division, so fractions remain.
                total = data.optInt("total");
                if (AppUser.getInstance().getUser().getSex() == User.MALE) {
                    sumView.setText("" + total);
                } else {
                    if (total == 0) {
                        sumView.setText("" + total);
                    } else {
                        float money = (float) total / AppSys.getInstance().getUserConfigManager().getRatio();
                        sumView.setText("" + money);
                    }
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn_plan);
        bindViews();
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_btn_back:
                AppSys.getInstance().removeActivity(this);
                break;
            case R.id.header_tv_confirm:
                //跳转推广明细界面，列表用gson传递
                String s = new Gson().toJson(inviteList);
                Bundle params = new Bundle();
                params.putString("invite_list", s);
                ApplicationUtil.jumpToActivity(LdpZEarnPlanActivity.this, LdpZExtendDetailActivity.class, params);
                break;
            case R.id.tv_extend:
                // Full-width share dialog anchored to the bottom. WeChat shares the server's page
                // to a chat, moments to the timeline; either then dismisses it.
                final Dialog dialog = new Dialog(this, R.style.DialogTheme);
                dialog.setContentView(R.layout.dialog_share);
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(attributes);
                dialog.findViewById(R.id.ll_share_wx).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareToWx(SendMessageToWX.Req.WXSceneSession);
                        dialog.dismiss();
                    }
                });

                dialog.findViewById(R.id.ll_share_friends).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareToWx(SendMessageToWX.Req.WXSceneTimeline);
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
    }
    /**
     * Sends the server's share page (saved from the session) to WeChat as a web page, to this
     * scene; WeChat itself answers when it is missing.
     */
    private void shareToWx(int scene) {
        // The shared WeChat API object is created on first use.
        if (WxAPIUtil.api == null) {
            WxAPIUtil.initWx(this);
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = PreferenceHelper.getInstance().getShareUrl();
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = PreferenceHelper.getInstance().getShareTitle();
        message.description = PreferenceHelper.getInstance().getShareDesc();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The time suffix gives each request its own transaction id.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        WxAPIUtil.api.sendReq(req);
    }

    public void setCustomStatusBar() {
        // Only above KitKat: the placeholder view is sized to the status bar height, then
        // immersiveStatusBar is applied with 0. Its layout params are cast to LinearLayout's, so
        // the view must sit in a LinearLayout.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) statusBarView.getLayoutParams()).height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0);
        }
    }
    /**
     * Returning 0 selects setCustomStatusBar in bindViews; a non-zero color would tint the bar
     * instead.
     */
    public int initStatusBarColor() {
        return 0;
    }



}
