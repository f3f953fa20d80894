/*
 * Robolectric tests that drive the game web screen, its page bridge and the rank page against a
 * local backend answering HTTP calls and websocket frames. setUp logs out, resets process state,
 * starts a new backend and points the app at it, and tearDown undoes these steps in the same way.
 * openGame edits the session JSON, starts the main screen and taps through the Mine tab to the
 * game. The tests then act as the page (callPage, shouldOverrideUrlLoading) or as the server
 * (backend.send, backend.reply). They check what comes back through the shadow WebView's last
 * loaded URL, toasts, started intents and the frames the backend received.
 */
package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.dialog.GameHelpDialog;
import com.telvadex.asmoonlivecom.util.ChatSession;
import com.telvadex.asmoonlivecom.util.UpgradeUtilTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.AppHost;
import standin.Backend;

/** The H5 game from the Mine tab with its JS bridge and its chat over the websocket; the rank page. */
@RunWith(RobolectricTestRunner.class)
public class LdpZBaseWebActivityTest {

    /**
     * Each test gets its own instance from setUp, so replies registered with backend.reply are
     * tied to that one test.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Runs before the backend starts so the test opens logged out and in fresh process state,
        // whatever an earlier test left behind.
        ChatSession.logOut();
        UpgradeUtilTest.freshProcess();
        backend = new Backend(new File("stubs/backend/data")).start();
        // The app is pointed at the backend only after start() has returned it running.
        AppHost.pointAt(backend);
        AppHost.grantRuntimePermissions();
    }

    @After
    public void tearDown() throws Exception {
        // Repeats the reset of setUp so the next test class also starts clean; the backend is
        // closed last.
        ChatSession.logOut();
        UpgradeUtilTest.freshProcess();
        backend.close();
    }

    /** Starts the app as a man of level 3 with game chat open from level 1 and opens the game on the Mine tab. */
    private LdpZBaseWebActivity openGame(int id) throws Exception {
        // Adds the level just before the closing brace, e.g. {"id":4601} becomes
        // {"id":4601,"level":3}. String.replace changes every "}" in the string.
        String user = ChatSession.man(id).replace("}", ",\"level\":3}");
        // The literal "game":{} must appear in the session for this replace to turn chat, game and
        // chat level 1 on; if it is absent the switches stay unset.
        LdpZMainActivity main = LdpZWebActivityTest.start(backend, ChatSession.session(user)
                .replace("\"game\":{}", "\"game\":{\"chat_switch\":1,\"game_switch\":1,\"chat_level_switch\":1}"));
        main.findViewById(R.id.rl_setting).performClick();
        // The game row is tapped only once the Mine tab has requested the user's info.
        AppHost.waitFor(() -> backend.lastCall("/app/user/my_info.php") != null, 5000);
        main.findViewById(R.id.rl_game).performClick();
        // follow waits up to 3000 ms for the game activity to be started and returns it.
        return AppHost.follow(LdpZBaseWebActivity.class, 3000);
    }

    private static String lastUrl(LdpZBaseWebActivity game) {
        // Last URL handed to the WebView. The tests also use it to see the javascript: calls the
        // activity makes into the page.
        return shadowOf((WebView) game.mWebView).getLastLoadedUrl();
    }

    @Test
    public void theGameLoadsWithTheUsersParametersAndItsChatGoesOverTheWebsocket() throws Exception {
        LdpZBaseWebActivity game = openGame(4601);
        // uid 4601 and sex 1 come from the session built in openGame. The version_code value is
        // left open by checking only the prefix.
        assertTrue(lastUrl(game), lastUrl(game).startsWith("http://games.example/web-mobile/?gameId=1001&noTransparent=1&show=0&debug=0"
                + "&uid=4601&sex=1&version_code="));
        // The session id s-4601 follows the user id that ChatSession.session was given.
        assertTrue(lastUrl(game), lastUrl(game).contains("&sessionId=s-4601&channel="));
        assertEquals(View.GONE, game.findViewById(R.id.rl_header).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.iv_game_close).getVisibility());
        // Script served over plain HTTP into a secure page doesn't run beside the app's bridge.
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, game.mWebView.getSettings().getMixedContentMode());

        // The page reports its layout: the chat opens for a user above the chat level.
        LdpZWebActivityTest.callPage(game.mWebView, "JsCallSDK", "{\"key\":\"gameInfo\",\"data\":{\"height\":300}}");
        // Sending gameInfo with a height of 300 is what makes the chat panel appear. waitFor polls
        // for up to 3000 ms and returns whether the condition came true.
        assertTrue(AppHost.waitFor(() -> game.findViewById(R.id.ll_game_chat).getVisibility() == View.VISIBLE, 3000));
        // A type-2 html_notice is rendered from its nickname and gold. A chat_msg is rendered as
        // nickname, full-width colon, then content.
        backend.send("{\"event\":\"html_notice\",\"data\":{\"key\":\"html_notice\",\"type\":2,"
                + "\"msg\":{\"nickname\":\"小明\",\"gold\":100,\"type\":2}}}");
        backend.send("{\"event\":\"html_notice\",\"data\":{\"key\":\"chat_msg\",\"msg\":{\"nickname\":\"小红\","
                + "\"content\":\"好运\",\"type\":0,\"level\":0}}}");
        ListView chat = game.findViewById(R.id.lv_game_chat);
        // A count of 2 shows that both frames became list rows.
        assertTrue(AppHost.waitFor(() -> chat.getAdapter().getCount() == 2, 5000));
        // Lets the list lay out its rows before the visible texts are read.
        AppHost.run(100);
        assertTrue(AppHost.visibleTexts(game).toString(), AppHost.visibleTexts(game).containsAll(
                java.util.Arrays.asList("恭喜 小明 赢得 100 金币", "小红：好运")));
        // A game frame of type 1 goes on to the page.
        backend.send("{\"event\":\"html_notice\",\"data\":{\"key\":\"html_notice\",\"type\":1,\"msg\":{\"round\":7}}}");
        // A type-1 frame is not shown in the chat. Its msg is passed to the page as a
        // javascript:cc.send('…') URL.
        assertTrue(AppHost.waitFor(() -> lastUrl(game).startsWith("javascript:cc.send('"), 5000));
        assertTrue(lastUrl(game).contains("\"round\":7"));

        // The user writes in the game chat.
        game.findViewById(R.id.tv_input_chat).performClick();
        ((EditText) game.findViewById(R.id.et_reply_content)).setText("冲呀");
        game.findViewById(R.id.tv_send).performClick();
        // The frame the app sends must carry the event name, the game id as the string "1001" and
        // the uid as a number.
        assertTrue(AppHost.waitFor(() -> backend.framesReceived().stream().anyMatch(f -> f.contains("\"content\":\"冲呀\"")), 5000));
        String sent = backend.framesReceived().stream().filter(f -> f.contains("冲呀")).findFirst().get();
        assertTrue(sent, sent.contains("\"event\":\"html_notice\"") && sent.contains("\"game_id\":\"1001\"") && sent.contains("\"uid\":4601"));

        // Closing the game tells the server the user left it.
        game.findViewById(R.id.iv_game_close).performClick();
        AppHost.run(100);
        // Destroy is called by hand so that the logout frame, with this game's id, can be awaited
        // afterwards.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(game);
        assertTrue(AppHost.waitFor(() -> backend.framesReceived().stream().anyMatch(f -> f.contains("\"key\":\"logout\"")
                && f.contains("\"game_id\":\"1001\"")), 5000));
    }

    @Test
    public void thePagesCallsShowToastsHelpRechargeProfilesAndGifts() throws Exception {
        LdpZBaseWebActivity game = openGame(4602);
        LdpZWebActivityTest.callPage(game.mWebView, "JsCallSDK", "{\"key\":\"toast\",\"data\":{\"desc\":\"本局已结束\"}}");
        // The toast key shows the page's desc as a toast.
        assertTrue(AppHost.waitFor(() -> "本局已结束".equals(ShadowToast.getTextOfLatestToast()), 3000));
        LdpZWebActivityTest.callPage(game.mWebView, "JsCallSDK", "{\"key\":\"help\",\"data\":{\"url\":\"https://localhost/help.html\"}}");
        AppHost.run(100);
        // The cast fails if the latest dialog is not the help dialog.
        GameHelpDialog help = (GameHelpDialog) ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertEquals("https://localhost/help.html", shadowOf((WebView) help.findViewById(R.id.wv_help)).getLastLoadedUrl());
        help.dismiss();
        // The page's recharge button opens the recharge screen for the game.
        LdpZWebActivityTest.callPage(game.mWebView, "JsCallSDK", "{\"key\":\"recharge\",\"data\":{\"isHint\":0}}");
        LdpZMembershipActivity recharge = AppHost.follow(LdpZMembershipActivity.class, 3000);
        // 33 is the order_from_type the recharge screen receives when it is opened from the game.
        assertEquals(33, recharge.getIntent().getExtras().getInt("order_from_type"));
        // A jumpother:// link to a player opens the profile.
        shadowOf(game.mWebView).getWebViewClient().shouldOverrideUrlLoading(game.mWebView,
                "jumpother://{\"type\":1,\"data\":{\"uid\":2001}}");
        Intent profile = AppHost.nextStarted();
        assertEquals(LdpZUserDetailsActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("2001", profile.getExtras().getString("USER_ID"));
        // A link to give a player a gift opens the gift panel; the chosen gift is sent to that player.
        backend.reply("/app/paycall/gift_list.php", "{\"code\":200,\"data\":{\"result\":1,"
                + "\"msg\":[{\"id\":7,\"name\":\"玫瑰\",\"price\":10,\"img\":\"\"}]}}");
        backend.reply("/app/paycall/send_gift.php", "{\"code\":200,\"data\":{\"result\":1}}");
        // Type 3 carries the uid as a string and a percent-encoded nickname.
        shadowOf(game.mWebView).getWebViewClient().shouldOverrideUrlLoading(game.mWebView,
                "jumpother://{\"type\":3,\"data\":{\"uid\":\"2001\",\"nickname\":\"%E5%B0%8F%E9%9B%AA\",\"head_image\":\"\"}}");
        View panel = game.findViewById(R.id.panel);
        androidx.viewpager.widget.ViewPager pages = panel.findViewById(R.id.vp);
        // The panel counts as ready only once the pager has built a grid page with at least one
        // gift cell.
        assertTrue(AppHost.waitFor(() -> panel.getVisibility() == View.VISIBLE && pages.getChildCount() > 0
                && ((android.widget.GridView) pages.getChildAt(0)).getChildCount() > 0, 5000));
        panel.findViewById(R.id.tv_present).performClick();
        assertTrue(AppHost.waitFor(() -> "送礼成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // user_id comes from the link's uid, and gid comes from the only gift in the list.
        assertEquals("2001", backend.lastCall("/app/paycall/send_gift.php").params.get("user_id"));
        assertEquals("7", backend.lastCall("/app/paycall/send_gift.php").params.get("gid"));
    }

    @Test
    public void theRankPageFromABannerShowsTheConfiguredPageForTheUsersSex() throws Exception {
        // The stub config is read and the rank URL is inserted after its "bequiet": 0 entry. If
        // that exact text is missing, the replace does nothing.
        String config = new String(Files.readAllBytes(Paths.get("stubs/backend/data/app/misc/config.php.json")), StandardCharsets.UTF_8);
        backend.reply("/app/misc/config.php", config.replace("\"bequiet\": 0", "\"bequiet\": 0, \"activity_intro_rank_url\": \"https://localhost/rank.html\""));
        String link = android.util.Base64.encodeToString(("android://" + LdpZAboutRankActivity.class.getName()).getBytes(), android.util.Base64.NO_WRAP);
        backend.reply("/app/index/banner.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":[{\"id\":1,"
                + "\"img\":\"https://localhost/b.png\",\"title\":\"等级\",\"link\":\"" + link + "\"}]}}");
        LdpZMainActivity main = LdpZWebActivityTest.start(backend, ChatSession.session(ChatSession.man(4603)));
        androidx.viewpager.widget.ViewPager banner = main.findViewById(R.id.vp_ad);
        assertTrue(AppHost.waitFor(() -> banner.getChildCount() > 0, 5000));
        // The result of this wait is not asserted. If the rank URL never arrives, the final URL
        // check fails instead.
        AppHost.waitFor(() -> "https://localhost/rank.html".equals(
                com.telvadex.asmoonlivecom.application.AppSys.getInstance().getUserConfigManager().getRankUrl()), 5000);
        banner.getChildAt(0).performClick();
        LdpZAboutRankActivity rank = AppHost.follow(LdpZAboutRankActivity.class, 3000);
        assertTrue(AppHost.visibleTexts(rank).contains("等级说明"));
        // sex=1 is appended from the man's session to the configured URL.
        assertEquals("https://localhost/rank.html?sex=1", shadowOf((WebView) rank.findViewById(R.id.wb_about_rank)).getLastLoadedUrl());
    }
}
