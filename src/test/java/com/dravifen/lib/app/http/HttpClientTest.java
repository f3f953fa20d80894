/*
 * Tests that the OkHttp client built by HttpClient refuses a TLS server it was not told to trust,
 * accepts one whose certificate comes with a supplied trust manager, and still refuses a trusted
 * certificate issued for another host name. Each test runs a local MockWebServer over HTTPS with a
 * freshly generated self-signed certificate, queues one reply and makes a single GET through the
 * client. Each test reads the result from the exception type it catches or from the response body.
 */
package com.dravifen.lib.app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** HttpClient: only the pinned certificate, or the trust manager handed in, is accepted, for its own host. */
public class HttpClientTest {

    /**
     * A new self-signed certificate is generated for every test instance, so the client can only
     * trust it if it is handed in; its "localhost" name is what lets the trusted case pass
     * host-name checking.
     */
    private final HeldCertificate serverCert = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        HandshakeCertificates serverCerts = new HandshakeCertificates.Builder().heldCertificate(serverCert).build();
        // The false argument means clients connect straight to the server, not through a CONNECT
        // proxy tunnel.
        server.useHttps(serverCerts.sslSocketFactory(), false);
        // Starting binds a free local port, and every server.url call in the tests depends on it.
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void refusesAServerWithAnotherCertificate() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        // No trust manager is passed here, so the generated certificate is unknown to the client
        // and the handshake is expected to throw.
        try (Response ignored = HttpClient.create(5).getClient()
                .newCall(new Request.Builder().url(server.url("/")).build()).execute()) {
            fail("a server with another certificate was accepted");
        } catch (SSLHandshakeException expected) {
            // A request count of zero shows that the refusal happened during the TLS handshake,
            // before any HTTP request reached the server.
            assertEquals(0, server.getRequestCount());
        }
    }

    @Test
    public void acceptsTheServerThatTheGivenTrustManagerTrusts() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        // The client's trust store holds only the server's own certificate.
        HandshakeCertificates clientCerts = new HandshakeCertificates.Builder().addTrustedCertificate(serverCert.certificate()).build();
        try (Response response = HttpClient.create(5, clientCerts.trustManager()).getClient()
                .newCall(new Request.Builder().url(server.url("/")).build()).execute()) {
            assertEquals("ok", response.body().string());
        }
    }

    @Test
    public void refusesATrustedCertificateIssuedForAnotherHost() throws Exception {
        HeldCertificate otherHost = new HeldCertificate.Builder().addSubjectAlternativeName("example.org").build();
        // The server now presents the example.org certificate instead of the one set up in setUp.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(otherHost).build().sslSocketFactory(), false);
        server.enqueue(new MockResponse().setBody("ok"));
        // Because the client trusts exactly this certificate, the chain check passes and only the
        // host-name check can reject the connection.
        HandshakeCertificates clientCerts = new HandshakeCertificates.Builder().addTrustedCertificate(otherHost.certificate()).build();
        try (Response ignored = HttpClient.create(5, clientCerts.trustManager()).getClient()
                .newCall(new Request.Builder().url(server.url("/")).build()).execute()) {
            // OkHttp reports a host-name mismatch as SSLPeerUnverifiedException, so getting here
            // means host-name verification did not run.
            fail("a certificate for another host was accepted");
        } catch (SSLPeerUnverifiedException expected) {
        }
    }
}
