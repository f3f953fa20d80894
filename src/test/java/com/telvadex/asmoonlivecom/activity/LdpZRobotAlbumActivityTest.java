/*
 * Walks one journey across the profile, video call, random match and album screens. call.php
 * answers result 0, so the call screen finishes, and the test delivers its result to the profile
 * itself with receiveResult. The profile then shows a guide with 随机匹配. A match.php reply of result
 * 0 leads to an offer of the album, which loads photo_view.php for user 2001. After match.php is
 * re-stubbed with result 1 and a user, the same tap starts a video call screen for her.
 */
package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.UserListHost;
import com.telvadex.asmoonlivecom.bean.Call;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import standin.AppHost;
import standin.Backend;

/**
 * The free (random) match offered when a called user is offline; with nobody free the app offers the
 * album of photos (ImageWatcher), and a match starts a call screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LdpZRobotAlbumActivityTest {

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
    public void anOfflineCallLeadsToARandomMatchAndTheAlbum() throws Exception {
        // Result 0 makes the call screen finish on its own. The desc text is not checked anywhere.
        backend.reply("/app/paycall/call.php", "{\"code\":200,\"desc\":\"对方不在线\",\"data\":{\"result\":0}}");
        backend.reply("/app/paycall/match.php", "{\"code\":200,\"desc\":\"ok\",\"data\":{\"result\":0}}");
        // Two visible photos of user 2001. The grid wait and the "2/2" counter below depend on
        // this count.
        backend.reply("/app/index/photo_view.php", UserListHost.ok("[{\"id\":\"1\",\"uid\":\"2001\",\"thumb\":\"https://localhost/t1.jpg\","
                + "\"path\":\"https://localhost/p1.jpg\",\"visible\":1},{\"id\":\"2\",\"uid\":\"2001\",\"thumb\":\"https://localhost/t2.jpg\","
                + "\"path\":\"https://localhost/p2.jpg\",\"visible\":1}]"));
        LdpZUserDetailsActivity details = UserListHost.openProfile(backend,
                "{\"id\":1001,\"session_id\":\"s-1\",\"nickname\":\"阿月\",\"sex\":1,\"gift_count\":100}");

        // The video call: the server says she is not there, so the call screen hands back its guide.
        details.findViewById(R.id.btn_video).performClick();
        LdpZVideoChatViewActivity callScreen = AppHost.follow(LdpZVideoChatViewActivity.class, 5000);
        assertTrue(AppHost.waitFor(callScreen::isFinishing, 8000));
        // Hands the finished call screen's result code and intent back to the profile. This is
        // what makes the profile show the guide.
        shadowOf(details).receiveResult(callScreen.getIntent(), shadowOf(callScreen).getResultCode(), shadowOf(callScreen).getResultIntent());
        AppHost.run(300);
        assertTrue(AppHost.visibleTexts(details).containsAll(Arrays.asList("小姐姐已被其他小哥哥抢走了哦, 快去寻找一位有缘人吧", "随机匹配")));

        // Random match: nobody is free, so the app offers a look at the album.
        UserListHost.click(details, "随机匹配");
        AppHost.waitFor(() -> backend.lastCall("/app/paycall/match.php") != null, 5000);
        AppHost.run(300);
        // The random match request is sent with type 1.
        assertEquals("1", backend.lastCall("/app/paycall/match.php").params.get("type"));
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(details).contains("查看相册"), 5000));
        UserListHost.click(details, "查看相册");
        LdpZRobotAlbumActivity album = AppHost.follow(LdpZRobotAlbumActivity.class, 5000);
        GridView grid = album.findViewById(R.id.robot_album);
        // Waits until the adapter is set and the grid holds both photos as children.
        AppHost.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 2, 5000);
        // The album is loaded for 2001, the owner of the profile.
        assertEquals("2001", backend.lastCall("/app/index/photo_view.php").params.get("user_id"));
        assertTrue(AppHost.visibleTexts(album).contains("小雪"));
        // A photo opens the picture viewer; back closes it first.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        AppHost.run(100);
        assertTrue(AppHost.visibleTexts(album).contains("2/2"));
        // The first back press closes only the viewer. The album activity stays open.
        album.onBackPressed();
        assertTrue(!AppHost.visibleTexts(album).contains("2/2") && !album.isFinishing());

        // When someone is free, the random match starts the call screen with her.
        backend.reply("/app/paycall/match.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":{\"user_id\":\"2005\",\"nickname\":\"小晴\","
                + "\"sex\":\"2\",\"head_image\":\"\",\"video_price\":\"40\",\"audio_price\":\"20\",\"is_call_mass\":0,\"type\":1}}}");
        // The guide has to be shown again, so the same stored result is delivered once more before
        // the second 随机匹配 tap.
        shadowOf(details).receiveResult(callScreen.getIntent(), shadowOf(callScreen).getResultCode(), shadowOf(callScreen).getResultIntent());
        AppHost.run(300);
        UserListHost.click(details, "随机匹配");
        LdpZVideoChatViewActivity matched = AppHost.follow(LdpZVideoChatViewActivity.class, 5000);
        Call call = (Call) matched.getIntent().getSerializableExtra("CALL");
        assertEquals("2005", call.getAVideo().getId());
        // The reply's video_price string "40" arrives in the Call as the int 40.
        assertEquals(40, call.getAVideo().getVideoPrice());
    }
}
