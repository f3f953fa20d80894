/*
 * Dialog that shows the text passed in and offers an upgrade. For TYPE_GOLD, its action button
 * opens the membership screen with order source 6; for any other type it opens the noble screen
 * with order source 5. Touching outside does not cancel it, and the cancel button closes it only
 * after a number of taps read from PreferenceHelper.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZMembershipActivity;
import com.telvadex.asmoonlivecom.activity.LdpZNobleActivity;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;

public class BeComeNobleFragment extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG_CONTENT = "TAG_CONTENT";
    public static final String TAG_TYPE = "TAG_TYPE";

    public static final int TYPE_GOLD = 1;//升级会员

    public static final int TYPE_NOBLE = 2;//开通vip

    private String content;

    private int type;

    /**
     * Cancel taps counted toward the threshold; reset to 0 when they dismiss the dialog.
     */
    private int cancelCount;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        // 传参
        if (getArguments() != null) {
            content = getArguments().getString(TAG_CONTENT);
            type = getArguments().getInt(TAG_TYPE);
            ((TextView) $(R.id.tv_content)).setText(content);
            // Type 1, TYPE_GOLD, relabels the action button.
            if (1 == type) {
                ((TextView) $(R.id.tv_become_noble)).setText("领取金币");
            }
        }

        // 取消按钮
        $(R.id.tv_cancel).setOnClickListener(this);
        // 高级vip按钮
        $(R.id.tv_become_noble).setOnClickListener(this);
    }

    public static BeComeNobleFragment newInstance(String content, int type) {
        Bundle args = new Bundle();
        BeComeNobleFragment beComeNobleFragment = new BeComeNobleFragment();
        args.putString(TAG_CONTENT, content);
        args.putInt(TAG_TYPE, type);
        beComeNobleFragment.setArguments(args);
        return beComeNobleFragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_become_noble:
                Bundle bundle = new Bundle();
                // Any type other than TYPE_GOLD, including a missing argument read as 0, goes to
                // the noble screen; the dialog stays open after the jump.
                if (TYPE_GOLD == type) {
                    bundle.putInt("order_from_type", 6);
                    ApplicationUtil.jumpToActivity(getActivity(), LdpZMembershipActivity.class, bundle);
                } else {
                    bundle.putInt("order_from_type", 5);
                    ApplicationUtil.jumpToActivity(getActivity(), LdpZNobleActivity.class, bundle);
                }
                break;
            case R.id.tv_cancel:
                cancelCount++;
                // With a configured count of 3, the first two taps do nothing and the third
                // dismisses; a count of 0 or 1 dismisses on the first tap.
                if (cancelCount >= PreferenceHelper.getInstance().getClickNumCancel()) {
                    dismiss();
                    cancelCount = 0;
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_no_noble;
    }

    @Override
    public boolean isOutsideTouchable() {
        // Turns off cancelling by outside touch, which the base class enables by default.
        return false;
    }
}
