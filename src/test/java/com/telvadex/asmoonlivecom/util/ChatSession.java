package com.telvadex.asmoonlivecom.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZChatActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMainActivity;
import com.telvadex.asmoonlivecom.activity.LdpZSplashActivity;
import com.telvadex.asmoonlivecom.bean.ChatUser;
import com.telvadex.asmoonlivecom.db.utils.DaoUtils;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.Robolectric;

import standin.AppHost;
import standin.Backend;

/**
 * Test data of the chat tests: a whole session.php reply (the sections the main screen reads), the ban list, and a
 * start from the launcher that waits until the main screen's websocket and ChatManager are up.
 */
public final class ChatSession {

    private ChatSession() {
    }

    /**
     * A session reply for this user "msg" object: scripts polled every 30-60 s with an unread limit of 1, a first
     * gift (玫瑰), the customer service texts, and the behaviour auto-reply switched on (first reply after 1 s).
     */
    public static String session(String userMsg) {
        return "{\"code\":200,\"desc\":\"ok\",\"data\":{\"login\":{\"result\":1,\"msg\":" + userMsg + "},"
                + "\"evaluate\":[],\"info_config\":{},"
                + "\"script\":{\"timer_min\":30,\"timer_max\":60,\"read_max_num\":1},"
                + "\"firstGift\":{\"active\":1,"
                + "\"firstGift\":\"{\\\"id\\\":\\\"5\\\",\\\"name\\\":\\\"玫瑰\\\",\\\"img\\\":\\\"\\\",\\\"price\\\":\\\"10\\\",\\\"count\\\":1}\","
                + "\"sendToUsers\":\"\",\"fare_num\":0,\"total_num\":0,\"force_vip\":0},"
                + "\"share\":{},\"small\":{},\"extension\":{},\"call\":{},"
                + "\"delete_script\":{\"delete_script_switch\":0,\"delete_script_timer_hour\":0},"
                + "\"noble\":{},\"game\":{},"
                + "\"other\":{\"bottom_default_tab\":0,\"call_mass_login_time\":1,\"bisexual_switch\":0,\"each_gold\":10,\"customer_contact\":\"QQ 10001\","
                + "\"customer_phone\":\"400-100\"},"
                + "\"customer\":{\"customer_url\":\"https://localhost\","
                + "\"android_1\":{\"content\":\"充值、消费 QQ 10001\",\"highlight\":[{\"match\":\"QQ 10001\",\"color\":\"#ff0000\"}]},"
                + "\"android_2\":{\"content\":\"投诉与咨询 方面问题可以来这里咨询哦\",\"highlight\":[]}},"
                + "\"trusteeship\":{\"behavior_trusteeship_timer_max\":4,\"behavior_trusteeship_timer_min\":2,"
                + "\"behavior_trusteeship_switch\":1}}}";
    }

    /**
     * A man (sex 1) with 500 coins, not VIP. The app's stores outlive a test in the same run, so each test logs in
     * with its own id.
     */
    public static String man(int id) {
        return "{\"id\":" + id + ",\"session_id\":\"s-" + id + "\",\"nickname\":\"阿月\",\"sex\":1,\"gift_count\":500}";
    }

    /** A woman (sex 2), a verified anchor with a bound phone. */
    public static String woman(int id) {
        return "{\"id\":" + id + ",\"session_id\":\"s-" + id + "\",\"nickname\":\"小雨\",\"sex\":2,"
                + "\"is_binding\":\"1\",\"is_identity\":1}";
    }

    /**
     * The app's singletons outlive a test in the same run: before and after each test the user is logged out and the
     * websocket and the script timers stopped (as the main screen's end does), as in a fresh process, so no
     * connection of an earlier test goes on reconnecting, a frame reaches only this test's logged-in connection and
     * no earlier script poll lands in this test and no earlier auto-reply is counted or pending. The database managers, which keep the session of the database they
     * were made with, are dropped too, since each test has its own data folder, and so is a gift effect that an
     * earlier test's screen left playing.
     */
    public static void logOut() throws Exception {
        AppUser.getInstance().setLogin(false);
        WebSocketUtil.getInstance().stopConnect();
        UserScriptManager.getInstance().stopTimer();
        UserBehaviorScriptManager.getInstance().clearDataBeforeLogin();
        SVGAUtils.getInstance().isPlaying = false;
        SVGAUtils.getInstance().giftQueue.clear();
        for (String name : new String[]{"chatTargetManager", "chatMessageManager"}) {
            Field manager = DaoUtils.class.getDeclaredField(name);
            manager.setAccessible(true);
            manager.set(null, null);
        }
    }

    /**
     * Starts the app from the launcher logged in as this user, serving the ban list, and waits until the websocket
     * is connected and ChatManager has loaded the conversations.
     */
    public static LdpZMainActivity start(Backend backend, String userMsg) throws Exception {
        return startWith(backend, session(userMsg));
    }

    /** As start, with this whole session reply. */
    public static LdpZMainActivity startWith(Backend backend, String sessionReply) throws Exception {
        backend.reply("/app/user/session.php", sessionReply);
        backend.reply("/app/user/user_ban.php", "{\"code\":200,\"desc\":\"ok\",\"data\":{\"result\":1,\"msg\":\"\"}}");
        Robolectric.buildActivity(LdpZSplashActivity.class, new Intent()).setup();
        LdpZMainActivity main = AppHost.follow(LdpZMainActivity.class, 10000);
        if (!AppHost.waitFor(() -> backend.websocketConnected() && backend.lastCall("/app/user/user_ban.php") != null, 10000)) {
            throw new AssertionError("the main screen did not connect");
        }
        AppHost.run(300);
        return main;
    }

    /**
     * The user gets a message from this user over the websocket, opens the mail tab and taps that conversation;
     * returns the chat screen it opens.
     */
    public static LdpZChatActivity openChatFromMail(LdpZMainActivity main, Backend backend, int id, String nickname)
            throws Exception {
        backend.send(chatFrame(id, nickname, "你好"));
        AppHost.waitFor(() -> main.getChatManager().getChatTarget(id) != null, 5000);
        main.findViewById(R.id.rl_mail).performClick();
        AppHost.run(200);
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.ptr_mail_list)).getRefreshableView();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ChatUser && ((ChatUser) item).mId == id) {
                list.performItemClick(list.getChildAt(i), i, 0);
            }
        }
        return AppHost.follow(LdpZChatActivity.class, 3000);
    }

    /**
     * The upload token reply, and Qiniu's upload servers played by a local server: QiNiuManager's upload manager
     * is given a zone on that server, the way a test device is pointed at a test cloud. Returns the server.
     */
    public static MockWebServer serveUploads(Backend backend) throws Exception {
        String policy = Base64.getUrlEncoder().encodeToString("{\"scope\":\"chat\",\"deadline\":4102444800}"
                .getBytes(StandardCharsets.UTF_8));
        backend.reply("/app/qiniu/upload_tokens.php", "{\"code\":200,\"data\":{\"upToken\":\"ak:sign:" + policy
                + "\",\"host\":\"https://cdn.localhost/\"}}");
        MockWebServer cloud = new MockWebServer();
        cloud.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setHeader("X-Reqid", "r-1").setHeader("Content-Type", "application/json")
                        .setBody("{\"key\":\"k\",\"hash\":\"h\"}");
            }
        });
        cloud.start(InetAddress.getByName("127.0.0.1"), 0);
        Field manager = QiNiuManager.class.getDeclaredField("uploadManager");
        manager.setAccessible(true);
        manager.set(QiNiuManager.getInstance(), new UploadManager(new Configuration.Builder()
                .zone(new FixedZone(new String[]{"127.0.0.1:" + cloud.getPort()})).useHttps(false).retryMax(0).build()));
        return cloud;
    }

    /** The file behind one of the app's FileProvider uris (res/xml/file_paths), as the camera app writes it. */
    public static File fileOf(Context context, Uri uri) {
        List<String> segments = uri.getPathSegments();
        String root = segments.get(0);
        File dir = "files".equals(root) ? context.getFilesDir() : "cache".equals(root) ? context.getCacheDir()
                : "external_files".equals(root) ? context.getExternalFilesDir(null)
                : "external_cache".equals(root) ? context.getExternalCacheDir() : Environment.getExternalStorageDirectory();
        return new File(dir, TextUtils.join("/", segments.subList(1, segments.size())));
    }

    /** A websocket "user_conn" frame: a call (type 1 video, 2 audio) from this user, one-to-one or to a group. */
    public static String callFrame(int fromId, String nickname, int type, int callId, boolean fromGroup) {
        return "{\"event\":\"user_conn\",\"msg\":{\"call_type\":" + type + ",\"call_id\":" + callId + ",\"call_mass\":0,"
                + "\"from_group\":" + (fromGroup ? 1 : 0) + ",\"call_video\":\"\",\"user_info\":{\"id\":" + fromId
                + ",\"nickname\":\"" + nickname + "\",\"head_image\":\"\",\"sex\":2,\"audio_price\":30,\"video_price\":60}}}";
    }

    /** A websocket "user_conn" frame: two 棉花糖 (gift 9, with its effect) from this user, in this call (0: none). */
    public static String giftFrame(int fromId, String nickname, int callId) {
        return "{\"event\":\"user_conn\",\"msg\":{\"content\":\"棉花糖x2<nu>\",\"content_type\":6,\"ctime\":1700000000,"
                + "\"call_id\":" + callId + ",\"gift_id\":9,\"gift_price\":5,\"effect_url\":\"https://localhost/cotton.svga\","
                + "\"user_info\":{\"id\":" + fromId + ",\"nickname\":\"" + nickname + "\",\"head_image\":\"\"}}}";
    }

    /** A websocket "user_conn" frame: a chat message from this user. */
    public static String chatFrame(int fromId, String nickname, String content) {
        return "{\"event\":\"user_conn\",\"msg\":{\"content\":\"" + content + "\",\"content_type\":1,\"ctime\":1700000000,"
                + "\"user_info\":{\"id\":" + fromId + ",\"nickname\":\"" + nickname + "\",\"head_image\":\"\"}}}";
    }

    /** The row of the chat list that shows this text, laid out first. */
    public static View rowShowing(ListView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            if (texts.contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
