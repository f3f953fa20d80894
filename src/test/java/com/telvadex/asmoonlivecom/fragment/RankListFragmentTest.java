/*
 * Robolectric tests of the ranking boards reached from the rank tab, the home ranking icon, the
 * discovery page and a profile's intimacy screen, each fed canned replies by a local backend.
 * setUp registers a one-gift list and a send_gift success for every test; start logs in with a
 * chosen gift balance and noble flag. giftFrom opens a board's gift panel, waits for it to load
 * and presses send, and the tests then check the gift request, the balance shown, or the recharge
 * screen when the balance is too low. page and find walk the fragment tree, child fragments
 * included, to reach a board view by class and rank type; KnowledgeFragmentTest uses page as well.
 */
package com.telvadex.asmoonlivecom.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.UserListHost;
import com.telvadex.asmoonlivecom.activity.LdpZIntimateRankActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMainActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMembershipActivity;
import com.telvadex.asmoonlivecom.activity.LdpZRankingActivity;
import com.telvadex.asmoonlivecom.activity.LdpZUserDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.AppHost;
import standin.Backend;

/** Ranking boards (star, fortune, guard) on the rank tab, the home ranking screen and discovery, and gifting from them. */
@RunWith(RobolectricTestRunner.class)
public class RankListFragmentTest {

    /**
     * Two users on the day board and none on the month board; one test splices more users into
     * day_rank with a string replace, so the closing text of that array has to stay as it is.
     */
    static final String STAR_RANK = "{\"code\":200,\"data\":{\"result\":1,\"list\":{\"list_day\":0,\"list_month\":2},"
            + "\"day_rank\":[{\"user_id\":\"2001\",\"nickname\":\"小红\",\"sex\":\"2\"},{\"user_id\":\"2002\",\"nickname\":\"小兰\",\"sex\":\"2\"}],"
            + "\"month_rank\":[]}}";
    /**
     * One gift, id 7, priced 10: a balance of 100 leaves 90 after one send, and a balance of 5
     * cannot pay for it.
     */
    static final String GIFTS = "{\"code\":200,\"data\":{\"result\":1,\"msg\":[{\"id\":7,\"name\":\"玫瑰\",\"price\":10}]}}";
    /**
     * Two %d slots filled by start: the first is gift_count, the balance the gift tests spend, and
     * the second is noble.
     */
    static final String USER = "{\"id\":1001,\"session_id\":\"s-1\",\"nickname\":\"阿月\",\"sex\":1,\"gift_count\":%d,\"noble\":%d}";

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend(new File("stubs/backend/data")).start();
        AppHost.pointAt(backend);
        AppHost.grantRuntimePermissions();
        // Registered for every test; the tests that never send a gift simply leave it unused.
        backend.reply("/app/paycall/gift_list.php", GIFTS);
        backend.reply("/app/paycall/send_gift.php", "{\"code\":200,\"data\":{\"result\":1}}");
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    private LdpZMainActivity start(int giftCount, int noble) throws Exception {
        return AppHost.startLoggedIn(backend, String.format(USER, giftCount, noble));
    }

    /** Sends the first gift of the panel in this view to the ranked user whose support button is tapped. */
    private void giftFrom(View page, int supportId) throws Exception {
        // The support button opens the gift panel; the panel counts as ready only when it is shown
        // and the backpack request has gone out.
        page.findViewById(supportId).performClick();
        View panel = page.findViewById(R.id.panel);
        assertTrue(AppHost.waitFor(() -> panel.isShown() && backend.lastCall("/app/user/backpack.php") != null, 5000));
        // This wait is not asserted: if the pager never gets pages, the send tap still happens and
        // the later assertions are the ones that fail.
        AppHost.waitFor(() -> ((android.view.ViewGroup) panel.findViewById(R.id.vp)).getChildCount() > 0, 5000);
        AppHost.run(200);
        // Sends the gift selected by default, the only one in GIFTS, to the ranked user whose
        // support button was tapped.
        panel.findViewById(R.id.tv_present).performClick();
    }

    @Test
    public void starBoardShowsTheRankAndSendsAGift() throws Exception {
        backend.reply("/app/index/ranking.php", STAR_RANK);
        LdpZMainActivity main = start(100, 0);
        main.findViewById(R.id.rl_rank).performClick();
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(main).contains("小兰"), 5000));
        // Opening the rank tab asks for the star board, sub_type 2.
        assertEquals("2", backend.lastCall("/app/index/ranking.php").params.get("sub_type"));
        // tv_support1 belongs to the first ranked user, 2001, the user_id checked below.
        giftFrom(main.getRankListFragment().getView(), R.id.tv_support1);
        assertTrue(AppHost.waitFor(() -> "送礼成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        Backend.Call sent = backend.lastCall("/app/paycall/send_gift.php");
        assertEquals("2001", sent.params.get("user_id"));
        assertEquals("7", sent.params.get("gid"));
        assertEquals("1", sent.params.get("num"));
        // The balance of 100 minus the gift price of 10 shows as 90.
        assertTrue(AppHost.visibleTexts(main).contains("90"));
    }

    @Test
    public void aGiftBeyondTheBalanceOpensRechargeAndSendsNothing() throws Exception {
        backend.reply("/app/index/ranking.php", STAR_RANK);
        // A balance of 5 is below the gift price of 10.
        LdpZMainActivity main = start(5, 0);
        main.findViewById(R.id.rl_rank).performClick();
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(main).contains("小红"), 5000));
        giftFrom(main.getRankListFragment().getView(), R.id.tv_support2);
        assertEquals("您的金币不足，请先充值", ShadowToast.getTextOfLatestToast());
        assertEquals(LdpZMembershipActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        // No send_gift request was made at all, so the balance check runs in the app before
        // anything is sent.
        assertNull(backend.lastCall("/app/paycall/send_gift.php"));
    }

    @Test
    public void fortuneBoardMarksTheUserNotOnTodaysRankAndGuardBoardOpensTheAnchor() throws Exception {
        LdpZMainActivity main = start(0, 0);
        // The rank reply only has to be in place before the tab is tapped; the login in start does
        // not fetch the ranking.
        backend.reply("/app/index/ranking.php", STAR_RANK);
        main.findViewById(R.id.rl_rank).performClick();
        assertTrue(AppHost.waitFor(() -> backend.lastCall("/app/index/ranking.php") != null, 5000));
        // The fortune tab reloads the ranking with sub_type 1, and the page for that type is found
        // next by its argument.
        main.getRankListFragment().getView().findViewById(R.id.tv_fortune).performClick();
        assertTrue(AppHost.waitFor(() -> "1".equals(backend.lastCall("/app/index/ranking.php").params.get("sub_type")), 5000));
        View fortune = page(main, RankInfoFragment.class, 1);
        // The wait lasts until the fortune page has inflated its support view, so the visibility
        // checks below read a built page.
        assertTrue(AppHost.waitFor(() -> fortune.findViewById(R.id.tv_support1) != null, 5000));
        assertEquals(View.VISIBLE, fortune.findViewById(R.id.tv_no_on_rank).getVisibility());
        assertEquals(View.GONE, fortune.findViewById(R.id.tv_support1).getVisibility());

        // The guard board reply uses all_rank, and each entry nests a user_info with its own uid
        // and, for the first entry only, a nickname.
        backend.reply("/app/index/ranking.php", "{\"code\":200,\"data\":{\"result\":1,\"all_rank\":[{\"user_id\":\"2003\","
                + "\"nickname\":\"小青\",\"score\":\"520\",\"user_info\":{\"uid\":\"1009\",\"user_nickname\":\"老王\"}},"
                + "{\"user_id\":\"2004\",\"nickname\":\"小紫\",\"score\":\"300\",\"user_info\":{\"uid\":\"1010\"}}]}}");
        main.getRankListFragment().getView().findViewById(R.id.tv_guard_rank).performClick();
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(main).contains("老王"), 5000));
        assertEquals("8", backend.lastCall("/app/index/ranking.php").params.get("sub_type"));
        // Both the nested nickname 老王 and the score 520 are shown.
        assertTrue(AppHost.visibleTexts(main).contains("520"));
        page(main, GuardRankFragment.class, -1).findViewById(R.id.iv_anchor1).performClick();
        Intent details = AppHost.nextStarted();
        assertEquals(LdpZUserDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The anchor tap opens the ranked user 2003, not the nested uid 1009.
        assertEquals("2003", details.getStringExtra("USER_ID"));
    }

    @Test
    public void tappingARankedUserWithoutASexOpensTheirProfile() throws Exception {
        // The replace matches only the end of day_rank, adding 2003 and then 2009; the 2009 entry
        // has no sex field.
        backend.reply("/app/index/ranking.php", STAR_RANK.replace("\"sex\":\"2\"}],",
                "\"sex\":\"2\"},{\"user_id\":\"2003\",\"nickname\":\"小青\",\"sex\":\"2\"},{\"user_id\":\"2009\",\"nickname\":\"小四\"}],"));
        LdpZMainActivity main = start(0, 0);
        main.findViewById(R.id.rl_rank).performClick();
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(main).contains("小四"), 5000));
        UserListHost.click(main, "小四");
        Intent details = AppHost.nextStarted();
        assertEquals(LdpZUserDetailsActivity.class.getName(), details.getComponent().getClassName());
        // A user with no sex field still opens a profile, carrying the id 2009.
        assertEquals("2009", details.getStringExtra("USER_ID"));
    }

    @Test
    public void homeRankingIconOpensTheBoardsAndAFailedRankShowsTheServersWords() throws Exception {
        LdpZMainActivity main = start(0, 0);
        // A result of 0 makes the app show the reply's desc as a toast.
        backend.reply("/app/index/ranking.php", "{\"code\":200,\"desc\":\"榜单更新中\",\"data\":{\"result\":0}}");
        main.findViewById(R.id.ivRanking).performClick();
        LdpZRankingActivity ranking = AppHost.follow(LdpZRankingActivity.class, 3000);
        assertTrue(AppHost.waitFor(() -> "榜单更新中".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The ranking screen opened from the home icon has the guard board tab too.
        assertNotNull(ranking.findViewById(R.id.tv_guard_rank));
    }

    @Test
    public void discoveryRankTabSendsAGiftFromItsStarBoard() throws Exception {
        backend.reply("/app/index/ranking.php", STAR_RANK);
        LdpZMainActivity main = start(100, 0);
        main.findViewById(R.id.rl_discovery).performClick();
        AppHost.run(500);
        // The discovery fragment is found by its class name used as the tag.
        View discovery = main.getSupportFragmentManager().findFragmentByTag(DiscoveryFragment.class.getName()).getView();
        discovery.findViewById(R.id.tv_rank).performClick();
        // The star board on discovery is a RankInfo2Fragment with type 2, unlike the
        // RankInfoFragment pages of the rank tab.
        View star = page(main, RankInfo2Fragment.class, 2);
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(main).contains("ID：2002"), 5000));
        // tv_support_2 is the second ranked user, so the gift goes to 2002.
        giftFrom(star, R.id.tv_support_2);
        assertTrue(AppHost.waitFor(() -> "送礼成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("2002", backend.lastCall("/app/paycall/send_gift.php").params.get("user_id"));
    }

    @Test
    public void intimacyBoardOfAProfileShowsItsWeeklyRank() throws Exception {
        // Only the login matters here; the intimacy screen is built directly below rather than
        // opened through the app.
        start(0, 0);
        backend.reply("/app/index/ranking.php", "{\"code\":200,\"data\":{\"result\":1,\"day_rank\":[],"
                + "\"week_rank\":[{\"user_id\":\"1012\",\"nickname\":\"老李\",\"level\":\"12\"}],\"all_rank\":[]}}");
        // The user id is passed as an int extra, and the request carries it as user_id "2001"
        // along with sub_type 7.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LdpZIntimateRankActivity.class).putExtra("userId", 2001);
        LdpZIntimateRankActivity intimate = Robolectric.buildActivity(LdpZIntimateRankActivity.class, intent).setup().get();
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(intimate).contains("老李"), 5000));
        Backend.Call call = backend.lastCall("/app/index/ranking.php");
        assertEquals("7", call.params.get("sub_type"));
        assertEquals("2001", call.params.get("user_id"));
    }

    /** The view of the page of this class (and rank type, or -1 for any) among the fragments shown. */
    static View page(LdpZMainActivity main, Class<? extends Fragment> cls, int type) {
        View found = find(main.getSupportFragmentManager().getFragments(), cls, type);
        // The class's simple name is the failure message, so a missing page names the fragment
        // that was not found.
        assertNotNull(cls.getSimpleName(), found);
        return found;
    }

    /**
     * Depth-first: a fragment that matches and has a view wins before its own children are
     * searched, and siblings come after the whole subtree.
     */
    private static View find(java.util.List<Fragment> fragments, Class<? extends Fragment> cls, int type) {
        for (Fragment f : fragments) {
            // A negative type skips the argument check; with a type of 0 or more, each fragment of
            // the class that is reached must have arguments.
            if (cls.isInstance(f) && (type < 0 || f.getArguments().getInt("type") == type) && f.getView() != null) {
                return f.getView();
            }
            // Only added fragments are searched inside, since getChildFragmentManager throws
            // IllegalStateException on a fragment that is not attached.
            View inner = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), cls, type) : null;
            if (inner != null) {
                return inner;
            }
        }
        // null once no fragment in this list or below it matches; page turns that into an
        // assertion failure.
        return null;
    }
}
