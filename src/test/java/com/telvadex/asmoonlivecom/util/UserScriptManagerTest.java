/*
 * Drives the app against a local backend seeded from stubs/backend/data to check two sources of
 * unsolicited chat after a man logs in. The first is a script of messages fetched from script.php,
 * where a question message holds back the rest until it is answered. The second is the
 * auto-replies fetched from user_auto_reply_content.php after each follow. Each test logs out,
 * starts the backend, points the app's HTTP settings at it and grants permissions, then registers
 * canned JSON replies before the session starts, since the app asks for them soon after. Results
 * are checked in the chat manager's ChatUser state and in the requests the backend recorded.
 */
package com.telvadex.asmoonlivecom.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZChatActivity;
import com.telvadex.asmoonlivecom.activity.LdpZHomeSearchActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMainActivity;
import com.telvadex.asmoonlivecom.bean.ChatMessage;
import com.telvadex.asmoonlivecom.bean.ChatUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.AppHost;
import standin.Backend;

/** The scripted incoming messages and the timed auto-replies that a man gets after logging in. */
@RunWith(RobolectricTestRunner.class)
public class UserScriptManagerTest {

    /**
     * Started fresh for each test and closed afterwards; tests register replies on it by path and
     * read back the parameters of the last call to a path.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Clears any session left by an earlier test, so the start below is a first login.
        ChatSession.logOut();
        backend = new Backend(new File("stubs/backend/data")).start();
        // Sets RsaHelper.urls[0] to the backend's domain list and uses reflection to swap
        // AsyncHttpHelper's client for one that trusts this backend's certificate.
        AppHost.pointAt(backend);
        AppHost.grantRuntimePermissions();
    }

    @After
    public void tearDown() throws Exception {
        ChatSession.logOut();
        backend.close();
    }

    @Test
    public void scriptedMessagesArriveUnreadAndAQuestionWaitsForItsAnswer() throws Exception {
        // One scripted user, 5005, with three messages; the second is type 3 and carries
        // answer_one and answer_two, which the chat offers as buttons.
        backend.reply("/app/user/script.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":[{\"uid\":5005,\"nickname\":\"小雅\","
                + "\"head_image\":\"\",\"level\":3,\"timer\":1,\"message\":["
                + "{\"id\":1,\"content\":\"哥哥在吗\",\"type\":0,\"timer\":0,\"end_point\":0},"
                + "{\"id\":2,\"content\":\"你是做什么工作的呀\",\"type\":3,\"timer\":0,\"end_point\":0,\"answer_one\":\"上班族\",\"answer_two\":\"自己做生意\"},"
                + "{\"id\":3,\"content\":\"那你一定很辛苦吧\",\"type\":0,\"timer\":0,\"end_point\":0}]}]}}");
        backend.reply("/app/mailbox/send_message.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":{\"gift_count\":500}}}");
        LdpZMainActivity main = ChatSession.start(backend, ChatSession.man(1501));
        // The first script is asked for 10 s after the session, and its user starts writing a second later.
        assertTrue(AppHost.waitFor(() -> {
            ChatUser her = main.getChatManager().getChatTarget(5005);
            // Two messages, not three: the question is the last one delivered until it is
            // answered.
            return her != null && her.mMsgList.size() == 2;
        }, 16000));
        AppHost.run(300);
        // new_login is 1 because setUp logged out before this session.
        assertEquals("1", backend.lastCall("/app/user/script.php").params.get("new_login"));
        ChatUser her = main.getChatManager().getChatTarget(5005);
        assertEquals("哥哥在吗", her.mMsgList.get(0).mContent);
        // Both delivered messages count as unread, and the mail tab badge shows the same count.
        assertEquals(2, her.mUnreadNum);
        assertEquals("2", ((TextView) main.findViewById(R.id.tv_mail_unread_num)).getText().toString());
        // The script list reached the unread limit (read_max_num), which the app reports once.
        assertTrue(AppHost.waitFor(() -> backend.framesReceived().stream().anyMatch(f -> f.contains("set_message_status") && f.contains("\"status\":1")), 5000));
        // The third message waits for the question; answering it in the chat sends the answer and lets it come.
        main.findViewById(R.id.rl_mail).performClick();
        AppHost.run(200);
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.ptr_mail_list)).getRefreshableView();
        // There is no break, so every row holding user 5005 gets clicked;
        // AdapterView.performItemClick accepts a null view.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof ChatUser && ((ChatUser) list.getItemAtPosition(i)).mId == 5005) {
                list.performItemClick(null, i, 0);
            }
        }
        LdpZChatActivity chat = AppHost.follow(LdpZChatActivity.class, 3000);
        ListView messages = ((PullToRefreshListView) chat.findViewById(R.id.ptr_chat_list)).getRefreshableView();
        View question = ChatSession.rowShowing(messages, "你是做什么工作的呀");
        // The top-left answer button is filled from the question's answer_one.
        assertEquals("上班族", ((TextView) question.findViewById(R.id.tv_anwser_top_left)).getText().toString());
        question.findViewById(R.id.tv_anwser_top_left).performClick();
        // The held third message appears only after the answer is clicked.
        assertTrue(AppHost.waitFor(() -> ChatSession.rowShowing(messages, "那你一定很辛苦吧") != null, 5000));
        assertTrue(AppHost.waitFor(() -> backend.lastCall("/app/mailbox/send_message.php") != null, 5000));
        Backend.Call answer = backend.lastCall("/app/mailbox/send_message.php");
        // The answer goes out as an ordinary message whose content is the chosen answer text, with
        // operate_type 1 and the scripted user's id.
        assertEquals("上班族", answer.params.get("content"));
        assertEquals("1", answer.params.get("operate_type"));
        assertEquals("5005", answer.params.get("user_id"));
    }

    @Test
    public void followingAnAnchorBringsHerTimedAutoReply() throws Exception {
        // The search finds 6006 not yet followed, the follow succeeds, and the auto-reply list
        // holds one message from her.
        backend.reply("/app/index/user_search.php", found("6006", "小琪"));
        backend.reply("/app/user/follow.php", "{\"code\":200,\"data\":{\"result\":1}}");
        backend.reply("/app/mailbox/user_auto_reply_content.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":[{\"id\":6006,"
                + "\"nickname\":\"小琪\",\"head_image\":\"\",\"level\":1,\"message\":\"谢谢关注，一起聊聊吧\",\"time\":1700000200,"
                + "\"content_type\":1}]}}");
        LdpZMainActivity main = ChatSession.start(backend, ChatSession.man(1502));
        follow(main, "6006");
        // call_mass_login_time (1 s) after the first follow, her auto-reply is asked for and arrives unread.
        assertTrue(AppHost.waitFor(() -> main.getChatManager().getChatTarget(6006) != null, 5000));
        Backend.Call asked = backend.lastCall("/app/mailbox/user_auto_reply_content.php");
        // num 1 marks this as the first auto-reply asked for in the session.
        assertEquals("6006", asked.params.get("user_id"));
        assertEquals("1", asked.params.get("num"));
        ChatUser her = main.getChatManager().getChatTarget(6006);
        ChatMessage reply = her.mMsgList.get(0);
        assertEquals("谢谢关注，一起聊聊吧", reply.mContent);
        assertEquals(1, her.mUnreadNum);
        assertNotNull(her);
    }

    @Test
    public void withEqualReplyDelaysASecondFollowGetsTheNextReplyNumber() throws Exception {
        backend.reply("/app/index/user_search.php", found("6006", "小琪"));
        backend.reply("/app/user/follow.php", "{\"code\":200,\"data\":{\"result\":1}}");
        // An empty list, so no chat target appears; this test checks only what the app asks for.
        backend.reply("/app/mailbox/user_auto_reply_content.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":[]}}");
        // Lowers behavior_trusteeship_timer_max from 4 to 2; the replace changes nothing unless
        // ChatSession.session's JSON holds exactly that substring.
        LdpZMainActivity main = ChatSession.startWith(backend, ChatSession.session(ChatSession.man(1503))
                .replace("\"behavior_trusteeship_timer_max\":4", "\"behavior_trusteeship_timer_max\":2"));
        follow(main, "6006");
        assertTrue(AppHost.waitFor(() -> backend.lastCall("/app/mailbox/user_auto_reply_content.php") != null, 5000));
        assertEquals("1", backend.lastCall("/app/mailbox/user_auto_reply_content.php").params.get("num"));
        // Lets the first follow's flow settle before the search reply is swapped.
        AppHost.run(300);
        backend.reply("/app/index/user_search.php", found("6007", "小玲"));
        follow(main, "6007");
        // An auto-reply call from 6006 already exists, so the wait keys on user_id rather than on
        // a non-null call.
        assertTrue(AppHost.waitFor(() -> "6007".equals(backend.lastCall("/app/mailbox/user_auto_reply_content.php").params.get("user_id")), 5000));
        // The second follow's request carries num 2, one more than the first.
        assertEquals("2", backend.lastCall("/app/mailbox/user_auto_reply_content.php").params.get("num"));
    }

    /** user_search.php's reply: this woman, not yet followed. */
    private static String found(String id, String nickname) {
        // id and nickname are inserted without JSON escaping, so they must hold no quote or
        // backslash; id goes in as a JSON string.
        return "{\"code\":200,\"data\":{\"result\":1,\"msg\":{\"id\":\"" + id + "\",\"nickname\":\"" + nickname
                + "\",\"head_image\":\"\",\"sex\":\"2\",\"age\":\"23\",\"height\":\"165\",\"is_concern\":0}}}";
    }

    /** Searches this id from the main screen and follows the user it finds. */
    private void follow(LdpZMainActivity main, String id) throws Exception {
        // The top-right image opens the search screen; AppHost.follow throws AssertionError if
        // that screen does not start within 3 s.
        main.findViewById(R.id.imgv_home_right).performClick();
        LdpZHomeSearchActivity search = AppHost.follow(LdpZHomeSearchActivity.class, 3000);
        EditText keyword = search.findViewById(R.id.edit_text_id);
        keyword.setText(id);
        // Fires the editor's search action, as the keyboard's search key would, which sends the
        // search request.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TextView follow = search.findViewById(R.id.img_follow);
        // The layout already reads 关注; the nickname shows once the search reply is in.
        TextView nick = search.findViewById(R.id.tv_nick);
        // Waiting on the nickname as well as the label keeps the click from landing before the
        // result has loaded.
        assertTrue(AppHost.waitFor(() -> "关注".equals(follow.getText().toString()) && nick.getText().length() > 0, 5000));
        assertEquals(id, backend.lastCall("/app/index/user_search.php").params.get("keyword"));
        follow.performClick();
        // Both tests rely on the label turning to 已关注 before they check any auto-reply call.
        assertTrue(AppHost.waitFor(() -> "已关注".equals(follow.getText().toString()), 5000));
    }
}
