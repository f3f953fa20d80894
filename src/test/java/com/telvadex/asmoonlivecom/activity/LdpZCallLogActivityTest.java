/*
 * Checks the call history screen reached from the Mine tab against a local stub backend. Each test
 * queues a canned `call_list.php` reply before opening the screen, because the list loads on
 * arrival. Each test then reads the texts on screen and the `page` parameter of the last request.
 * The first test covers filled rows and a pull-up that finds nothing more. The second covers the
 * empty placeholder and a failed refresh.
 */
package com.telvadex.asmoonlivecom.activity;

import static com.telvadex.asmoonlivecom.activity.PurchaseTestSupport.ok;
import static com.telvadex.asmoonlivecom.activity.PurchaseTestSupport.openMine;
import static com.telvadex.asmoonlivecom.activity.PurchaseTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.UserListHost;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import standin.AppHost;
import standin.Backend;

/** The call history, from Mine → call log. */
@RunWith(RobolectricTestRunner.class)
public class LdpZCallLogActivityTest {

    /**
     * Logged-in user as JSON, passed to `PurchaseTestSupport.start` to start the main screen
     * already signed in.
     */
    private static final String MAN = "{\"id\":1001,\"session_id\":\"s-1\",\"nickname\":\"阿月\",\"sex\":1}";

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Fresh stub backend serving the files under `stubs/backend/data`; `tearDown` closes it,
        // so no test sees another's queued replies.
        backend = new Backend(new File("stubs/backend/data")).start();
        AppHost.pointAt(backend);
        AppHost.grantRuntimePermissions();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * Goes from the main screen to the Mine tab, taps the call-log row, then waits up to 5000 ms
     * for the call log activity to be started and returns it.
     */
    private LdpZCallLogActivity openCallLog() throws Exception {
        LdpZMainActivity main = start(backend, MAN, "");
        openMine(backend, main);
        main.findViewById(R.id.rl_call_log_info).performClick();
        return AppHost.follow(LdpZCallLogActivity.class, 5000);
    }

    @Test
    public void theCallLogListsTheCallsAndSaysWhenThereAreNoMore() throws Exception {
        // Two records: the first lasts 125 s and costs 120, the second lasts 40 s. The type values
        // 1 and 2 are expected to give the two call-kind labels.
        backend.reply("/app/paycall/call_list.php", ok("{\"records\":[{\"id\":\"77\",\"user_id\":\"2002\",\"user_name\":\"小美\","
                + "\"fare\":\"120\",\"profit\":\"60\",\"type\":1,\"duration\":125,\"start_time\":1714564800},"
                + "{\"id\":\"78\",\"user_id\":\"2003\",\"user_name\":\"小兰\",\"fare\":\"30\",\"profit\":\"15\",\"type\":2,"
                + "\"duration\":40,\"start_time\":1714651200}]}"));
        LdpZCallLogActivity log = openCallLog();
        // Waits for the second record's nickname, so both rows are bound before the texts are
        // read.
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(log).contains("对方昵称：小兰"), 5000));
        assertEquals("1", backend.lastCall("/app/paycall/call_list.php").params.get("page"));
        List<String> texts = AppHost.visibleTexts(log);
        assertTrue(texts.contains("通话记录"));
        // The expected start time uses the same pattern in the JVM's default zone rather than a
        // fixed text; `start_time` is in seconds, so it is multiplied by 1000 for `Date`.
        String started = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(1714564800000L));
        // Durations are shown as minutes:seconds, so 125 s gives 02:05 and 40 s gives 00:40.
        assertTrue(texts.toString(), texts.containsAll(List.of("视频通话", started, "通话时长：02:05", "通话花销：120金币",
                "ID：77", "对方昵称：小美", "用户ID：2002", "语音通话", "通话时长：00:40", "通话花销：30金币")));

        // The next page comes back empty, which should produce the no-more toast instead of new
        // rows.
        backend.reply("/app/paycall/call_list.php", ok("{\"records\":[]}"));
        PullToRefreshListView list = log.findViewById(R.id.ptr_call_list);
        UserListHost.scroll(list.getRefreshableView(), 1);
        LdpZWalletActivityTest.pullUp(list);
        assertTrue(AppHost.waitFor(() -> "没有更多消息".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The pull-up asked for the next page, 2, after the first load used page 1.
        assertEquals("2", backend.lastCall("/app/paycall/call_list.php").params.get("page"));
        // The rows already loaded stay on screen after the empty page.
        assertTrue(AppHost.visibleTexts(log).contains("对方昵称：小美"));
    }

    @Test
    public void anEmptyHistorySaysSoAndAFailedLoadSaysTheNetworkFailed() throws Exception {
        backend.reply("/app/paycall/call_list.php", ok("{\"records\":[]}"));
        LdpZCallLogActivity log = openCallLog();
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(log).contains("您还没有通话记录哦~"), 5000));

        // A reply with code 500, sent without the `ok` wrapper, is expected to end in the
        // network-failure toast.
        backend.reply("/app/paycall/call_list.php", "{\"code\":500,\"desc\":\"busy\"}");
        // Drags the list down by 400 to start a refresh, which requests `call_list.php` again.
        UserListHost.drag(log.findViewById(R.id.ptr_call_list), 400);
        assertTrue(AppHost.waitFor(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }
}
