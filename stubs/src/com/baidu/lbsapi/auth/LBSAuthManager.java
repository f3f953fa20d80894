// Stand-in for the Baidu LBS auth SDK's LBSAuthManager: the licence server. It always refuses:
// every authenticate call answers the listener at once with a refusal code, never with success.
package com.baidu.lbsapi.auth;

import android.content.Context;

import java.util.Map;

/**
 * Licence check that always refuses; it has no public key and no app code to give.
 */
public class LBSAuthManager {

    /** The code of every answer: a refusal (no licence server is present). */
    private static final int REFUSED = -1;

    private static LBSAuthManager instance;

    public static synchronized LBSAuthManager getInstance(Context context) {
        if (instance == null) {
            instance = new LBSAuthManager();
        }
        return instance;
    }

    /**
     * Answers the listener with the refusal, before returning; nothing is sent anywhere.
     */
    public void authenticate(boolean forced, String service, Map<String, String> extras,
                             LBSAuthManagerListener listener) {
        if (listener != null) {
            listener.onAuthResult(REFUSED, null);
        }
    }

    public String getPublicKey(Context context) {
        return null;
    }

    public String getMCode() {
        return null;
    }
}
