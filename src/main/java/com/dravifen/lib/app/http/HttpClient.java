/*
 * Builds OkHttp clients whose TLS trusts only the certificates embedded in createTrustManager,
 * unless a caller supplies its own trust manager. create wires the SSL socket factory and trust
 * manager together and keeps OkHttp's standard hostname verifier. It applies one timeout, in
 * seconds, to connect, read and write, and adds an interceptor that repeats a request once on a
 * 307. The wrapper only exposes the built client through getClient.
 */
package com.dravifen.lib.app.http;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

import okio.Buffer;

public class HttpClient {

    private final OkHttpClient client;

    private HttpClient(OkHttpClient client) {
        this.client = client;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Trusts only the embedded certificates; if createTrustManager fails it returns null, and that
     * null is passed on here.
     */
    public static HttpClient create(long timeout) {
        return HttpClient.create(timeout, HttpClient.createTrustManager());
    }

    public static HttpClient create(long timeout, X509TrustManager trustManager) {
        // The same trustManager goes to both the socket factory and the builder, so OkHttp's
        // certificate checks use the certificates the handshake was set up with.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .sslSocketFactory(HttpClient.createSslSocketFactory(trustManager), trustManager)
                .hostnameVerifier(HttpClient.createHostnameVerifier())
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .addInterceptor(new RedirectInterceptor())
                .build();
        return new HttpClient(client);
    }

    /**
     * Follows a 307 redirect once by repeating the request at the Location header.
     */
    static class RedirectInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // An interceptor added with addInterceptor sees the response after OkHttp's own
            // redirect handling, so only 307s that OkHttp leaves unfollowed reach this check.
            Response response = chain.proceed(request);

            if (response.code() == 307) {
                // The first response is closed before proceeding again, so its connection and body
                // are released.
                response.close();
                // newBuilder keeps the method, headers and body, so the repeat sends the same
                // request to the Location URL; whatever comes back, even another 307, is returned
                // unchanged.
                request = request.newBuilder()
                        .url(response.header("Location"))
                        .build();
                return chain.proceed(request);
            } else {
                return response;
            }
        }
    }

    private static SSLSocketFactory createSslSocketFactory(TrustManager trustManager) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; only the given trust
            // manager judges the server chain.
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // Any setup failure becomes an AssertionError with no cause attached.
            throw new AssertionError();
        }
    }


    private static X509TrustManager createTrustManager() {
        try {
            String[] certs = new String[]{
                    "-----BEGIN CERTIFICATE-----\n" +
                            "MIIDADCCAegCCQCmDVRjqAV/nzANBgkqhkiG9w0BAQUFADBCMQswCQYDVQQGEwJYWDEVMBMGA1UE\n" +
                            "BwwMRGVmYXVsdCBDaXR5MRwwGgYDVQQKDBNEZWZhdWx0IENvbXBhbnkgTHRkMB4XDTE2MDYxNDA4\n" +
                            "MjYxMFoXDTI2MDYxMjA4MjYxMFowQjELMAkGA1UEBhMCWFgxFTATBgNVBAcMDERlZmF1bHQgQ2l0\n" +
                            "eTEcMBoGA1UECgwTRGVmYXVsdCBDb21wYW55IEx0ZDCCASIwDQYJKoZIhvcNAQEBBQADggEPADCC\n" +
                            "AQoCggEBALR1XdOxECBgTC6IDdKPdiR7XQtbZ4eSZRz3EtJcG74IlfpgKTibh4yTJJOIqXSktlmd\n" +
                            "Qm3XQKNfJ7LOjFxuPhObQuhEKws/FwX3bciZLaOzkxclHRieJ/Qk+5U5GI4QCqSRl9t/ycSyZ9jc\n" +
                            "VxKqDsNtvfw49yM/eyQbbgoHxTmNHXYmHbZtWTep8TWhpPsPxdosXGbNFuBkOTo4JFyHhQacENIi\n" +
                            "joII6LB/5J//HdF2XBFkVODDAf9x2fVtRe7u/n8bIm10t8gvipEXoC9n6ZrKjeT92K2vq+IiCiQD\n" +
                            "gBK8y7Pc0bnmFwR3NYSV1yPGSTFg+3QFqCuts8+Iro1yTAkCAwEAATANBgkqhkiG9w0BAQUFAAOC\n" +
                            "AQEAfhrEb8/RRFk3NggryppF2axdAyp7BrfrhSc1KN+czFISm7HGyHuyy3W7dFovHQWB5IWQeOYo\n" +
                            "CNIR8Ha0W6gZ5FXvGeA6iTAbM2Y4AtT5H5LUCq6ysxTncfO072zz9NgwElruR0m+QoIQjhF4taHf\n" +
                            "aQ6EVABf7YH5bz2rElQVSkzztovGeLF+MkH49MGJpfZLLrY1EPLJCmRfiNFv5IufiIjgH89L5Esw\n" +
                            "ZSC1eYjvBA1X61/+pCnYNqsfdfQ4TywIFiDZIRhFoQkam3Abg1a4ddOdJsOe7nr7m02kx+e1SHEn\n" +
                            "wREyWuM9O+RvPp2tUd7kq9Dy77oh8HH8gp0vePkA5g==\n" +
                            "-----END CERTIFICATE-----"
            };

            // Each PEM string becomes an in-memory okio stream so that CertificateFactory can
            // parse it.
            InputStream[] inputStreams;
            inputStreams = new InputStream[certs.length];

            for (int i = 0, length = certs.length; i < length; i++) {
                String cert = certs[i];
                inputStreams[i] = new Buffer()
                        .writeUtf8(cert)
                        .inputStream();
            }

            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());

            // Loading with null creates an empty key store rather than reading one from storage.
            keyStore.load(null);

            int index = 0;
            for (InputStream certificate : inputStreams) {
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));

                // Close errors are ignored; the streams are in-memory buffers.
                try {
                    if (certificate != null)
                        certificate.close();
                } catch (IOException e) {
                }
            }

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

            // Initialising from this store alone means the system's default certificate
            // authorities are not trusted.
            trustManagerFactory.init(keyStore);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            // Only the first trust manager is used, cast to X509TrustManager.
            return (X509TrustManager) trustManagers[0];
        } catch (Exception e) {
            // Any failure in parsing or setup is printed, and the method returns null instead of
            // throwing.
            e.printStackTrace();
        }
        return null;
    }

    private static HostnameVerifier createHostnameVerifier() {
        // OkHostnameVerifier checks the requested host against the certificate's subject
        // alternative names, so a trusted certificate must also name the host.
        return OkHostnameVerifier.INSTANCE;
    }
}
