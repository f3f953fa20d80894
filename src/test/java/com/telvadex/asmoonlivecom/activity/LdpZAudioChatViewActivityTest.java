/*
 * Robolectric tests for the one-to-one voice call screen. The screen is reached either through the
 * audio button in a chat opened from a websocket message, or by accepting a call frame on the ring
 * screen. setUp registers default replies: both keep-alives answer result 0, so calls run on, and
 * the gift panel gets two gifts and an empty backpack. Each test overrides the replies it needs
 * before it starts. The tests follow a call through its timer, gift sending and combos, free-time
 * prompts, recharge offers, reporting, and the settlement screen opened by hang_up.php or by a
 * keep-alive reply that carries a summary.
 */
package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.UserListHost;
import com.telvadex.asmoonlivecom.db.utils.DaoUtils;
import com.telvadex.asmoonlivecom.fragment.BeComeNobleFragment;
import com.telvadex.asmoonlivecom.present.Logger;
import com.telvadex.asmoonlivecom.present.bean.Present;
import com.telvadex.asmoonlivecom.util.ChatSession;

import io.agora.rtc.RtcEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AppHost;
import standin.Backend;

/** A 1:1 voice call as caller and as callee, with gifts, the free-call and recharge dialogs and the settlement. */
@RunWith(RobolectricTestRunner.class)
public class LdpZAudioChatViewActivityTest {

    /**
     * Two gifts in panel order. The rose at index 0 costs 10; the sports car at index 1 costs
     * 2000, more than the 500 balance used below.
     */
    static final String GIFTS = "{\"code\":200,\"data\":{\"result\":1,\"msg\":["
            + "{\"id\":7,\"name\":\"玫瑰\",\"price\":10,\"img\":\"\",\"effect_url\":\"https://localhost/rose.svga\"},"
            + "{\"id\":8,\"name\":\"跑车\",\"price\":2000,\"img\":\"\",\"effect_url\":\"\"}]}}";

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        ChatSession.logOut();
        backend = new Backend(new File("stubs/backend/data")).start();
        AppHost.pointAt(backend);
        AppHost.grantRuntimePermissions();
        // Both keep-alives answer result 0 by default. A test ends a call by swapping in a result
        // 1 reply with a summary.
        backend.reply("/app/paycall/launch_alive.php", "{\"code\":200,\"data\":{\"result\":0}}");
        backend.reply("/app/paycall/answer_alive.php", "{\"code\":200,\"data\":{\"result\":0}}");
        backend.reply("/app/paycall/gift_list.php", GIFTS);
        // An empty backpack unless a test replaces it.
        backend.reply("/app/user/backpack.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":[]}}");
    }

    @After
    public void tearDown() throws Exception {
        ChatSession.logOut();
        backend.close();
    }

    @Test
    public void aVoiceCallFromTheChatRunsWithGiftCombosAndIsEvaluated() throws Exception {
        // call_id 902 is the id that every later request of this call must carry.
        backend.reply("/app/paycall/call.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":{\"call_id\":902,\"channelKey\":\"key-902\",\"is_concern\":0}}}");
        // gift_count 500 is the balance the gift panel shows and spends from.
        backend.reply("/app/user/my_info.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":{\"gift_count\":500}}}");
        backend.reply("/app/paycall/send_gift.php", "{\"code\":200,\"data\":{\"result\":1}}");
        LdpZAudioChatViewActivity audio = callFromChat(1424);
        assertEquals("小美", ((TextView) audio.findViewById(R.id.tv_name)).getText().toString());
        // The price comes from the chat message's audio_price 30.
        assertEquals("30金币/分钟", ((TextView) audio.findViewById(R.id.tv_price)).getText().toString());
        Backend.Call placed = backend.lastCall("/app/paycall/call.php");
        assertEquals("2002", placed.params.get("user_id"));
        // type 2 marks a voice call.
        assertEquals("2", placed.params.get("type"));
        // No gift before the other side is there.
        View panel = openGiftPanel(audio);
        // The remote user has not joined yet, so the rose is refused with a toast.
        sendGift(panel, 0);
        assertEquals("通话开始才能赠送对方礼物", ShadowToast.getTextOfLatestToast());
        RtcEngine.remoteUserJoinedForTest(2002);
        TextView time = audio.findViewById(R.id.tv_time);
        assertTrue(AppHost.waitFor(() -> "00:02".equals(time.getText().toString()), 5000));
        assertTrue(AppHost.waitFor(() -> backend.lastCall("/app/paycall/launch_alive.php") != null, 5000));
        // The caller's keep-alive names call 902.
        assertEquals("902", backend.lastCall("/app/paycall/launch_alive.php").params.get("call_id"));

        // Two roses in a row: each is sent with the call, and the second one counts on the same combo cell.
        sendGift(panel, 0);
        // One rose at price 10: 500 - 10 = 490 on the panel.
        assertTrue(AppHost.waitFor(() -> "490".equals(balance(panel)), 5000));
        // my_info.php now reports 490, so a balance refresh agrees; the second rose then takes the
        // balance to 480.
        backend.reply("/app/user/my_info.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":{\"gift_count\":490}}}");
        sendGift(panel, 0);
        assertTrue(AppHost.waitFor(() -> "480".equals(balance(panel)), 5000));
        assertEquals(2, backend.calls().stream().filter(c -> c.path.equals("/app/paycall/send_gift.php")).count());
        Backend.Call gift = backend.lastCall("/app/paycall/send_gift.php");
        // user_id 2002, gift id 7, count 1 and call_id 902.
        assertEquals(Arrays.asList("2002", "7", "1", "902"), Arrays.asList(gift.params.get("user_id"), gift.params.get("gid"),
                gift.params.get("num"), gift.params.get("call_id")));
        ViewGroup frame = audio.findViewById(R.id.frame);
        // Both roses land in one combo cell, whose count reads 2.
        assertTrue(AppHost.waitFor(() -> frame.getChildCount() == 1
                && "2".equals(((TextView) frame.getChildAt(0).findViewById(R.id.tv_count)).getText().toString()), 5000));

        // Hang-up: hang_up.php's summary opens the settlement, whose evaluation names the call and the labels.
        backend.reply("/app/paycall/hang_up.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":{\"total_time\":125,"
                + "\"price\":30,\"amount\":90,\"account\":390,\"gift_amount\":20}}}");
        backend.reply("/app/paycall/call_evaluate.php", "{\"code\":200,\"desc\":\"评价成功\",\"data\":{\"result\":1}}");
        // Lets three seconds of timers run before the panel is closed.
        AppHost.run(3000);
        // Taps the panel's blank area, then the hang-up button.
        panel.findViewById(R.id.layout_blank_0).performClick();
        audio.findViewById(R.id.iv_cancel).performClick();
        LdpZPaymentActivity payment = AppHost.follow(LdpZPaymentActivity.class, 5000);
        // From the hang_up.php summary, 125 seconds shows as 02:05, amount 90 and gift_amount 20
        // show as spent and sent, and account 390 shows as the balance. 温柔 and 活泼 are the labels
        // that openFromChat puts into the session.
        assertTrue(AppHost.visibleTexts(payment).containsAll(Arrays.asList("小美", "通话ID:902", "通话：02:05", "消费：90金币",
                "送出：20金币", "390金币", "温柔", "活泼")));
        payment.findViewById(R.id.tv_commit).performClick();
        assertTrue(AppHost.waitFor(() -> payment.isFinishing(), 5000));
        Backend.Call evaluated = backend.lastCall("/app/paycall/call_evaluate.php");
        // eId joins the ids of both labels, 1 and 2, with a comma.
        assertEquals(Arrays.asList("902", "2002", "1,2"), Arrays.asList(evaluated.params.get("call_id"),
                evaluated.params.get("anchor_id"), evaluated.params.get("eId")));
    }

    @Test
    public void anAnsweredVoiceCallEndedByTheServerForWantOfCoinsOffersRecharge() throws Exception {
        // A man, user 1425, answers call 77 from 小美.
        LdpZAudioChatViewActivity audio = answer(ChatSession.session(ChatSession.man(1425)), 2002, "小美", 77);
        TextView time = audio.findViewById(R.id.tv_time);
        assertTrue(AppHost.waitFor(() -> "00:02".equals(time.getText().toString()), 5000));
        assertTrue(AppHost.waitFor(() -> backend.lastCall("/app/paycall/answer_alive.php") != null, 5000));
        // The server ends the call when the coins run out: the next keep-alive reply carries the summary and says why,
        // and the settlement offers recharge.
        backend.reply("/app/paycall/answer_alive.php", "{\"code\":200,\"desc\":\"您的余额不足，通话已结束\",\"data\":{\"result\":1,"
                + "\"msg\":{\"total_time\":8,\"price\":30,\"amount\":30,\"account\":0,\"gift_amount\":0}}}");
        // total_time 8 shows as 00:08. With account 0 the settlement puts up a dialog, and its
        // recharge button opens membership with order_from_type 6.
        LdpZPaymentActivity payment = AppHost.follow(LdpZPaymentActivity.class, 10000);
        assertTrue(audio.isFinishing());
        assertTrue(AppHost.visibleTexts(payment).containsAll(Arrays.asList("小美", "通话ID:77", "通话：00:08", "消费：30金币", "0金币")));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_charge).performClick();
        Intent recharge = AppHost.nextStarted();
        assertEquals(LdpZMembershipActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals(6, recharge.getIntExtra("order_from_type", 0));
    }

    @Test
    public void aWomanAnswersAVoiceCallAndSeesTheGiftsSentInIt() throws Exception {
        LdpZAudioChatViewActivity audio = answer(ChatSession.session(ChatSession.woman(1433)), 3003, "大伟", 78);
        TextView time = audio.findViewById(R.id.tv_time);
        assertTrue(AppHost.waitFor(() -> "00:02".equals(time.getText().toString()), 5000));
        RtcEngine.remoteUserJoinedForTest(3003);
        AppHost.run(300);
        // The gift he sends in this call is logged on her screen as his.
        backend.send(ChatSession.giftFrame(3003, "大伟", 78));
        Logger logger = audio.findViewById(R.id.logger);
        assertTrue(AppHost.waitFor(() -> logger.getAdapter() != null && logger.getAdapter().getCount() == 1, 5000));
        Present present = (Present) logger.getAdapter().getItem(0);
        // The expected sender 3003, gift id 9, name 棉花糖 and count 2 are those of the frame that
        // giftFrame builds.
        assertEquals(Arrays.asList(3003, 9, "棉花糖", 2), Arrays.asList(present.getSenderUid(), present.getId(),
                present.getName(), present.getCount()));
    }

    @Test
    public void aFreeCallOffersVipOnceWithTenSecondsLeft() throws Exception {
        // get_free_video 1, plus free_video_time 12 in the session's call block, make this a free
        // call. The VIP prompt is expected at ten seconds left, about two seconds in.
        String man = "{\"id\":1434,\"session_id\":\"s-1434\",\"nickname\":\"阿月\",\"sex\":1,\"gift_count\":500,\"get_free_video\":1}";
        LdpZAudioChatViewActivity audio = answer(ChatSession.session(man).replace("\"call\":{}", "\"call\":{\"free_video_time\":12}"),
                2002, "小美", 79);
        // Waits for the timer to start before the remote user joins.
        AppHost.waitFor(() -> "00:01".equals(((TextView) audio.findViewById(R.id.tv_time)).getText().toString()), 5000);
        RtcEngine.remoteUserJoinedForTest(2002);
        Fragment prompt = waitForDialog(audio);
        assertTrue(prompt instanceof BeComeNobleFragment);
        // After another 1.5 seconds, the same prompt is still among the fragments.
        AppHost.run(1500);
        assertTrue(audio.getSupportFragmentManager().getFragments().contains(prompt));
    }

    @Test
    public void tooFewCoinsForTheCallOfferRechargeAndPlaceNoCall() throws Exception {
        // 40 coins pass the chat's audio price (30) but not one minute at the video price (60) that the call screen asks.
        LdpZAudioChatViewActivity audio = openFromChat("{\"id\":1426,\"session_id\":\"s-1426\",\"nickname\":\"阿月\",\"sex\":1,\"gift_count\":40}");
        Fragment prompt = waitForDialog(audio);
        assertTrue(AppHost.visibleTexts(audio).toString(), texts(prompt.getView()).contains("您的金币不足，请先充值"));
        // Recharge opens membership and closes the call screen, and no call.php request was ever
        // made.
        prompt.getView().findViewById(R.id.tv_charge).performClick();
        Intent recharge = AppHost.nextStarted();
        assertEquals(LdpZMembershipActivity.class.getName(), recharge.getComponent().getClassName());
        assertTrue(audio.isFinishing());
        assertNull(backend.lastCall("/app/paycall/call.php"));
    }

    @Test
    public void giftsBeyondTheBalanceAreRefusedAndTheServersRefusalOffersRecharge() throws Exception {
        backend.reply("/app/paycall/call.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":{\"call_id\":905,\"channelKey\":\"k\",\"is_concern\":0}}}");
        backend.reply("/app/user/my_info.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":{\"gift_count\":500}}}");
        LdpZAudioChatViewActivity audio = callFromChat(1427);
        RtcEngine.remoteUserJoinedForTest(2002);
        AppHost.waitFor(() -> "00:01".equals(((TextView) audio.findViewById(R.id.tv_time)).getText().toString()), 5000);
        View panel = openGiftPanel(audio);
        // The sports car costs 2000 of the 500 coins that my_info.php reports: the app's own words, nothing sent.
        sendGift(panel, 1);
        assertTrue(AppHost.waitFor(() -> "呀~余额不足了呢~".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Refused on the client: no send_gift.php request at all.
        assertNull(backend.lastCall("/app/paycall/send_gift.php"));
        // The server refuses a rose for want of coins (result 3): its words with a recharge button.
        backend.reply("/app/paycall/send_gift.php", "{\"code\":200,\"desc\":\"金币不足，请充值\",\"data\":{\"result\":3}}");
        sendGift(panel, 0);
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(audio).contains("金币不足，请充值"), 5000));
        // Taps the view showing this text.
        UserListHost.click(audio, "马上充值");
        Intent recharge = AppHost.nextStarted();
        assertEquals(LdpZMembershipActivity.class.getName(), recharge.getComponent().getClassName());
        // Here the recharge extra is orderFromType with 46, a different key from order_from_type
        // used by the settlement's recharge.
        assertEquals(46, recharge.getIntExtra("orderFromType", 0));
    }

    @Test
    public void theFreeMinutesRunOutWithAnOfferToGoOn() throws Exception {
        // The call's guard allowance is 7 free seconds: with 5 left the app asks whether to go on at the coin price.
        backend.reply("/app/paycall/call.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":{\"call_id\":906,\"channelKey\":\"k\","
                + "\"is_concern\":0,\"free_video_time\":7}}}");
        // With free_video_time 7 and the offer at 5 left, the offer comes 7 - 5 = 2 seconds into
        // the call.
        LdpZAudioChatViewActivity audio = callFromChat(1428);
        RtcEngine.remoteUserJoinedForTest(2002);
        Fragment offer = waitForDialog(audio);
        assertTrue(texts(offer.getView()).contains("您今天的免费通话即将结束，\n继续通话将消耗金币哦"));
        offer.getView().findViewById(R.id.tv_go_on).performClick();
        // Going on is sent as a websocket frame naming call 906.
        assertTrue(AppHost.waitFor(() -> backend.framesReceived().stream().anyMatch(f -> f.contains("906")), 5000));
    }

    @Test
    public void theOtherSideIsReportedAndBlockedFromTheCall() throws Exception {
        backend.reply("/app/paycall/call.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":{\"call_id\":907,\"channelKey\":\"k\",\"is_concern\":0}}}");
        backend.reply("/app/report/tipoff.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":\"举报成功，我们会尽快处理\"}}");
        LdpZAudioChatViewActivity audio = callFromChat(1429);
        audio.findViewById(R.id.tv_chat_warning).performClick();
        LdpZReportAnchorActivity report = AppHost.follow(LdpZReportAnchorActivity.class, 3000);
        // The ad reason, which the tipoff sends as sub_type 2.
        report.findViewById(R.id.ll_ad).performClick();
        ((TextView) report.findViewById(R.id.et_explain)).setText("发广告");
        // The block switch sends black 1 and puts 2002 on the local blacklist.
        report.findViewById(R.id.switch_block).performClick();
        report.findViewById(R.id.tv_submit).performClick();
        assertTrue(AppHost.waitFor(() -> report.isFinishing(), 5000));
        Backend.Call tipoff = backend.lastCall("/app/report/tipoff.php");
        assertEquals(Arrays.asList("2002", "小美", "2", "1", "发广告"), Arrays.asList(tipoff.params.get("user_id"),
                tipoff.params.get("nickname"), tipoff.params.get("sub_type"), tipoff.params.get("black"), tipoff.params.get("user_reason")));
        assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
        assertTrue(DaoUtils.getChatTargetManager().loadBlacklist().toString().contains("2002"));
        // The report goes on to customer service.
        Intent service = AppHost.nextStarted();
        assertEquals(LdpZWebActivity.class.getName(), service.getComponent().getClassName());
        // After the report, the customer service web page opens with visiter_id set to the caller,
        // 1429.
        assertTrue(service.getStringExtra("url").startsWith("https://localhost/index/index/home?visiter_id=1429"));
    }

    @Test
    public void aBackpackGiftSentInTheCallGoesOutOneAtATime() throws Exception {
        backend.reply("/app/paycall/call.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":{\"call_id\":908,\"channelKey\":\"k\",\"is_concern\":0}}}");
        backend.reply("/app/user/my_info.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":{\"gift_count\":500}}}");
        backend.reply("/app/user/backpack.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":"
                + "[{\"gift_id\":\"9\",\"name\":\"棒棒糖\",\"num\":\"2\",\"photo_url\":\"\"}]}}");
        backend.reply("/app/paycall/send_gift.php", "{\"code\":200,\"data\":{\"result\":1}}");
        LdpZAudioChatViewActivity audio = callFromChat(1430);
        RtcEngine.remoteUserJoinedForTest(2002);
        View panel = openGiftPanel(audio);
        // Ten chosen on the gift tab, then a lollipop from the backpack tab, which has no count menu.
        panel.findViewById(R.id.btn_menu).performClick();
        AppHost.run(300);
        // Picks a count of 10 from the gift tab's menu.
        panel.findViewById(R.id.layout_10).performClick();
        AppHost.run(300);
        UserListHost.click(audio, "背包");
        // The backpack grid showing 棒棒糖.
        GridView lollipops = LdpZMyBackPackActivityTest.page(panel, "棒棒糖");
        lollipops.performItemClick(lollipops.getChildAt(0), 0, 0);
        panel.findViewById(R.id.tv_present).performClick();
        assertTrue(AppHost.waitFor(() -> backend.lastCall("/app/paycall/send_gift.php") != null, 5000));
        Backend.Call sent = backend.lastCall("/app/paycall/send_gift.php");
        // Gift 9 goes out with num 1; the 10 chosen on the gift tab does not carry over to the
        // backpack gift.
        assertEquals(Arrays.asList("9", "1"), Arrays.asList(sent.params.get("gid"), sent.params.get("num")));
    }

    /** Starts from the launcher with this session, gets a voice call from this user and accepts it on the ring screen. */
    private LdpZAudioChatViewActivity answer(String session, int fromId, String nickname, int callId) throws Exception {
        // The answer reply for this call id, with the channel key "key-" plus the id.
        backend.reply("/app/paycall/answer.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":{\"channelKey\":\"key-" + callId
                + "\",\"is_concern\":1}}}");
        ChatSession.startWith(backend, session);
        // type 2 makes it a voice call frame, which opens the ring screen.
        backend.send(ChatSession.callFrame(fromId, nickname, 2, callId, false));
        LdpZRingRingActivity ring = AppHost.follow(LdpZRingRingActivity.class, 5000);
        ring.findViewById(R.id.ll_accept).performClick();
        LdpZAudioChatViewActivity audio = AppHost.follow(LdpZAudioChatViewActivity.class, 5000);
        // The accept tap must post answer.php with this call id.
        assertTrue(AppHost.waitFor(() -> backend.lastCall("/app/paycall/answer.php") != null, 5000));
        assertEquals(String.valueOf(callId), backend.lastCall("/app/paycall/answer.php").params.get("call_id"));
        return audio;
    }

    /** Logs a man in with the evaluation labels, gets a message from 小美 (audio 30, video 60) and opens her chat. */
    private LdpZAudioChatViewActivity openFromChat(String user) throws Exception {
        // Puts two evaluation labels, ids 1 and 2, into the session reply in place of its empty
        // evaluate list; the settlement shows them later.
        backend.reply("/app/user/session.php", ChatSession.session(user).replace("\"evaluate\":[]", "\"evaluate\":["
                + "{\"id\":\"1\",\"content\":\"温柔\",\"color\":\"#FF6699\",\"type\":\"0\"},"
                + "{\"id\":\"2\",\"content\":\"活泼\",\"color\":\"#66CCFF\",\"type\":\"0\"}]"));
        backend.reply("/app/user/user_ban.php", "{\"code\":200,\"desc\":\"ok\",\"data\":{\"result\":1,\"msg\":\"\"}}");
        // The app starts at the splash screen and goes on to the main activity using the session
        // reply above.
        Robolectric.buildActivity(LdpZSplashActivity.class, new Intent()).setup();
        LdpZMainActivity main = AppHost.follow(LdpZMainActivity.class, 10000);
        // The message is sent only after the websocket is up and the ban check has been called.
        assertTrue(AppHost.waitFor(() -> backend.websocketConnected() && backend.lastCall("/app/user/user_ban.php") != null, 10000));
        AppHost.run(300);
        // A user_conn frame from 2002 carrying audio_price 30 and video_price 60, the prices the
        // call screen shows and checks coins against.
        backend.send("{\"event\":\"user_conn\",\"msg\":{\"content\":\"在吗\",\"content_type\":1,\"ctime\":1700000000,"
                + "\"user_info\":{\"id\":2002,\"nickname\":\"小美\",\"head_image\":\"\",\"audio_price\":30,\"video_price\":60}}}");
        LdpZChatActivity chat = ChatSession.openChatFromMail(main, backend, 2002, "小美");
        chat.findViewById(R.id.btn_audio).performClick();
        return AppHost.follow(LdpZAudioChatViewActivity.class, 5000);
    }

    private LdpZAudioChatViewActivity callFromChat(int id) throws Exception {
        // Opens the chat as the man with this id, then waits until call.php has been placed.
        LdpZAudioChatViewActivity audio = openFromChat(ChatSession.man(id));
        assertTrue(AppHost.waitFor(() -> backend.lastCall("/app/paycall/call.php") != null, 5000));
        AppHost.run(300);
        return audio;
    }

    private static View openGiftPanel(LdpZAudioChatViewActivity audio) throws Exception {
        audio.findViewById(R.id.iv_present).performClick();
        View panel = audio.findViewById(R.id.panel);
        // Waits until the panel and its pager's first grid are filled, since sendGift reads that
        // grid's children.
        assertTrue(AppHost.waitFor(() -> panel.getVisibility() == View.VISIBLE
                && ((ViewPager) panel.findViewById(R.id.vp)).getChildCount() > 0
                && ((GridView) ((ViewPager) panel.findViewById(R.id.vp)).getChildAt(0)).getChildCount() > 0, 5000));
        return panel;
    }

    /** Picks the gift at this place on the first page and taps send. */
    private static void sendGift(View panel, int index) throws Exception {
        GridView gifts = (GridView) ((ViewPager) panel.findViewById(R.id.vp)).getChildAt(0);
        // The index serves both as the child view and as the position; the id passed is 0.
        gifts.performItemClick(gifts.getChildAt(index), index, 0);
        panel.findViewById(R.id.tv_present).performClick();
        // A short run lets the send request go out.
        AppHost.run(200);
    }

    private static String balance(View panel) {
        return ((TextView) panel.findViewById(R.id.tv_balance)).getText().toString();
    }

    private static Fragment waitForDialog(LdpZAudioChatViewActivity audio) throws Exception {
        // A one-slot array, because the lambda cannot assign a local. The scan keeps the last
        // fragment that has a view, in getFragments order.
        final Fragment[] found = new Fragment[1];
        AppHost.waitFor(() -> {
            for (Fragment f : audio.getSupportFragmentManager().getFragments()) {
                if (f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        }, 8000);
        // On timeout, the failure message lists the visible texts.
        assertTrue("no dialog on " + AppHost.visibleTexts(audio), found[0] != null);
        return found[0];
    }

    private static List<String> texts(View view) {
        // Collects texts depth first: a view's own text, then each child's in order.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
