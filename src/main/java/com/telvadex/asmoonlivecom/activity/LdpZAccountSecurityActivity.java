/*
 * Account security screen showing whether the user's phone number and WeChat account are bound.
 * onResume refreshes both rows from AppUser. When the shared Constants.wxUserInfo holds a WeChat
 * login result, onResume also posts a bind request, whose reply bindWechatHttpListener handles.
 * onDestroy clears that shared value, and tapping the phone row opens the phone binding screen.
 */
package com.telvadex.asmoonlivecom.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.Constants;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.dravifen.lib.app.util.AppLog;

import org.json.JSONObject;

public class LdpZAccountSecurityActivity extends LdpZBaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private RelativeLayout headerLayout, phoneLayout, wechatLayout;
    private TextView titleView, phoneStatusText, wechatStatusText, phoneValueText, wechatValueText;
    private View statusBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);
        pageName = "账号安全";
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared WeChat result. Until this runs, each onResume that finds it set sends
        // another bind request.
        Constants.wxUserInfo = null;
    }

    /**
     * Handles the reply to bindWechat and dismisses the loading dialog bindWechat opened, for
     * every outcome.
     */
    private AsyncHttpHelper.OnHttpListener<JSONObject> bindWechatHttpListener = new AsyncHttpHelper.OnHttpListener<JSONObject>() {
        @Override
        public void onHttpListener(boolean isSuccess, JSONObject json) {
            AppLog.e("aaa", "bindWX:" + json);
            ApplicationUtil.dismissLoadingDialog();
            if (isSuccess) {
                // A reply without code gives -1 and falls into the default branch, which shows the
                // server's desc or, if that is absent, the network error text.
                int code = json.optInt("code", -1);
                switch (code) {
                    case 200:
                        // Copies the openid into the cached user, which makes the WeChat row show
                        // as bound on the next onResume.
                        AppUser.getInstance().getUser().setmWeixinId(Constants.wxUserInfo.getOpenid());
                        ApplicationUtil.showToast(LdpZAccountSecurityActivity.this, "绑定成功");
                        break;
                    default:
                        ApplicationUtil.showToast(LdpZAccountSecurityActivity.this,
                                json.optString("desc", getResources().getString(R.string.network_err)));
                        break;
                }
            } else {
                ApplicationUtil.showToast(LdpZAccountSecurityActivity.this,
                        getResources().getString(R.string.network_err));
            }
        }
    };

    private void initViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
        statusBarView = findViewById(R.id.status_bar_view);
        backButton = (ImageView) findViewById(R.id.header_img_btn_back);
        phoneLayout = (RelativeLayout) findViewById(R.id.rl_phone);
        wechatLayout = (RelativeLayout) findViewById(R.id.rl_wechat);
        titleView = (TextView) findViewById(R.id.header_tv_title);
        phoneStatusText = (TextView) findViewById(R.id.tv_phone_status);
        wechatStatusText = (TextView) findViewById(R.id.tv_wechat_status);
        phoneValueText = (TextView) findViewById(R.id.tv_phone_txt);
        wechatValueText = (TextView) findViewById(R.id.tv_wechat_txt);

        titleView.setText("账号安全");
        backButton.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);

        // initStatusBarColor returns 0 here, so setCustomStatusBar runs. The header then gets
        // dip2px(46) plus the status bar height (20dp if the dimen is missing), with that height
        // as its top padding.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        int mStatusBarHeight = ApplicationUtil.dip2px(20);
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            mStatusBarHeight = this.getResources().getDimensionPixelSize(resourceId);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        params.height = ApplicationUtil.dip2px(46) + mStatusBarHeight;
        headerLayout.setPadding(0, mStatusBarHeight, 0, 0);
        headerLayout.setLayoutParams(params);
    }

    public void setCustomStatusBar() {
        // Runs only above KitKat. The spacer view is sized to the status bar height and must sit
        // in a LinearLayout for the cast to hold.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0.0f);
        }
    }

    public int initStatusBarColor() {
        return 0;
    }

    /**
     * Requires Constants.wxUserInfo to be non-null; onResume checks this before calling.
     */
    private void bindWechat() {
        ApplicationUtil.createLoadingDialog(this).show();
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("type", "2");
        params.put("weixin_id", Constants.wxUserInfo.getOpenid());
        AppAsyncHttpHelper.httpsPost("/app/user/phone_verify.php", params, bindWechatHttpListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the cached user each time the screen returns, so changes made to it while away
        // show here. An isBinding of "0" means no phone is bound.
        if("0".equals(AppUser.getInstance().getUser().getIsBinding())) {
            phoneStatusText.setText("立即绑定");
            phoneStatusText.setTextColor(getResources().getColor(R.color.red_f8));
            phoneValueText.setText("还未绑定手机号哦～");
            phoneValueText.setTextColor(getResources().getColor(R.color.text_bc));
        } else {
            phoneStatusText.setText("修改绑定");
            phoneStatusText.setTextColor(getResources().getColor(R.color.text_blue));
            phoneValueText.setText(AppUser.getInstance().getUser().getPhone());
            phoneValueText.setTextColor(getResources().getColor(R.color.text_70));
        }
        // Only an empty id counts as unbound; a null id takes the 已绑定 branch.
        if ("".equals(AppUser.getInstance().getUser().getmWeixinId())) {
            wechatStatusText.setText("立即绑定");
            wechatStatusText.setTextColor(getResources().getColor(R.color.red_f8));
            wechatValueText.setText("还未绑定微信号哦～");
            wechatValueText.setTextColor(getResources().getColor(R.color.text_bc));
        } else {
            wechatStatusText.setText("已绑定");
            wechatStatusText.setTextColor(getResources().getColor(R.color.text_70));
            wechatValueText.setText("");
        }
        // The bind is started after the rows are drawn, so they show the pre-bind state until the
        // next resume.
        if (Constants.wxUserInfo != null) {
            bindWechat();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.header_img_btn_back:
                // Back removes this activity through AppSys.
                AppSys.getInstance().removeActivity(LdpZAccountSecurityActivity.this);
                break;
            case R.id.rl_phone:
                // No extras are passed to the phone binding screen.
                ApplicationUtil.jumpToActivity(LdpZAccountSecurityActivity.this, LdpZBindPhoneActivity.class, null);
                break;
        }
    }
}
