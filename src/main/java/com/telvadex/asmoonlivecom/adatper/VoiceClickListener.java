/*
 * Handles a tap on a voice bubble by requesting the WRITE_EXTERNAL_STORAGE runtime permission
 * through AndPermission. The granted and denied actions both receive this listener. They use its
 * holder, message and position to hide the unread dot, mark the message read, and start or stop
 * playback.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.view.View;

import com.telvadex.asmoonlivecom.bean.ChatMessage;
import com.yanzhenjie.permission.AndPermission;

class VoiceClickListener implements View.OnClickListener {
    final UserChatAdapter adapter;
    final UserChatAdapter.ViewHolder holder;
    final ChatMessage message;
    final int position;

    VoiceClickListener(UserChatAdapter adapter, UserChatAdapter.ViewHolder holder, ChatMessage message, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.message = message;
        this.position = position;
    }

    public void onClick(final View v) {
         AndPermission.with(this.adapter.context).runtime().permission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}).onGranted(new VoiceGrantedAction(this)).onDenied(new VoiceDeniedAction(this)).start();
    }
}
