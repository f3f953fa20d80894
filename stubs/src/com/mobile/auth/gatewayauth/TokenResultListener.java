// Stand-in for Aliyun number auth's TokenResultListener: receives the one-click sign-in result
// as a TokenRet JSON string.
package com.mobile.auth.gatewayauth;

/**
 * Told the outcome of a token request.
 */
public interface TokenResultListener {

    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
