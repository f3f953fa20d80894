/*
 * Robolectric tests of the quick match, each run against a fresh local Backend that setUp starts,
 * points the app at and grants permissions for, and that tearDown closes. The guide test stubs the
 * banner and free-call replies, follows banner → guide → matching screen, then polls started
 * intents until the video chat screen appears and checks the Call it carries. The other two tests
 * click the home match button with too few coins or under a forced-VIP config, and check the
 * prompt shown in place of a match.
 */
package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.UserListHost;
import com.telvadex.asmoonlivecom.bean.Call;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import standin.AppHost;
import standin.Backend;

/** The quick match from the home list (and from the match guide a banner opens); a match starts a video call. */
@RunWith(RobolectricTestRunner.class)
public class LdpZMatchingActivityTest {

    /**
     * User JSON whose two %d slots are gift_count and noble; for example String.format(MAN, 5, 0)
     * gives a non-noble user with 5 coins, which is below the match_gift_count of 10 the tests
     * pass to UserListHost.start.
     */
    private static final String MAN = "{\"id\":1001,\"session_id\":\"s-1\",\"nickname\":\"阿月\",\"sex\":1,\"gift_count\":%d,\"noble\":%d}";

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // A new backend per test, so replies stubbed in one test never reach another.
        backend = new Backend(new File("stubs/backend/data")).start();
        AppHost.pointAt(backend);
        AppHost.grantRuntimePermissions();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void aMatchFoundFromTheGuideStartsAVideoCall() throws Exception {
        // The banner links to the match guide (a screen with no other entry).
        String link = Base64.getEncoder().encodeToString(
                "android://com.telvadex.asmoonlivecom.activity.LdpZGuideMatchActivity".getBytes(StandardCharsets.UTF_8));
        // The banner's link is the Base64 text built just above; the test depends on the click
        // turning it into the guide screen, which AppHost.follow then waits for.
        backend.reply("/app/index/banner.php", UserListHost.ok("[{\"id\":1,\"img\":\"https://localhost/b.png\",\"link\":\"" + link + "\",\"title\":\"匹配\"}]"));
        // The free-call list here is a single object rather than an array; its uid, nickname and
        // video_price are what the Call extra must carry later.
        backend.reply("/app/paycall/free.php", "{\"code\":200,\"desc\":\"ok\",\"data\":{\"total\":1,\"list\":{\"uid\":\"2001\","
                + "\"head_image\":\"\",\"nickname\":\"小雪\",\"video_price\":\"30\",\"audio_price\":\"10\"}}}");
        // 100 coins against a match price of 10, and noble 0 with an empty config, so neither the
        // coin check nor the VIP check stops the match.
        LdpZMainActivity main = UserListHost.start(backend, String.format(MAN, 100, 0), "{}", "{\"match_gift_count\":10}");
        ViewPager banner = main.findViewById(R.id.home_viewPager).findViewById(R.id.vp_ad);
        // The banner fills in asynchronously; clicking before it has a child page would mean
        // calling performClick on null.
        AppHost.waitFor(() -> banner.getAdapter() != null && banner.getChildCount() > 0, 5000);
        banner.getChildAt(0).performClick();
        LdpZGuideMatchActivity guide = AppHost.follow(LdpZGuideMatchActivity.class, 5000);
        guide.findViewById(R.id.tv_start_matching).performClick();

        LdpZMatchingActivity matching = AppHost.follow(LdpZMatchingActivity.class, 5000);
        // The target image turning visible marks a found match; up to 8 seconds are allowed for
        // it.
        assertTrue(AppHost.waitFor(() -> matching.findViewById(R.id.iv_target).getVisibility() == View.VISIBLE, 8000));
        assertNotNull(backend.lastCall("/app/paycall/free.php"));
        Intent callIntent = null;
        // Poll for up to 8 seconds: each round runs the looper for 100 ms, takes the next started
        // intent and keeps it only if it names the video chat screen, so other intents started on
        // the way are passed over.
        long end = System.currentTimeMillis() + 8000;
        while (callIntent == null && System.currentTimeMillis() < end) {
            AppHost.run(100);
            Intent next = AppHost.nextStarted();
            if (next != null && LdpZVideoChatViewActivity.class.getName().equals(next.getComponent().getClassName())) {
                callIntent = next;
            }
        }
        assertNotNull(callIntent);
        Call call = (Call) callIntent.getSerializableExtra("CALL");
        assertEquals("2001", call.getAVideo().getId());
        assertEquals("小雪", call.getAVideo().getName());
        assertEquals(30, call.getAVideo().getVideoPrice());
        // The callFromVideo flag must be set true; false is only the default passed to
        // getBooleanExtra.
        assertTrue(callIntent.getBooleanExtra("callFromVideo", false));
    }

    @Test
    public void theHomeMatchButtonAsksForCoinsOrVipFirst() throws Exception {
        // Too few coins for the match price: the recharge prompt.
        LdpZMainActivity main = UserListHost.start(backend, String.format(MAN, 5, 0), "{}", "{\"match_gift_count\":10}");
        matchButton(main).performClick();
        AppHost.run(300);
        // With 5 coins against a price of 10 the recharge prompt appears, and its text carries the
        // 10 from match_gift_count.
        assertTrue(AppHost.visibleTexts(main).containsAll(java.util.Arrays.asList("您的余额低于10金币，无法开启一键匹配", "去充值")));
        // Nothing is started: the prompt replaces the matching screen.
        assertEquals(null, AppHost.nextStarted());
    }

    @Test
    public void withForcedVipANonVipGetsTheVipPrompt() throws Exception {
        // Enough coins (100) but noble 0 under call_force_vip 1, so the VIP check is the one that
        // stops the match.
        LdpZMainActivity main = UserListHost.start(backend, String.format(MAN, 100, 0), "{\"call_force_vip\":1}", "{\"match_gift_count\":10}");
        matchButton(main).performClick();
        AppHost.run(300);
        assertTrue(AppHost.visibleTexts(main).containsAll(java.util.Arrays.asList("开通VIP后才能发起视频通话", "开通VIP")));
    }

    /** The match button of the hot tab, the one shown first. */
    private static View matchButton(LdpZMainActivity main) {
        // Starts from child 0 as a fallback, then takes the page that holds the hot list and whose
        // left edge equals the pager's scroll offset, which is the page on screen; ViewPager child
        // order alone does not tell which page that is.
        ViewGroup pager = main.findViewById(R.id.home_viewPager);
        View hotPage = ((ViewPager) pager).getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.findViewById(R.id.pull_refresh_list_home_right) != null && page.getLeft() == pager.getScrollX()) {
                hotPage = page;
            }
        }
        return hotPage.findViewById(R.id.tvVideoChat);
    }
}
