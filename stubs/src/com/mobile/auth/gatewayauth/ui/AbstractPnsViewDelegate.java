// Stand-in for Aliyun number auth's AbstractPnsViewDelegate: the app's hook into the custom
// layout of the sign-in page. The stand-in never shows that page, so onViewCreated is never
// called and there is no view to find.
package com.mobile.auth.gatewayauth.ui;

import android.content.Context;
import android.view.View;

/**
 * Set up by the app once the sign-in page's custom layout is inflated.
 */
public abstract class AbstractPnsViewDelegate {

    public abstract void onViewCreated(View view);

    /** Null: no sign-in page is shown. */
    public Context getContext() {
        return null;
    }

    /** Null: no sign-in page is shown. */
    public View findViewById(int id) {
        return null;
    }
}
