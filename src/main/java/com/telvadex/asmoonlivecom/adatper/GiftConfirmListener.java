/*
 * On confirm, asks the chat activity to send the clicked present with a GiftSendCallback and the
 * value 0, then dismisses the dialog without waiting for the send result.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.app.Dialog;
import android.view.View;

import com.telvadex.asmoonlivecom.activity.LdpZChatActivity;

class GiftConfirmListener implements View.OnClickListener {
    final GiftClickListener clickListener;
    final Dialog dialog;

    GiftConfirmListener(GiftClickListener clickListener, Dialog dialog) {
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        ((LdpZChatActivity) this.clickListener.adapter.context).sendPresent(this.clickListener.present, new GiftSendCallback(this), 0);
        this.dialog.dismiss();
    }
}
