/*
 * Shows the user's withdrawable balance, takes an amount, submits a withdrawal, and opens the
 * withdrawal history. On create, initViews binds the views and status bar. initData then reloads
 * the user, clears the amount field and calls checkGold, which fetches my_info.php, stores
 * gift_count on the current user and shows the balance. submitWithdraw posts the entered amount,
 * scaled by the configured ratio, to cash_draw.php. onWithdrawResponse checks the reply and, on
 * success, sends message 16 so WithdrawHandler reruns initData and refreshes the screen.
 */
package com.telvadex.asmoonlivecom.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.bean.WithdrawBean;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LdpZWithdrawActivity extends LdpZBaseActivity implements View.OnClickListener {

    private TextView balanceText;

    private View statusBarView;
    private ImageView backButton;
    private TextView titleText;
    private TextView confirmText;
    private TextView deductTaxesText;
    private EditText moneyInput;
    private TextView userAccountText;
    private PullToRefreshListView accountListView;
    private TextView withdrawMoneyButton;
    /**
     * Snapshot of AppUser's current user taken in initData; checkGold reads the displayed balance
     * from it.
     */
    private User user;
    //提现记录
    private List<WithdrawBean> withdrawList = new ArrayList<>();

    //消息处理
    private WithdrawHandler handler = new WithdrawHandler(this);
    //页数
    private int page = 1;

    /**
     * Holds the activity through a WeakReference so a queued message does not keep a finished
     * activity alive. Messages arriving after it is gone or finishing are dropped.
     */
    static class WithdrawHandler extends Handler {
        WeakReference<LdpZWithdrawActivity> activityRef;

        WithdrawHandler(LdpZWithdrawActivity activity) {
            activityRef = new WeakReference<LdpZWithdrawActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final LdpZWithdrawActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    //提现成功刷新整个界面
                    case 16:
                        // Message 16 is sent only by onWithdrawResponse after a successful
                        // withdrawal; reloading clears the input and fetches the balance again.
                        activity.initData();
                        ApplicationUtil.dismissLoadingDialog();
                        break;
                }
            }
        }
    }

    /**
     * 初始化View
     * Initialize view
     */
    private void initViews() {
        statusBarView = findViewById(R.id.status_bar_view);
        backButton = findViewById(R.id.header_img_btn_back);
        titleText = findViewById(R.id.header_tv_title);
        confirmText = findViewById(R.id.header_tv_confirm);
        confirmText.setText("提现记录");
        confirmText.setVisibility(View.VISIBLE);
        titleText.setText("提现");
        balanceText = findViewById(R.id.tv_withdraw_balance);
        moneyInput = findViewById(R.id.et_withdraw_money);
        withdrawMoneyButton = findViewById(R.id.tv_withdraw_money);

        // 绑定账户
        accountListView = findViewById(R.id.lv_account_account);
        userAccountText = findViewById(R.id.tv_withdraw_user_account);

        // 扣除税点
        deductTaxesText = findViewById(R.id.tv_deduct_taxes);
        // The tax fraction is scaled to a whole percent: 0.05 becomes 5, and 0.125 becomes 12.5,
        // which rounds to 13.
        int taxVal = (int) Math.round(AppSys.getInstance().getUserConfigManager().getTax() * 100.0);
        deductTaxesText.setText("提现将扣除" + taxVal + "%的税点");

        confirmText.setOnClickListener(this);

        withdrawMoneyButton.setOnClickListener(this);

        // 返回箭头
        backButton.setOnClickListener(this);
        // initStatusBarColor returns 0 here, so setCustomStatusBar runs unless a subclass returns
        // a color.
        if (initStatusBarColor() != 0) {
            // 修改状态栏颜色
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        // 修改状态栏字体为黑色
        StatusBarUtil.setStatusBarDarkMode(this);
    }

    /**
     * Multiplies the typed whole number by the configured ratio; input "100" with a ratio of 2
     * gives a product of 200, formatted by String.valueOf according to getRatio's type. Empty
     * input, or text that is not an int such as "12.5", gives "0".
     */
    private String getWithdrawAmount() {
        String withdrawAmount = "0";
        if (!TextUtils.isEmpty(moneyInput.getText().toString())) {
            try {
                withdrawAmount = String.valueOf(Integer.parseInt(moneyInput.getText().toString())
                        * AppSys.getInstance().getUserConfigManager().getRatio());
            } catch (NumberFormatException e) {
                withdrawAmount = "0";
            }
        }
        return withdrawAmount;
    }

    /**
     * 提交提现申请
     */
    private void submitWithdraw() {
        // Hides the keyboard before the request is sent.
        ApplicationUtil.hideKeyboard(this, withdrawMoneyButton.getWindowToken());

        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        // The user is identified to the server by uid and session_id.
        params.put("uid", "" + AppUser.getInstance().getUser().getId());
        params.put("session_id", AppUser.getInstance().getUser().getSessionId());

        params.put("amount", getWithdrawAmount());

        // The server's reply is handled entirely in onWithdrawResponse.
        AppAsyncHttpHelper.httpsPost("/app/paycall/cash_draw.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject result) {
                //处理提现结果
                onWithdrawResponse(isSuccess, result);
            }
        });
    }

    // 处理提现申请的结果
    private void onWithdrawResponse(boolean isSuccess, JSONObject result) {
        ApplicationUtil.createLoadingDialog(this);
        // A transport failure and a non-200 code both show the generic network error.
        if (!isSuccess) {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        } else if (result.optInt("code") != 200) {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
            return;
        }
        JSONObject resultMessage = result.optJSONObject("data");
        if (resultMessage == null) {
            ApplicationUtil.showToast(this, "请求提现记录失败，请稍后再试");
            return;
        }
        // 检查用户是否登录
        int loginResultCode = resultMessage.optInt("result");
        // data.result must be 1; any other value shows the login prompt and stops.
        if (loginResultCode != 1) {
            ApplicationUtil.showToast(this, "请先登录");
            return;
        }
        // 解析提现数据
        JSONObject anchorInfoObject = resultMessage.optJSONObject("anchorInfo");
        // Without anchorInfo the method returns without any message or refresh.
        if (anchorInfoObject == null) {
            return;
        }
        // The server's remaining account value replaces the user's gift count before the screen
        // refreshes.
        int giftRemain = anchorInfoObject.optInt("account");
        AppUser.getInstance().getUser().setGiftCount(giftRemain);
        ApplicationUtil.showToast(this, "提现成功，请注意查收");
        handler.sendEmptyMessage(16);
    }


    /**
     * 初始化数据
     * initialize data
     */
    private void initData() {
        // Re-reads the user each time, so a refresh after a withdrawal picks up current data.
        user = AppUser.getInstance().getUser();
        checkGold();
        String userAccount = "支付宝账户：" + user.getAliPayId();
        moneyInput.setText("");
        userAccountText.setText(userAccount);
    }

    /**
     * 检查金币数量
     * check how much gold
     */
    public void checkGold() {
        // The dialog shown here is dismissed at the start of the callback, whatever the outcome.
        ApplicationUtil.createLoadingDialog(this).show();
        // 获得最新的用户信息
        AppAsyncHttpHelper.httpsGet("/app/user/my_info.php", null, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject result) {
                ApplicationUtil.dismissLoadingDialog();
                if (!isSuccess) {
                    ApplicationUtil.showToast(LdpZWithdrawActivity.this, getResources().getString(R.string.network_err));
                    return;
                } else if (result.optInt("code") != 200) {
                    // Non-200 replies show the server's desc text when present, otherwise the
                    // generic network error.
                    ApplicationUtil.showToast(LdpZWithdrawActivity.this, result.optString("desc", getResources().getString(R.string.network_err)));
                    return;
                }
                JSONObject resultMessage = result.optJSONObject("data");
                // 检查用户登陆信息
                int loginResultCode = resultMessage.optInt("result");
                // result 2 sends the user to AppSys's account dialog; every other value is treated
                // as success.
                if (loginResultCode == 2) {
                    // 用户信息有误或是被封号，前往登录界面
                    AppSys.getInstance().showAccountDialog();
                } else {
                    // 获取并显示金币数量
                    JSONObject userInfoObject = resultMessage.optJSONObject("msg");
                    // gift_count arrives as a string and is parsed to an int.
                    int giftRemain = Integer.parseInt(userInfoObject.optString("gift_count"));
                    AppUser.getInstance().getUser().setGiftCount(giftRemain);
                    // The shown balance is the getGiftShow value of the user read in initData,
                    // followed by 元.
                    double giftShow = user.getGiftShow();
                    balanceText.setText(giftShow + "元");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id, so each handled view must keep the id used here.
        switch (v.getId()) {
            //返回策略
            case R.id.header_img_btn_back:
                // Back goes through AppSys.removeActivity rather than calling finish() directly.
                AppSys.getInstance().removeActivity(LdpZWithdrawActivity.this);
                break;
            //提现记录
            case R.id.header_tv_confirm:
                ApplicationUtil.jumpToActivity(LdpZWithdrawActivity.this, LdpZWithdrawNotesActivity.class, null);
                break;
            //提现
            case R.id.tv_withdraw_money:
                // 点击提现
                submitWithdraw();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        // initViews must precede initData, which writes into the amount and account views and
        // whose callback fills balanceText.
        initViews();
        initData();

    }


    public void setCustomStatusBar() {
        // Only above KitKat, the spacer view takes the status bar height and must sit in a
        // LinearLayout because of the params cast.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView
                    .getLayoutParams();
            layoutParams.height = statusHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0.0f);
        }
    }

    /**
     * An override returning a non-zero color would tint the status bar instead of using the spacer
     * view.
     */
    public int initStatusBarColor() {
        return 0;
    }
}
