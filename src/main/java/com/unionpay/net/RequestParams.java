/*
 * Holds the target URL, body text and header map for one request, which HttpConnection reads
 * through getUrl, getMethod, getBody and getHeaders.
 */
package com.unionpay.net;

import java.net.URL;
import java.util.HashMap;

/**
 * <p>
 * 请求参数和配置。
 *
 */
public final class RequestParams {
    /**
     * 连接的目标URL字符串。
     */
    private String urlString = null;
    /**
     * 请求报文字符串。
     */
    private String body = null;
    /**
     * HTTP请求方式。
     */
    private int method = 1;
    /**
     * 请求报文需要发送的字段和值
     */
    private HashMap headers = null;

    /**
     * 请求报文的字节内容
     */
    private byte[] bodyBytes = null;

    /**
     * Headers start null, so HttpConnection sets no custom request headers, and the URL string is
     * parsed only later in getUrl.
     */
    public RequestParams(String urlStr) {
        urlString = urlStr;
        headers = null;
        bodyBytes = null;
    }

    /**
     * <p>
     * 获取该HTTP消息的目标URL的URL对象。
     *
     * @return URL对象。
     */
    public final URL getUrl() {
        URL url = null;
        try {
            // Any parse failure, including a null string, is swallowed and null is returned
            // instead.
            url = new URL(urlString);
        } catch (Exception e) {
        }
        return url;
    }

    /**
     * <p>
     * 设置请求报文的消息体。
     *
     * @param body 请求报文字符串。
     */
    public final void setBody(String body) {
        // A null body is ignored, which keeps any earlier body rather than clearing it.
        if (body != null) {
            bodyBytes = body.getBytes();
            this.body = body;
        }
    }

    /**
     * <p>
     * 获取HTTP请求方式。
     *
     * @return <br>
     * GET<br>
     * POST<br>
     */
    public final String getMethod() {
        // Code 1 maps to POST and every other value to GET, so with the initial value 1 the method
        // is POST.
        if (method == 1) {
            return "POST";
        } else {
            return "GET";
        }
    }

    /**
     * 获取请求报文的消息体。
     */
    public final String getBody() {
        return body;
    }

    public final HashMap getHeaders() {
        return this.headers;
    }

}
