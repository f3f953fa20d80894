/*
 * Click handler for a dialog action that closes the dialog and then asks the server for the user's
 * own info.
 */
package com.telvadex.asmoonlivecom.activity;

import android.app.Dialog;
import android.view.View;

import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;

class GiftClickListener implements View.OnClickListener {
    final LdpZChatActivity activity;
    final Dialog dialog;
    /**
     * MyInfoListener reads this contact type when the reply arrives: 0, 1 and 2 select the WeChat,
     * phone and QQ gift thresholds.
     */
    final int contactType;
    final String contact;

    GiftClickListener(LdpZChatActivity activity, Dialog dialog, int type , String weixin) {
        this.activity = activity;
        this.dialog = dialog;
        this.contactType = type;
        this.contact = weixin;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        AppAsyncHttpHelper.httpsGet("/app/user/my_info.php", null,new MyInfoListener(this));
    }
}
