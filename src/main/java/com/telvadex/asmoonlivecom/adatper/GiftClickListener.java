/*
 * Handles a tap on an incoming gift request's send button by showing a confirmation dialog, and
 * does so only when the adapter's context is an LdpZChatActivity. The dialog's cancel button gets
 * a GiftCancelListener and its confirm button a GiftConfirmListener. Both reach back through this
 * object for the adapter, present, holder and message. GiftSendCallback later uses those to
 * disable the button and mark the gift read.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.app.Dialog;
import android.view.View;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZChatActivity;
import com.telvadex.asmoonlivecom.bean.ChatMessage;
import com.telvadex.asmoonlivecom.present.bean.Present;

class GiftClickListener implements View.OnClickListener {
    final UserChatAdapter adapter;
    final Present present;
    final UserChatAdapter.ViewHolder holder;
    final ChatMessage message;

    GiftClickListener(UserChatAdapter adapter, Present present, UserChatAdapter.ViewHolder holder, ChatMessage message) {
        this.adapter = adapter;
        this.present = present;
        this.holder = holder;
        this.message = message;
    }

    public void onClick(View v) {
        if (this.adapter.context instanceof LdpZChatActivity) {
            Dialog dialog = new Dialog(this.adapter.context, R.style.DialogTheme);
            dialog.setContentView(R.layout.dialog_confirm_send_gift);
            dialog.findViewById(R.id.tv_cancel).setOnClickListener(new GiftCancelListener(this, dialog));
            dialog.show();
            dialog.findViewById(R.id.tv_confirm).setOnClickListener(new GiftConfirmListener(this, dialog));
            dialog.show();
        }
    }
}
