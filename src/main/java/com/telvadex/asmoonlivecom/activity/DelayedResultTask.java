/*
 * Runs after a successful phone-bill application. It closes the loading dialog and shows the
 * result dialog on the listener's owner, passing the listener's tip flag.
 */
package com.telvadex.asmoonlivecom.activity;

import com.telvadex.asmoonlivecom.util.ApplicationUtil;

class DelayedResultTask implements Runnable {
    final PhoneBillApplyListener listener;

    DelayedResultTask(PhoneBillApplyListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ApplicationUtil.dismissLoadingDialog();
        LdpZActivitiesActivity activity = this.listener.owner;
        activity.showResultDialog(this.listener.showTip);
    }
}
