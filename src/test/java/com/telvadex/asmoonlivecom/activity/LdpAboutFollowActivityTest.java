/*
 * Tests following and unfollowing users against a stub Backend. The first test logs in man 1001,
 * opens the fans and following lists under Mine, and checks the rows built from followlist.php. It
 * then checks that follow.php gets user_id with action concern or cancel, that pulling up loads
 * page 2 of only the current list, and that tapping a row opens that user's profile. The second
 * test follows and unfollows from a profile and checks the FOLLOW result handed back to the
 * caller. The helpers find a page's list by its fragment class and search the recorded calls for a
 * given list and page.
 */
package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.UserListHost;
import com.telvadex.asmoonlivecom.fragment.FollowLeftFragment;
import com.telvadex.asmoonlivecom.fragment.FollowRightFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import standin.AppHost;
import standin.Backend;

/** Following and unfollowing users; the fans and following lists under Mine. */
@RunWith(RobolectricTestRunner.class)
public class LdpAboutFollowActivityTest {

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
    public void theFansAndFollowingListsFollowUnfollowAndPage() throws Exception {
        // Two rows: 2001, not followed (关注TA), and 2002, already followed (已关注). No other
        // followlist.php reply is staged, so this one answers both lists and every page.
        backend.reply("/app/user/followlist.php", UserListHost.ok("[{\"id\":\"2001\",\"nickname\":\"小雪\",\"age\":\"22\",\"city\":\"杭州\","
                + "\"photo_num\":3,\"is_concern\":0},{\"id\":\"2002\",\"nickname\":\"小雨\",\"age\":\"23\",\"city\":\"上海\",\"photo_num\":1,\"is_concern\":1}]"));
        backend.reply("/app/user/follow.php", UserListHost.ok("\"ok\""));
        LdpZMainActivity main = UserListHost.start(backend, "{\"id\":1001,\"session_id\":\"s-1\",\"nickname\":\"阿月\",\"sex\":1}", "{}", "{}");
        main.findViewById(R.id.rl_setting).performClick();
        AppHost.run(300);
        main.findViewById(R.id.rl_about_follower).performClick();
        LdpAboutFollowActivity follow = AppHost.follow(LdpAboutFollowActivity.class, 5000);
        AppHost.waitFor(() -> AppHost.visibleTexts(follow).contains("小雪"), 5000);
        // The fans list, page 1, is requested first.
        assertTrue(listAsked("myfans", "1"));
        // 22岁 and 3照片 are built from the row's age and photo_num fields.
        assertTrue(AppHost.visibleTexts(follow).containsAll(Arrays.asList("关注我的", "我关注的", "小雪", "22岁", "杭州", "3照片", "关注TA", "已关注")));

        // Following a fan back.
        PullToRefreshListView fans = list(follow, FollowLeftFragment.class);
        assertTrue(AppHost.waitFor(() -> UserListHost.text(fans, "关注TA") != null, 5000));
        // text returns the first shown match, which is 2001's row, the only one not yet followed.
        UserListHost.text(fans, "关注TA").performClick();
        AppHost.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        Backend.Call call = backend.lastCall("/app/user/follow.php");
        assertEquals("2001", call.params.get("user_id"));
        assertEquals("concern", call.params.get("action"));

        // The following list: its 关注TA button follows, and a second tap unfollows again.
        UserListHost.click(follow, "我关注的");
        AppHost.run(300);
        assertTrue(AppHost.waitFor(() -> listAsked("myidols", "1"), 5000));
        PullToRefreshListView idols = list(follow, FollowRightFragment.class);
        assertTrue(AppHost.waitFor(() -> UserListHost.text(idols, "关注TA") != null, 5000));
        // Child 1 and position 1 are user 2001's row, as the profile opened from them at the end
        // shows; the same button is tapped three times below.
        View button = idols.getRefreshableView().getChildAt(1).findViewById(R.id.tv_follow_action);
        button.performClick();
        // The following page uses different toasts from the fans page's 关注成功.
        AppHost.waitFor(() -> "您已成功关注".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("concern", backend.lastCall("/app/user/follow.php").params.get("action"));
        button.performClick();
        AppHost.waitFor(() -> "您已取消关注".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("cancel", backend.lastCall("/app/user/follow.php").params.get("action"));
        // Followed again, the row keeps that state when it is drawn again.
        button.performClick();
        AppHost.waitFor(() -> "您已成功关注".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // invalidateViews redraws the rows through the adapter, so the text checked next comes
        // from the adapter's data, not from the label the button last set.
        idols.getRefreshableView().invalidateViews();
        AppHost.run(300);
        assertEquals("已关注", ((TextView) idols.getRefreshableView().getChildAt(1).findViewById(R.id.tv_follow_action)).getText().toString());

        // Pulling up loads the next page; a row opens that user's profile.
        UserListHost.scroll(idols.getRefreshableView(), 1);
        // A negative dy drags upward, starting from near the bottom of the view.
        UserListHost.drag(idols, -600);
        assertTrue(AppHost.waitFor(() -> listAsked("myidols", "2"), 5000));
        // Paging the following list must not request a second page of fans.
        assertTrue(!listAsked("myfans", "2"));
        idols.getRefreshableView().performItemClick(idols.getRefreshableView().getChildAt(1), 1, 1);
        Intent details = AppHost.nextStarted();
        assertEquals(LdpZUserDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("2001", details.getStringExtra("USER_ID"));
    }

    /** The list of the page of this fragment class. */
    private static PullToRefreshListView list(LdpAboutFollowActivity follow, Class<?> page) {
        // Scans the activity's fragments for the first one of the page's class; if none matches,
        // the helper throws.
        for (androidx.fragment.app.Fragment f : follow.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView().findViewById(R.id.pull_refresh_list);
            }
        }
        throw new AssertionError("no page " + page);
    }

    /** Whether the app asked followlist.php for this list and page. */
    private boolean listAsked(String action, String page) {
        // A linear scan over every call recorded by the backend so far.
        for (Backend.Call call : backend.calls()) {
            if (call.path.equals("/app/user/followlist.php") && action.equals(call.params.get("action"))
                    && page.equals(call.params.get("page"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theProfileFollowsAndUnfollows() throws Exception {
        backend.reply("/app/user/follow.php", UserListHost.ok("\"ok\""));
        // The default profile reply has is_concern 0, so the first tap follows and the second
        // unfollows.
        LdpZUserDetailsActivity details = UserListHost.openProfile(backend, "{\"id\":1001,\"session_id\":\"s-1\",\"nickname\":\"阿月\",\"sex\":1}");
        details.findViewById(R.id.iv_follow).performClick();
        AppHost.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("concern", backend.lastCall("/app/user/follow.php").params.get("action"));
        assertEquals("2001", backend.lastCall("/app/user/follow.php").params.get("user_id"));
        details.findViewById(R.id.iv_follow).performClick();
        AppHost.waitFor(() -> "取消关注".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("cancel", backend.lastCall("/app/user/follow.php").params.get("action"));
        // Leaving the profile hands the follow state back to the list that opened it.
        details.findViewById(R.id.header_img_btn_back).performClick();
        // After the unfollow the result carries FOLLOW 0; the default -1 would show that no extra
        // was set.
        assertEquals(0, org.robolectric.Shadows.shadowOf(details).getResultIntent().getIntExtra("FOLLOW", -1));
    }
}
