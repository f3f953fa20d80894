/*
 * Shows the daily task screen with a sign-in row and a lottery row. initViews shows each row only
 * when its preference switch equals 1, and shows the divider only when both rows are shown; it
 * also sets up the status bar. Each onResume calls freshStatus, which shows a loading dialog,
 * fetches the user info and relabels both buttons from the task object. As a result, the labels
 * update again after the user returns from the lottery screen. A result of 2 in the data opens the
 * account dialog instead and leaves the buttons unchanged.
 */
package com.telvadex.asmoonlivecom.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.fragment.SignInFragment;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.DialogFragmentHelper;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.dravifen.lib.app.util.AppLog;

import org.json.JSONObject;

public class LdpZEverTaskActivity extends LdpZBaseActivity implements View.OnClickListener{
    private View statusBarView;
    private RelativeLayout signInLayout;
    private RelativeLayout lotteryLayout;
    private TextView signInButton;
    private TextView lotteryButton;
    /**
     * Divider between the two rows; it is visible only when both rows are.
     */
    private View lineView;

    private void initViews() {
        statusBarView = findViewById(R.id.status_bar_view);
        signInLayout = (RelativeLayout) findViewById(R.id.rl_sign_in);
        lotteryLayout = (RelativeLayout) findViewById(R.id.rl_chou_jiang);
        signInButton = (TextView) findViewById(R.id.tv_sign_in);
        lotteryButton = (TextView) findViewById(R.id.tv_chou_jiang);
        lineView = findViewById(R.id.v_line);

        signInButton.setOnClickListener(this);
        lotteryButton.setOnClickListener(this);
        findViewById(R.id.header_img_btn_back).setOnClickListener(this);

        // initStatusBarColor returns 0 in this class, so this always takes the setCustomStatusBar
        // branch.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        StatusBarUtil.setStatusBarDarkMode(this);

        // Any switch value other than 1, including 0, hides the row.
        if (PreferenceHelper.getInstance().getUserSignSwitch() == 1) {
            signInLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            signInLayout.setVisibility(View.GONE);
        }
        if (PreferenceHelper.getInstance().getUserLotterySwitch() == 1) {
            lotteryLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            lotteryLayout.setVisibility(View.GONE);
        }

        if (PreferenceHelper.getInstance().getUserSignSwitch() == 1 && PreferenceHelper.getInstance().getUserLotterySwitch() == 1) {
            lineView.setVisibility(View.VISIBLE);
        } else {
            lineView.setVisibility(View.GONE);
        }

    }

    /**
     * Called from onResume, so every return to this screen sends a new request and shows a new
     * loading dialog. The callback dismisses the dialog first, whether or not the request
     * succeeded.
     */
    public void freshStatus() {
        ApplicationUtil.createLoadingDialog(LdpZEverTaskActivity.this).show();

        AppAsyncHttpHelper.httpsGet("/app/user/my_info.php", null, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject jsonObject) {
                AppLog.e("aaa","MY_INFO:"+jsonObject);
                ApplicationUtil.dismissLoadingDialog();
                if(success){
                    int code = jsonObject.optInt("code");
                    if(code == 200){
                        JSONObject dataJson = jsonObject.optJSONObject("data");
                        // A result of 2 marks a blocked account; the method returns before
                        // touching the buttons.
                        int result = dataJson.optInt("result");
                        if(result == 2){//封号
                            AppSys.getInstance().showAccountDialog();
                            return;
                        }else{
                            JSONObject taskJson = dataJson.optJSONObject("task");
                            // A count above 0 means draws remain. For example, 1 shows the active
                            // lottery label, while 0 or a missing key (optInt gives 0) shows the
                            // used-up label with the grey background.
                            int lotteryCount = taskJson.optInt("user_lottery_count");//用户抽奖次数
                            // Only the value 1 counts as signed in; 0 or a missing key falls
                            // through to the unsigned label.
                            int isSignToday = taskJson.optInt("is_sign_today");//用户是否签到
                            if(isSignToday == 1){
                                signInButton.setText("已签到");
                                signInButton.setBackgroundResource(R.drawable.sy_shape_corner100_4d);
                            }else{
                                signInButton.setText("签到");
                                signInButton.setBackgroundResource(R.drawable.sy_shape_corner100_ff7d);
                            }

                            if (lotteryCount > 0) {
                                lotteryButton.setText("抽奖");
                                lotteryButton.setBackgroundResource(R.drawable.sy_shape_corner100_ff7d);
                            } else {
                                lotteryButton.setText("已抽奖");
                                lotteryButton.setBackgroundResource(R.drawable.sy_shape_corner100_4d);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Always 0, which selects the setCustomStatusBar path in initViews.
     */
    public int initStatusBarColor() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_btn_back:
                AppSys.getInstance().removeActivity(this);
                break;
            case R.id.tv_chou_jiang:
                // Opens the lottery screen; coming back triggers onResume and so freshStatus,
                // which refreshes the button labels.
                ApplicationUtil.jumpToActivity(this, LdpZLotteryActivity.class, null);
                break;
            case R.id.tv_sign_in:
                // Sign-in itself is handled inside SignInFragment, which is shown as a dialog over
                // this screen.
                DialogFragmentHelper.showDialogFragment(getSupportFragmentManager(), new SignInFragment());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ever_task);

        // initViews runs once here; the network refresh is left to onResume, which follows
        // onCreate, so the first load also happens there.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        freshStatus();
    }

    /**
     * Above KitKat, sizes the placeholder view to the status bar height and makes the bar
     * immersive; the placeholder's parent must be a LinearLayout for the cast.
     */
    public void setCustomStatusBar() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusbarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = statusbarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0f);
        }
    }
}
