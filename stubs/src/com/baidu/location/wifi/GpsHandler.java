// Stand-in for the Baidu location SDK's internal GpsHandler: the handler NetworkManager posts its
// GPS messages to, on the main looper; it handles none of them.
package com.baidu.location.wifi;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler of NetworkManager's GPS messages.
 */
class GpsHandler extends Handler {

    GpsHandler(NetworkManager owner) {
        super(Looper.getMainLooper());
    }
}
