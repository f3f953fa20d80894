/*
 * Exercises incoming calls that arrive as websocket frames. Each test logs a man in through
 * ChatSession.start, has the backend push a frame built by callFrame, and follows the activity the
 * app starts. In these tests callFrame takes a caller id, a nickname, a type (2 yields the voice
 * text and 1 the video text), a call id, and a last flag. When that flag is true, the call opens
 * LdpZNotificationActivity instead of the ring screen. The last test checks ordering: a call that
 * arrives while the in-app voice invitation is visible starts nothing until the invitation is
 * refused.
 */
package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.Call;
import com.telvadex.asmoonlivecom.bean.ChatUser;
import com.telvadex.asmoonlivecom.util.ChatSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.AppHost;
import standin.Backend;

/** An incoming call rings, and the user answers it or refuses it. */
@RunWith(RobolectricTestRunner.class)
public class LdpZRingRingActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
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
    public void anAudioCallRingsAndAnsweringOpensTheVoiceCall() throws Exception {
        // Logs in before the frame is sent, since the frame travels over the logged-in websocket.
        ChatSession.start(backend, ChatSession.man(1301));
        backend.send(ChatSession.callFrame(2002, "小美", 2, 77, false));
        LdpZRingRingActivity ring = AppHost.follow(LdpZRingRingActivity.class, 5000);
        assertEquals("小美", ((TextView) ring.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(((TextView) ring.findViewById(R.id.tv_type)).getText().toString().startsWith("邀请您语音聊天"));
        // Accepting starts the voice chat screen with the Call and with isAnswer true, and it
        // finishes the ring screen.
        ring.findViewById(R.id.ll_accept).performClick();
        Intent answered = AppHost.nextStarted();
        assertEquals(LdpZAudioChatViewActivity.class.getName(), answered.getComponent().getClassName());
        Call call = (Call) answered.getSerializableExtra("CALL");
        // Call id 77 and caller 2002 come straight from the frame sent above.
        assertEquals(77, call.getCallId());
        assertEquals("2002", call.getAVideo().getId());
        assertTrue(answered.getBooleanExtra("isAnswer", false));
        assertTrue(ring.isFinishing());
    }

    @Test
    public void refusingAVideoCallTellsTheServerAndLeavesAMissedCallInTheChat() throws Exception {
        LdpZMainActivity main = ChatSession.start(backend, ChatSession.man(1302));
        backend.send(ChatSession.callFrame(2002, "小美", 1, 78, false));
        LdpZRingRingActivity ring = AppHost.follow(LdpZRingRingActivity.class, 5000);
        assertTrue(((TextView) ring.findViewById(R.id.tv_type)).getText().toString().startsWith("邀请您视频聊天"));
        ring.findViewById(R.id.ll_refuse).performClick();
        // The refusal request is sent asynchronously, so the test waits for it before reading its
        // parameters.
        assertTrue(AppHost.waitFor(() -> backend.lastCall("/app/paycall/refuse.php") != null, 5000));
        Backend.Call refused = backend.lastCall("/app/paycall/refuse.php");
        assertEquals("2002", refused.params.get("user_id"));
        // type mirrors the video call that was sent and call_id mirrors the frame's 78. overtime
        // is "0" for this refusal by tap.
        assertEquals("1", refused.params.get("type"));
        assertEquals("78", refused.params.get("call_id"));
        assertEquals("0", refused.params.get("overtime"));
        assertTrue(ring.isFinishing());
        // Gives the missed-call message time to reach the chat manager before it is read.
        AppHost.run(300);
        ChatUser caller = main.getChatManager().getChatTarget(2002);
        // The refusal leaves a missed video-call text as the last message with 2002 and counts it
        // as one unread message.
        assertEquals("[视频通话] 对方未接听", caller.mMsgList.get(caller.mMsgList.size() - 1).mContent);
        assertEquals(1, caller.mUnreadNum);
    }

    @Test
    public void answeringWithoutEnoughCoinsLeadsToRecharge() throws Exception {
        // A hand-written login with gift_count 20. Accepting the video call below is then refused
        // with the not-enough-coins toast.
        ChatSession.start(backend, "{\"id\":1303,\"session_id\":\"s-1303\",\"nickname\":\"阿月\",\"sex\":1,\"gift_count\":20}");
        backend.send(ChatSession.callFrame(2002, "小美", 1, 79, false));
        LdpZRingRingActivity ring = AppHost.follow(LdpZRingRingActivity.class, 5000);
        ring.findViewById(R.id.ll_accept).performClick();
        assertEquals("您的金币不足，请先充值", ShadowToast.getTextOfLatestToast());
        Intent recharge = AppHost.nextStarted();
        assertEquals(LdpZMembershipActivity.class.getName(), recharge.getComponent().getClassName());
        // The ring screen stays open and accept remains clickable after the user is sent to
        // recharge.
        assertTrue(!ring.isFinishing() && ring.findViewById(R.id.ll_accept).isClickable());
    }

    @Test
    public void aGroupCallRingsOnTheSmallScreenAndIsRefusedOverTheWebsocket() throws Exception {
        ChatSession.start(backend, ChatSession.man(1304));
        backend.send(ChatSession.callFrame(2004, "小芳", 2, 80, true));
        LdpZNotificationActivity notice = AppHost.follow(LdpZNotificationActivity.class, 5000);
        assertEquals("小芳", ((TextView) notice.findViewById(R.id.tv_ip_voice_nickname)).getText().toString());
        assertEquals("邀请你语音...", ((TextView) notice.findViewById(R.id.tv_ip_voice_tips)).getText().toString());
        notice.findViewById(R.id.btn_ip_voice_refuse).performClick();
        // This refusal goes over the websocket instead of refuse.php, so the test scans the frames
        // the backend received for new_user_reject with the caller's id.
        assertTrue(AppHost.waitFor(() -> backend.framesReceived().stream()
                .anyMatch(f -> f.contains("new_user_reject") && f.contains("2004")), 5000));
        assertTrue(notice.isFinishing());
    }

    @Test
    public void aCallArrivingDuringTheVipVoiceInvitationWaitsUntilItIsRefused() throws Exception {
        LdpZMainActivity main = ChatSession.start(backend, ChatSession.man(1305));
        // A user_conn frame with ip_voice 1 shows the invitation bar inside the main screen
        // instead of starting an activity.
        backend.send("{\"event\":\"user_conn\",\"msg\":{\"ip_voice\":1,\"user_info\":{\"id\":2005,\"nickname\":\"小雪\",\"head_image\":\"\"}}}");
        View invitation = main.findViewById(R.id.ip_voice_notification);
        assertTrue(AppHost.waitFor(() -> invitation.getVisibility() == View.VISIBLE, 5000));
        assertEquals("小雪", ((TextView) main.findViewById(R.id.tv_ip_voice_nickname)).getText().toString());
        // Answering needs VIP: the app's own prompt leads to the membership page.
        main.findViewById(R.id.btn_ip_voice_accept).performClick();
        // For this non-VIP user, accepting shows a prompt dialog, and its confirm button starts
        // the membership screen.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.visibleTexts(main).contains("开通VIP可与TA无限畅聊哦!"));
        prompt.findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals(LdpZMembershipActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        // A call now is held while the invitation rings ...
        backend.send(ChatSession.callFrame(2006, "小兰", 2, 81, false));
        AppHost.run(500);
        // Half a second of main-thread time passes and no activity has started, so the call is
        // being held rather than shown.
        assertNull(AppHost.nextStarted());
        // ... and rings once the invitation is refused, which leaves a missed video call in its chat.
        main.findViewById(R.id.btn_ip_voice_refuse).performClick();
        // Refusing hides the bar as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, invitation.getVisibility());
        LdpZRingRingActivity ring = AppHost.follow(LdpZRingRingActivity.class, 3000);
        assertEquals("小兰", ((TextView) ring.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(AppHost.waitFor(() -> main.getChatManager().getChatTarget(2005) != null, 3000));
        // The refused invitation is stored as the first message in 2005's chat.
        assertEquals("发起了一次视频通话(已挂断)", main.getChatManager().getChatTarget(2005).mMsgList.get(0).mContent);
    }
}
