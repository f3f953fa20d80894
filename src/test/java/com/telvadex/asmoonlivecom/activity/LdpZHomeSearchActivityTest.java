/*
 * Covers the user search screen opened from the home screen's right icon, under Robolectric with a
 * fresh stub backend per test. The man's test loads recommendations, searches a keyword, follows
 * the found user and opens their profile. The woman's test checks a blank keyword, says hello
 * twice and handles a not-found reply. Both start the main screen with a session through
 * UserListHost and type keywords with the search helper, which fires the keyboard's search action.
 */
package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.UserListHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import standin.AppHost;
import standin.Backend;

/** Searching users from the home screen (recommendations, keyword search, follow, say hello). */
@RunWith(RobolectricTestRunner.class)
public class LdpZHomeSearchActivityTest {

    /**
     * One search hit: age 24 and height 165 show as "24岁" and "165cm", and is_concern 0 gives a
     * follow button; the woman's test reuses it with sex 1 and another nickname.
     */
    private static final String FOUND = "{\"id\":\"3001\",\"nickname\":\"小月\",\"sex\":\"2\",\"age\":\"24\",\"height\":\"165\","
            + "\"head_image\":\"\",\"is_concern\":0}";

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend(new File("stubs/backend/data")).start();
        AppHost.pointAt(backend);
        AppHost.grantRuntimePermissions();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void aManSeesRecommendationsSearchesAndFollows() throws Exception {
        // Three recommendations are served; the wait is on the last city so the whole list has
        // rendered before the other names are checked.
        backend.reply("/app/index/user_list.php", UserListHost.ok("[{\"id\":\"2001\",\"nickname\":\"小雪\",\"city\":\"杭州\"},"
                + "{\"id\":\"2002\",\"nickname\":\"小雨\",\"city\":\"上海\"},{\"id\":\"2003\",\"nickname\":\"小云\",\"city\":\"苏州\"}]"));
        backend.reply("/app/index/user_search.php", UserListHost.ok(FOUND));
        backend.reply("/app/user/follow.php", UserListHost.ok("\"ok\""));
        LdpZMainActivity main = UserListHost.start(backend, "{\"id\":1001,\"session_id\":\"s-1\",\"nickname\":\"阿月\",\"sex\":1}", "{}", "{}");
        main.findViewById(R.id.imgv_home_right).performClick();
        LdpZHomeSearchActivity search = AppHost.follow(LdpZHomeSearchActivity.class, 5000);
        AppHost.waitFor(() -> AppHost.visibleTexts(search).contains("苏州"), 5000);
        assertTrue(AppHost.visibleTexts(search).containsAll(java.util.Arrays.asList("小雪", "小雨", "小云", "杭州", "上海")));
        // Recommendations are requested with type 3.
        assertEquals("3", backend.lastCall("/app/index/user_list.php").params.get("type"));

        search(search, "小月");
        AppHost.waitFor(() -> AppHost.visibleTexts(search).contains("24岁"), 5000);
        assertEquals("小月", backend.lastCall("/app/index/user_search.php").params.get("keyword"));
        List<String> texts = AppHost.visibleTexts(search);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("24岁", "165cm", "关注")));

        // Following posts action "concern" with the found user's id, after which the button reads
        // as followed.
        UserListHost.click(search, "关注");
        AppHost.waitFor(() -> AppHost.visibleTexts(search).contains("已关注"), 5000);
        Backend.Call follow = backend.lastCall("/app/user/follow.php");
        assertEquals("3001", follow.params.get("user_id"));
        assertEquals("concern", follow.params.get("action"));

        // The found user's avatar opens the profile.
        search.findViewById(R.id.img_circle).performClick();
        Intent details = AppHost.nextStarted();
        assertEquals(LdpZUserDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("3001", details.getStringExtra("USER_ID"));
    }

    @Test
    public void aWomanSaysHelloAndAnEmptyOrUnknownSearchIsAnswered() throws Exception {
        // The hit is switched to a man named 阿山, and the woman's row then offers say hello.
        backend.reply("/app/index/user_search.php", UserListHost.ok(FOUND.replace("\"sex\":\"2\"", "\"sex\":\"1\"").replace("小月", "阿山")));
        backend.reply("/app/mailbox/say_hello.php", "{\"code\":200,\"desc\":\"ok\",\"data\":{\"msg\":\"招呼已发送\",\"content\":\"你好呀\"}}");
        LdpZMainActivity main = UserListHost.start(backend, "{\"id\":1002,\"session_id\":\"s-2\",\"nickname\":\"小梅\",\"sex\":2}", "{}", "{}");
        main.findViewById(R.id.imgv_home_right).performClick();
        LdpZHomeSearchActivity search = AppHost.follow(LdpZHomeSearchActivity.class, 5000);

        // A keyword of spaces only counts as empty and is refused with a toast.
        search(search, "  ");
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());

        search(search, "阿山");
        AppHost.waitFor(() -> AppHost.visibleTexts(search).contains("打招呼"), 5000);
        UserListHost.click(search, "打招呼");
        // The success toast appears at once on the click; the server's own message replaces it
        // once its reply arrives.
        assertEquals("打招呼成功", ShadowToast.getTextOfLatestToast());
        AppHost.waitFor(() -> "招呼已发送".equals(ShadowToast.getTextOfLatestToast()), 5000);
        Backend.Call hello = backend.lastCall("/app/mailbox/say_hello.php");
        // uid_list carries the greeted user's id and uid the signed-in woman's id.
        assertEquals("3001", hello.params.get("uid_list"));
        assertEquals("1002", hello.params.get("uid"));
        // After greeting, the button reads as already greeted, and clicking it again only says so.
        UserListHost.click(search, "已招呼");
        assertEquals("已打过招呼", ShadowToast.getTextOfLatestToast());

        // The server finds nobody (code 500): the no-data view shows.
        backend.reply("/app/index/user_search.php", "{\"code\":500,\"desc\":\"用户不存在\"}");
        search(search, "无此人");
        AppHost.waitFor(() -> search.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.GONE, search.findViewById(R.id.rl_parent_container).getVisibility());
    }

    /** Types the keyword and presses the keyboard's search key. */
    private static void search(LdpZHomeSearchActivity search, String keyword) {
        EditText edit = search.findViewById(R.id.edit_text_id);
        edit.setText(keyword);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }
}
