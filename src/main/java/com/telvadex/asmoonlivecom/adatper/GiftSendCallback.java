/*
 * After a gift send succeeds, disables the row's send button and marks the gift message read
 * through the adapter, which ignores messages that are already read.
 */
package com.telvadex.asmoonlivecom.adatper;

class GiftSendCallback implements UserChatAdapter.ISendResentSuccess {
    final GiftConfirmListener confirmListener;

    GiftSendCallback(GiftConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void onSuccess() {
        this.confirmListener.clickListener.holder.tvPresentLeftSend.setEnabled(false);
        this.confirmListener.clickListener.adapter.markPresentRead(this.confirmListener.clickListener.message);
    }
}
