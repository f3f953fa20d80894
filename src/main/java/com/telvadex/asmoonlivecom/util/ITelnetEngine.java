/*
 * Runs the client side of one paid call: the public methods post messages to a private Handler,
 * which sends the HTTP requests for calling, answering, keep-alive polling, starting and hanging
 * up, and turns each JSON reply into a call on ITelnetEventCallback. The builder keeps the most
 * recent engine in a static field so destroy() can release it. After that the handler is null and
 * the guarded public methods do nothing. Timing is done with delayed handler messages: a
 * one-second counter, a 60-second timeout and six-second keep-alive loops. The expected order is
 * call() or answer(callId), then launchAlive() or answerAlive() once the call is up, and finally
 * uiHangup() or destroy().
 */
package com.telvadex.asmoonlivecom.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;

import com.telvadex.asmoonlivecom.bean.Call;
import com.telvadex.asmoonlivecom.support.SViEAndroidGLES20;
import com.dravifen.lib.app.util.AppLog;

import io.agora.rtc.video.ViEAndroidGLES20;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ITelnetEngine {

    /**
     * Each request kind reports its own code as the first argument of onError, so a listener can
     * tell which step failed.
     */
    public static final int ERROR_HANGUP = 100;//挂断错误
    public static final int ERROR_CALL = 101;//拨打错误
    public static final int ERROR_ANSWER = 102;//回答视频错误
    public static final int ERROR_LAUNCH_ALIVE = 103;//发起方确认通话错误
    public static final int ERROR_ANSWER_ALIVE = 104;//接听方确认通话错误

    /**
     * Set to null by release(); the guarded public methods check it before posting, so they are
     * ignored once the engine is destroyed.
     */
    private EngineHandler handler = null;
    /**
     * Created by buildParams on its first run and then reused by every request except call.
     * user_id, type and call_id are fixed at that moment; only roger is rewritten on each use.
     */
    private AsyncHttpHelper.RequestParams cachedParams = null;
    private Call call;
    /**
     * 0 until roger() sets it to 1; sent as the roger parameter on each request built by
     * buildParams.
     */
    private int rogerState = 0;
    /**
     * Taken from screenshot_interval in each keep-alive reply, and reset to 0 on a network error,
     * a non-200 code or a missing data object.
     */
    private int screenshotInterval;
    /**
     * These two flags are never cleared, so startTimer and the alive methods each start their loop
     * once per engine, and later calls have no effect.
     */
    private boolean timerStarted;
    private boolean aliveStarted;

    private ITelnetEngine(Context context, Call call, ITelnetEventCallback eventCallback) {
        handler = new EngineHandler(context, eventCallback);
        this.call = call;
        timerStarted = false;
        aliveStarted = false;
    }

    public static class ITelnetEngineBuilder {
        /**
         * Only the engine from the latest create() can be reached by destroy().
         */
        private static ITelnetEngine instance;

        /**
         * Returns null when context is null. Both create and destroy are synchronized on the
         * builder class, so the field is not replaced while it is being released.
         */
        public synchronized static ITelnetEngine create(Context context, Call call, ITelnetEventCallback eventCallback) {
            if (null == context) {
                return null;
            }
            instance = new ITelnetEngine(context, call, eventCallback);
            return instance;
        }

        public synchronized static void destroy() {
            if (null != instance) {
                instance.release();
                instance = null;
            }
        }

        /**
         * Uses the GL renderer view when ViEAndroidGLES20 reports support for this context, and
         * otherwise a plain SurfaceView; either view is returned visible.
         */
        public static SurfaceView CreateRendererView(Context context) {
            SurfaceView surfaceView = null;
            if (ViEAndroidGLES20.IsSupported(context)) {
                surfaceView = new SViEAndroidGLES20(context);
            } else {
                surfaceView = new SurfaceView(context);
            }
            surfaceView.setVisibility(View.VISIBLE);
            return surfaceView;
        }
    }

    /**
     * Removes pending messages first so no queued timer or poll runs afterwards, then clears the
     * callback so HTTP replies that arrive later stop at their null checks.
     */
    private void release() {
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler.clearCallback();
            handler = null;
        }
    }

    /**
     * 呼叫
     */
    public void call() {
        if (null != handler) {
            handler.sendEmptyMessage(EngineHandler.MSG_CALL);
        }
    }

    public void launchStart() {
    }

    /**
     * 主动方确认通话
     */
    public void launchAlive() {
        // Only the first call does anything: it posts the first poll and cancels the 60-second
        // timeout. The handler then reposts the poll every six seconds.
        if (null != handler && !aliveStarted) {
            aliveStarted = true;
            handler.sendEmptyMessage(EngineHandler.MSG_LAUNCH_ALIVE);
            handler.removeMessages(EngineHandler.MSG_TIMEOUT);
        }
    }

    /**
     * 回答
     */
    public void answer(int callId) {
        if (null != handler) {
            // The call id travels in arg1 and is read by sendAnswer on the handler's thread.
            Message message = Message.obtain();
            message.what = EngineHandler.MSG_ANSWER;
            message.arg1 = callId;
            handler.sendMessage(message);
        }
    }

    /**
     * 被动方确认通话
     */
    public void answerAlive() {
        if (null != handler && !aliveStarted) {
            aliveStarted = true;
            handler.sendEmptyMessage(EngineHandler.MSG_ANSWER_ALIVE);
            handler.removeMessages(EngineHandler.MSG_TIMEOUT);
        }
    }

    /**
     * Cancels only the pending 60-second timeout, without setting rogerState.
     */
    public void removeTimeoutMessage() {
        handler.removeMessages(EngineHandler.MSG_TIMEOUT);
    }

    /**
     * 开始计时
     */
    public void startTimer() {
        if (null != handler && !timerStarted) {
            timerStarted = true;
            // The immediate MSG_TIME_COUNT produces onTimeCount(1) straight away and then repeats
            // every second. The 60-second timeout calls onTimeout unless roger, launchAlive,
            // answerAlive or removeTimeoutMessage removes it first.
            handler.sendEmptyMessage(EngineHandler.MSG_TIME_COUNT);
            handler.sendEmptyMessageDelayed(EngineHandler.MSG_TIMEOUT, 60000L);
        }
    }

    /**
     * 重置计时
     */
    public void resetTimer() {
        if (null != handler && timerStarted) {
            // Only zeroes the counter; the one-second loop keeps running, so the next tick reports
            // 1.
            handler.sendEmptyMessage(EngineHandler.MSG_RESET_TIME);
        }
    }

    /**
     * 挂断
     */
    public void uiHangup() {
        if (null != handler) {
            handler.sendEmptyMessage(EngineHandler.MSG_UI_HANGUP);
        }
    }

    /**
     * 确认收到，取消超时
     */
    public void roger() {
        // From now on each request built by buildParams carries roger=1, because that key is
        // rewritten on every build.
        rogerState = 1;
        handler.removeMessages(EngineHandler.MSG_TIMEOUT);
    }

    public int getScreenshotInterval() {
        return screenshotInterval;
    }

    public boolean isRoger() {
        return rogerState == 1;
    }

    /**
     * Runs all the engine's messages in order on one looper; the repeating loops exist only as
     * messages queued here, so removing messages stops them.
     */
    private class EngineHandler extends Handler {
        private static final int MSG_TIMEOUT = 1; // 通话超时
        private static final int MSG_TIME_COUNT = 2; // 计时
        private static final int MSG_CALL = 3; // 双人通话，呼叫
        private static final int MSG_ANSWER = 4; // 主持人接听
        private static final int MSG_UI_HANGUP = 5; // 界面主动挂断
        private static final int MSG_LAUNCH_ALIVE = 6; // 发起方确认通话
        private static final int MSG_ANSWER_ALIVE = 7; // 接听方响应通话
        private static final int MSG_LAUNCH_START = 8; // 通话开始
        private static final int MSG_RESET_TIME = 9; // 重置计时器
        /**
         * Held weakly; once the context has been collected, handleMessage drops every message.
         */
        private WeakReference<Context> contextRef;
        private ITelnetEventCallback callback;
        private int callId;
        private int timeCount;
        /**
         * Goes up by one each time a keep-alive request is sent and back to 0 on any successful
         * reply, so it counts requests in a row without a successful answer.
         */
        private int missedPolls; // 连续未得到响应的保活请求次数

        public EngineHandler(Context context, ITelnetEventCallback callback) {
            contextRef = new WeakReference<>(context);
            this.callback = callback;
            // -1 until the call reply or answer(callId) supplies the real id.
            callId = -1; // 作为判断callId是否为初始化的标志
            timeCount = 0;
            missedPolls = 0;
        }

        private void clearCallback() {
            callback = null;
        }

        // ----------------消息处理----------------

        @Override
        public void handleMessage(Message msg) {
            // Because each loop reposts itself only from here, a dropped message also ends that
            // timer or polling loop.
            if (null == contextRef.get()) {
                return;
            }
            processMessage(msg);
        }

        private void processMessage(Message msg) {
            if (null == callback) {
                return;
            }
            switch (msg.what) {
                case MSG_TIMEOUT:
                    // Clears every pending message, including the counter and the polls, before
                    // reporting the timeout.
                    removeCallbacksAndMessages(null);
                    callback.onTimeout();
                    break;
                case MSG_TIME_COUNT:
                    // Pre-increment, so the first tick reports 1, then 2, 3 and so on, one per
                    // second.
                    callback.onTimeCount(++timeCount);
                    sendEmptyMessageDelayed(MSG_TIME_COUNT, 1000); // 每隔1秒计时
                    break;
                case MSG_CALL:
                    sendCall();
                    break;
                case MSG_ANSWER:
                    sendAnswer(msg.arg1);
                    break;
                case MSG_UI_HANGUP:
                    // Stops the timers and polls before sending the hang-up request.
                    removeCallbacksAndMessages(null);
                    sendHangUp();
                    break;
                case MSG_LAUNCH_ALIVE:
                    sendLaunchAlive();
                    // The next poll is scheduled without waiting for this reply, so polls keep a
                    // six-second pace even when replies are slow; this is what lets missedPolls
                    // grow.
                    sendEmptyMessageDelayed(MSG_LAUNCH_ALIVE, 6000L);
                    break;
                case MSG_ANSWER_ALIVE:
                    checkAnswerAlive();
                    sendEmptyMessageDelayed(MSG_ANSWER_ALIVE, 6000L);
                    break;
                case MSG_LAUNCH_START:
                    sendStart();
                    break;
                case MSG_RESET_TIME:
                    timeCount = 0;
                    break;
            }
        }

        /**
         * Once six polls in a row have no successful reply, each further poll reports
         * onPollingTimeout but keeps polling. Example: unanswered polls at 0 s through 30 s raise
         * missedPolls to 6, so the poll at 36 s reports.
         */
        private void checkAnswerAlive() {
            if (missedPolls >= 6) {
                if (null != callback) {
                    callback.onPollingTimeout();
                }
            }
            missedPolls += 1;
            AsyncHttpHelper.RequestParams params = buildParams();
            AppAsyncHttpHelper.httpsGet("/app/paycall/answer_alive.php", params,
                    new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                        @Override
                        public void onHttpListener(boolean isSuccess, JSONObject jsonObj) {
                            if (null == callback) {
                                return;
                            }
                            // A failed request leaves missedPolls unchanged; the next poll is
                            // already queued.
                            if (!isSuccess) { // 网络错误
                                screenshotInterval = 0;
                                callback.onError(ERROR_ANSWER_ALIVE, "网络连接不可用，通话中断");
                            } else {
                                // If the threshold had been reached, this first successful reply
                                // reports recovery before the counter is reset.
                                if (missedPolls >= 6) {
                                    if (null != callback) {
                                        callback.onPollingResume();
                                    }
                                }
                                missedPolls = 0;
                                int code = jsonObj.optInt("code");
                                switch (code) {
                                    case 200:
                                        JSONObject jsonData = jsonObj.optJSONObject("data");
                                        if (null != jsonData) {
                                            int result = jsonData.optInt("result");
                                            screenshotInterval = jsonData.optInt("screenshot_interval");
                                            // A result of -1 or 1 means the server ended the call,
                                            // and handleHangup stops all messages. A result of 2
                                            // is reported as an error. Any other result leaves the
                                            // call running and polling continues.
                                            switch (result) {
                                                case -1:
                                                case 1:
                                                    JSONObject msg = jsonData.optJSONObject("msg");
                                                    handleHangup(msg, jsonObj.optString("desc"));
                                                    break;
                                                case 2:
                                                    callback.onError(ERROR_ANSWER_ALIVE, jsonObj.optString("desc"));
                                                    break;
                                            }
                                        } else {
                                            screenshotInterval = 0;
                                            callback.onError(ERROR_ANSWER_ALIVE, jsonObj.optString("desc"));
                                        }
                                        break;
                                    default:
                                        screenshotInterval = 0;
                                        callback.onError(ERROR_ANSWER_ALIVE, jsonObj.optString("desc"));
                                        break;
                                }
                            }
                        }
                    });
        }

        /**
         * Unlike the answer side, this reports the polling timeout only when the count is exactly
         * 6. At 7 it reports an error and returns without sending or counting. Example: polls at 0
         * s through 36 s take the count to 7, so the poll at 42 s reports ERROR_LAUNCH_ALIVE, and
         * so does each later one until a reply resets the count or the messages are removed.
         */
        private void sendLaunchAlive() {
            if (missedPolls == 6) {
                if (null != callback) {
                    callback.onPollingTimeout();
                }
            }
            if (missedPolls == 6 + 1) {
                if (null != callback) {
                    callback.onError(ERROR_LAUNCH_ALIVE, "网络不给力");
                    return;
                }
            }
            missedPolls += 1;
            AsyncHttpHelper.RequestParams params = buildParams();
            AppAsyncHttpHelper.httpsGet("/app/paycall/launch_alive.php", params,
                    new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                        @Override
                        public void onHttpListener(boolean isSuccess, JSONObject jsonObj) {
                            if (null == callback) {
                                return;
                            }
                            if (!isSuccess) { // 网络错误
                                screenshotInterval = 0;
                                callback.onError(ERROR_LAUNCH_ALIVE, "网络连接不可用，通话中断");
                            } else {
                                if (missedPolls >= 6) {
                                    if (null != callback) {
                                        callback.onPollingResume();
                                    }
                                }
                                missedPolls = 0;
                                int code = jsonObj.optInt("code");
                                switch (code) {
                                    case 200:
                                        JSONObject jsonData = jsonObj.optJSONObject("data");
                                        if (null != jsonData) {
                                            int result = jsonData.optInt("result");
                                            screenshotInterval = jsonData.optInt("screenshot_interval");
                                            // Same meaning as on the answer side: -1 or 1 ends the
                                            // call through handleHangup, 2 is an error, and other
                                            // values keep polling.
                                            switch (result) {
                                                case -1:
                                                case 1:
                                                    JSONObject msg = jsonData.optJSONObject("msg");
                                                    handleHangup(msg, jsonObj.optString("desc"));
                                                    break;
                                                case 2:
                                                    callback.onError(ERROR_LAUNCH_ALIVE, jsonObj.optString("desc"));
                                                    break;
                                            }
                                        } else {
                                            screenshotInterval = 0;
                                            callback.onError(ERROR_LAUNCH_ALIVE, jsonObj.optString("desc"));
                                        }
                                        break;
                                    default:
                                        screenshotInterval = 0;
                                        callback.onError(ERROR_LAUNCH_ALIVE, jsonObj.optString("desc"));
                                        break;
                                }
                            }
                        }
                    });
        }

        /**
         * Uses fresh parameters from buildCallParams, so neither call_id nor roger is sent with
         * this request.
         */
        private void sendCall() {
            AsyncHttpHelper.RequestParams params = buildCallParams();
            AppAsyncHttpHelper.httpsGet("/app/paycall/call.php", params,
                    new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                        @Override
                        public void onHttpListener(boolean isSuccess, JSONObject jsonObj) {
                            if (null == callback) {
                                return;
                            }
                            if (!isSuccess) {
                                callback.onError(ERROR_CALL, "网络异常，请重试");
                            } else {
                                int code = jsonObj.optInt("code");
                                switch (code) {
                                    case 200:
                                        JSONObject jsonData = jsonObj.optJSONObject("data");
                                        if (null != jsonData) {
                                            JSONObject msg = jsonData.optJSONObject("msg");
                                            int result = jsonData.optInt("result");
                                            // With result 0 and a user whose sex is 1, desc is
                                            // delivered as a guide and also as an error. Every
                                            // other case goes on to the msg check.
                                            if (result == 0 && AppUser.getInstance().getUser().getSex() == 1) {
                                                callback.onGuide(jsonObj.optString("desc"));
                                                callback.onError(ERROR_CALL, jsonObj.optString("desc"));
                                            } else {
                                                if (null != msg) {
                                                    // buildParams copies callId only on its first run,
                                                    // so this value must be set before the first
                                                    // keep-alive, start or hang-up request.
                                                    callId = msg.optInt("call_id");
                                                    if (result == 1) { // 通话成功
                                                        // After a successful call, start.php is requested 30
                                                        // seconds later unless a hang-up or timeout clears
                                                        // the messages first.
                                                        sendEmptyMessageDelayed(MSG_LAUNCH_START, 30000L);
                                                        callback.onCall(result, msg);
                                                    } else {
                                                        callback.onError(ERROR_CALL, jsonObj.optString("desc"));
                                                    }
                                                } else {
                                                    callback.onError(ERROR_CALL, jsonObj.optString("desc"));
                                                }
                                            }
                                        } else {
                                            callback.onError(ERROR_CALL, jsonObj.optString("desc"));
                                        }
                                        break;
                                    default:
                                        callback.onError(ERROR_CALL, jsonObj.optString("desc"));
                                }
                            }
                        }
                    });
        }

        private void sendAnswer(int callId) {
            // Stored before buildParams runs below, so the cached parameters created here carry
            // this call_id.
            this.callId = callId;
            AsyncHttpHelper.RequestParams params = buildParams();
            AppAsyncHttpHelper.httpsGet("/app/paycall/answer.php", params,
                    new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                        @Override
                        public void onHttpListener(boolean isSuccess, JSONObject jsonObj) {
                            AppLog.d("aaa", "ANSWER:" + jsonObj);
                            if (null == callback) {
                                return;
                            }
                            if (!isSuccess) {
                                callback.onError(ERROR_ANSWER, "网络异常，请重试");
                            } else {
                                int code = jsonObj.optInt("code");
                                switch (code) {
                                    case 200:
                                        JSONObject jsonData = jsonObj.optJSONObject("data");
                                        if (null != jsonData) {
                                            JSONObject msg = jsonData.optJSONObject("msg");
                                            int result = jsonData.optInt("result");
                                            // Only result 1 with a msg counts as answered, so
                                            // onAnswer always receives 1.
                                            if (null != msg && result == 1) {
                                                callback.onAnswer(jsonData.optInt("result"), msg);
                                            } else {
                                                // 回答视频异常
                                                callback.onError(ERROR_ANSWER, jsonObj.optString("desc"));
                                            }
                                        } else {
                                            callback.onError(ERROR_ANSWER, jsonObj.optString("desc"));
                                        }
                                        break;
                                    default:
                                        callback.onError(ERROR_ANSWER, jsonObj.optString("desc"));
                                }
                            }
                        }
                    });
        }

        private void sendStart() {
            AsyncHttpHelper.RequestParams params = buildParams();
            // No listener is passed, so the reply is ignored.
            AppAsyncHttpHelper.httpsGet("/app/paycall/start.php", params, null);
        }

        private void sendHangUp() {
            AsyncHttpHelper.RequestParams params = buildParams();
            AppAsyncHttpHelper.httpsGet("/app/paycall/hang_up.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                @Override
                public void onHttpListener(boolean isSuccess, JSONObject jsonObj) {
                    AppLog.d("aaa", "HANGUP:" + jsonObj);
                    if (null == callback) {
                        return;
                    }
                    if (!isSuccess) {
                        callback.onError(ERROR_HANGUP, "网络异常，请重试");
                    } else {
                        int code = jsonObj.optInt("code");
                        switch (code) {
                            case 200:
                                JSONObject jsonData = jsonObj.optJSONObject("data");
                                if (null != jsonData) {
                                    int result = jsonData.optInt("result");
                                    // -1 ends the call without details and 1 ends it with msg; any
                                    // other result is reported as an error.
                                    switch (result) {
                                        case -1:
                                            handleHangup(null, null);
                                            break;
                                        case 1:
                                            JSONObject msg = jsonData.optJSONObject("msg");
                                            handleHangup(msg, null);
                                            break;
                                        default:
                                            callback.onError(ERROR_HANGUP, jsonObj.optString("desc"));
                                            break;
                                    }
                                } else {
                                    callback.onError(ERROR_HANGUP, jsonObj.optString("desc"));
                                }
                                break;
                            // Code 400 is also treated as the call having ended, and onHangup is
                            // called with nulls.
                            case 400:
                                handleHangup(null, null);
                                break;
                            default:
                                callback.onError(ERROR_HANGUP, jsonObj.optString("desc"));
                        }
                    }
                }
            });
        }

        // --------------------构造请求参数--------------------

        private AsyncHttpHelper.RequestParams buildCallParams() {
            // Built fresh each time rather than taken from cachedParams; is_call_mass is sent only
            // with this request.
            AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
            params.put("user_id", call.getAVideo().getId());
            params.put("type", "" + call.getType());
            params.put("is_call_mass", "" + call.getCallMass());
            AppLog.d("aaa", "getCallParams -------->" + params);
            return params;
        }

        private AsyncHttpHelper.RequestParams buildParams() {
            if (null == cachedParams) {
                cachedParams = new AsyncHttpHelper.RequestParams();
                cachedParams.put("user_id", call.getAVideo().getId());
                cachedParams.put("type", "" + call.getType());
                cachedParams.put("call_id", "" + callId);
            }
            // Rewritten on every call so that a roger() made after the cache was built still
            // reaches the server.
            cachedParams.put("roger", "" + rogerState);
            return cachedParams;
        }

        private void handleHangup(JSONObject msg, String desc) {
            // Clears every pending message, including the counter, the timeout, the polls and the
            // delayed start, before notifying the listener.
            removeCallbacksAndMessages(null);
            if (null != callback) {
                callback.onHangup(msg, desc);
            }
        }
    }
}
