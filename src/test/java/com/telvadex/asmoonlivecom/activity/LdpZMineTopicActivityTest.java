/*
 * Robolectric tests of the my-topics screen and the topic detail it opens. setUp stubs a list of
 * two topics, ids 41 and 42. openMine logs in with a given noble value, walks from the Mine tab to
 * the screen and waits until rows are drawn. openTopic stubs the detail with a given status and
 * opens the first row. The helpers look inside the topics fragment and the detail's reply list,
 * and results are read from recorded requests, toasts, visible texts and view visibility.
 */
package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.fragment.MineReplyFragment;
import com.telvadex.asmoonlivecom.fragment.MineTopicFragment;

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

/** My topics from the mine tab: delete the checked ones, and open one to like, reply (noble only) and report a reply. */
@RunWith(RobolectricTestRunner.class)
public class LdpZMineTopicActivityTest {

    /**
     * Topic detail whose %s slot is the status: "1" for an open topic and "0" for one under
     * review. It holds one reply, id 77, which the report test sends.
     */
    private static final String TOPIC_INFO = "{\"code\":200,\"data\":{\"msg\":{\"title\":\"周末去哪\",\"content\":\"求推荐\","
            + "\"status\":\"%s\",\"click\":3,\"is_click\":0,\"reply_count\":1,\"photo\":[],"
            + "\"reply\":[{\"id\":\"77\",\"uid\":\"2005\",\"nickname\":\"小绿\",\"content\":\"去爬山\"}]}}}";

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend(new File("stubs/backend/data")).start();
        AppHost.pointAt(backend);
        AppHost.grantRuntimePermissions();
        backend.reply("/app/topic/my_topic.php", "{\"code\":200,\"data\":{\"msg\":[{\"id\":\"41\",\"title\":\"周末去哪\",\"content\":\"求推荐\",\"photo\":\"\"},"
                + "{\"id\":\"42\",\"title\":\"晚饭吃啥\",\"content\":\"好饿\",\"photo\":\"\"}]}}");
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    private LdpZMineTopicActivity openMine(int noble) throws Exception {
        // The noble value decides whether replying is allowed in the detail tests.
        LdpZMainActivity main = AppHost.startLoggedIn(backend,
                "{\"id\":1001,\"session_id\":\"s-1\",\"nickname\":\"阿月\",\"sex\":1,\"noble\":" + noble + "}");
        main.findViewById(R.id.rl_setting).performClick();
        AppHost.run(300);
        main.findViewById(R.id.rl_mine_topic).performClick();
        LdpZMineTopicActivity mine = AppHost.follow(LdpZMineTopicActivity.class, 3000);
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(mine).contains("晚饭吃啥"), 5000));
        // Wait for a drawn row in the topics fragment, not just its text, because openTopic clicks
        // that row.
        assertTrue(AppHost.waitFor(() -> topicsPage(mine).findViewById(R.id.rl_item) != null, 5000));
        // The list request must carry type 1.
        assertTrue(backend.calls().stream().anyMatch(c -> c.path.endsWith("my_topic.php") && "1".equals(c.params.get("type"))));
        return mine;
    }

    private LdpZTopicDetailActivity openTopic(int noble, String status) throws Exception {
        backend.reply("/app/topic/topic_info.php", String.format(TOPIC_INFO, status));
        LdpZMineTopicActivity mine = openMine(noble);
        // The first row is topic 41, the first entry in the stubbed list, which the topic_id check
        // below depends on.
        topicsPage(mine).findViewById(R.id.rl_item).performClick();
        LdpZTopicDetailActivity detail = AppHost.follow(LdpZTopicDetailActivity.class, 3000);
        assertTrue(AppHost.waitFor(() -> replyRow(detail, "去爬山") != null, 5000));
        assertEquals("41", backend.lastCall("/app/topic/topic_info.php").params.get("topic_id"));
        return detail;
    }

    private static View topicsPage(LdpZMineTopicActivity mine) {
        // Picks the MineTopicFragment from the activity's fragments; get() throws if none is
        // attached.
        return mine.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MineTopicFragment)
                .findFirst().get().getView();
    }

    /**
     * Depth-first walk that collects the text of every TextView (EditText included) under the
     * view; other leaf views add nothing.
     */
    private static java.util.List<String> texts(View view) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        if (view instanceof android.widget.TextView) {
            texts.add(((android.widget.TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The row of the topic's reply list (as the list draws it when scrolled to) that shows this text, or null. */
    private static View replyRow(LdpZTopicDetailActivity detail, String text) {
        // The list sits inside the pull-to-refresh wrapper, so its rows are read from the inner
        // ListView.
        ListView list = ((PullToRefreshListView) detail.findViewById(R.id.pull_refresh_topic_detail)).getRefreshableView();
        // Adapter positions exclude header and footer views; each row is built fresh with
        // getView(i, null, list), so rows not currently laid out are found too.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows without a content text view are skipped.
            if (row.findViewById(R.id.tv_content) != null
                    && text.equals(((android.widget.TextView) row.findViewById(R.id.tv_content)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void managingMyTopicsDeletesTheCheckedOnes() throws Exception {
        LdpZMineTopicActivity mine = openMine(0);
        // Manage mode shows the delete bar, and select all then checks both topics.
        mine.findViewById(R.id.btn_manage).performClick();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.rl_delete).getVisibility());
        mine.findViewById(R.id.v_select_all).performClick();
        backend.reply("/app/topic/delete.php", "{\"code\":200,\"desc\":\"删除成功\",\"data\":{\"result\":1}}");
        // After the delete, the list reply is empty, so the refreshed page loses its rows.
        backend.reply("/app/topic/my_topic.php", "{\"code\":200,\"data\":{\"msg\":[]}}");
        // The delete bar's own button (the pages hold rows with the same ids).
        mine.findViewById(R.id.rl_delete).findViewById(R.id.tv_delete).performClick();
        assertTrue(AppHost.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        Backend.Call call = backend.lastCall("/app/topic/delete.php");
        assertEquals("1", call.params.get("type"));
        // The checked ids are sent comma-joined in list order: 41 then 42.
        assertEquals("41,42", call.params.get("ids"));
        assertTrue(AppHost.waitFor(() -> !texts(topicsPage(mine)).contains("晚饭吃啥"), 3000));
        // Select all is cleared once the delete is done.
        assertTrue(!((CheckBox) mine.findViewById(R.id.cb_select_all)).isChecked());
    }

    @Test
    public void aNobleUserLikesRepliesAndReportsAReply() throws Exception {
        LdpZTopicDetailActivity detail = openTopic(1, "1");
        backend.reply("/app/topic/topic_dian_zan.php", "{\"code\":200,\"data\":{\"result\":1}}");
        detail.findViewById(R.id.tv_like).performClick();
        assertTrue(AppHost.waitFor(() -> backend.lastCall("/app/topic/topic_dian_zan.php") != null, 5000));
        // The like request carries type 1.
        assertEquals("1", backend.lastCall("/app/topic/topic_dian_zan.php").params.get("type"));

        detail.findViewById(R.id.tv_reply).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_reply).getVisibility());
        ((EditText) detail.findViewById(R.id.et_reply_content)).setText("我也想去");
        backend.reply("/app/topic/insert_reply.php", "{\"code\":200,\"desc\":\"回复成功\",\"data\":{\"result\":1}}");
        // Calls recorded from here on are the ones the later check searches for a fresh topic_info
        // request.
        int before = backend.calls().size();
        detail.findViewById(R.id.tv_send).performClick();
        assertTrue(AppHost.waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        Backend.Call reply = backend.lastCall("/app/topic/insert_reply.php");
        assertEquals("我也想去", reply.params.get("content"));
        assertEquals("41", reply.params.get("topic_id"));
        // A reply to the topic itself sends no reply_uid.
        assertNull(reply.params.get("reply_uid"));
        // After a reply the detail is fetched again.
        assertTrue(AppHost.waitFor(() -> backend.calls().subList(before, backend.calls().size()).toString().contains("topic_info.php"), 3000));

        assertTrue(AppHost.waitFor(() -> replyRow(detail, "去爬山") != null, 3000));
        replyRow(detail, "去爬山").findViewById(R.id.tv_report).performClick();
        android.app.Dialog report = ShadowDialog.getLatestDialog();
        // Report stays disabled until a reason is checked.
        assertTrue(!report.findViewById(R.id.tv_submit).isEnabled());
        ((CheckBox) report.findViewById(R.id.cb_advertisement)).setChecked(true);
        backend.reply("/app/topic/report.php", "{\"code\":200,\"desc\":\"举报成功\",\"data\":{\"result\":1}}");
        report.findViewById(R.id.tv_submit).performClick();
        assertTrue(AppHost.waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The report names reply 77 from TOPIC_INFO, and the dialog closes.
        assertEquals("77", backend.lastCall("/app/topic/report.php").params.get("reply_id"));
        assertTrue(!report.isShowing());
    }

    @Test
    public void repliesNeedNoble() throws Exception {
        LdpZTopicDetailActivity detail = openTopic(0, "1");
        detail.findViewById(R.id.tv_reply).performClick();
        AppHost.run(300);
        assertTrue(AppHost.visibleTexts(detail).contains("开通VIP后才能回复"));
        // A non-noble user gets the VIP text and the reply bar stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.rl_reply).getVisibility());
    }

    @Test
    public void aTopicUnderReviewTakesNoLikesOrReplies() throws Exception {
        // Status "0" adds the under-review mark to the title.
        LdpZTopicDetailActivity detail = openTopic(1, "0");
        assertTrue(AppHost.visibleTexts(detail).contains("（审核中）"));
        detail.findViewById(R.id.tv_like).performClick();
        assertEquals("帖子审核中", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the next check prove that the reply click raised its own
        // toast.
        ShadowToast.reset();
        detail.findViewById(R.id.tv_reply).performClick();
        assertEquals("帖子审核中", ShadowToast.getTextOfLatestToast());
        // No like request went out while the topic was under review.
        assertNull(backend.lastCall("/app/topic/topic_dian_zan.php"));
        assertEquals(View.GONE, detail.findViewById(R.id.rl_reply).getVisibility());
    }

    @Test
    public void eachListsFactoryMakesThatList() {
        assertEquals(MineTopicFragment.class, MineTopicFragment.newInstance().getClass());
        assertEquals(MineReplyFragment.class, MineReplyFragment.newInstance().getClass());
    }
}
