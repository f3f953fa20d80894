// Stand-in for the OpenInstall SDK's internal io.openinstall.sdk.r: the emulator check; it reports
// no emulator.
package io.openinstall.sdk;

import android.content.Context;

/**
 * Emulator check.
 */
class r {

    private static final r INSTANCE = new r();

    static r a() {
        return INSTANCE;
    }

    boolean a(Context context) {
        return false;
    }
}
