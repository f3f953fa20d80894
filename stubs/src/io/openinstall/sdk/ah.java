// Stand-in for the OpenInstall SDK's internal io.openinstall.sdk.ah: the advertising id reader;
// there is no advertising id here.
package io.openinstall.sdk;

import android.content.Context;

/**
 * Advertising id reader.
 */
class ah {

    static ah.a a(Context context) {
        return null;
    }

    /**
     * An advertising id result.
     */
    static class a {

        String a() {
            return null;
        }

        boolean b() {
            return true;
        }
    }
}
