// Stand-in for Chinaums' UnifyPayPlugin: the UnionPay/Chinaums pay plug-in. It takes no payment:
// every request is answered unpaid, and nothing is charged or reported as paid.
package com.chinaums.pppay.unify;

import android.content.Context;
import android.util.Log;

/**
 * Sends payment orders to the pay plug-in.
 */
public class UnifyPayPlugin {

    private static final String TAG = "UnifyPayPlugin";
    private static UnifyPayPlugin instance;

    private UnifyPayPlugin() {
    }

    public static synchronized UnifyPayPlugin getInstance(Context context) {
        if (instance == null) {
            instance = new UnifyPayPlugin();
        }
        return instance;
    }

    /**
     * Answers unpaid: the order is not paid.
     */
    public void sendPayRequest(UnifyPayRequest request) {
        Log.w(TAG, "pay plug-in unavailable, order unpaid, channel " + request.payChannel);
    }
}
