// Stand-in for the UnionPay SDK's internal SslContextProvider: gives the platform's default SSL
// context (the system's certificate checks), not the SDK's own.
package com.unionpay.net;

import android.content.Context;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * SSL context for HttpConnection's HTTPS requests.
 */
class SslContextProvider {

    SslContextProvider(Context context) {
    }

    SSLContext getSslContext() throws NoSuchAlgorithmException {
        return SSLContext.getDefault();
    }
}
