/*
 * Runs 1:1 video calls end to end against canned backend replies. The tests cover placing a call
 * from a profile, answering one from the ring screen, and being refused for too few coins. An
 * outgoing call goes through call.php, the keep-alive, a gift through send_gift.php, and a hang-up
 * whose summary fills the settlement screen. An incoming call arrives as a frame sent over a
 * ChatSession, is accepted on the ring screen and answered through answer.php. ChatSession is
 * logged out before and after each test, so no session from another test is still open.
 */
package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.UserListHost;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ChatSession;

import com.opensource.svgaplayer.SVGADrawable;

import io.agora.rtc.RtcEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import standin.AppHost;
import standin.Backend;

/** A 1:1 video call placed from a user's profile (timer, a gift, hang-up, settlement) and answered from the ring. */
@RunWith(RobolectricTestRunner.class)
public class LdpZVideoChatViewActivityTest {

    /**
     * The caller has 1000 coins, which the gift and settlement figures below start from.
     */
    static final String MAN = "{\"id\":1421,\"session_id\":\"s-1421\",\"nickname\":\"阿月\",\"sex\":1,\"gift_count\":1000}";

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Logged out first so an incoming-call frame can only reach a session this test started.
        ChatSession.logOut();
        backend = new Backend(new File("stubs/backend/data")).start();
        AppHost.pointAt(backend);
        AppHost.grantRuntimePermissions();
    }

    @After
    public void tearDown() throws Exception {
        ChatSession.logOut();
        backend.close();
    }

    @Test
    public void aVideoCallFromTheProfileRunsSendsAGiftAndEndsInTheSettlement() throws Exception {
        // call_id 901 from this reply is the id the keep-alive, the gift and the hang-up must all
        // carry.
        backend.reply("/app/paycall/call.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":{\"call_id\":901,\"channelKey\":\"key-901\",\"is_concern\":0}}}");
        backend.reply("/app/paycall/launch_alive.php", "{\"code\":200,\"data\":{\"result\":0}}");
        // The first gift is a rose priced 10 with an effect animation URL, and the second is
        // priced 2000 with no effect. Tapping cell 0 picks the rose, id 7.
        backend.reply("/app/paycall/gift_list.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":["
                + "{\"id\":7,\"name\":\"玫瑰\",\"price\":10,\"img\":\"\",\"effect_url\":\"https://localhost/rose.svga\"},"
                + "{\"id\":8,\"name\":\"跑车\",\"price\":2000,\"img\":\"\",\"effect_url\":\"\"}]}}");
        backend.reply("/app/user/backpack.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":[]}}");
        // The balance refresh also returns 1000, so the later 990 reflects the gift alone.
        backend.reply("/app/user/my_info.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":{\"gift_count\":1000}}}");
        backend.reply("/app/paycall/send_gift.php", "{\"code\":200,\"data\":{\"result\":1}}");
        LdpZUserDetailsActivity details = UserListHost.openProfile(backend, MAN);
        details.findViewById(R.id.btn_video).performClick();
        LdpZVideoChatViewActivity video = AppHost.follow(LdpZVideoChatViewActivity.class, 5000);
        assertEquals("小雪", ((TextView) video.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("30金币/分钟", ((TextView) video.findViewById(R.id.tv_price)).getText().toString());
        assertTrue(AppHost.waitFor(() -> backend.lastCall("/app/paycall/call.php") != null, 5000));
        Backend.Call placed = backend.lastCall("/app/paycall/call.php");
        assertEquals("2001", placed.params.get("user_id"));
        // The video button sends type "1".
        assertEquals("1", placed.params.get("type"));
        AppHost.run(300);
        // The callee joins the channel: the timer runs and the caller keeps the call alive.
        RtcEngine.remoteUserJoinedForTest(2001);
        TextView time = video.findViewById(R.id.tv_time);
        // The timer is read as mm:ss, so 00:02 means two seconds have run since the join.
        assertTrue(AppHost.waitFor(() -> "00:02".equals(time.getText().toString()), 5000));
        assertTrue(AppHost.waitFor(() -> backend.lastCall("/app/paycall/launch_alive.php") != null, 5000));
        assertEquals("901", backend.lastCall("/app/paycall/launch_alive.php").params.get("call_id"));

        // A rose from the gift panel: send_gift.php names the gift, the count and the call, and the balance drops.
        video.findViewById(R.id.iv_present).performClick();
        View panel = video.findViewById(R.id.panel);
        ViewPager pages = panel.findViewById(R.id.vp);
        // The panel's pages fill in asynchronously, so the test waits until the first page's first
        // cell exists before tapping it.
        assertTrue(AppHost.waitFor(() -> panel.getVisibility() == View.VISIBLE && pages.getChildAt(0) != null
                && ((GridView) pages.getChildAt(0)).getChildAt(0) != null, 5000));
        GridView gifts = (GridView) pages.getChildAt(0);
        gifts.performItemClick(gifts.getChildAt(0), 0, 0);
        panel.findViewById(R.id.tv_present).performClick();
        assertTrue(AppHost.waitFor(() -> backend.lastCall("/app/paycall/send_gift.php") != null, 5000));
        Backend.Call gift = backend.lastCall("/app/paycall/send_gift.php");
        assertEquals("7", gift.params.get("gid"));
        assertEquals("1", gift.params.get("num"));
        assertEquals("2001", gift.params.get("user_id"));
        assertEquals("901", gift.params.get("call_id"));
        // One rose at 10 from 1000 coins leaves 990. The panel's balance text must show the same
        // figure.
        assertTrue(AppHost.waitFor(() -> AppUser.getInstance().getUser().getGiftCount() == 990, 5000));
        assertEquals("990", ((TextView) panel.findViewById(R.id.tv_balance)).getText().toString());
        // The gift income line shows the rose's price of 10.
        assertEquals("礼物收益：10金币", ((TextView) video.findViewById(R.id.tv_present_income)).getText().toString());
        // The rose has an effect_url, so the big-gift view must end up holding an SVGA drawable.
        assertTrue(AppHost.waitFor(() -> ((ImageView) video.findViewById(R.id.svga_super_gift)).getDrawable() instanceof SVGADrawable, 3000));

        // Hang-up after the first seconds: hang_up.php's summary opens the settlement screen.
        backend.reply("/app/paycall/hang_up.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":{\"total_time\":65,"
                + "\"price\":30,\"amount\":60,\"account\":930,\"gift_amount\":10}}}");
        // Three seconds are run so the call is past its first seconds before the hang-up, as the
        // comment above describes.
        AppHost.run(3000);
        video.findViewById(R.id.iv_cancel).performClick();
        LdpZPaymentActivity payment = AppHost.follow(LdpZPaymentActivity.class, 5000);
        assertEquals("901", backend.lastCall("/app/paycall/hang_up.php").params.get("call_id"));
        assertTrue(AppHost.visibleTexts(payment).containsAll(Arrays.asList("小雪", "通话ID:901", "通话：01:05", "消费：60金币",
                "送出：10金币", "930金币")));
        // The call screen finishes once the settlement opens.
        assertTrue(video.isFinishing());
    }

    @Test
    public void anAnsweredVideoCallShowsBothPicturesAndIsHungUp() throws Exception {
        // The answer reply gives channel key key-78, and call id 78 comes from the pushed frame.
        backend.reply("/app/paycall/answer.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":{\"channelKey\":\"key-78\",\"is_concern\":1}}}");
        backend.reply("/app/paycall/answer_alive.php", "{\"code\":200,\"data\":{\"result\":0}}");
        ChatSession.start(backend, ChatSession.man(1422));
        // An incoming call frame from user 2002 with call id 78 is pushed over the session, and it
        // must open the ring screen.
        backend.send(ChatSession.callFrame(2002, "小美", 1, 78, false));
        AppHost.follow(LdpZRingRingActivity.class, 5000).findViewById(R.id.ll_accept).performClick();
        LdpZVideoChatViewActivity video = AppHost.follow(LdpZVideoChatViewActivity.class, 5000);
        // The answered call shows 60 per minute, not the 30 of the outgoing test.
        assertEquals("60金币/分钟", ((TextView) video.findViewById(R.id.tv_price)).getText().toString());
        assertTrue(AppHost.waitFor(() -> backend.lastCall("/app/paycall/answer_alive.php") != null, 5000));
        assertEquals("78", backend.lastCall("/app/paycall/answer.php").params.get("call_id"));
        // The local preview is attached before any remote user joins. The remote view gets its
        // child only after the simulated join.
        assertEquals(1, ((ViewGroup) video.findViewById(R.id.fl_local_video)).getChildCount());
        RtcEngine.remoteUserJoinedForTest(2002);
        assertTrue(AppHost.waitFor(() -> ((ViewGroup) video.findViewById(R.id.fl_remote_video)).getChildCount() == 1, 3000));
        // total_time 4 shows as 00:04 on the settlement screen, alongside a charge of 60 and a
        // balance of 440.
        backend.reply("/app/paycall/hang_up.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":{\"total_time\":4,"
                + "\"price\":60,\"amount\":60,\"account\":440,\"gift_amount\":0}}}");
        AppHost.run(3000);
        video.findViewById(R.id.iv_cancel).performClick();
        LdpZPaymentActivity payment = AppHost.follow(LdpZPaymentActivity.class, 5000);
        assertEquals("78", backend.lastCall("/app/paycall/hang_up.php").params.get("call_id"));
        assertTrue(AppHost.visibleTexts(payment).containsAll(Arrays.asList("通话ID:78", "通话：00:04", "消费：60金币", "440金币")));
    }

    @Test
    public void tooFewCoinsForAMinuteOfVideoOfferRechargeAndPlaceNoCall() throws Exception {
        LdpZUserDetailsActivity details = UserListHost.openProfile(backend,
                "{\"id\":1423,\"session_id\":\"s-1423\",\"nickname\":\"阿月\",\"sex\":1,\"gift_count\":20}");
        details.findViewById(R.id.btn_video).performClick();
        LdpZVideoChatViewActivity video = AppHost.follow(LdpZVideoChatViewActivity.class, 5000);
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(video).contains("您的金币不足，请先充值"), 5000));
        UserListHost.click(video, "去充值");
        // Choosing recharge starts the membership screen and finishes the call screen.
        assertEquals(LdpZMembershipActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertTrue(video.isFinishing());
        // A null shows call.php was never requested.
        assertNull(backend.lastCall("/app/paycall/call.php"));
    }
}
