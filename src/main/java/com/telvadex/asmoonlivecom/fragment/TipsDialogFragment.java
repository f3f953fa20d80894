/*
 * Shows a fixed text explaining how the platform works, in a dialog that can only be closed
 * through its tv_open view. The two overrides stop outside touches and cancelling from closing it,
 * and initView wires the button and builds the styled text.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.SpannableStringUtils;

/**
 * 平台说明提示弹框
 */

public class TipsDialogFragment extends BaseDialogFragment {

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected boolean isOutsideTouchable() {
        return false;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_tips;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        $(R.id.tv_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The four text segments are chained with the colors text_4a, text_f2, text_4a and text_f2
        // in turn, and create() yields one spannable for tvTips; the colors are looked up through
        // getContext(), so the fragment must be attached.
        SpannableStringBuilder builder = SpannableStringUtils.getBuilder("A:"+"对于刚玩的朋友都会疑惑:为什么这么多女生给我发消息,我这辈子都没见过这么主动的.....\n\n")
                .setForegroundColor(getContext().getResources().getColor(R.color.text_4a))
                .append("不必担心,听我为您慢慢道来:\n\n")
                .setForegroundColor(getContext().getResources().getColor(R.color.text_f2))

                .append("首先,平台是一款基于有偿聊天的app,美女在私聊,语音和视频过程中都可获得一定的收益;"+
                        "\n其次聊天过程中,可向美女赠送礼物,美女获得礼物后也可获得一定收益;还有,系统会根据美女的积极性给予一定的推荐,越积极的美女,获得推荐的机会越多;\n" +
                        "总之,平台的一些激励体系改变了以往女生高冷被动的状态;\n\n")
                .setForegroundColor(getContext().getResources().getColor(R.color.text_4a))
                .append("所以别怀疑,平台就是为了改变社交环境中男生热情女生冷漠的状态,让您体验一把被女生争抢的幸福!")
                .setForegroundColor(getContext().getResources().getColor(R.color.text_f2))
                .create();
        ((TextView)$(R.id.tvTips)).setText(builder);
    }
 }
