// Stand-in for the Baidu LBS auth SDK's LBSAuthManagerListener: receives the licence check's result.
package com.baidu.lbsapi.auth;

/**
 * Callback that LBSAuthManager.authenticate answers with a result code and message.
 */
public interface LBSAuthManagerListener {

    void onAuthResult(int errorCode, String message);
}
