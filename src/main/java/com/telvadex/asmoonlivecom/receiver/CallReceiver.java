package com.telvadex.asmoonlivecom.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvadex.asmoonlivecom.bean.Call;

/**
 * Receives the call broadcast (ACTION, registered at run time by the mass-call screen) and hands
 * its Call to the listener.
 */
public class CallReceiver extends BroadcastReceiver {

    /** The broadcast sent when a call event arrives. */
    public static final String ACTION = "com.sercet.chat.call";
    /** Serializable extra: the Call. */
    public static final String EXTRA_CALL = "CALL";

    private OnCallListener onCallListener;

    public void setOnCallListener(OnCallListener onCallListener) {
        this.onCallListener = onCallListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (onCallListener == null || intent == null || !ACTION.equals(intent.getAction())) {
            return;
        }
        Object call = intent.getSerializableExtra(EXTRA_CALL);
        onCallListener.onReceived(call instanceof Call ? (Call) call : null);
    }

    /**
     * Told of each call broadcast; call is null when the broadcast carried none.
     */
    public interface OnCallListener {

        void onReceived(Call call);
    }
}
