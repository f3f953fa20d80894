/*
 * Consent dialog run as an activity. Its text states agreement to the user agreement and the
 * privacy policy, and each title is a coloured clickable span that opens LdpZProtocolActivity with
 * a title and a type (1 for the agreement, 2 for the privacy policy). Confirming starts WeChat
 * login through WxAPIUtil and closes the dialog, while cancelling just closes it. ImmersionBar
 * makes both system bars transparent with light status-bar icons.
 */
package com.telvadex.asmoonlivecom.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.SpannableStringUtils;
import com.telvadex.asmoonlivecom.util.WxAPIUtil;
import com.gyf.immersionbar.ImmersionBar;

public class LdpZPrivacyAliDialogActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_dialog);

        TextView tvContent = findViewById(R.id.tv_content);
        TextView tvConfirm = findViewById(R.id.tv_charge);
        TextView tvCancel = findViewById(R.id.tv_cancel);

        tvCancel.setOnClickListener(this::onCancelClick);
        tvConfirm.setOnClickListener(this::onLoginWxClick);
        // Each bracketed title is appended and then given its colour and click span, with plain
        // text before and between them.
        SpannableStringBuilder builder = SpannableStringUtils.getBuilder("我已阅读并同意")
                .append("《用户协议》")
                .setForegroundColor(Color.parseColor("#FD88BD"))
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        Bundle bundle = new Bundle();
                        bundle.putString("PROTOCO_TITLE", "用户协议");
                        bundle.putInt("PROTOCO_TYPE", 1);
                        ApplicationUtil.jumpToActivity(LdpZPrivacyAliDialogActivity.this, LdpZProtocolActivity.class, bundle);
                    }
                })
                .append("、")
                .append("《隐私政策》")
                .setForegroundColor(Color.parseColor("#FD88BD"))
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        Bundle bundle = new Bundle();
                        bundle.putString("PROTOCO_TITLE", "隐私政策");
                        bundle.putInt("PROTOCO_TYPE", 2);
                        ApplicationUtil.jumpToActivity(LdpZPrivacyAliDialogActivity.this, LdpZProtocolActivity.class, bundle);
                    }
                }).create();
        // LinkMovementMethod lets the ClickableSpans receive taps; without it the text would show
        // but taps on the titles would do nothing.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setFocusable(true);
        tvContent.setText(builder);
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .transparentStatusBar()
                .transparentNavigationBar()
                .init();
    }

    private void onCancelClick(View view) {
        finish();
    }

    /**
     * initWx runs right before longinWx on every confirm, and the dialog then finishes at once, so
     * no login result is handled here.
     */
    private void onLoginWxClick(View view) {
        WxAPIUtil.initWx(this);
        WxAPIUtil.longinWx(this);
        finish();
    }
}
