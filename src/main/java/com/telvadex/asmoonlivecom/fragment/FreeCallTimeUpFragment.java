/*
 * Dialog shown when a free call is ending, letting the user close it or continue the call at a
 * coin cost. The call ID and free type travel in the arguments Bundle, and the type selects both
 * the message text and the continue code sent through WebSocketUtil. The listener hears about a
 * continue only after the socket message is sent, and then the dialog dismisses itself.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.WebSocketUtil;

/**
 * 免费通话即将结束的提示弹窗，可选择继续通话
 */
public class FreeCallTimeUpFragment extends BaseDialogFragment implements View.OnClickListener {


    /**
     * Free-type values for the freeType argument; a value that matches neither leaves the text
     * unset and sends no continue message, though the listener is still called.
     */
    public static int FREE_TYPE_GUARD = 1;
    public static int FREE_TYPE_DUKE = 2;
    private String callId;
    private int freeType;
    private TextView contentView;

    public static FreeCallTimeUpFragment newInstance(String callId, int freeType,OnCallContinueListener listener) {

        Bundle args = new Bundle();
        args.putString("callId", callId);
        args.putInt("freeType", freeType);
        FreeCallTimeUpFragment fragment = new FreeCallTimeUpFragment();
        // The listener is held only in a field, not in the arguments, so a fragment recreated by
        // the system has a null listener, which onClick checks for.
        fragment.listener = listener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_guard_free_time_up;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        Bundle args = getArguments();
        // Without arguments, callId stays null and freeType stays 0.
        if (args != null) {
            callId = args.getString("callId");
            freeType = args.getInt("freeType");
        }

        contentView = (TextView) $(R.id.tv_content);
        $(R.id.tv_close).setOnClickListener(this);
        $(R.id.tv_go_on).setOnClickListener(this);

        if (freeType == FREE_TYPE_GUARD) {
            contentView.setText("您今天的免费通话即将结束，\n继续通话将消耗金币哦");
        }else if(freeType == FREE_TYPE_DUKE){
            contentView.setText("本次通话享受超级VIP免费特权，\n继续通话将消耗金币哦");
        }
    }

    private OnCallContinueListener listener;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close:
                dismiss();
                break;
            case R.id.tv_go_on:
                // Guard type sends SEND_VIDEO_CONTINUS and duke type sends
                // SEND_DUKE_VIDEO_CONTINUS for the same callId.
                if (freeType == FREE_TYPE_GUARD) {
                    WebSocketUtil.getInstance().continueCall(callId, WebSocketUtil.SEND_VIDEO_CONTINUS);
                }else if(freeType == FREE_TYPE_DUKE){
                    WebSocketUtil.getInstance().continueCall(callId, WebSocketUtil.SEND_DUKE_VIDEO_CONTINUS);
                }
                if (listener != null){
                    listener.onCallContinue(freeType);
                }
                dismiss();
                break;
        }
    }

    public interface OnCallContinueListener{
        void onCallContinue(int freeType);
    }
}
