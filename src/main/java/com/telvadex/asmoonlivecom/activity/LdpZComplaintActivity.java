/*
 * Shows a complaint and consultation screen whose rows route the user to customer service through
 * a web page, a QQ chat or the phone dialer, depending on switch values from the user config
 * manager. A tap on the deposit or shop row passes that switch value to showContactDialog. For 3
 * it opens the web page at once; for 1 or 2 it asks for confirmation before contactByQq or
 * dialPhone. The customer contact and phone text come from PreferenceHelper and are set only when
 * non-empty. A copy action puts the part of the contact after its colon on the clipboard.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.dialog.ThemeDialog;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;

public class LdpZComplaintActivity extends LdpZBaseActivity implements View.OnClickListener {
    private RelativeLayout depositLayout;
    private RelativeLayout shopLayout;
    private ImageView backButton;
    private TextView cncText;
    private TextView cpText;
    private RelativeLayout cncLayout;
    private View statusBarView;

    private boolean isPackageInstalled(String packagename) {
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that maps to false.
            packageInfo = getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    private String buildQqChatUri() {
        String serviceQq = AppSys.getInstance().getUserConfigManager().getServiceQQ();

        StringBuilder builder = new StringBuilder();
        builder.append("mqqwpa://im/chat?chat_type=wpa&uin=");

        // With no service QQ configured, an empty string is returned rather than a URI with an
        // empty uin, and contactByQq treats empty as busy.
        if (!TextUtils.isEmpty(serviceQq)) {
            builder.append(serviceQq);
            builder.append("&version=1&src_type=web&web_src=oicqzone.com");

            return builder.toString();
        } else {
            return "";
        }
    }

    private void showContactDialog(final int type) {
        // Type 3 skips the dialog. Any type other than 1, 2 or 3 still shows the dialog, with an
        // empty message, and confirming does nothing.
        if (type == 3) {
            ApplicationUtil.jumpToActivity(this, LdpZServiceWebActivity.class, null);
            return;
        }

        String messageTips = "";
        if (type == 1) {
            messageTips = "将为您转接客服QQ";
        } else if (type == 2) {
            messageTips = "将为您拨打客服电话";
        }

        new ThemeDialog(this)
                .setMessageTips(messageTips)
                .setItems(new String[]{"取消", "好的"})
                .setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
                    @Override
                    public void onActionClick(int which) {
                        // which 1 is the second item, "好的". Index 0, "取消", triggers no action
                        // here.
                        if (which == 1) {
                            if (type == 1) {
                                contactByQq();
                            } else if (type == 2) {
                                dialPhone();
                            }
                        }
                    }
                })
                .show();
    }

    private void initViews() {
        statusBarView = findViewById(R.id.status_bar_view);
        cncLayout = findViewById(R.id.rl_cnc);
        cncText = findViewById(R.id.tv_cnc);
        cpText = findViewById(R.id.tv_cp);


        depositLayout = findViewById(R.id.rl_complaint_deposit);
        shopLayout = findViewById(R.id.rl_complaint_shop);
        backButton = findViewById(R.id.header_img_btn_back);
        TextView titleView = findViewById(R.id.header_tv_title);

        titleView.setText("投诉及咨询");

        shopLayout.setOnClickListener(this);
        depositLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        findViewById(R.id.tv_copy).setOnClickListener(this);

        // Sex value 2 hides both the deposit and shop rows, so those users cannot open their
        // contact dialogs from this screen.
        if (AppUser.getInstance().getUser().getSex() == 2) {
            depositLayout.setVisibility(View.GONE);
            shopLayout.setVisibility(View.GONE);
        }
        // initStatusBarColor returns 0 here, so the custom spacer path always runs. It must come
        // after statusBarView is looked up above.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();

        }
        StatusBarUtil.setStatusBarDarkMode(this);
        String qq = PreferenceHelper.getInstance().getCustomerContact();
        // The contact row is made visible only when a stored contact exists. Otherwise it keeps
        // the visibility it was inflated with.
        if (!TextUtils.isEmpty(qq)) {
            cncLayout.setVisibility(View.VISIBLE);
            cncText.setText(qq);
        }
        String tel = PreferenceHelper.getInstance().getCustomerPhone();
        if (!TextUtils.isEmpty(tel)) {
            cpText.setVisibility(View.VISIBLE);
            cpText.setText("如果客服MM无法满意的解决你的问题，可致电" + tel);
        }
    }

    /**
     * 拨打客服电话
     */
    private void dialPhone() {
        String mobile = AppSys.getInstance().getUserConfigManager().getServicePhoneNum();
        if (!TextUtils.isEmpty(mobile)) {
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
                // ACTION_DIAL only opens the dialer with the number filled in. When no app can
                // handle it the tap does nothing, and any exception shows a no-phone toast.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            } catch (Exception e) {
                ApplicationUtil.showToast(this, "该设备没有拨打电话功能");
            }
        } else {
            ApplicationUtil.showToast(this, "客服小姐姐正忙请稍后尝试");
        }
    }

    /**
     * 联系客服QQ
     */
    private void contactByQq() {
        //跳转到客服QQ
        if (isPackageInstalled("com.tencent.mobileqq") || isPackageInstalled("com.tencent.tim")) {
            // Either QQ or TIM counts as installed, and the mqqwpa URI is then opened with
            // ACTION_VIEW.
            String uri = buildQqChatUri();

            if (!TextUtils.isEmpty(uri)) {
                Uri qqUri = Uri.parse(uri);
                Intent intent = new Intent(Intent.ACTION_VIEW, qqUri);
                startActivity(intent);
            } else {
                ApplicationUtil.showToast(this, "客服小姐姐正忙请稍后尝试");
            }

        } else ApplicationUtil.showToast(this, "您还未安装QQ,请先安装QQ");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_btn_back:
                finish();
                break;
            case R.id.rl_complaint_deposit:
                // The config switch value becomes the contact type: 1 for QQ, 2 for phone, 3 for
                // the web page.
                int depositSwitch = AppSys.getInstance().getUserConfigManager().getDepositSwitch();
                showContactDialog(depositSwitch);
                break;
            case R.id.rl_complaint_shop:
                int shopSwitch = AppSys.getInstance().getUserConfigManager().getShopSwitch();
                showContactDialog(shopSwitch);
                break;
            case R.id.tv_copy: {
                String qq = PreferenceHelper.getInstance().getCustomerContact();

                // Keeps only the text after the first ASCII colon, falling back to the full-width
                // colon. For example, "QQ：12345" gives "12345". With neither colon, index stays -1
                // and substring(0) copies the whole string.
                int index = qq.indexOf(":");
                if (index == -1)
                    index = qq.indexOf("：");

                String val = qq.substring(index + 1);

                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("contact", val);
                cmb.setPrimaryClip(clipData);

                ApplicationUtil.showToast(this, "已复制到剪贴板");
                break;
            }
        }
    }

    public int initStatusBarColor() {
        return 0;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint);
        initViews();
    }

    /**
     * This runs only above KITKAT. It sizes the LinearLayout-hosted spacer to the status bar
     * height and makes the bar immersive.
     */
    public void setCustomStatusBar() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0f);
        }
    }
}
