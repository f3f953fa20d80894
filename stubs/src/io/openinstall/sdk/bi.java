// Stand-in for the OpenInstall SDK's internal io.openinstall.sdk.bi: the owner the collection tasks
// read their context and sources from; every source answers with no value.
package io.openinstall.sdk;

import android.content.Context;

/**
 * Owner of the device data collection tasks.
 */
class bi {

    Context OooO00o;
    final ValueSource OooO0O0 = new ValueSource();
    final ValueSource OooO0OO = new ValueSource();
    final DeviceSource e = new DeviceSource();
    final BoardSource i = new BoardSource();

    an OooO0OO(an board) {
        return board;
    }

    /**
     * A value read with a context; none here.
     */
    static class ValueSource {

        void a(Context context) {
        }

        String a() {
            return null;
        }
    }

    /**
     * Device values; none here.
     */
    static class DeviceSource {

        String k() {
            return null;
        }
    }

    /**
     * Board contents; none here.
     */
    static class BoardSource {

        an b(boolean read) {
            return null;
        }

        boolean a() {
            return false;
        }

        void a(boolean flag) {
        }
    }
}
