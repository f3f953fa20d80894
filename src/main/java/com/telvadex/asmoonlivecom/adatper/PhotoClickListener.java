/*
 * Handles a tap on the single locked photo that is shown for an unread photo message. When the
 * context is the chat activity, it shows the activity's photo tip dialog with the holder's goods
 * and photoId, which bindPhotoMessage parsed from the message, plus a PhotoSendCallback.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.view.View;

import com.telvadex.asmoonlivecom.activity.LdpZChatActivity;
import com.telvadex.asmoonlivecom.bean.ChatMessage;

class PhotoClickListener implements View.OnClickListener {
    final UserChatAdapter adapter;
    final UserChatAdapter.ViewHolder holder;
    final ChatMessage message;

    PhotoClickListener(UserChatAdapter adapter, UserChatAdapter.ViewHolder holder, ChatMessage message) {
        this.adapter = adapter;
        this.holder = holder;
        this.message = message;
    }

    public void onClick(View v) {
        if (this.adapter.context instanceof LdpZChatActivity) {
            ((LdpZChatActivity) this.adapter.context).showPhotoTipDialog(this.holder.goods, new PhotoSendCallback(this),holder.photoId );
        }
    }
}
