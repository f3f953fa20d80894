/*
 * Robolectric tests for the anchor's mass call screens, voice and video, each opened by a home
 * banner whose Base64 link names the screen class. A websocket call frame from the stub backend
 * plays a user answering. The app then posts answer.php and starts answer_alive.php keep-alives,
 * and RtcEngine is told through remoteUserJoinedForTest that the user joined. The tests check the
 * reached-users count from call_mass.php, the timer, following, and the settlement opened when a
 * keep-alive reply carries a summary. They also check the one-minute lock on cancelling, refused
 * answers, and the reject call sent on cancel or on a Home press.
 */
package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.ChatSession;

import io.agora.rtc.RtcEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import standin.AppHost;
import standin.Backend;

/**
 * The anchor's mass call, voice and video. EarnMoneyFragment, which starts these screens with the price and
 * the number of users reached, is never made by the app; they open the way the app opens any screen by name, from
 * a home banner link "android://&lt;class name&gt;".
 */
@RunWith(RobolectricTestRunner.class)
public class LdpZAudioCallActivityTest {

    /**
     * Keep-alive reply with result 0, which lets the call run on. A result 1 reply with a msg
     * summary ends it, as the first test shows.
     */
    private static final String ALIVE = "{\"code\":200,\"desc\":\"ok\",\"data\":{\"result\":0}}";

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Logged out before and after each test, so no chat session carries over from one test to
        // the next.
        ChatSession.logOut();
        backend = new Backend(new File("stubs/backend/data")).start();
        AppHost.pointAt(backend);
        AppHost.grantRuntimePermissions();
        // The looping ring of the waiting screen lasts ten minutes here, so it does not come round within a test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    @After
    public void tearDown() throws Exception {
        ChatSession.logOut();
        backend.close();
    }

    /** Starts the app for this user (websocket connected) and taps the home banner whose link names this screen. */
    static <T extends Activity> T openFromBanner(Backend backend, String user, Class<T> screen) throws Exception {
        String link = Base64.encodeToString(("android://" + screen.getName()).getBytes(), Base64.NO_WRAP);
        backend.reply("/app/index/banner.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":[{\"id\":1,"
                + "\"img\":\"https://localhost/b.png\",\"title\":\"活动\",\"link\":\"" + link + "\"}]}}");
        LdpZMainActivity main = ChatSession.start(backend, user);
        ViewPager banner = main.findViewById(R.id.vp_ad);
        // The banner pager fills asynchronously, so its first page is clicked only once it exists.
        assertTrue(AppHost.waitFor(() -> banner.getChildCount() > 0, 5000));
        banner.getChildAt(0).performClick();
        return AppHost.follow(screen, 3000);
    }

    /** A user answers the mass call: the server offers the anchor his call and the app answers it. */
    private void userAnswers(int type, int callId) throws Exception {
        // The answer reply hands back the channel key "key-" plus the call id, with is_concern 0.
        backend.reply("/app/paycall/answer.php", "{\"code\":200,\"desc\":\"ok\",\"data\":{\"result\":1,"
                + "\"msg\":{\"channelKey\":\"key-" + callId + "\",\"is_concern\":0}}}");
        backend.reply("/app/paycall/answer_alive.php", ALIVE);
        backend.send(ChatSession.callFrame(2002, "小明", type, callId, false));
        // The first keep-alive shows the answer went through, so the answer.php parameters can be
        // checked after it.
        assertTrue(AppHost.waitFor(() -> backend.lastCall("/app/paycall/answer_alive.php") != null, 5000));
        Backend.Call answer = backend.lastCall("/app/paycall/answer.php");
        assertEquals(String.valueOf(callId), answer.params.get("call_id"));
        assertEquals("2002", answer.params.get("user_id"));
        assertEquals(String.valueOf(type), answer.params.get("type"));
        // Marks user 2002 as joined in the RTC engine, the event the call screen waits on.
        RtcEngine.remoteUserJoinedForTest(2002);
    }

    @Test
    public void aVoiceMassCallCountsTheUsersReachedConnectsTheOneWhoAnswersAndSettles() throws Exception {
        LdpZAudioCallActivity screen = openFromBanner(backend, ChatSession.woman(1401), LdpZAudioCallActivity.class);
        // Before any count reply, the label reads 0 users.
        assertTrue(AppHost.visibleTexts(screen).contains("已向 0 人发送视频请求..."));
        backend.reply("/app/paycall/call_mass.php", "{\"code\":200,\"desc\":\"ok\",\"data\":{\"result\":1,\"msg\":{\"receive_num\":12}}}");
        // The long timeout allows for the screen asking for the count on its own schedule;
        // receive_num 12 then replaces the 0.
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(screen).contains("已向 12 人发送视频请求..."), 20000));
        Backend.Call count = backend.lastCall("/app/paycall/call_mass.php");
        // For the voice mass call, the count request sends type 1 and is_vip 1, while the
        // answering frame in userAnswers uses type 2.
        assertEquals("1", count.params.get("type"));
        assertEquals("1", count.params.get("is_vip"));

        userAnswers(2, 91);
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(screen).contains("小明"), 3000));
        // The call time runs from the user's joining.
        TextView time = screen.findViewById(R.id.tv_time);
        assertTrue(AppHost.waitFor(() -> "00:03".equals(time.getText().toString()), 5000));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_calling).getVisibility());
        backend.reply("/app/user/follow.php", "{\"code\":200,\"desc\":\"关注成功\",\"data\":{\"result\":1}}");
        screen.findViewById(R.id.iv_follow).performClick();
        assertTrue(AppHost.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        Backend.Call follow = backend.lastCall("/app/user/follow.php");
        // uid is the anchor, 1401, and user_id is the caller, 2002.
        assertEquals("1401", follow.params.get("uid"));
        assertEquals("2002", follow.params.get("user_id"));
        assertEquals("concern", follow.params.get("action"));
        // The user hangs up: the next keep-alive reply ends the call with its settlement.
        backend.reply("/app/paycall/answer_alive.php", "{\"code\":200,\"desc\":\"对方已挂断\",\"data\":{\"result\":1,"
                + "\"msg\":{\"total_time\":125,\"price\":30,\"amount\":60,\"account\":500,\"gift_amount\":10}}}");
        // total_time 125 shows as 02:05 (2 × 60 + 5). amount 60 and gift_amount 10 arrive as
        // amountS and presentS. isConcern is 1 because of the follow above, even though answer.php
        // said 0.
        LdpZPaymentActivity payment = AppHost.follow(LdpZPaymentActivity.class, 10000);
        Intent settled = payment.getIntent();
        assertEquals("小明", settled.getStringExtra("nickName"));
        assertEquals("2002", settled.getStringExtra("anchorId"));
        assertEquals(91, settled.getIntExtra("callId", 0));
        assertEquals(60, settled.getIntExtra("amountS", 0));
        assertEquals(10, settled.getIntExtra("presentS", 0));
        assertEquals(1, settled.getIntExtra("isConcern", 0));
        assertTrue(screen.isFinishing());
        assertTrue(AppHost.visibleTexts(payment).contains("通话ID:91"));
        assertTrue(AppHost.visibleTexts(payment).contains("通话：02:05"));
    }

    @Test
    public void theAnchorCanEndAnUnansweredMassCallOnlyAfterAMinuteAndTheServerIsTold() throws Exception {
        LdpZAudioCallActivity screen = openFromBanner(backend, ChatSession.woman(1402), LdpZAudioCallActivity.class);
        View cancel = screen.findViewById(R.id.iv_before_cancel);
        // The cancel button starts locked. It is still locked at 55 seconds and unlocked by 62, so
        // the limit lies between the two.
        assertFalse(cancel.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
        assertFalse(cancel.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(cancel.isClickable());
        // No reject is sent before the tap.
        assertNull(backend.lastCall("/app/user/call_mass_reject.php"));
        cancel.performClick();
        assertTrue(screen.isFinishing());
        assertTrue(AppHost.waitFor(() -> backend.lastCall("/app/user/call_mass_reject.php") != null, 5000));
        Backend.Call reject = backend.lastCall("/app/user/call_mass_reject.php");
        assertEquals("1402", reject.params.get("uid"));
        // The voice screen rejects with type 2; the video screen's Home test below expects type 1.
        assertEquals("2", reject.params.get("type"));
    }

    @Test
    public void anAnswerTheServerRefusesIsShownAndTheCallKeepsWaiting() throws Exception {
        LdpZAudioCallActivity screen = openFromBanner(backend, ChatSession.woman(1403), LdpZAudioCallActivity.class);
        // A refused answer: its desc becomes a toast, and the screen stays on the waiting layout.
        backend.reply("/app/paycall/answer.php", "{\"code\":400,\"desc\":\"对方已取消\"}");
        backend.send(ChatSession.callFrame(2002, "小明", 2, 92, false));
        assertTrue(AppHost.waitFor(() -> "对方已取消".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_before).getVisibility());
        // A video call is not for the voice mass call.
        backend.send(ChatSession.callFrame(2003, "小刚", 1, 93, false));
        AppHost.run(1000);
        // The type 1 frame led to no answer, so the last answer still names call 92.
        assertEquals("92", backend.lastCall("/app/paycall/answer.php").params.get("call_id"));
    }

    @Test
    public void aVideoMassCallShowsTheAnchorsCameraAndThenTheUserWhoAnswers() throws Exception {
        LdpZVideoCallActivity screen = openFromBanner(backend, ChatSession.woman(1404), LdpZVideoCallActivity.class);
        ViewGroup local = screen.findViewById(R.id.fl_local_video);
        ViewGroup remote = screen.findViewById(R.id.fl_remote_video);
        // Before anyone answers, only the local camera view is attached.
        assertEquals(1, local.getChildCount());
        assertEquals(0, remote.getChildCount());
        userAnswers(1, 94);
        // A type 1 answer attaches the remote view and hides iv_big.
        assertTrue(AppHost.waitFor(() -> remote.getChildCount() == 1, 3000));
        assertEquals(View.GONE, screen.findViewById(R.id.iv_big).getVisibility());
        assertTrue(AppHost.visibleTexts(screen).contains("小明"));
    }

    @Test
    public void pressingHomeEndsAWaitingVideoMassCallAndTheServerIsTold() throws Exception {
        LdpZVideoCallActivity screen = openFromBanner(backend, ChatSession.woman(1405), LdpZVideoCallActivity.class);
        // ACTION_CLOSE_SYSTEM_DIALOGS with reason homekey is the broadcast a Home press sends. It
        // makes the waiting screen finish and show a toast.
        screen.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertTrue(AppHost.waitFor(screen::isFinishing, 3000));
        assertEquals("当前应用正处于后台运行，将不会接收到任何视频通讯", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.waitFor(() -> backend.lastCall("/app/user/call_mass_reject.php") != null, 5000));
        Backend.Call reject = backend.lastCall("/app/user/call_mass_reject.php");
        assertEquals("1405", reject.params.get("uid"));
        assertEquals("1", reject.params.get("type"));
    }
}
