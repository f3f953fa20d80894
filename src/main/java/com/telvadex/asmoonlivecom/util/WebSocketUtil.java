/*
 * Keeps one WebSocket connection per process to the app server on port 7272, logs the current user
 * in over it, answers server pings and routes each incoming event to chat managers, event-bus
 * posts, stored preferences or open activities. connect builds the socket and its listener:
 * onConnected sends login unless told to skip it, and onStateChanged schedules a reconnect after a
 * close unless stopConnect set manualStop first. The send methods each wrap a request in a JSON
 * envelope carrying uid and, except pong, session_id. The pay_success and update_session events
 * start an HTTP session request, whose response reparses the user and stores many server settings
 * in preferences.
 */
package com.telvadex.asmoonlivecom.util;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.telvadex.asmoonlivecom.activity.LdpZAudioChatViewActivity;
import com.telvadex.asmoonlivecom.activity.LdpZBaseActivity;
import com.telvadex.asmoonlivecom.activity.LdpZBaseWebActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMainActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMembershipActivity;
import com.telvadex.asmoonlivecom.activity.LdpZNobleActivity;
import com.telvadex.asmoonlivecom.activity.LdpZRechargeChatCoinActivity;
import com.telvadex.asmoonlivecom.activity.LdpZRingRingActivity;
import com.telvadex.asmoonlivecom.activity.LdpZVideoChatViewActivity;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.NoticeModel;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.bean.events.GoldEvent;
import com.telvadex.asmoonlivecom.bean.events.RefreshVideoEvent;
import com.telvadex.asmoonlivecom.bean.events.TaskEvent;
import com.telvadex.asmoonlivecom.bean.events.WebViewEvent;
import com.telvadex.asmoonlivecom.fragment.VipDiscountNoticeDialogFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketState;
import com.dravifen.lib.app.util.AppLog;
import com.dravifen.lib.app.util.AppUtil;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class WebSocketUtil {
    public static String SEND_VIDEO_CONTINUS = "send_video_continus";
    public static String SEND_DUKE_VIDEO_CONTINUS = "send_duke_video_continus";
    /**
     * Milliseconds between a closed connection and the next try.
     */
    private static final long RECONNECT_DELAY = 5000;
    /**
     * The current connection, replaced in connect whenever it is null or not open. The send
     * methods dereference it directly, so connect must have created it before any of them is
     * called.
     */
    private WebSocket webSocket;
    /**
     * Set to true only by stopConnect and cleared at the start of every connect; the close handler
     * reads it to decide whether to reconnect.
     */
    private boolean manualStop;

    /**
     * Holder idiom: the single instance is built on the first getInstance call, and JVM class
     * initialization makes that creation thread-safe without locking.
     */
    private static class SingletonHolder {
        static WebSocketUtil instance = new WebSocketUtil();
    }

    public static WebSocketUtil getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Does nothing for a logged-out user. If there is no open socket, it builds a new one and
     * connects asynchronously, so it returns before the handshake ends; if a socket is already
     * open, it only resends login. skipLogin affects only the onConnected of the socket made by
     * this call, and reconnects always pass false.
     */
    public void connect(final boolean skipLogin) {
        if (!AppUser.getInstance().isLogin()) {
            return;
        }
        // Cleared here so that a connection started after stopConnect reconnects again on later
        // closes.
        manualStop = false;
        if (webSocket == null || !webSocket.isOpen()) {
            try {
                // The host comes from the HTTP helper's server URL plus the fixed port 7272, and
                // 5000 is the connect timeout in milliseconds. Creation errors land in the catch
                // below, which only logs them.
                webSocket = new WebSocketFactory().createSocket("ws://" + AsyncHttpHelper.getInstance().getServerUrl() + ":7272", 5000);
                // Caps the library's outgoing frame queue at 5. With a nonzero size, the library
                // makes a send wait while the queue is full.
                webSocket.setFrameQueueSize(5);
                webSocket.addListener(new WebSocketAdapter() {
                    @Override
                    public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
                        super.onConnected(websocket, headers);
                        // skipLogin is captured from this connect call, so a socket made with
                        // skipLogin true never logs in by itself.
                        if (!skipLogin) {
                            login();
                        }
                    }

                    @Override
                    public void onStateChanged(WebSocket websocket, WebSocketState newState) throws Exception {
                        super.onStateChanged(websocket, newState);
                        // Reconnect unless the connection was stopped on purpose, after a pause, so
                        // that an unreachable server is not retried in a busy loop
                        if (newState == WebSocketState.CLOSED && !manualStop) {
                            // Posting to the main looper runs connect(false) on the main thread
                            // 5000 ms after the close, and the new socket logs in from
                            // onConnected. Because connect returns early for a logged-out user,
                            // the reconnect chain ends after logout.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    connect(false);
                                }
                            }, RECONNECT_DELAY);
                        }
                    }

                    @Override
                    public void onTextMessage(WebSocket websocket, String text) throws Exception {
                        super.onTextMessage(websocket, text);
                        // Each message must be a JSON object with an "event" key. Otherwise the
                        // constructor or getString throws, the exception leaves this handler, and
                        // the message gets no further handling.
                        JSONObject object = new JSONObject(text);
                        AppLog.d("webSocket", "webSocket:" + object);
                        if ("ping".equals(object.getString("event"))) {
                            // The server's ping is answered only while this instance's current
                            // socket is open.
                            if (webSocket != null && webSocket.isOpen()) {
                                sendPong();
                            }
                        } else if ("user_conn".equals(object.getString("event"))) {
                            // Chat events are ignored while isVerifying is true. Otherwise they
                            // assume the main activity exists.
                            if (!PreferenceHelper.getInstance().isVerifying())
                                AppSys.getInstance().getMainActivity().getChatManager().handleImUserChatResponse(object);
                        } else if ("logout".equals(object.getString("event"))) {
                            String desc = object.optString("desc");
                            // A logout event with a non-empty desc that does not contain the given
                            // marker text shows the account dialog and stops the connection, and
                            // manualStop keeps it from reconnecting. An empty desc, or one
                            // containing that text, leaves the connection running.
                            if (!TextUtils.isEmpty(desc) && !desc.contains("参数错误")) {
                                AppSys.getInstance().showAccountDialog();
                                stopConnect();
                            }
                        } else if ("pay_success".equals(object.getString("event"))) {
                            JSONObject msg = object.optJSONObject("msg");
                            // The raw gift_count string is posted first. The block below then
                            // parses it: for example, gift_count "120" with type 1 stores a gift
                            // count of 120, sets noble to 1 and posts a RefreshVideoEvent.
                            EventBus.getDefault().post(new GoldEvent(msg.getString("gift_count")));
                            try {
                                String gift_count = msg.getString("gift_count");
                                int type = msg.getInt("type");
                                int gold = Integer.parseInt(gift_count);
                                AppUser.getInstance().getUser().setGiftCount(gold);
                                if (type == 1) {
                                    AppUser.getInstance().getUser().setNoble(1);
                                    EventBus.getDefault().post(new RefreshVideoEvent(""));
                                }
                            } catch (Exception e) {
                                // A parse failure is only logged. The session request and the
                                // activity refresh below still run.
                                e.printStackTrace();
                            }
                            requestSession();
                            // Every activity on the stack is checked. A noble screen reloads its
                            // data unless it is finishing, and a recharge screen refreshes its
                            // coin count.
                            List<Activity> activities = AppSys.getInstance().getActivityStack();
                            for (Activity activity : activities) {
                                if (activity instanceof LdpZNobleActivity) {
                                    if (!activity.isFinishing())
                                        ((LdpZNobleActivity) activity).initData(true);
                                } else if (activity instanceof LdpZRechargeChatCoinActivity) {
                                    ((LdpZRechargeChatCoinActivity) activity).initCoinNum();
                                }
                            }
                        } else if ("anchor_task".equals(object.getString("event"))) {
                            TaskManager.getInstance().refreshData();
                            // The msg string is turned into a TaskEvent, which is then both posted
                            // to the bus and shown as an award dialog after the task data refresh
                            // starts.
                            TaskEvent taskEvent = new Gson().fromJson(object.optString("msg"), TaskEvent.class);
                            EventBus.getDefault().post(taskEvent);
                            TaskManager.getInstance().showAwardDialog(taskEvent);
                        } else if ("assistant".equals(object.getString("event"))) {
                            if (!PreferenceHelper.getInstance().isVerifying())
                                AppSys.getInstance().getMainActivity().getChatManager().handleAssistantMessage(object);
                        } else if ("update_session".equals(object.getString("event"))) {
                            requestSession();
                        } else if ("send_message_status".equals(object.getString("event"))) {
                            // optInt gives 0 when client_uid is absent. The input status refreshes
                            // only when an open chat screen reports that uid as its current
                            // target.
                            if (AppSys.getInstance().getChatActivity() != null && AppSys.getInstance().getChatActivity().isCurrTarget(object.optInt("client_uid"))) {
                                AppSys.getInstance().getChatActivity().refreshInputStatu();
                            }
                        } else if ("notice".equals(object.getString("event"))) {
                            if (!PreferenceHelper.getInstance().isVerifying()) {
                                JSONObject data = object.optJSONObject("data");
                                NoticeModel noticeModel = new Gson().fromJson(data.toString(), NoticeModel.class);
                                // Sub-type 7 returns from the whole handler, so such a notice is
                                // neither stored nor animated. Every other notice is added to
                                // NotifyManager before the animation check.
                                if (noticeModel.getSub_type() == 7) {
                                    return;
                                } else {
                                    NotifyManager.getInstance().addMessage(noticeModel);
                                }
                                // The notice animation plays only when the foreground activity is
                                // a web screen or the main screen; other screens get the stored
                                // notice without an animation.
                                if (AppSys.getInstance().currentActivity() instanceof LdpZBaseWebActivity) {
                                    ((LdpZBaseWebActivity) AppSys.getInstance().currentActivity()).startNoticeAnim();
                                } else if (AppSys.getInstance().currentActivity() instanceof LdpZMainActivity) {
                                    AppSys.getInstance().getMainActivity().startNoticeAnim();
                                }
                            }
                        } else if ("html_notice".equals(object.getString("event"))) {
                            JSONObject data = object.optJSONObject("data");
                            // The data object is forwarded as its JSON text, for web views
                            // listening on the bus.
                            EventBus.getDefault().post(new WebViewEvent(data.toString()));
                        } else if ("vip_redbag".equals(object.getString("event"))) {
                            handleVipDiscount(object);
                        }
                    }
                });
                webSocket.connectAsynchronously();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            login();
        }
    }

    /**
     * Reads desc and the three numbers from "msg" with opt getters, so absent numbers become 0. A
     * missing msg does nothing at all.
     */
    private void handleVipDiscount(JSONObject object) {
        JSONObject data = object.optJSONObject("msg");
        if (data != null) {
            String desc = data.optString("desc");
            int deduct_money = data.optInt("deduct_money");
            int start_time = data.optInt("start_time");
            int end_time = data.optInt("end_time");

            // The discount values are saved before any screen check, so they are stored even when
            // the dialog is skipped below.
            PreferenceHelper.getInstance().saveDeductMoney(deduct_money);
            PreferenceHelper.getInstance().saveVipDiscountStartTime(start_time);
            PreferenceHelper.getInstance().saveVipDiscountEndTime(end_time);

            LdpZMainActivity mainActivity = AppSys.getInstance().getMainActivity();
            if (mainActivity != null) {
                mainActivity.showVipDiscountIcon();
            }

            // No dialog is shown over the ringing, video call, audio call or membership screens.
            // On other screens it is shown only when the foreground activity extends
            // LdpZBaseActivity, whose fragment manager hosts it.
            Activity currentActivity = AppSys.getInstance().currentActivity();
            if (currentActivity instanceof LdpZRingRingActivity || currentActivity instanceof LdpZVideoChatViewActivity
                    || currentActivity instanceof LdpZAudioChatViewActivity || currentActivity instanceof LdpZMembershipActivity) {
                return;
            }
            if (currentActivity instanceof LdpZBaseActivity) {
                DialogFragmentHelper.showDialogFragment(((LdpZBaseActivity) currentActivity).getSupportFragmentManager(),
                        VipDiscountNoticeDialogFragment.newInstance(desc, deduct_money, start_time, end_time));
            }
        }
    }

    /**
     * Acts only on an open socket. manualStop is set before disconnect so that the CLOSED state
     * caused by disconnect does not schedule a reconnect; on a socket that is not open, the flag
     * is left as it was.
     */
    public void stopConnect() {
        if (webSocket != null && webSocket.isOpen()) {
            manualStop = true;
            webSocket.disconnect();
        }
    }

    /**
     * Without an open socket or a user, it falls back to connect(false), whose onConnected calls
     * back here. With both present, it sends the login event carrying uid and session_id.
     */
    public void login() {
        final User user = AppUser.getInstance().getUser();
        if (webSocket == null || !webSocket.isOpen() || user == null) {
            connect(false);
        } else {
            JsonObject req = new JsonObject();
            req.addProperty("event", "login");
            req.addProperty("uid", user.getId());
            req.addProperty("session_id", user.getSessionId());
            webSocket.sendText(req.toString());
        }
    }

    /**
     * Tells the server that this user is typing to targetId, as data.target_uid. It does nothing
     * without a user.
     */
    public void sendInputing(String targetId) {
        User user = AppUser.getInstance().getUser();
        if (user != null) {
            JsonObject req = new JsonObject();
            req.addProperty("event", "send_message_status");
            req.addProperty("uid", user.getId());
            req.addProperty("session_id", user.getSessionId());
            JsonObject data = new JsonObject();
            data.addProperty("target_uid", targetId);
            req.add("data", data);
            webSocket.sendText(req.toString());
        }
    }

    /**
     * Sends new_user_reject with the given id as data.anchor_id. It does nothing without a user.
     */
    public void sendReject(String targetId) {
        User user = AppUser.getInstance().getUser();
        if (user != null) {
            JsonObject req = new JsonObject();
            req.addProperty("event", "new_user_reject");
            req.addProperty("uid", user.getId());
            req.addProperty("session_id", user.getSessionId());
            JsonObject data = new JsonObject();
            data.addProperty("anchor_id", targetId);
            req.add("data", data);
            webSocket.sendText(req.toString());
        }
    }

    /**
     * Unlike the other requests, pong carries only event and uid, with no session_id.
     */
    public void sendPong() {
        User user = AppUser.getInstance().getUser();
        if (user != null) {
            JsonObject req = new JsonObject();
            req.addProperty("event", "pong");
            req.addProperty("uid", user.getId());
            webSocket.sendText(req.toString());
        }
    }

    /**
     * Sends count as the status field of a set_message_status request. For example, a count of 3
     * gives status 3.
     */
    public void sendUnReadMax(int count) {
        User user = AppUser.getInstance().getUser();
        if (user != null) {
            JsonObject req = new JsonObject();
            req.addProperty("event", "set_message_status");
            req.addProperty("uid", user.getId());
            req.addProperty("status", count);
            req.addProperty("session_id", user.getSessionId());
            AppLog.e("aaa", "sendUnReadMax:" + req.toString());
            webSocket.sendText(req.toString());
        }
    }

    /**
     * Nests three objects. For example, game "g1" and text "hi" give {event: html_notice, uid,
     * session_id, data: {key: send, msg: {uid, content: hi, game_id: g1}}}.
     */
    public void sendMsgInGame(String gameId, String msg) {
        User user = AppUser.getInstance().getUser();
        if (user != null) {
            JsonObject message = new JsonObject();
            message.addProperty("uid", user.getId());
            message.addProperty("content", msg);
            message.addProperty("game_id", gameId);

            JsonObject data = new JsonObject();
            data.addProperty("key", "send");
            data.add("msg", message);

            JsonObject req = new JsonObject();
            req.addProperty("event", "html_notice");
            req.addProperty("uid", user.getId());
            req.addProperty("session_id", user.getSessionId());
            req.add("data", data);
            AppLog.e("aaa", "sendMsgInGame:" + req.toString());
            webSocket.sendText(req.toString());

        }
    }

    /**
     * Uses the same html_notice envelope as sendMsgInGame, but with key "logout" and a msg holding
     * only game_id.
     */
    public void exitGame(String gameId) {
        User user = AppUser.getInstance().getUser();
        if (user != null) {
            JsonObject message = new JsonObject();
            message.addProperty("game_id", gameId);

            JsonObject data = new JsonObject();
            data.addProperty("key", "logout");
            data.add("msg", message);

            JsonObject req = new JsonObject();
            req.addProperty("event", "html_notice");
            req.addProperty("uid", user.getId());
            req.addProperty("session_id", user.getSessionId());
            req.add("data", data);
            AppLog.e("aaa", "exitGame:" + req.toString());
            webSocket.sendText(req.toString());
        }
    }

    /**
     * The msg argument is sent as video_id, and type is the string "1", not a number. The caller's
     * key becomes data.key under event "send".
     */
    public void continueCall(String msg, String key) {
        User user = AppUser.getInstance().getUser();
        if (user != null) {

            JsonObject real = new JsonObject();
            real.addProperty("video_id", msg);
            real.addProperty("type", "1");

            JsonObject all = new JsonObject();
            all.addProperty("key", key);
            all.add("msg", real);

            JsonObject req = new JsonObject();
            req.addProperty("event", "send");
            req.addProperty("uid", user.getId());
            req.addProperty("session_id", user.getSessionId());
            req.add("data", all);
            AppLog.d("aaa", "continueCall:" + req.toString());
            webSocket.sendText(req.toString());

        }
    }

    /**
     * Requests the session data over GET with the user id, the network type and the device model,
     * each turned into a string by appending "". It assumes a current user exists. The result goes
     * to handleSessionResponse.
     */
    private void requestSession() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", AppUser.getInstance().getUser().getId() + "");
        params.put("network_state", AppUtil.getNetWorkType(AppSys.getInstance().getApplicationContext()) + "");
        params.put("phone_brand", Build.MODEL + "");
        AppAsyncHttpHelper.httpsGet("/app/user/session.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject result) {
                AppLog.d("aaa", "session.onHttpListener: " + result);
                handleSessionResponse(success, result);
            }
        });
    }

    /**
     * Acts only on success with code 200. Each section is read with getJSONObject, which throws
     * when the section is absent. The catch then skips every later section, while the saves
     * already made stay in place; the order is login, first gift, script, share, small, extension,
     * call, delete_script, noble, other and trusteeship.
     */
    private void handleSessionResponse(boolean success, JSONObject result) {
        AppLog.d("aaa", "SESSION:" + result);
        if (success && result != null) {
            if (result.optInt("code") == 200) {
                try {
                    JSONObject data = result.getJSONObject("data");
                    JSONObject login = data.getJSONObject("login");
                    JSONObject script = data.getJSONObject("script");

                    int timer_min = script.optInt("timer_min");
                    int timer_max = script.optInt("timer_max");
                    int readMaxNum = script.optInt("read_max_num");
                    // The user is reparsed from the login object and saved before its msg is read,
                    // so the getUser calls below see the new user.
                    AppUser.getInstance().parseUser(login);
                    AppUser.getInstance().saveUser();
                    JSONObject msg = login.getJSONObject("msg");
                    PreferenceHelper.getInstance().saveSessionId(msg.optString("session_id"));
                    int isNewUser = msg.optInt("isNewUser", 0);
                    AppUser.getInstance().getUser().setSuper_free_video_time(msg.optInt("super_free_video_time"));
                    // The first-gift section sets the manager's active flag from active == 1,
                    // stores its nested gift and recipient JSON strings, and sets the fare and
                    // total counts and the force-VIP flag.
                    JSONObject firstGift = data.getJSONObject("firstGift");
                    if (firstGift != null) {
                        int active = firstGift.optInt("active", 0);
                        FirstChatGiftManager.getInstance().setActive(active == 1);
                        FirstChatGiftManager.getInstance().saveGiftJson(firstGift.optString("firstGift"));
                        FirstChatGiftManager.getInstance().saveSendUserJson(firstGift.optString("sendToUsers"));
                        FirstChatGiftManager.getInstance().setFareNum(firstGift.optInt("fare_num"));
                        FirstChatGiftManager.getInstance().setTotalNum(firstGift.optInt("total_num"));
                        FirstChatGiftManager.getInstance().setForceVip(firstGift.optInt("force_vip") == 1);
                    }
                    // For sex 1 only, the free-video fields are set. The script timers and read
                    // limit are applied only while UserScriptManager is not yet initialized, so
                    // later sessions leave them unchanged.
                    if (AppUser.getInstance().getUser().getSex() == 1) {
                        AppUser.getInstance().getUser().setSuper_free_video_time(msg.optInt("super_free_video_time"));
                        AppUser.getInstance().getUser().setGetFreeVideo(msg.optInt("get_free_video"));
                        if (!UserScriptManager.getInstance().isHasInit()) {
                            UserScriptManager.getInstance().setTimeMin(timer_min);
                            UserScriptManager.getInstance().setTimeMax(timer_max);
                            AppLog.d("aaa", "readMaxNum:" + readMaxNum);
                            UserScriptManager.getInstance().setReadMaxNum(readMaxNum);
                            UserScriptManager.getInstance().setStop(false);
                        }
                    }
                    JSONObject share = data.getJSONObject("share");
                    if (share != null) {
                        PreferenceHelper.getInstance().saveShareDesc(share.optString("share_desc"));
                        PreferenceHelper.getInstance().saveShareTitle(share.optString("share_title"));
                        PreferenceHelper.getInstance().saveShareUrl(share.optString("share_url"));
                        PreferenceHelper.getInstance().saveSharePhoto(share.optString("share_photo"));
                    }
                    JSONObject small = data.getJSONObject("small");
                    if (share != null) {
                        PreferenceHelper.getInstance().saveSmallShareTitle(small.optString("small_share_title"));
                        PreferenceHelper.getInstance().saveSmallShareUrl(small.optString("small_share_url"));
                    }

                    JSONObject extension = data.getJSONObject("extension");
                    if (extension != null) {
                        // The fraction is stored as a whole percent: 0.5 becomes 50. optDouble
                        // returns NaN for a missing key, and casting NaN to int gives 0.
                        double division_man = extension.optDouble("extension_division_man");
                        PreferenceHelper.getInstance().saveExtensionDivisionMan((int) (division_man * 100));
                        double division_woman = extension.optDouble("extension_division_woman");
                        PreferenceHelper.getInstance().saveExtensionDivisionWoman((int) (division_woman * 100));
                    }

                    JSONObject call = data.getJSONObject("call");
                    if (call != null) {
                        PreferenceHelper.getInstance().saveCallForceVip(call.optInt("call_force_vip"));
                        PreferenceHelper.getInstance().saveFreeVideoSwitch(call.optInt("free_video_switch"));
                        PreferenceHelper.getInstance().saveCallMassClientTimer(call.optInt("call_mass_client_timer"));
                        PreferenceHelper.getInstance().saveCallMassClientNum(call.optInt("call_mass_client_num"));
                        PreferenceHelper.getInstance().saveClickNumCancel(call.optInt("click_num_cancel"));
                        PreferenceHelper.getInstance().saveCallMassClientMaxNum(call.optInt("call_mass_client_max_num"));
                    }
                    JSONObject delete_script = data.getJSONObject("delete_script");
                    if (share != null) {
                        PreferenceHelper.getInstance().saveDeleteScriptSwitch(delete_script.optInt("delete_script_switch"));
                        PreferenceHelper.getInstance().saveDeleteScriptTime(delete_script.optInt("delete_script_timer_hour"));
                    }

                    JSONObject noble = data.getJSONObject("noble");
                    if (noble != null) {
                        PreferenceHelper.getInstance().savePhoneFareSwitch(noble.optInt("phone_fare_switch"));
                        PreferenceHelper.getInstance().saveVipSendGold(noble.optInt("vip_send_gold"));
                        PreferenceHelper.getInstance().saveVipSendPhoneFare(noble.optInt("vip_send_phone_fare"));
                        PreferenceHelper.getInstance().saveFareBanner(noble.optString("noble_banner_fare_url"));
                        PreferenceHelper.getInstance().saveGoldBanner(noble.optString("noble_banner_gold_url"));
                    }
                    JSONObject other = data.getJSONObject("other");
                    if (other != null) {
                        PreferenceHelper.getInstance().saveRechargeListSwitch(other.optInt("recharge_list_switch"));
                        PreferenceHelper.getInstance().saveCallMassLoginTime(other.optInt("call_mass_login_time"));
                        PreferenceHelper.getInstance().saveUserLotterySwitch(other.optInt("user_lottery_switch"));
                        PreferenceHelper.getInstance().saveUserSignSwitch(other.optInt("user_sign_switch"));

                        PreferenceHelper.getInstance().saveWeiXinGiftCount(other.optInt("weixin_gift_count"));
                        PreferenceHelper.getInstance().savePhoneGiftCount(other.optInt("phone_gift_count"));
                        PreferenceHelper.getInstance().saveQqGiftCount(other.optInt("qq_gift_count"));
                        PreferenceHelper.getInstance().savePhotoGiftCount(other.optInt("photo_gift_count"));
                        // Unlike its neighbours, getInt throws when each_gold is absent or not
                        // numeric, which jumps to the catch and leaves the trusteeship settings
                        // unsaved.
                        PreferenceHelper.getInstance().saveEachGold(other.getInt("each_gold"));
                    }

                    JSONObject trusteeship = data.getJSONObject("trusteeship");
                    if (trusteeship != null) {
                        PreferenceHelper.getInstance().saveBehaviorTrusteeshipMax(trusteeship.optInt("behavior_trusteeship_timer_max"));
                        PreferenceHelper.getInstance().saveBehaviorTrusteeshipMin(trusteeship.optInt("behavior_trusteeship_timer_min"));
                        PreferenceHelper.getInstance().saveBehaviorTrusteeshipSwitch(trusteeship.optInt("behavior_trusteeship_switch"));
                    }

                } catch (Exception e) {
                    // Any missing section or bad value ends processing here with only a logged
                    // stack trace; no error reaches the caller.
                    e.printStackTrace();
                }
            }
        }
    }
}
