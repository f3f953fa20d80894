// Stand-in for OpenInstall's AppInstallAdapter: receives the install data asked for with
// OpenInstall.getInstall.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

/**
 * Told the data the app was installed with.
 */
public abstract class AppInstallAdapter {

    public abstract void onInstall(AppData appData);
}
