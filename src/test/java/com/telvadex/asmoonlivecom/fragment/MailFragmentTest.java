/*
 * Robolectric tests of the mail tab's conversation list, fed by websocket frames the local backend
 * pushes to a logged-in user. ChatSession logs the user out before and after each test, then
 * ChatSession.start logs in a man or a woman with an id of its own, from 1201 to 1205. Each test
 * checks the result twice: in the ChatManager state reached through the main activity, and in the
 * badge and rows on screen. The list, row and text helpers unwrap the pull-to-refresh list, lay it
 * out so rows exist as child views, and read a row's text. The auto-reply test registers replies
 * before each step, because each step's request goes out as soon as it is triggered.
 */
package com.telvadex.asmoonlivecom.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZChatActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMainActivity;
import com.telvadex.asmoonlivecom.bean.ChatMessage;
import com.telvadex.asmoonlivecom.bean.ChatUser;
import com.telvadex.asmoonlivecom.util.ChatManager;
import com.telvadex.asmoonlivecom.util.ChatSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.AppHost;
import standin.Backend;

/** The conversation list on the mail tab: unread counts, opening, deleting, auto-reply. */
@RunWith(RobolectricTestRunner.class)
public class MailFragmentTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Logging out before starting as well as in tearDown means no chat session left by an
        // earlier test can feed frames or conversations into this one.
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
    public void aMessageFromTheWebsocketIsCountedAndOpeningTheChatReadsIt() throws Exception {
        LdpZMainActivity main = ChatSession.start(backend, ChatSession.man(1201));
        // One chat frame from user 2002, so the unread badge on the mail tab is expected to read
        // 1.
        backend.send(ChatSession.chatFrame(2002, "小美", "你好"));
        TextView badge = main.findViewById(R.id.tv_mail_unread_num);
        assertTrue(AppHost.waitFor(() -> badge.getVisibility() == View.VISIBLE, 5000));
        assertEquals("1", badge.getText().toString());
        main.findViewById(R.id.rl_mail).performClick();
        // Running the looper for 200 ms lets the mail fragment render its list before rows are
        // looked up.
        AppHost.run(200);
        View row = row(main, 2002);
        assertEquals("小美", text(row, R.id.tv_usermail_nickname));
        assertEquals("你好", text(row, R.id.tv_usermail_last_msg));
        // The row has its own unread count, here the same 1 as the tab badge.
        assertEquals("1", text(row, R.id.tv_usermail_unread_num));
        ListView list = list(main);
        // getPositionForView gives the adapter position including header rows, which is the
        // position performItemClick expects.
        list.performItemClick(row, list.getPositionForView(row), 0);
        LdpZChatActivity chat = AppHost.follow(LdpZChatActivity.class, 3000);
        assertTrue(AppHost.visibleTexts(chat).contains("你好"));
        // Opening the chat makes the badge INVISIBLE rather than GONE, and the conversation's own
        // unread count drops to 0.
        assertEquals(View.INVISIBLE, badge.getVisibility());
        assertEquals(0, main.getChatManager().getChatTarget(2002).mUnreadNum);
    }

    @Test
    public void theAssistantsMessageIsPinnedAboveNewerConversations() throws Exception {
        LdpZMainActivity main = ChatSession.start(backend, ChatSession.man(1205));
        // The assistant frame is sent first and the chat from 2002 after it, so the assertion
        // below shows that the assistant's row stays on top even though it is the older one.
        backend.send("{\"event\":\"assistant\",\"msg\":{\"content\":\"有问题可以随时问我\",\"ctime\":1600000000}}");
        backend.send(ChatSession.chatFrame(2002, "小美", "你好"));
        assertTrue(AppHost.waitFor(() -> main.getChatManager().getChatTargets().size() == 2, 5000));
        main.findViewById(R.id.rl_mail).performClick();
        AppHost.run(200);
        ListView list = list(main);
        // Adapter positions count the header views, so the first conversation sits at index
        // getHeaderViewsCount().
        ChatUser first = (ChatUser) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals(ChatUser.ASISTAN_ID, first.mId);
        assertEquals("有问题可以随时问我", text(row(main, ChatUser.ASISTAN_ID), R.id.tv_usermail_last_msg));
    }

    @Test
    public void swipingAConversationAwayDeletesItAndItsUnreadCountForGood() throws Exception {
        LdpZMainActivity main = ChatSession.start(backend, ChatSession.man(1202));
        backend.send(ChatSession.chatFrame(2002, "小美", "你好"));
        backend.send(ChatSession.chatFrame(2003, "小兰", "在吗"));
        // The badge is read through the activity's content view; two frames from two users give 2.
        assertTrue(AppHost.waitFor(() -> "2".equals(text(main.findViewById(android.R.id.content), R.id.tv_mail_unread_num)), 5000));
        main.findViewById(R.id.rl_mail).performClick();
        AppHost.run(200);
        // The delete button revealed by swiping the row; clicking it removes the conversation
        // directly.
        row(main, 2002).findViewById(R.id.swipe_right).performClick();
        AppHost.run(300);
        assertNull(main.getChatManager().getChatTarget(2002));
        // Only 2003's message is still unread, so the badge falls from 2 to 1.
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_mail_unread_num)).getText().toString());
        assertNull(row(main, 2002));
        // Loading the conversations again (as the next start does) no longer finds it.
        main.getChatManager().loadChatData(false);
        AppHost.run(300);
        assertNull(main.getChatManager().getChatTarget(2002));
        assertNotNull(main.getChatManager().getChatTarget(2003));
    }

    @Test
    public void theManagerMenuIgnoresEveryUnreadMessageOrClearsTheList() throws Exception {
        LdpZMainActivity main = ChatSession.start(backend, ChatSession.man(1203));
        backend.send(ChatSession.chatFrame(2002, "小美", "你好"));
        backend.send(ChatSession.chatFrame(2003, "小兰", "在吗"));
        ChatManager chats = main.getChatManager();
        assertTrue(AppHost.waitFor(() -> chats.getUnreadList().size() == 2, 5000));
        main.findViewById(R.id.rl_mail).performClick();
        AppHost.run(200);
        // The ignore-unread button opens a popup window, and the application shadow's latest popup
        // is where its ignore option is found.
        main.findViewById(R.id.tv_ignore_unread).performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ignore).performClick();
        AppHost.run(300);
        assertEquals("已忽略全部未读消息", ShadowToast.getTextOfLatestToast());
        assertEquals(0, chats.getUnreadList().size());
        // Ignoring moves both conversations from the unread list to the read list rather than
        // deleting them.
        assertEquals(2, chats.getReadList().size());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_mail_unread_num).getVisibility());
        main.findViewById(R.id.tv_ignore_unread).performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_clear_all).performClick();
        AppHost.run(300);
        ListView list = list(main);
        // The data rows are what is left of getCount after headers and footers, so 0 means every
        // conversation row is gone.
        assertEquals(0, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        chats.loadChatData(false);
        AppHost.run(300);
        // The reload finds nothing, so clearing the list also cleared what is stored.
        assertTrue(chats.getChatTargets().isEmpty());
    }

    @Test
    public void aWomanTurnsOnAutoReplyAndItsRepliesJoinTheirConversations() throws Exception {
        // These replies are registered before login, so the select query and the show check made
        // when the mail tab opens get status 0 and show 1.
        backend.reply("/app/im/auto_reply.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":{\"auto_reply_status\":\"0\"}}}");
        backend.reply("/app/im/show_auto.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":{\"show\":1}}}");
        LdpZMainActivity main = ChatSession.start(backend, ChatSession.woman(1204));
        main.findViewById(R.id.rl_mail).performClick();
        AppHost.run(200);
        Switch trusteeship = main.findViewById(R.id.sw_trusteeship);
        assertTrue(AppHost.waitFor(() -> backend.lastCall("/app/im/show_auto.php") != null, 5000));
        assertTrue(AppHost.waitFor(() -> backend.lastCall("/app/im/auto_reply.php") != null, 5000));
        AppHost.run(300);
        // The first auto_reply call only reads the status, and status 0 leaves the switch
        // unchecked.
        assertEquals("select", backend.lastCall("/app/im/auto_reply.php").params.get("action"));
        assertFalse(trusteeship.isChecked());
        // The offer to turn it on: confirming asks for status 1, and the auto-replies then come in.
        backend.reply("/app/im/auto_reply.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":{\"auto_reply_status\":\"1\"}}}");
        backend.reply("/app/mailbox/auto_reply_content.php", "{\"code\":200,\"data\":{\"result\":1,\"timer\":0,"
                + "\"msg\":[{\"id\":3003,\"nickname\":\"大伟\",\"head_image\":\"\",\"level\":2,\"message\":\"你好呀，我在忙稍后回复\","
                + "\"time\":1700000100,\"content_type\":1}]}}");
        // Another dialog may be the latest one for a moment, so the wait holds until the latest
        // showing dialog is the one with a confirm button.
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm) != null, 5000));
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.tv_dialog_confirm).performClick();
        assertTrue(AppHost.waitFor(() -> main.getChatManager().getChatTarget(3003) != null, 5000));
        assertEquals("update", backend.lastCall("/app/im/auto_reply.php").params.get("action"));
        assertEquals("1", backend.lastCall("/app/im/auto_reply.php").params.get("auto_reply_status"));
        assertTrue(trusteeship.isChecked());
        assertEquals("已开启自动回复", ShadowToast.getTextOfLatestToast());
        // The auto-reply becomes the first message of 3003's conversation and counts as the user's
        // own message, not as one received.
        ChatMessage reply = main.getChatManager().getChatTarget(3003).mMsgList.get(0);
        assertEquals("你好呀，我在忙稍后回复", reply.mContent);
        assertTrue(reply.mIsMine);
        assertNotNull(row(main, 3003));
        // Tapping the switch turns it off again.
        backend.reply("/app/im/auto_reply.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":{\"auto_reply_status\":\"0\"}}}");
        // performClick on a Switch toggles it and then runs its listener, which sends status 0 and
        // shows the closing toast.
        trusteeship.performClick();
        assertTrue(AppHost.waitFor(() -> "已关闭自动回复".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("0", backend.lastCall("/app/im/auto_reply.php").params.get("auto_reply_status"));
        assertFalse(trusteeship.isChecked());
    }

    private static ListView list(LdpZMainActivity main) {
        // The pull-to-refresh widget wraps the real ListView, and adapter positions and header
        // counts belong to that inner list.
        return ((PullToRefreshListView) main.findViewById(R.id.ptr_mail_list)).getRefreshableView();
    }

    /** The row of this conversation in the mail list, or null. */
    private static View row(LdpZMainActivity main, int id) {
        ListView list = list(main);
        // An exact 480 by 4000 measure and layout make the list create child views for its rows,
        // so a list long enough to fit in 4000 pixels has every row as a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child i shows adapter position firstVisiblePosition + i; header rows hold no
            // ChatUser, so the instanceof check skips them.
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof ChatUser && ((ChatUser) item).mId == id) {
                return list.getChildAt(i);
            }
        }
        // null when no laid-out row holds this id, which is what the delete test asserts after a
        // swipe.
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
