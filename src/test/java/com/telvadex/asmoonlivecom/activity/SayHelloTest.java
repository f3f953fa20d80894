/*
 * Checks greeting a user found by search, signed in as woman 1401. She searches for id 3003, taps
 * the say-hi label and expects these results. The label changes at once, the server's msg shows as
 * a toast, and exactly one say_hello request carries both ids. A second tap gives a local toast
 * and sends nothing. Back on the main screen, the chat manager holds a conversation with him whose
 * first message is the server's content, marked as hers. ChatSession.logOut runs both before and
 * after the test so chat state never crosses tests.
 */
package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.ChatUser;
import com.telvadex.asmoonlivecom.util.ChatSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.AppHost;
import standin.Backend;

/** Saying hello to a user found by search; the greeting the server returns starts that conversation. */
@RunWith(RobolectricTestRunner.class)
public class SayHelloTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Clears any chat session that an earlier test left behind, before this test's app starts.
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
    public void aWomanGreetsAUserSheFoundOnceAndTheGreetingStartsTheirChat() throws Exception {
        backend.reply("/app/index/user_search.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":{\"id\":\"3003\","
                + "\"nickname\":\"大伟\",\"head_image\":\"\",\"sex\":\"1\",\"age\":\"28\",\"height\":\"178\",\"is_concern\":0}}}");
        // msg is expected as the toast and content as the first chat message.
        backend.reply("/app/mailbox/say_hello.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":\"已向TA打招呼\","
                + "\"content\":\"你好，很高兴认识你\"}}");
        LdpZMainActivity main = ChatSession.start(backend, ChatSession.woman(1401));
        main.findViewById(R.id.imgv_home_right).performClick();
        LdpZHomeSearchActivity search = AppHost.follow(LdpZHomeSearchActivity.class, 3000);
        EditText keyword = search.findViewById(R.id.edit_text_id);
        keyword.setText("3003");
        // Sends the keyboard's search action, which starts the search, in the same way as the
        // search key would.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TextView sayHi = search.findViewById(R.id.img_say_hi);
        // The layout already reads 打招呼, so the wait is for the search reply's nickname too.
        TextView nick = search.findViewById(R.id.tv_nick);
        assertTrue(AppHost.waitFor(() -> "打招呼".equals(sayHi.getText().toString()) && "大伟".equals(nick.getText().toString()), 5000));
        assertEquals("大伟", ((TextView) search.findViewById(R.id.tv_nick)).getText().toString());
        sayHi.performClick();
        // Checked without waiting, because the label changes on the click itself and not on the
        // reply.
        assertEquals("已招呼", sayHi.getText().toString());
        assertTrue(AppHost.waitFor(() -> "已向TA打招呼".equals(ShadowToast.getTextOfLatestToast()), 5000));
        Backend.Call call = backend.lastCall("/app/mailbox/say_hello.php");
        // uid_list holds the greeted user and uid the sender.
        assertEquals("3003", call.params.get("uid_list"));
        assertEquals("1401", call.params.get("uid"));
        // A second tap does not greet again.
        sayHi.performClick();
        assertEquals("已打过招呼", ShadowToast.getTextOfLatestToast());
        // Counts the recorded calls to prove the second tap sent no request.
        assertEquals(1, backend.calls().stream().filter(c -> c.path.equals("/app/mailbox/say_hello.php")).count());
        // Back on the main screen (its start loads the conversations) the greeting opens the chat with him.
        search.findViewById(R.id.img_back).performClick();
        main.getChatManager().start();
        AppHost.run(300);
        // The conversation is looked up by the greeted user's id.
        ChatUser him = main.getChatManager().getChatTarget(3003);
        assertNotNull(him);
        assertEquals("大伟", him.mNickname);
        assertEquals("你好，很高兴认识你", him.mMsgList.get(0).mContent);
        // The greeting counts as a message sent by her.
        assertTrue(him.mMsgList.get(0).mIsMine);
    }
}
