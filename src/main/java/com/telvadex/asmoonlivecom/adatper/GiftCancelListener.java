/*
 * Closes the gift confirmation dialog with Dialog.cancel when its cancel button is tapped, so no
 * gift is sent.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.app.Dialog;
import android.view.View;

class GiftCancelListener implements View.OnClickListener {
    final GiftClickListener clickListener;
    final Dialog dialog;

    GiftCancelListener(GiftClickListener clickListener, Dialog dialog) {
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.dialog.cancel();
    }
}
