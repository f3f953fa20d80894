// Stand-in for the Baidu location SDK's internal LLSInterface: the calls a host service makes on
// the location service it loads.
package com.baidu.location;

import android.content.Context;
import android.content.Intent;

/**
 * The location service as its host sees it.
 */
public interface LLSInterface {

    double getVersion();

    void onCreate(Context context);

    boolean onUnBind(Intent intent);
}
