/*
 * Collects a feedback message and a contact text and checks them before thanking the user.
 * initViews resizes the header so that its top padding equals the system status bar height. The
 * confirm button runs submitFeedback, which stops at the first failed check and shows a toast.
 * When every check passes, showThankDialog opens a dialog whose action button closes this screen.
 */
package com.telvadex.asmoonlivecom.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.dialog.SingleThemeDialog;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;

public class LdpZFeedBackActivity extends LdpZBaseActivity implements View.OnClickListener{
    private RelativeLayout headerLayout;
    private View statusBarView;
    private ImageView backButton;
    private TextView titleView;
    private TextView confirmButton;
    private EditText messageInput;
    private EditText contactInput;

    private void initViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
        statusBarView = findViewById(R.id.status_bar_view);
        backButton = (ImageView) findViewById(R.id.header_img_btn_back);
        titleView = (TextView) findViewById(R.id.header_tv_title);
        messageInput = (EditText) findViewById(R.id.edt_suggest_message);
        contactInput = (EditText) findViewById(R.id.edt_suggest_contact);
        confirmButton = (TextView) findViewById(R.id.footer_btn_confirm);

        titleView.setText("意见反馈");

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }

        // Fallback of 20dp, used when the platform status_bar_height dimension is not found, in
        // which case getIdentifier returns 0.
        int height = ApplicationUtil.dip2px(20);
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if(resourceId > 0){
            height = getResources().getDimensionPixelSize(resourceId);
        }
        RelativeLayout.LayoutParams headerLayoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        // The header height is the status bar height plus 46dp, and the status bar part becomes
        // top padding. For example, with a 72px bar and dip2px converting at density 3 (46dp =
        // 138px), the header is 210px and its content starts 72px down.
        headerLayoutParams.height = height + ApplicationUtil.dip2px(46);
        headerLayout.setPadding(0, height, 0, 0);
        headerLayout.setLayoutParams(headerLayoutParams);
    }
    private void submitFeedback() {
        // Neither field is trimmed, so spaces count toward the length and an all-space contact
        // passes the empty check.
        String message = messageInput.getText().toString();
        String contact = contactInput.getText().toString();
        if (TextUtils.isEmpty(message)) {
            ApplicationUtil.showToast(this, "请先填写意见再提交");
            return;
        }
        // Length is counted in Java chars: nine characters fail and ten pass.
        if (message.length() < 10) {
            ApplicationUtil.showToast(this, "反馈意见字数不少于10个");
            return;
        }
        if (TextUtils.isEmpty(contact)) {
            ApplicationUtil.showToast(this, "请留下您的联系方式");
            return;
        }
        // The network check runs last, after all input checks, so input errors are reported even
        // when the device is offline.
        if(!ApplicationUtil.checkNetwork(AppSys.getInstance())){
            ApplicationUtil.showToast(AppSys.getInstance(), "请检查网络!");
            return;
        }

        showThankDialog();
    }
    private void showThankDialog(){
        SingleThemeDialog dialog = new SingleThemeDialog(this);
        dialog.setMsg("非常感谢您宝贵的意见！");
        dialog.setOnActionClickListener(new SingleThemeDialog.OnActionClickListener() {
            @Override
            public void onActionClick(View v) {
                // The dialog's action button closes the feedback screen.
                AppSys.getInstance().removeActivity(LdpZFeedBackActivity.this);
            }
        });
        dialog.show();
    }

    public int initStatusBarColor() {
        return 0;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_img_btn_back:
                AppSys.getInstance().removeActivity(this);
                break;
            case R.id.footer_btn_confirm:
                submitFeedback();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        // Sets the inherited pageName label before the views are set up.
        pageName = "反馈页";
        initViews();
    }

    /**
     * Always runs, because initStatusBarColor returns 0. Above KitKat, it sizes the placeholder
     * view to the status bar and makes the bar immersive, and initViews then pads the header by
     * the same height.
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
