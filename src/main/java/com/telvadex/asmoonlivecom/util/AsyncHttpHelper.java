/*
 * Singleton wrapper around an OkHttp client that builds GET and multipart POST requests from
 * RequestParams, enqueues them, and routes each result to an OnHttpListener on the main thread.
 * Public entry points combine a host (the static mBaseUrl or a caller-given one), a path and
 * params into a URL. They add the common device headers from newRequestBuilder and pass a Callback
 * subclass that parses the body. Every enqueued call is added to activeCalls through the main
 * handler and removed by CallRemovingCallback when it completes, so destroy can cancel what is
 * still in flight. postSuccess and postFailure are the shared delivery path for all callbacks.
 */
package com.telvadex.asmoonlivecom.util;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dravifen.lib.app.http.HttpClient;
import com.dravifen.lib.app.util.AppLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpHelper {
    public static final String HTTP_SCHEME = "https://";
    public static final String HTTPS_SCHEME = "https://";
    static final String LOG_TAG = AsyncHttpHelper.class.getSimpleName();
    /**
     * setTestServer chooses between these two hosts, and isTest compares mBaseUrl with
     * testServerUrl.
     */
    private static String testServerUrl;
    private static String releaseServerUrl;
    /**
     * Host without scheme, used by get, post, the https methods and makeHttp(s)AbsoluteUrl(path).
     * It is empty until setTestServer or setReleaseServerUrl runs. Being static, it is shared by
     * every instance and keeps its value across destroy.
     */
    public static String mBaseUrl = "";
    /**
     * volatile so that the unsynchronized read in getInstance sees a fully constructed helper.
     */
    private static volatile AsyncHttpHelper instance;

    static {
        testServerUrl = "api.test.example";
        releaseServerUrl = "api.test.example";
    }

    /**
     * Its getClient() supplies the OkHttp client for every request unless a caller passes its own
     * HttpClient.
     */
    private HttpClient httpClient = HttpClient.create(10L);
    /**
     * Main-looper handler: listener deliveries and the activeCalls changes from trackCall and
     * untrackCall all run on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Calls that were enqueued and whose callback has not yet untracked them; cancelAllCalls
     * cancels and clears them.
     */
    private Set<Call> activeCalls = new HashSet<Call>();

    private AsyncHttpHelper() {
    }

    /**
     * Replaces null with an empty RequestParams so later getWrapperParams calls have a map to
     * read; a non-null argument is returned as is.
     */
    public static RequestParams FormatRequestParams(RequestParams params) {
        if (params == null) {
            params = new RequestParams();
        }
        return params;
    }

    /**
     * A File[] value is expanded into one part per file, all under the same key and all with the
     * ParamValue's fileName, which put(key, File[]) sets to "file_array". For example, put("imgs",
     * {a, b}) yields two parts named imgs.
     */
    private void addFormParam(MultipartBody.Builder bodyBuilder, String key,
                              RequestParams.ParamValue value) {
        Object paramValue = value.getValue();
        String fileName = value.getFileName();
        String contentType = value.getContentType();
        if (paramValue instanceof File[]) {
            for (File file : (File[]) paramValue) {
                bodyBuilder.addPart(createFormPart(key, file, fileName, contentType));
            }
        } else {
            bodyBuilder.addPart(createFormPart(key, paramValue, fileName, contentType));
        }
    }

    private void trackCall(final Call call) {
        // Posting the add keeps trackCall and untrackCall changes on one thread, applied in the
        // order they were posted.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                activeCalls.add(call);
            }
        });
    }

    private Request.Builder newRequestBuilder() {
        // Headers sent with every request: keep-alive, a fixed platform value, the device model
        // and the Android release string.
        return new Request.Builder()
                .addHeader("Connection", "keep-alive")
                .addHeader("platform", "1")
                .addHeader("phoneModel", Build.MODEL)// 设备型号
                .addHeader("systemVersion", Build.VERSION.RELEASE);// 系统版本
    }

    /**
     * OkHttp reports a cancelled call to its callback's onFailure, so listeners of cancelled
     * requests still receive an error payload.
     */
    private void cancelAllCalls() {
        for (Call call : activeCalls) {
            call.cancel();
        }
        activeCalls.clear();
    }

    private MultipartBody.Part createFormPart(String key, Object paramValue, String fileName, String contentType) {
        // An empty content type, the ParamValue default, parses to no media type, so file and byte
        // parts are sent without one. String values ignore fileName and contentType and become
        // plain form fields.
        MediaType mediaType = MediaType.parse(contentType);
        if (paramValue instanceof String) {
            return MultipartBody.Part.createFormData(key, (String) paramValue);
        } else if (paramValue instanceof File) {
            return MultipartBody.Part.createFormData(key, fileName, RequestBody.create(mediaType, (File) paramValue));
        } else if (paramValue instanceof byte[]) {
            return MultipartBody.Part.createFormData(key, fileName, RequestBody.create(mediaType, (byte[]) paramValue));
        } else {
            throw new IllegalArgumentException("the type of value should be String, File or byte[]!");
        }
    }

    /**
     * Runs the listener on the main thread with success=false, and does nothing for a null
     * listener. T is whatever the callback passes: an errorJson object from the JSON callbacks, or
     * a String from StringCallback2.
     */
    final <T> void postFailure(final T data, final OnHttpListener<T> listener) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onHttpListener(false, data);
                }
            }
        });
    }

    private String buildGetUrl(String baseUrl, String method, RequestParams params,
                               boolean shouldHttps) {
        String query = getParamFormatString(params);
        if (query == null) {
            return null;
        }
        return (shouldHttps ? makeHttpsAbsoluteUrl(baseUrl, method) : makeAbsoluteUrl(baseUrl, method)) + "?" + query;
    }

    /**
     * Each entry becomes a multipart form part through addFormParam, in HashMap order. The log
     * line uses each ParamValue's toString, its fileName, so {a:"1", b:"2"} logs as "{a=1, b=2}"
     * once the trailing ", }" is trimmed. requestParams must be non-null, and OkHttp's build()
     * throws IllegalStateException when no part was added, so at least one entry is needed.
     */
    private RequestBody buildRequestBody(RequestParams requestParams) {
        HashMap<String, RequestParams.ParamValue> params = requestParams
                .getWrapperParams();
        StringBuilder paramsOutput = new StringBuilder();
        paramsOutput.append("{");
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (String key : params.keySet()) {
            RequestParams.ParamValue wrapperValue = params.get(key);
            addFormParam(builder, key, wrapperValue);
            paramsOutput.append(key).append("=").append(wrapperValue.toString()).append(", ");
        }
        paramsOutput.append("}");
        AppLog.e("***", "post body: " + paramsOutput.toString().replace(", }", "}"));
        return builder.build();
    }

    /**
     * Wraps a message as {"error": message} and logs it like a response. With a literal key and a
     * String value, put cannot fail; the catch exists only because JSONException is checked.
     */
    final JSONObject errorJson(String error) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("error", error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.e(LOG_TAG, "response ----->" + unicodeToUtf8(jsonObject.toString()));
        return jsonObject;
    }

    /**
     * Counterpart of trackCall, reached from CallRemovingCallback when a call completes; removing
     * an absent call leaves the set unchanged.
     */
    private void untrackCall(final Call call) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                activeCalls.remove(call);
            }
        });
    }

    /**
     * Sends requestUrl unchanged and is used only by getByAbsoluteUrlNoParams. The call is
     * enqueued before it is tracked, and the returned Call lets callers cancel it.
     */
    private Call executeGet(HttpClient client, String requestUrl,
                            Callback callback) {
        Request request = newRequestBuilder().url(requestUrl).build();
        Call call = client.getClient().newCall(request);
        call.enqueue(callback);
        trackCall(call);
        return call;
    }

    private Call executeGetWithParams(HttpClient client, String baseUrl,
                                      RequestParams params, Callback callback) {
        String urlParam = getParamFormatString(params);
        // Encoding threw: nothing is enqueued, no callback runs, and null is returned.
        if (urlParam == null) {
            return null;
        } else {
            String requestUrl = baseUrl + urlParam;
            Request request = newRequestBuilder().url(requestUrl).build();
            Call call = client.getClient().newCall(request);
            call.enqueue(callback);
            trackCall(call);

            return call;
        }
    }

    private Call executeGetByPath(HttpClient client, String baseUrl, String method,
                                  RequestParams params, boolean shouldHttps, Callback callback) {
        String requestUrl = buildGetUrl(baseUrl, method, params, shouldHttps);
        AppLog.e("bbb", "requestUrl:" + requestUrl);

        if (requestUrl == null) {
            return null;
        } else {
            // The URL already carries its query, so params are passed as null so that
            // executeGetWithParams appends nothing more.
            return executeGetWithParams(client, requestUrl, null, callback);
        }
    }

    /**
     * The POST goes to scheme + host + path, and params travel in the multipart body, not the URL.
     */
    private Call executePostByPath(HttpClient client, String baseUrl, String method,
                                   RequestParams params, boolean shouldHttps, Callback callback) {
        String requestUrl = shouldHttps ? makeHttpsAbsoluteUrl(baseUrl, method)
                : makeAbsoluteUrl(baseUrl, method);
        return executePost(client, requestUrl, params, callback);
    }

    private Call executePost(HttpClient client, String requestUrl,
                             RequestParams params, Callback callback) {
        AppLog.e("***", "post requestUrl: " + requestUrl);
        RequestBody requestBody = buildRequestBody(params);
        Request request = newRequestBuilder().url(requestUrl).post(requestBody).build();
        Call call = client.getClient().newCall(request);
        call.enqueue(callback);
        trackCall(call);
        return call;
    }

    /**
     * Main-thread success delivery, the same as postFailure but with success=true.
     */
    final <T> void postSuccess(final T data, final OnHttpListener<T> listener) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onHttpListener(true, data);
                }
            }
        });
    }

    /**
     * Locks the same class monitor as the creation step in getInstance. It cancels in-flight calls
     * and drops the singleton, so the next getInstance builds a helper with a new client and an
     * empty call set. It needs a live instance; with none, instance.cancelAllCalls() throws
     * NullPointerException.
     */
    public synchronized static void destroy() {
        instance.cancelAllCalls();
        instance = null;
    }

    /**
     * Double-checked locking: the outer check skips the lock once the helper exists, and the inner
     * check stops two racing threads from each creating one.
     */
    public static AsyncHttpHelper getInstance() {
        if (instance == null) {
            synchronized (AsyncHttpHelper.class) {
                if (instance == null) {
                    instance = new AsyncHttpHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Only String values are encoded; File, File[] and byte[] entries are skipped. Each pair gets
     * a leading "&" and is URL-encoded as UTF-8, with space becoming "+", so {q:"a b"} yields
     * "&q=a+b". Null or empty params give "", and null is returned only if encoding throws.
     */
    public static String getParamFormatString(RequestParams params) {
        if (params == null || params.size() == 0) {
            return "";
        }
        HashMap<String, RequestParams.ParamValue> paramsMap = params.getWrapperParams();
        if (paramsMap.size() == 0) {
            return "";
        }
        try {
            StringBuilder urlParam = new StringBuilder();
            for (String key : paramsMap.keySet()) {
                RequestParams.ParamValue wrapperValue = paramsMap.get(key);
                Object value = wrapperValue.getValue();
                if (value instanceof String) {
                    urlParam.append("&").append(String.format("%s=%s", key, URLEncoder.encode((String) value, "utf-8")));
                }
            }
            return urlParam.toString();
        } catch (Exception e) {
            e.toString();
        }
        return null;
    }

    public static boolean isTest() {
        // Compares string values, so it is true whenever mBaseUrl equals testServerUrl, whichever
        // setter produced it.
        return testServerUrl.equals(mBaseUrl);
    }

    public static String makeAbsoluteUrl(String baseUrl, String path) {
        return HTTP_SCHEME + baseUrl + path;
    }

    public static String makeHttpsAbsoluteUrl(String baseUrl, String path) {
        return HTTPS_SCHEME + baseUrl + path;
    }

    public static void setTestServer(boolean isTest) {
        // Writes the static field, so the choice applies to every instance and to all later
        // requests.
        mBaseUrl = isTest ? testServerUrl : releaseServerUrl;
    }

    // Decodes unicode escape sequences as well as tab, CR, LF and FF escapes.
    public static String unicodeToUtf8(String theString) {
        char aChar;
        int len = theString.length();
        StringBuffer outBuffer = new StringBuffer(len);
        // x is advanced inside the body: by one for a plain char, two for a simple escape and six
        // for a backslash-u sequence. A backslash at the very end, or a u escape with fewer than
        // four chars after it, makes charAt throw StringIndexOutOfBoundsException.
        for (int x = 0; x < len; ) {
            aChar = theString.charAt(x++);
            if (aChar == '\\') {
                aChar = theString.charAt(x++);
                if (aChar == 'u') {
                    // Builds the code unit one hex digit at a time, shifting left by 4 per digit:
                    // digits 0, 0, 4, 1 give (4 << 4) + 1 = 65, which is 'A'. A non-hex char falls
                    // to the empty default, adding nothing and skipping the shift.
                    int value = 0;
                    for (int i = 0; i < 4; i++) {
                        aChar = theString.charAt(x++);
                        switch (aChar) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                value = (value << 4) + aChar - '0';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + 10 + aChar - 'a';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + aChar - 'A';
                                break;
                            default:
                        }
                    }
                    outBuffer.append((char) value);
                } else {
                    // Any char after the backslash other than t, r, n or f is kept and the
                    // backslash is dropped, so an escaped quote becomes a plain quote.
                    if (aChar == 't') {
                        aChar = '\t';
                    } else if (aChar == 'r') {
                        aChar = '\r';
                    } else if (aChar == 'n') {
                        aChar = '\n';
                    } else if (aChar == 'f') {
                        aChar = '\f';
                    }
                    outBuffer.append(aChar);
                }
            } else {
                outBuffer.append(aChar);
            }
        }
        return outBuffer.toString();
    }

    /**
     * GET of makeAbsoluteUrl(mBaseUrl, method) with params as the query; the result comes back as
     * a JSONObject through JsonObjectCallback.
     */
    public void get(String method, RequestParams params, OnHttpListener<JSONObject> listener) {
        executeGetByPath(httpClient, mBaseUrl, method, params, false, new JsonObjectCallback(this, listener));
    }

    /**
     * baseUrl is a full URL, and the params are appended as shown at executeGetWithParams.
     */
    public void getByAbsoluteUrl(String baseUrl, RequestParams params, OnHttpListener<JSONObject> listener) {
        executeGetWithParams(httpClient, baseUrl, params, new AbsoluteUrlParamsCallback(this, listener));
    }

    public void getByAbsoluteUrlNoParams(String baseUrl, OnHttpListener<JSONObject> listener) {
        executeGet(httpClient, baseUrl, new AbsoluteUrlCallback(this, listener));
    }

    /**
     * With an empty path, the request goes to scheme + baseUrl + "?" + query, and the body is
     * parsed as a JSONArray.
     */
    public void getRemoteServerUrl(String baseUrl, RequestParams params,
                                   OnHttpListener<JSONArray> listener) {
        executeGetByPath(httpClient, baseUrl, "", params, false, new JsonArrayCallback(this, listener));
    }

    public String getServerUrl() {
        return mBaseUrl;
    }

    /**
     * HTTPS_SCHEME variant that can run on a caller-supplied HttpClient. It returns the enqueued
     * Call, or null when query encoding failed.
     */
    public Call httpsGet(HttpClient client, String method, RequestParams params,
                         OnHttpListener<JSONObject> listener) {
        return executeGetByPath(client, mBaseUrl, method, params, true, new HttpsGetJsonCallback(this, listener));
    }

    public Call httpsGet(String method, RequestParams params,
                         OnHttpListener<JSONObject> listener) {
        return httpsGet(httpClient, method, params, listener);
    }

    /**
     * Multipart POST to HTTPS_SCHEME + mBaseUrl + method, returning the enqueued Call so it can be
     * cancelled.
     */
    public Call httpsPost(HttpClient client, String method, RequestParams params,
                          OnHttpListener<JSONObject> listener) {
        return executePostByPath(client, mBaseUrl, method, params, true, new HttpsPostJsonCallback(this, listener));
    }

    public Call httpsPost(String method, RequestParams params,
                          OnHttpListener<JSONObject> listener) {
        return httpsPost(httpClient, method, params, listener);
    }

    /**
     * Delivers the raw body String without parsing it; failures arrive as plain message Strings,
     * not errorJson objects.
     */
    public void httpsPostReturnString(String method, RequestParams params,
                                      OnHttpListener<String> listener) {
        executePostByPath(httpClient, mBaseUrl, method, params, true, new StringCallback2(this, listener));
    }

    public String makeHttpAbsoluteUrl(String path) {
        return HTTP_SCHEME + mBaseUrl + path;
    }

    public String makeHttpsAbsoluteUrl(String path) {
        return HTTPS_SCHEME + mBaseUrl + path;
    }

    /**
     * Multipart POST built with makeAbsoluteUrl; unlike httpsPost, the Call is not returned.
     */
    public void post(String method, RequestParams params, OnHttpListener<JSONObject> listener) {
        executePostByPath(httpClient, mBaseUrl, method, params, false, new PostJsonCallback(this, listener));
    }

    /**
     * The host comes from the stored customer domain, not mBaseUrl. The fixed path and the params
     * form the URL through buildGetUrl, and LoggedJsonCallback handles the result.
     */
    public Call requestCustomerService(RequestParams params, OnHttpListener<JSONObject> listener) {
        String host = PreferenceHelper.getInstance().getCustomerDomain();
        return executeGetByPath(httpClient, host, "/index/message/checkMsg", params, true,
                new LoggedJsonCallback(this, listener));
    }

    /**
     * Although it is an instance method, it replaces the static mBaseUrl for every later request;
     * isTest is false afterwards unless url equals the test host.
     */
    public void setReleaseServerUrl(String url) {
        mBaseUrl = url;
    }

    /**
     * One callback covers both outcomes; the success flag tells the listener whether data is a
     * parsed body or an error payload. postSuccess and postFailure always invoke it on the main
     * thread.
     */
    public interface OnHttpListener<T> {
        void onHttpListener(boolean success, T data);
    }

    // Stops tracking a call once it has finished, successfully or not.
    class CallRemovingCallback implements Callback {
        /**
         * Subclasses call super first, so the call leaves activeCalls before their own handling
         * runs.
         */
        @Override
        public void onFailure(Call call, IOException e) {
            untrackCall(call);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            untrackCall(call);
        }

        /**
         * Reads the body text; string() also closes it. If the read fails, the exception goes to
         * this callback's own onFailure, so the listener gets the same payload as for a failed
         * call, and null is returned.
         */
        final String readBody(Call call, Response response) {
            try {
                return response.body().string();
            } catch (IOException e) {
                onFailure(call, e);
                return null;
            }
        }
    }

    /**
     * Entries are kept in a HashMap, so query pairs and multipart parts come out in no fixed
     * order. Each put replaces an existing entry for the key and returns the previous ParamValue
     * or null; a null key or value stores nothing and returns null.
     */
    public static class RequestParams {
        private HashMap<String, ParamValue> wrapperParams = new HashMap<>();

        /**
         * Returns the stored fileName: the string itself for String entries, because put stores it
         * as both value and name. It is the file name for a File, "file_array" for a File[], and
         * "" for a missing key.
         */
        public String get(String key) {
            ParamValue value = wrapperParams.get(key);
            return value != null ? value.getFileName() : "";
        }

        public HashMap<String, ParamValue> getWrapperParams() {
            return wrapperParams;
        }

        public ParamValue put(String key, String value) {
            if (key == null || value == null) {
                return null;
            }
            return wrapperParams.put(key, new ParamValue(
                    value, value, null));
        }

        public int size() {
            return wrapperParams.size();
        }

        @Override
        public String toString() {
            return "WrapperParams: " + this.wrapperParams;
        }

        public ParamValue put(String key, File file)
                throws FileNotFoundException {
            return put(key, file, null);
        }

        /**
         * Throws FileNotFoundException if the file does not exist at put time; a null contentType
         * becomes "" in ParamValue.
         */
        public ParamValue put(String key, File file, String contentType) throws FileNotFoundException {
            if (key == null || file == null) {
                return null;
            }
            if (!file.exists()) {
                throw new FileNotFoundException("file "
                        + file.getAbsolutePath() + " is not exist!");
            }
            return wrapperParams.put(key, new ParamValue(file, file.getName(), contentType));
        }

        public ParamValue put(String key, File[] files) throws FileNotFoundException {
            return put(key, files, null);
        }

        public ParamValue put(String key, File[] files, String contentType) throws FileNotFoundException {
            if (key == null || files == null) {
                return null;
            }
            // Every file is checked before anything is stored, so one missing file leaves the map
            // unchanged.
            for (File f : files) {
                if (!f.exists()) {
                    throw new FileNotFoundException("file "
                            + f.getAbsolutePath() + " is not exist!");
                }
            }
            return wrapperParams.put(key, new ParamValue(
                    files, "file_array", contentType));
        }

        /**
         * No existence check applies here; fileName becomes the part's filename in the multipart
         * body.
         */
        public ParamValue put(String key, byte[] bytes, String fileName, String contentType) {
            if (key == null || bytes == null) {
                return null;
            }
            return wrapperParams.put(key, new ParamValue(bytes, fileName, contentType));
        }

        /**
         * Inner class, so each instance belongs to a RequestParams. The constructor limits value
         * to String, File, File[] or byte[], the types that createFormPart and
         * getParamFormatString branch on.
         */
        public class ParamValue {
            private Object value;
            private String fileName;
            private String contentType;

            public ParamValue(Object value, String fileName, String contentType) {
                if (!(value instanceof String) && !(value instanceof File)
                        && !(value instanceof File[]) && !(value instanceof byte[])) {
                    throw new IllegalArgumentException(
                            "the type of value should be String, " +
                                    "File , File[] or byte[]!");
                }
                this.value = value;
                this.fileName = fileName;
                this.contentType = contentType != null ? contentType : "";
            }

            public String getContentType() {
                return this.contentType;
            }

            public String getFileName() {
                return this.fileName;
            }

            public Object getValue() {
                return this.value;
            }

            /**
             * toString returns the fileName, which is what buildRequestBody logs, so file and byte
             * entries log their name, not their content.
             */
            @Override
            public String toString() {
                return this.fileName;
            }
        }
    }
}
