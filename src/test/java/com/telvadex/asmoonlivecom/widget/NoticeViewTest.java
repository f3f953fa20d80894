/*
 * Checks the main screen's notice strip and the websocket events the app handles, starting the app
 * from its splash screen as a logged-in man and pushing JSON events through the backend's socket.
 * setUp pauses Robolectric's choreographer with a 16 ms frame, so slide animations advance only
 * with the looper clock. waitForNotice steps that clock until a notice rests at translation zero.
 * Other checks cover the action_notify.php status reported in the foreground and background, the
 * session refresh and logout events with the dialog that follows, and the VIP marquee on the noble
 * screen.
 */
package com.telvadex.asmoonlivecom.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZBaseWebActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMainActivity;
import com.telvadex.asmoonlivecom.activity.LdpZNavActivity;
import com.telvadex.asmoonlivecom.activity.LdpZNobleActivity;
import com.telvadex.asmoonlivecom.activity.LdpZSplashActivity;
import com.telvadex.asmoonlivecom.activity.LdpZUserDetailsActivity;
import com.telvadex.asmoonlivecom.dialog.LoginInvalidDialog;
import com.telvadex.asmoonlivecom.util.ChatSession;
import com.telvadex.asmoonlivecom.util.UpgradeUtilTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import standin.AppHost;
import standin.Backend;

/** The online status, the notices scrolling on the main screen and the websocket's session and logout messages. */
@RunWith(RobolectricTestRunner.class)
public class NoticeViewTest {

    private Backend backend;
    /**
     * Kept so a test can pause and stop the splash activity itself when sending the app to the
     * background.
     */
    private ActivityController<LdpZSplashActivity> splash;

    @Before
    public void setUp() throws Exception {
        ChatSession.logOut();
        UpgradeUtilTest.freshProcess();
        backend = new Backend(new File("stubs/backend/data")).start();
        AppHost.pointAt(backend);
        AppHost.grantRuntimePermissions();
        // Robolectric runs a whole animation in one idle unless its frames wait for the clock, as a screen's do.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @After
    public void tearDown() throws Exception {
        // Undoes the paused choreographer and frame delay so later tests animate as by default.
        ShadowChoreographer.reset();
        ChatSession.logOut();
        UpgradeUtilTest.freshProcess();
        backend.close();
    }

    /** Starts the app from its launcher as this man, with this notice in the session, until the websocket is up. */
    private LdpZMainActivity start(int id, String notice, String noticeUrl) throws Exception {
        // Inserts notice_content and notice_url as the first members of the session's "other"
        // object; the replace does nothing unless the session JSON holds exactly "other":{.
        backend.reply("/app/user/session.php", ChatSession.session(ChatSession.man(id))
                .replace("\"other\":{", "\"other\":{\"notice_content\":\"" + notice + "\",\"notice_url\":\"" + noticeUrl + "\","));
        backend.reply("/app/user/user_ban.php", "{\"code\":200,\"desc\":\"ok\",\"data\":{\"result\":1,\"msg\":\"\"}}");
        splash = Robolectric.buildActivity(LdpZSplashActivity.class, new Intent()).setup();
        LdpZMainActivity main = AppHost.follow(LdpZMainActivity.class, 10000);
        // The app counts as up once the socket is connected and the online status has been posted.
        AppHost.waitFor(() -> backend.websocketConnected() && backend.lastCall("/app/push/action_notify.php") != null, 5000);
        // A further 300 ms lets the first responses settle before the test acts.
        AppHost.run(300);
        return main;
    }

    /**
     * Runs the main looper a quarter second at a time (each notice stays about six seconds) until the notice with
     * this text has come to rest on the screen: it slides in from the right and out to the left.
     */
    private static boolean waitForNotice(Activity activity, String text) throws Exception {
        for (int i = 0; i < 160; i++) {
            // Each pass also idles 50 ms inside waitFor and sleeps briefly, so a pass covers about
            // 300 ms of looper time and all 160 passes about 48 s, enough for several six-second
            // notices.
            AppHost.waitFor(() -> false, 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // Matching text alone is not enough, because translationX reaches 0 only once the
            // slide-in has finished.
            if (text.equals(notice(activity)) && activity.findViewById(R.id.notice_view).getTranslationX() == 0f) {
                return true;
            }
        }
        return false;
    }

    private static String notice(Activity activity) {
        // The text is trimmed, so padding around it does not affect comparisons, and an empty
        // notice reads as "".
        return ((TextView) activity.findViewById(R.id.notice_view).findViewById(R.id.tv_content)).getText().toString().trim();
    }

    @Test
    public void theSessionsNoticeAndAGiftNoticeScrollByAndOpenTheirPages() throws Exception {
        LdpZMainActivity main = start(4801, "今晚八点有活动", "https://localhost/act.html");
        Backend.Call online = backend.lastCall("/app/push/action_notify.php");
        // Status 0 is posted while the app is in the foreground; the background test expects 1.
        assertEquals("0", online.params.get("status"));
        assertEquals("com.telvadex.asmoonlivecom", online.params.get("package"));
        assertTrue(AppHost.waitFor(() -> "今晚八点有活动".equals(notice(main)), 5000));

        // A gift notice from the websocket follows once the first has left.
        backend.send("{\"event\":\"notice\",\"data\":{\"sub_type\":1,\"uid\":\"3001\",\"nickname\":\"阿强\",\"sex\":1,"
                + "\"user_id\":\"2001\",\"user_nickname\":\"小雪\",\"user_sex\":2,\"num\":3,\"img\":\"\",\"head_image\":\"\","
                + "\"user_head_image\":\"\"}}");
        // The gift notice's text is built from the sender's nickname and the receiver's
        // user_nickname on two lines, and tv_gift_num shows num.
        assertTrue(waitForNotice(main, "阿强\n送给小雪"));
        assertEquals("3", ((TextView) main.findViewById(R.id.tv_gift_num)).getText().toString());
        // The receiver is a woman: a man tapping her opens her profile; the sender, a man like him, opens nothing.
        main.findViewById(R.id.iv_left_headimg).performClick();
        main.findViewById(R.id.iv_right_headimg).performClick();
        // Only one activity start is recorded for the two taps: the receiver's details screen,
        // opened with her user_id 2001 as USER_ID.
        Intent next = AppHost.nextStarted();
        assertEquals(LdpZUserDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2001", next.getExtras().getString("USER_ID"));
        // A second read returns null, so the other tap started nothing.
        assertEquals(null, AppHost.nextStarted());

        // A broadcast notice with a link opens the link in the app's web page.
        backend.send("{\"event\":\"notice\",\"data\":{\"sub_type\":5,\"content\":\"新版本上线啦\","
                + "\"notice_url\":\"https://localhost/news.html\"}}");
        assertTrue(waitForNotice(main, "新版本上线啦"));
        // Tapping the notice text opens LdpZBaseWebActivity with notice_url passed as the LINK
        // extra.
        main.findViewById(R.id.notice_view).findViewById(R.id.tv_content).performClick();
        LdpZBaseWebActivity page = AppHost.follow(LdpZBaseWebActivity.class, 3000);
        assertEquals("https://localhost/news.html", page.getIntent().getStringExtra("LINK"));
    }

    @Test
    public void goingToTheBackgroundIsReportedAndANoticeOfSubType7IsSkipped() throws Exception {
        LdpZMainActivity main = start(4802, "", "");
        backend.send("{\"event\":\"notice\",\"data\":{\"sub_type\":7,\"nickname\":\"阿强\",\"user_nickname\":\"小雪\"}}");
        AppHost.run(1500);
        // 1.5 s after the sub_type 7 push, the strip still shows no text.
        assertEquals("", notice(main));
        // The splash controller is stopped along with the main screen below, so neither activity
        // this test created stays started.
        splash.pause().stop();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        assertTrue(AppHost.waitFor(() -> "1".equals(backend.lastCall("/app/push/action_notify.php").params.get("status")), 5000));
    }

    @Test
    public void theServerRenewsTheSessionAndALogoutElsewhereAsksToSignInAgain() throws Exception {
        LdpZMainActivity main = start(4803, "", "");
        // Counts session.php calls before the push, so the check below needs a new call and not
        // the one made at startup.
        long sessions = backend.calls().stream().filter(c -> c.path.equals("/app/user/session.php")).count();
        backend.send("{\"event\":\"update_session\"}");
        assertTrue(AppHost.waitFor(() -> backend.calls().stream().filter(c -> c.path.equals("/app/user/session.php")).count() > sessions, 5000));
        // A logout for a bad parameter is ignored.
        backend.send("{\"event\":\"logout\",\"desc\":\"参数错误\"}");
        AppHost.run(500);
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoginInvalidDialog);
        assertTrue(backend.websocketConnected());

        // This desc differs from the bad-parameter one, and the dialog then shows its own wording
        // rather than the pushed desc.
        backend.send("{\"event\":\"logout\",\"desc\":\"您的账号已在其他设备登录\"}");
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginInvalidDialog, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.visibleTexts(main).contains("您的账号已经在别的手机上登录"));
        // The app closes its websocket after this logout.
        assertTrue(AppHost.waitFor(() -> !backend.websocketConnected(), 5000));
        // Registered before the tap so that the logout request gets an answer.
        backend.reply("/app/user/logout.php", "{\"code\":200,\"desc\":\"ok\",\"data\":{\"result\":1}}");
        dialog.findViewById(R.id.tv_login_again).performClick();
        assertTrue(AppHost.waitFor(() -> backend.lastCall("/app/user/logout.php") != null, 5000));
        // uid is the id of the man the session was started with.
        assertEquals("4803", backend.lastCall("/app/user/logout.php").params.get("uid"));
        // AppHost.follow fails with AssertionError unless the sign-in screen starts within 5 s.
        AppHost.follow(LdpZNavActivity.class, 5000);
    }

    @Test
    public void theNobleScreensMarqueeShowsWhoBecameVip() throws Exception {
        // Two VIP entries; the first nickname is six characters long to exercise truncation.
        backend.reply("/app/index/recharge_vip_list.php", "{\"code\":200,\"desc\":\"ok\",\"data\":{\"result\":1,\"msg\":["
                + "{\"nickname\":\"星星点灯照亮\",\"content\":\"开通了超级VIP\"},{\"nickname\":\"小明\",\"content\":\"开通了VIP\"}]}}");
        LdpZMainActivity main = start(4804, "", "");
        main.findViewById(R.id.rl_setting).performClick();
        // Waits for the my_info.php call that opening settings makes, and only then taps the
        // identification row.
        AppHost.waitFor(() -> backend.lastCall("/app/user/my_info.php") != null, 5000);
        main.findViewById(R.id.rl_identification).performClick();
        LdpZNobleActivity noble = AppHost.follow(LdpZNobleActivity.class, 5000);
        // The six-character nickname shows as its first four characters plus "..." in brackets,
        // followed by the content.
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(noble).contains("[星星点灯...]开通了超级VIP"), 5000));
        // One marquee child for each entry in the list.
        assertEquals(2, ((android.widget.ViewAnimator) noble.findViewById(R.id.mqv_vip)).getChildCount());
    }
}
