/*
 * Tests the short-video feed against a list reply built from the VIDEO template. The tests cover
 * the paged feed on the dynamic tab (like, follow, video call and a swipe to the next video), and
 * the grid of new videos that opens the full-screen player. They also cover a locked video on the
 * user's own account, and the discovery tab's video page. That page must like the shown video,
 * show a video with a blank price and show the new first video after a pull to refresh. setUp
 * registers the like and follow replies for every test, and start() registers the list and signs
 * in user 1001.
 */
package com.telvadex.asmoonlivecom.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZDynamicVideoActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMainActivity;
import com.telvadex.asmoonlivecom.activity.LdpZVideoChatViewActivity;
import com.telvadex.asmoonlivecom.bean.Call;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import standin.AppHost;
import standin.Backend;

/** The short-video feed: play, like, follow and call from the dynamic tab, the grid pages and the discovery video page. */
@RunWith(RobolectricTestRunner.class)
public class DynamicLeftFragmentTest {

    /**
     * %s is the anchor id and %d is is_show. A value of 0 locks the video, and the third test
     * expects the noble panel for it. With click 5 and is_click 0, one like must show 6.
     */
    static final String VIDEO = "{\"id\":31,\"anchor_id\":\"%s\",\"nickname\":\"小红\",\"signature\":\"晚上好\",\"level\":\"3\","
            + "\"video_price\":\"20\",\"url\":\"https://localhost/v/31.mp4\",\"first_photo\":\"\",\"click\":5,\"is_click\":0,\"is_follow\":0,\"is_show\":%d}";

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend(new File("stubs/backend/data")).start();
        AppHost.pointAt(backend);
        AppHost.grantRuntimePermissions();
        // Registered for every test, since several tests like or follow a video.
        backend.reply("/app/mailbox/dian_zan.php", "{\"code\":200,\"data\":{\"result\":1}}");
        backend.reply("/app/user/follow.php", "{\"code\":200,\"data\":{\"result\":1}}");
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * Builds the list from the template, followed by any extra video objects. For example,
     * start("2001", 1, x) replies with [video 31, x]. Passing "1001" makes the video the signed-in
     * user's own.
     */
    private LdpZMainActivity start(String anchorId, int isShow, String... more) throws Exception {
        String videos = String.format(VIDEO, anchorId, isShow);
        for (String video : more) {
            videos += "," + video;
        }
        // Registered before sign-in, so the reply is ready whenever the feed asks for it.
        backend.reply("/app/index/dynamic_video_list.php", "{\"code\":200,\"data\":{\"msg\":[" + videos + "]}}");
        return AppHost.startLoggedIn(backend, "{\"id\":1001,\"session_id\":\"s-1\",\"nickname\":\"阿月\",\"sex\":1}");
    }

    @Test
    public void feedPlaysLikesFollowsAndCalls() throws Exception {
        // call_video v-9 must reach the Call extra of the video chat screen.
        backend.reply("/app/index/user_info.php", "{\"code\":200,\"data\":{\"msg\":{\"call_video\":\"v-9\"}}}");
        // The second video is the template with anchor 2003, id 32 and another signature, so the
        // swipe can tell the two videos apart.
        LdpZMainActivity main = start("2001", 1, String.format(VIDEO, "2003", 1).replace("\"id\":31", "\"id\":32").replace("晚上好", "早上好"));
        main.findViewById(R.id.rl_dynamic).performClick();
        AppHost.run(300);
        View feed = RankListFragmentTest.page(main, DynamicLeftFragment.class, -1);
        // Waits for the first video's signature and for its thumbnail to be hidden.
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(main).contains("晚上好")
                && feed.findViewById(R.id.iv_page_thumb).getVisibility() == View.GONE, 5000));
        feed.findViewById(R.id.iv_like).performClick();
        // The count 5 becomes 6 after the like.
        assertTrue(AppHost.waitFor(() -> "6".equals(((android.widget.TextView) feed.findViewById(R.id.tv_like_count)).getText().toString()), 5000));
        Backend.Call like = backend.lastCall("/app/mailbox/dian_zan.php");
        assertEquals("31", like.params.get("id"));
        // The like is sent for video 31 with type 1.
        assertEquals("1", like.params.get("type"));
        feed.findViewById(R.id.iv_follow).performClick();
        assertTrue(AppHost.waitFor(() -> "您已成功关注".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("2001", backend.lastCall("/app/user/follow.php").params.get("user_id"));
        feed.findViewById(R.id.iv_video).performClick();
        Intent call = startedOf(LdpZVideoChatViewActivity.class);
        // The CALL extra carries the anchor of the video and the call_video from user_info.
        Call made = (Call) call.getSerializableExtra("CALL");
        assertEquals("2001", made.getAVideo().getId());
        assertEquals("v-9", made.getCallVideo());
        // Each video fills the page: a swipe of one page shows the next one.
        RecyclerView pages = feed.findViewById(R.id.rcv_video_dynamic);
        // A scroll of one page height must bring the second video into view.
        pages.smoothScrollBy(0, pages.getHeight());
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(main).contains("早上好"), 5000));
    }

    @Test
    public void gridOfNewVideosOpensTheFullScreenPlayer() throws Exception {
        LdpZMainActivity main = start("2001", 1);
        main.findViewById(R.id.rl_dynamic).performClick();
        AppHost.run(300);
        View tab = RankListFragmentTest.page(main, DynamicTabFragment.class, -1);
        // tv_new switches to the grid of new videos shown by DynamicRightFragment.
        tab.findViewById(R.id.tv_new).performClick();
        PullToRefreshGridView grid = RankListFragmentTest.page(main, DynamicRightFragment.class, -1).findViewById(R.id.gv_video);
        // The grid has no adapter until the list reply arrives.
        assertTrue(AppHost.waitFor(() -> grid.getRefreshableView().getAdapter() != null, 5000));
        GridView cells = grid.getRefreshableView();
        cells.performItemClick(cells.getChildAt(0), 0, 0);
        LdpZDynamicVideoActivity player = AppHost.follow(LdpZDynamicVideoActivity.class, 3000);
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(player).contains("晚上好"), 5000));
        player.findViewById(R.id.iv_back).performClick();
        assertTrue(player.isFinishing());
        // Back from the player returns RESULT_OK with the list of videos under TAG_LIST, which
        // here has one entry.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(player).getResultCode());
        assertEquals(1, ((List<?>) Shadows.shadowOf(player).getResultIntent().getSerializableExtra("TAG_LIST")).size());
    }

    @Test
    public void aLockedVideoAsksForNobleAndOwnVideosCannotBeFollowed() throws Exception {
        // Anchor 1001 is the signed-in user, and is_show 0 locks the video.
        LdpZMainActivity main = start("1001", 0);
        main.findViewById(R.id.rl_dynamic).performClick();
        AppHost.run(300);
        View feed = RankListFragmentTest.page(main, DynamicLeftFragment.class, -1);
        // The noble panel may not exist before the page is bound, hence the null check.
        assertTrue(AppHost.waitFor(() -> feed.findViewById(R.id.ll_noble) != null && feed.findViewById(R.id.ll_noble).isShown(), 5000));
        assertEquals(View.VISIBLE, feed.findViewById(R.id.iv_page_thumb).getVisibility());
        feed.findViewById(R.id.iv_play).performClick();
        AppHost.run(300);
        assertTrue(AppHost.visibleTexts(main).contains(main.getString(R.string.watch_video_need_vip)));
        feed.findViewById(R.id.iv_follow).performClick();
        // Following one's own video is refused with a toast.
        assertEquals("无法关注自己", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void discoveryVideoPageLikesTheVideoShown() throws Exception {
        LdpZMainActivity main = start("2001", 1);
        main.findViewById(R.id.rl_discovery).performClick();
        AppHost.run(300);
        // The discovery fragment is found by its class-name tag, and tv_video opens the video
        // page.
        main.getSupportFragmentManager().findFragmentByTag(DiscoveryFragment.class.getName()).getView()
                .findViewById(R.id.tv_video).performClick();
        View page = RankListFragmentTest.page(main, VideoListFragment.class, -1);
        assertTrue(AppHost.waitFor(() -> page.findViewById(R.id.iv_like) != null, 5000));
        page.findViewById(R.id.iv_like).performClick();
        assertTrue(AppHost.waitFor(() -> backend.lastCall("/app/mailbox/dian_zan.php") != null, 5000));
        assertEquals("31", backend.lastCall("/app/mailbox/dian_zan.php").params.get("id"));
    }

    @Test
    public void discoveryVideoPageShowsAVideoWithABlankPrice() throws Exception {
        LdpZMainActivity main = start("2001", 1);
        // Replaced after start but before the video page opens, so the page loads the video with a
        // blank video_price.
        backend.reply("/app/index/dynamic_video_list.php", "{\"code\":200,\"data\":{\"msg\":["
                + String.format(VIDEO, "2001", 1).replace("\"video_price\":\"20\"", "\"video_price\":\"\"") + "]}}");
        main.findViewById(R.id.rl_discovery).performClick();
        AppHost.run(300);
        main.getSupportFragmentManager().findFragmentByTag(DiscoveryFragment.class.getName()).getView()
                .findViewById(R.id.tv_video).performClick();
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(main).containsAll(Arrays.asList("小红", "晚上好")), 5000));
    }

    @Test
    public void discoveryVideoPageShowsTheFirstVideoOfAPullToRefresh() throws Exception {
        LdpZMainActivity main = start("2001", 1);
        main.findViewById(R.id.rl_discovery).performClick();
        AppHost.run(300);
        main.getSupportFragmentManager().findFragmentByTag(DiscoveryFragment.class.getName()).getView()
                .findViewById(R.id.tv_video).performClick();
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(main).contains("晚上好"), 5000));
        backend.reply("/app/index/dynamic_video_list.php", "{\"code\":200,\"data\":{\"msg\":["
                + String.format(VIDEO, "2002", 1).replace("31", "32").replace("小红", "小兰").replace("晚上好", "早上好") + "]}}");
        // A pull ends in the layout's refresh listener once the spinner's animation is drawn to its
        // end; Robolectric draws nothing, so the listener is called as that end would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is a private field, so it is made accessible before it is read.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(RankListFragmentTest.page(main, VideoListFragment.class, -1)
                .findViewById(R.id.sl_dynamic))).onRefresh();
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(main).containsAll(Arrays.asList("小兰", "早上好")), 5000));
    }

    /**
     * Takes started intents one by one and skips those of other classes until one for cls turns
     * up. If none does within 5 seconds, it fails with the class's simple name.
     */
    private static Intent startedOf(Class<?> cls) throws Exception {
        final Intent[] found = new Intent[1];
        AppHost.waitFor(() -> {
            Intent next;
            while ((next = AppHost.nextStarted()) != null) {
                if (cls.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        }, 5000);
        assertNotNull(cls.getSimpleName(), found[0]);
        return found[0];
    }
}
