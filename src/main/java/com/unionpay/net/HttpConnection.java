/*
 * Sends one HTTP or HTTPS request described by a RequestParams and keeps the UTF-8 response text.
 * The caller builds the object with the params and an Android context, then calls connect(). It
 * reads getResponseBody() after connect() returns 0. The context is used only to build the SSL
 * socket factory for https URLs, and connect() reports each outcome as an int code instead of
 * throwing.
 */
package com.unionpay.net;

import android.content.Context;

import com.unionpay.utils.Logger2;
import com.unionpay.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

/**
 * <p>
 * Http连接。
 *
 */
public final class HttpConnection {
    /**
     * HTTP连接对象。
     */
    private HttpURLConnection connection = null;

    private Context context;

    private byte[] data = null;

    /**
     * 响应数据。
     */
    private String responseBody = null;

    /**
     * 用于接收响应数据的输入流。
     */
    private InputStream inputStream = null;

    /**
     * 请求参数。
     */
    private RequestParams params = null;

    /**
     * params may be null, in which case connect() logs the problem and returns 1 without opening a
     * connection.
     */
    public HttpConnection(RequestParams params, Context context) {
        this.params = params;
        this.context = context;
    }

    /**
     * <p>
     * 连接服务器。
     *
     * @return 0 - 正常 <br>
     * 1 - 失败 <br>
     * 4 - SSL连接建立失败 <br>
     * 8 - 未授权（HTTP 401）
     */
    public final int connect() {
        Logger2.debug("uppay", "HttpConn.connect() +++");
        // 返回值默认失败
        int result = 1;
        if(params == null) {
            Logger2.error("uppay", "params==null!!!");
            return result;
        }
        // A malformed URL makes getUrl return null, so getProtocol throws here, and the general
        // Exception catch leaves result at 1.
        try {
            URL url = params.getUrl();
            // 连接到服务器
            String scheme = url.getProtocol().toLowerCase();
            // The scheme is lower-cased first, so an upper-case HTTPS URL still gets the custom
            // socket factory.
            if ("https".equals(scheme)) {
                // HTTPS连接使用自定义的SSL上下文
                HttpsURLConnection conn = (HttpsURLConnection) url
                        .openConnection();

                conn.setSSLSocketFactory(new SslContextProvider(context).getSslContext()
                        .getSocketFactory());
                connection = conn;
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }
            // 设置缓存方式等
            connection.setRequestMethod(params.getMethod());
            // The read timeout is 60 seconds and the connect timeout is 30 seconds, both given in
            // milliseconds.
            connection.setReadTimeout(60000);
            connection.setConnectTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            connection.setUseCaches(false);
            // 设置头字段
            HashMap headers = params.getHeaders();
            // Header names and values are cast to String, so a non-String entry throws
            // ClassCastException, which the general catch turns into result 1.
            if(headers != null) {
                Set keys = headers.keySet();
                for(Iterator it = keys.iterator(); it.hasNext();) {
                    String key = (String) it.next();
                    connection.setRequestProperty(key, (String) headers.get(key));
                }
            }

            // 设置消息体
            switch(this.params.getMethod().hashCode()) {
                case 70454:
                    // GET请求无消息体
                    break;
                case 2461856:
                    // The equals check means a body is written only for the exact method name
                    // POST, and setDoOutput(true) must come before getOutputStream.
                    if(this.params.getMethod().equals("POST")) {
                        connection.setDoOutput(true);
                        OutputStreamWriter os = null;
                        os = new OutputStreamWriter(
                                connection.getOutputStream(), "UTF-8");
                        // If no body was set, getBody returns null and write throws, which ends in
                        // result 1.
                        os.write(this.params.getBody());
                        os.flush();
                        os.close();
                    }

            }

            // Only a 200 status reads the body, a 401 maps to 8, and any other status is logged
            // and keeps result 1.
            connection.connect();
            // 读取响应消息
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
                if (inputStream != null) {
                    responseBody = StreamUtils.readString(inputStream, "UTF-8");
                    // A null stream leaves result at 1 even on a 200 status.
                    result = 0;
                }
            } else if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                result = 8;
            } else {
                Logger2.error("uppay",
                        "http status code:" + connection.getResponseCode());
            }
        } catch (SSLHandshakeException e) {
            // A failed TLS handshake maps to 4, and this catch has to come before IOException
            // because SSLHandshakeException is one of its subclasses.
            e.printStackTrace();
            result = 4;
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the stream on every path and ignores close errors, so they
            // cannot change result.
            try {
                if(inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ex) {
            }
        }

        Logger2.debug("uppay", "HttpConn.connect() ---");
        return result;
    }

    /**
     * <p>
     * 返回响应报文。
     *
     * @return 响应报文字符串。
     */
    public final String getResponseBody() {
        // This is null until a connect() call gets a 200 with a readable stream, and it is not
        // cleared if a later call fails.
        return responseBody;
    }
}
