package standin;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.X509TrustManager;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Stand-in for the app's own server (not rebuilt): HTTPS on 127.0.0.1:443 answering each path with the JSON file
 * of that path from a data folder ("/app/user/session.php" -> data/app/user/session.php.json), and the websocket on
 * 127.0.0.1:7272 that sends the frames a run gives it. It records every request and every frame the app sends.
 */
public final class Backend implements Closeable {

    /** One request the app sent. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params;

        Call(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    private final File dataDir;
    private final HeldCertificate certificate = new HeldCertificate.Builder()
            .addSubjectAlternativeName("localhost").addSubjectAlternativeName("127.0.0.1").build();
    private final MockWebServer https = new MockWebServer();
    private final MockWebServer websocket = new MockWebServer();
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final List<Call> calls = new CopyOnWriteArrayList<>();
    private final List<String> framesReceived = new CopyOnWriteArrayList<>();
    private final List<WebSocket> sockets = new CopyOnWriteArrayList<>();

    public Backend(File dataDir) {
        this.dataDir = dataDir;
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
    }

    /** Starts both servers on this machine. */
    public Backend start() throws IOException {
        https.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        https.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        websocket.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        sockets.add(webSocket);
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        framesReceived.add(text);
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        sockets.remove(webSocket);
                        webSocket.close(code, reason);
                    }
                });
            }
        });
        InetAddress local = InetAddress.getByName("127.0.0.1");
        https.start(local, 443);
        websocket.start(local, 7272);
        return this;
    }

    /** A trust manager that trusts this stand-in's certificate, as a test device gets a test certificate. */
    public X509TrustManager trustManager() {
        return new HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate()).build().trustManager();
    }

    /** The URL of the domain list in the data folder. */
    public String domainListUrl() {
        return "https://localhost/api/android_man_domain.json";
    }

    /** Answers the given path with this JSON from now on, instead of the data folder's file. */
    public void reply(String path, String json) {
        replies.put(path, json);
    }

    /** Sends a frame to every connected websocket client. */
    public void send(String frame) {
        for (WebSocket socket : sockets) {
            socket.send(frame);
        }
    }

    public boolean websocketConnected() {
        return !sockets.isEmpty();
    }

    public List<Call> calls() {
        return new ArrayList<>(calls);
    }

    /** The last request to this path, or null. */
    public Call lastCall(String path) {
        Call last = null;
        for (Call call : calls) {
            if (call.path.equals(path)) {
                last = call;
            }
        }
        return last;
    }

    public List<String> framesReceived() {
        return new ArrayList<>(framesReceived);
    }

    @Override
    public void close() throws IOException {
        for (WebSocket socket : sockets) {
            socket.close(1001, "stand-in closing");
        }
        websocket.shutdown();
        https.shutdown();
    }

    private MockResponse answer(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        calls.add(new Call(request.getMethod(), path, params(request, url)));
        String body = replies.get(path);
        if (body == null) {
            File file = new File(dataDir, path.endsWith(".json") ? path : path + ".json");
            if (!file.isFile()) {
                return new MockResponse().setResponseCode(404).setBody("{\"code\":404,\"desc\":\"not found\"}");
            }
            try {
                body = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return new MockResponse().setResponseCode(500).setBody("{\"code\":500,\"desc\":\"" + e + "\"}");
            }
        }
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }

    /** The query parameters and the form fields of a multipart or url-encoded body. */
    private static Map<String, String> params(RecordedRequest request, HttpUrl url) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String name : url.queryParameterNames()) {
            params.put(name, url.queryParameter(name));
        }
        String contentType = request.getHeader("Content-Type");
        String body = request.getBody().readUtf8();
        if (contentType != null && contentType.startsWith("multipart/")) {
            // Takes everything after "boundary=" and prefixes "--", so "multipart/form-data;
            // boundary=xyz" splits the body on "--xyz"; each part's name is read up to the next
            // quote, and its value starts after the first blank line, with one trailing CRLF
            // dropped.
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
            for (String part : body.split(boundary)) {
                int nameIndex = part.indexOf("name=\"");
                int start = part.indexOf("\r\n\r\n");
                if (nameIndex < 0 || start < 0) {
                    continue;
                }
                String key = part.substring(nameIndex + 6, part.indexOf('"', nameIndex + 6));
                String value = part.substring(start + 4);
                params.put(key, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
            }
        } else if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            HttpUrl form = HttpUrl.get("http://localhost/?" + body);
            for (String name : form.queryParameterNames()) {
                params.put(name, form.queryParameter(name));
            }
        }
        return params;
    }
}
