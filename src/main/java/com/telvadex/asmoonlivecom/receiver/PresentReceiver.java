package com.telvadex.asmoonlivecom.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvadex.asmoonlivecom.present.bean.Present;

/**
 * Receives the gift-received broadcast (ACTION, registered at run time by the chat, call, web and
 * rank screens) and hands its id and Present to the listener.
 */
public class PresentReceiver extends BroadcastReceiver {

    /** The broadcast sent when a gift arrives. */
    public static final String ACTION = "com.sercet.chat.present";
    /** int extra: the call id (or other id) the gift belongs to. */
    public static final String EXTRA_ID = "id";
    /** Serializable extra: the Present received. */
    public static final String EXTRA_PRESENT = "present";

    private OnReceiveListener onReceiveListener;

    public void setOnReceiveListener(OnReceiveListener onReceiveListener) {
        this.onReceiveListener = onReceiveListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (onReceiveListener == null || intent == null || !ACTION.equals(intent.getAction())) {
            return;
        }
        Object present = intent.getSerializableExtra(EXTRA_PRESENT);
        onReceiveListener.onReceive(intent.getIntExtra(EXTRA_ID, 0),
                present instanceof Present ? (Present) present : null);
    }

    /**
     * Told of each gift received; present is null when the broadcast carried none.
     */
    public interface OnReceiveListener {

        void onReceive(int id, Present present);
    }
}
