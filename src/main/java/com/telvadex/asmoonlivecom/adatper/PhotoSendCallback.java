/*
 * Once the photo tip flow reports success, marks the message read and persists that through
 * markPresentRead, so bindPhotoItem shows every photo on the row's next bind.
 */
package com.telvadex.asmoonlivecom.adatper;

class PhotoSendCallback implements UserChatAdapter.ISendResentSuccess {
    final PhotoClickListener clickListener;

    PhotoSendCallback(PhotoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void onSuccess() {
        this.clickListener.adapter.markPresentRead(this.clickListener.message);
        this.clickListener.message.mIsRead = 1;
    }
}
