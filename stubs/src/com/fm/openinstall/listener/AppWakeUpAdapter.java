// Stand-in for OpenInstall's AppWakeUpAdapter: receives the data of a link that woke the app.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

/**
 * Told the data of the link the app was opened from.
 */
public abstract class AppWakeUpAdapter {

    public abstract void onWakeUp(AppData appData);
}
