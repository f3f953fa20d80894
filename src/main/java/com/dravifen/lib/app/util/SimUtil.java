package com.dravifen.lib.app.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Reads the SIM card's operator.
 */
public class SimUtil {

    /** The MCC+MNC of the SIM's operator, or "" when there is no SIM. */
    public static String getSimOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = manager == null ? null : manager.getSimOperator();
        AppLog.d("SimUtil", "sim operator: " + operator);
        return operator == null ? "" : operator;
    }
}
