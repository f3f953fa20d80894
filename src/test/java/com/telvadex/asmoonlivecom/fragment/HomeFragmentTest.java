package com.telvadex.asmoonlivecom.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.UserListHost;
import com.telvadex.asmoonlivecom.activity.LdpZMainActivity;
import com.telvadex.asmoonlivecom.activity.LdpZUserDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.AppHost;
import standin.Backend;

/** The home tabs (nearby, hot, recommended, followed) with their banner, paging and refresh. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private static final String USERS = "[{\"id\":\"2001\",\"nickname\":\"小雪\",\"age\":\"22\",\"city\":\"杭州\",\"sex\":2,"
            + "\"online\":1,\"video_price\":30,\"level\":3},{\"id\":\"2002\",\"nickname\":\"小雨\",\"age\":\"23\","
            + "\"city\":\"上海\",\"sex\":2,\"online\":0,\"video_price\":20,\"level\":1}]";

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
    public void theHomeTabsListUsersPageAndOpenAProfile() throws Exception {
        backend.reply("/app/index/banner.php", UserListHost.ok("[{\"id\":1,\"img\":\"https://localhost/b.png\",\"link\":\"\",\"title\":\"活动\"}]"));
        backend.reply("/app/index/user_list.php", UserListHost.ok(USERS));
        LdpZMainActivity main = UserListHost.start(backend, "{\"id\":1001,\"session_id\":\"s-1\",\"nickname\":\"阿月\",\"sex\":1}", "{}", "{}");
        AppHost.run(500);
        // The hot tab opens first and shows the users with their price and state.
        assertTrue(AppHost.waitFor(() -> "1".equals(lastPage("1")), 5000));
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(main).containsAll(java.util.Arrays.asList("小雪", "小雨", "30金币/分钟", "可视频", "可私信")), 5000));
        assertTrue(AppHost.waitFor(() -> backend.lastCall("/app/index/banner.php") != null, 5000));
        assertEquals("1001", backend.lastCall("/app/index/banner.php").params.get("uid"));

        assertEquals(View.VISIBLE, ((View) homeList(main, HomeNewsFragment.class, R.id.pull_refresh_list_home_right)
                .getRefreshableView().findViewById(R.id.vp_ad).getParent()).getVisibility());

        // Nearby, recommended and followed ask for their own list types.
        UserListHost.click(main, "附近");
        AppHost.waitFor(() -> lastPage("2") != null, 5000);
        UserListHost.click(main, "推荐");
        UserListHost.click(main, "关注");
        AppHost.run(300);
        assertEquals("1", lastPage("2"));
        assertTrue(AppHost.waitFor(() -> "1".equals(lastPage("3")), 5000));
        assertTrue(AppHost.waitFor(() -> "1".equals(lastPage("4")), 5000));

        // Back on the hot tab: pulling up at the end loads page 2; an empty page 2 ends the paging, so a second
        // pull-up asks nothing; pulling down at the top reloads page 1.
        UserListHost.click(main, "热门");
        AppHost.run(300);
        PullToRefreshListView hot = homeList(main, HomeNewsFragment.class, R.id.pull_refresh_list_home_right);
        backend.reply("/app/index/user_list.php", UserListHost.ok("[]"));
        UserListHost.scroll(hot.getRefreshableView(), 1);
        UserListHost.drag(hot, -600);
        AppHost.waitFor(() -> "2".equals(lastPage("1")), 5000);
        int calls = listCalls();
        UserListHost.drag(hot, -600);
        AppHost.run(500);
        assertEquals(calls, listCalls());
        backend.reply("/app/index/user_list.php", UserListHost.ok(USERS.replace("小雪", "小云")));
        UserListHost.scroll(hot.getRefreshableView(), -1);
        UserListHost.drag(hot, 600);
        AppHost.waitFor(() -> AppHost.visibleTexts(main).contains("小云"), 5000);
        assertEquals("1", lastPage("1"));

        // Tapping a user opens the profile with that user's id.
        ((View) UserListHost.text(hot, "小云").getParent()).findViewById(R.id.rl_inside_left).performClick();
        Intent details = AppHost.nextStarted();
        assertEquals(LdpZUserDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("2001", details.getStringExtra("USER_ID"));
    }

    @Test
    public void failedLoadsHideTheBannerAndShowTheEmptyHint() throws Exception {
        // No banner and no list data on the server: both requests fail.
        LdpZMainActivity main = UserListHost.start(backend, "{\"id\":1001,\"session_id\":\"s-1\",\"nickname\":\"阿月\",\"sex\":1}", "{}", "{}");
        UserListHost.click(main, "关注");
        AppHost.run(1000);
        PullToRefreshListView hot = homeList(main, HomeNewsFragment.class, R.id.pull_refresh_list_home_right);
        assertTrue(AppHost.waitFor(() -> View.GONE == ((View) hot.getRefreshableView().findViewById(R.id.vp_ad).getParent()).getVisibility(), 5000));
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(main).contains("您关注过的小姐姐才会出现在这里~"), 5000));
    }

    /** The pull-to-refresh list of the home tab of this class. */
    private static PullToRefreshListView homeList(LdpZMainActivity main, Class<?> tab, int id) {
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    /** How many user_list requests the app sent. */
    private int listCalls() {
        int n = 0;
        for (Backend.Call call : backend.calls()) {
            n += call.path.equals("/app/index/user_list.php") ? 1 : 0;
        }
        return n;
    }

    /** The page asked by the last user_list request of this list type, or null. */
    private String lastPage(String type) {
        String page = null;
        for (Backend.Call call : backend.calls()) {
            if (call.path.equals("/app/index/user_list.php") && type.equals(call.params.get("type"))) {
                page = call.params.get("page");
            }
        }
        return page;
    }
}
