/*
 * Consent dialog that greets the user by app name and shows the privacy notice. The bracketed
 * agreement title in the notice is a red, tappable link that opens the protocol screen. Both
 * buttons notify an optional listener and then close the dialog, and touching outside does not
 * dismiss it.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZProtocolActivity;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;

/**
 * @desc: 隐私服务
 */
public class PrivacyPolicyFragment extends BaseDialogFragment implements View.OnClickListener {

    private TextView titleView;
    private TextView contentView;

    private OnPrivacyCheckListener privacyCheckListener;

    public static PrivacyPolicyFragment newInstance() {
        Bundle args = new Bundle();
        PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        titleView = $(R.id.tv_title);
        contentView = $(R.id.tv_content);
        titleView.setText("欢迎使用" + getResources().getString(R.string.app_name));
        SpannableStringBuilder contentBuilder = new SpannableStringBuilder();
        contentBuilder.append("本平台非常重视您的隐私保护和个人信息保护，在您使用本APP前，请认真阅读以下条款：《用户协议和隐私条款》如同意以上条款，请点击同意开始接受我们的服务。");
        // Offsets come from the lengths of the prefix and title, so these literals must match the
        // appended text exactly; here the prefix is 41 characters, so the link spans 41 to 52.
        final int linkStart = "本平台非常重视您的隐私保护和个人信息保护，在您使用本APP前，请认真阅读以下条款：".length();
        final int linkEnd = linkStart + "《用户协议和隐私条款》".length();
        final ClickableSpan protocolLinkSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                ApplicationUtil.jumpToActivity(getActivity(), LdpZProtocolActivity.class, null);
            }

        };
        contentBuilder.setSpan(protocolLinkSpan, linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentView.setText(contentBuilder);
        // Same range as the link, so the tappable part shows in red.
        contentBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.red_privacy)), linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, taps on the ClickableSpan would not reach its onClick.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setText(contentBuilder);
        $(R.id.tv_watch).setOnClickListener(this);
        $(R.id.tv_agree).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_agree:
            case R.id.tv_watch:
                // Both buttons have the same effect; the listener is optional and dismiss runs
                // either way.
                if (privacyCheckListener != null) privacyCheckListener.onPrivacyCheck();
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setOnPrivacyCheckListener(OnPrivacyCheckListener listener) {
        this.privacyCheckListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_privacy_policy;
    }

    @Override
    protected boolean isOutsideTouchable() {
        return false;
    }

    public interface OnPrivacyCheckListener {

        void onPrivacyCheck();

    }

}
