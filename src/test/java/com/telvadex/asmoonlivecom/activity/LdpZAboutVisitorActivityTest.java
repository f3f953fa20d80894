/*
 * Robolectric tests open the visitors screen from the Mine tab of the main activity, against a
 * stub backend that setUp starts fresh and tearDown closes. Each test registers its canned replies
 * before it starts the main activity. It then taps the Mine row and the visitors row. The first
 * test checks the list screen, its paging and its profile links; the second checks the VIP prompt
 * that takes the list's place when the config forces VIP.
 */
package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.UserListHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import standin.AppHost;
import standin.Backend;

/** Who visited me (Mine → visitors), behind the VIP gate when the server forces VIP. */
@RunWith(RobolectricTestRunner.class)
public class LdpZAboutVisitorActivityTest {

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
    public void theVisitorsShowTheirCountPageAndOpenProfiles() throws Exception {
        // The same reply answers every page. Its total 2 feeds the expected "共有2个用户来访", and its
        // two entries are why the grid holds 2 items after page 1 and 4 after page 2.
        backend.reply("/app/user/visitor_list.php", "{\"code\":200,\"data\":{\"visit_time\":1700000000,\"msg\":{\"total\":2,"
                + "\"data\":[{\"id\":\"2001\",\"head_image\":\"\",\"sex\":\"2\"},{\"id\":\"2002\",\"head_image\":\"\",\"sex\":\"2\"}]}}}");
        backend.reply("/app/user/head_image.php", UserListHost.ok("{\"head_image_new\":\"\",\"head_image_status\":\"1\"}"));
        // The empty second argument leaves call_force_vip unset, so, unlike the second test, the
        // visitors row opens the list.
        LdpZMainActivity main = UserListHost.start(backend, "{\"id\":1001,\"session_id\":\"s-1\",\"nickname\":\"阿月\",\"sex\":1}", "{}", "{}");
        main.findViewById(R.id.rl_setting).performClick();
        // Lets the tab switch settle, so the visitors row exists when it is clicked.
        AppHost.run(300);
        main.findViewById(R.id.view_visitors_click).performClick();
        LdpZAboutVisitorActivity visitors = AppHost.follow(LdpZAboutVisitorActivity.class, 5000);
        // The list loads asynchronously, so the test waits for both texts before the one-shot
        // assertion below.
        AppHost.waitFor(() -> AppHost.visibleTexts(visitors).containsAll(Arrays.asList("共有2个用户来访", "审核中")), 5000);
        assertTrue(AppHost.visibleTexts(visitors).toString(), AppHost.visibleTexts(visitors).containsAll(Arrays.asList("最近来访", "Hi，阿月", "共有2个用户来访", "审核中")));
        // The first request must ask for page 1.
        assertEquals("1", backend.lastCall("/app/user/visitor_list.php").params.get("page"));
        PullToRefreshGridView grid = visitors.findViewById(R.id.grid_view_visitors);
        assertEquals(2, grid.getRefreshableView().getAdapter().getCount());

        // Pulling up asks for page 2; a visitor opens that user's profile.
        UserListHost.scroll(grid.getRefreshableView(), 1);
        // With the grid scrolled to position 1, a negative drag pulls up from the end, and that
        // pull is what requests the next page.
        UserListHost.drag(grid, -600);
        AppHost.waitFor(() -> "2".equals(backend.lastCall("/app/user/visitor_list.php").params.get("page")), 5000);
        // Page 2 repeats the two canned entries after the first two: 2 + 2 = 4.
        AppHost.waitFor(() -> grid.getRefreshableView().getAdapter().getCount() == 4, 5000);
        AppHost.run(300);
        assertEquals(4, grid.getRefreshableView().getAdapter().getCount());
        GridView cells = grid.getRefreshableView();
        // Position 1 is the second visitor, id 2002, which the profile intent must carry as
        // USER_ID.
        cells.performItemClick(cells.getChildAt(1), 1, 1);
        Intent details = AppHost.nextStarted();
        assertEquals(LdpZUserDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("2002", details.getStringExtra("USER_ID"));
    }

    @Test
    public void withForcedVipANonVipGetsTheVipPrompt() throws Exception {
        // noble 0 makes the user non-VIP, and the config's call_force_vip 1 turns the gate on.
        LdpZMainActivity main = UserListHost.start(backend, "{\"id\":1001,\"session_id\":\"s-1\",\"nickname\":\"阿月\",\"sex\":1,\"noble\":0}",
                "{\"call_force_vip\":1}", "{}");
        main.findViewById(R.id.rl_setting).performClick();
        AppHost.run(300);
        main.findViewById(R.id.view_visitors_click).performClick();
        AppHost.run(300);
        assertTrue(AppHost.visibleTexts(main).containsAll(Arrays.asList("领取VIP尊享查看访客特权", "开通VIP")));
        Intent next;
        // Drains every started intent, and none of them may be the visitors screen.
        while ((next = AppHost.nextStarted()) != null) {
            assertTrue(!LdpZAboutVisitorActivity.class.getName().equals(next.getComponent().getClassName()));
        }
        // A null last call proves the list was never requested.
        assertNull(backend.lastCall("/app/user/visitor_list.php"));
    }
}
