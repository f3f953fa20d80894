/*
 * Opens a user's profile from the home list through UserListHost and checks what it shows. This
 * covers the detail rows, the VIP gate on the contact and on later photos, the gallery opened from
 * the album and from the header, and the video list that leads to the player. Each test starts a
 * fresh backend and grants runtime permissions. UserListHost.openProfile signs in the viewer from
 * the given JSON and returns the open details screen. Two tests change UserListHost.INFO by string
 * replacement to alter the profile data.
 */
package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.UserListHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import standin.AppHost;
import standin.Backend;

/** A user's profile from the home list: details, photos (gallery), videos. */
@RunWith(RobolectricTestRunner.class)
public class LdpZUserDetailsActivityTest {

    /**
     * Started fresh in setUp and closed in tearDown, so no recorded call outlives a test.
     */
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
    public void theProfileShowsDetailsPhotosAndVideos() throws Exception {
        // One video row for the profile owner, with id 7, five clicks and status 1, so the video
        // grid holds a single item to tap.
        backend.reply("/app/mailbox/video_list.php", UserListHost.ok("[{\"id\":7,\"url\":\"https://localhost/v.mp4\","
                + "\"first_photo\":\"https://localhost/v.jpg\",\"click\":5,\"status\":1,\"is_show\":1}]"));
        // The viewer has no VIP field and 100 coins. The opened profile belongs to user 2001, as
        // the user_info request shows.
        LdpZUserDetailsActivity details = UserListHost.openProfile(backend, "{\"id\":1001,\"session_id\":\"s-1\",\"nickname\":\"阿月\",\"sex\":1,\"gift_count\":100}");
        assertEquals("2001", backend.lastCall("/app/index/user_info.php").params.get("user_id"));
        List<String> texts = AppHost.visibleTexts(details);
        // The visible texts are passed as the failure message, so a miss lists everything that was
        // on screen.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("小雪", "可视频", "88", "120", "12", "30金币/分钟", "资料", "相册", "视频",
                "爱笑的女孩", "阿山", "守护值：500", "身高 165cm", "年龄 22", "星座 白羊座", "职业 设计师")));
        // Seeing the contact needs VIP: a non-VIP gets the VIP prompt and nothing is asked.
        details.findViewById(R.id.tv_check_wx).performClick();
        AppHost.run(300);
        assertTrue(AppHost.visibleTexts(details).containsAll(Arrays.asList("开通VIP后才能查看联系方式", "开通VIP")));
        // A null shows the contact request was never sent for a viewer without VIP.
        assertEquals(null, backend.lastCall("/app/index/user_check_weixin.php"));

        // Further down: the impression labels and the received gifts.
        RecyclerView rows = (RecyclerView) ((ViewGroup) details.findViewById(R.id.recycler_view)).getChildAt(0);
        // The RecyclerView only binds rows near the visible area, so scrolling to position 3 is
        // needed before the label and gift rows exist.
        rows.scrollToPosition(3);
        AppHost.run(300);
        // The received-gift header carries a count of 3.
        assertTrue(AppHost.visibleTexts(details).containsAll(Arrays.asList("温柔", "活泼", "收到礼物 (3)")));

        // Photos: the first opens the gallery at 1/2 with the video-call price.
        UserListHost.click(details, "相册");
        AppHost.run(300);
        AbsListView album = details.findViewById(R.id.gv_gallery);
        // The album shows two photos, so the gallery index runs from 1/2 to 2/2.
        assertEquals(2, album.getAdapter().getCount());
        album.performItemClick(album.getChildAt(0), 0, 0);
        LdpZUserDetailGalleryActivity gallery = AppHost.follow(LdpZUserDetailGalleryActivity.class, 5000);
        // The video-call price shown in the gallery matches the 30 per minute on the profile.
        assertTrue(AppHost.visibleTexts(gallery).containsAll(Arrays.asList("1/2", "视频聊天 30 金币/分钟")));
        // The second photo is for VIPs only: swiping to it brings the VIP prompt.
        ((androidx.viewpager.widget.ViewPager) gallery.findViewById(R.id.vp_gallery)).setCurrentItem(1);
        AppHost.run(300);
        // The viewer is not VIP, so moving to the second of two photos shows the VIP prompt with
        // the 2/2 index.
        assertTrue(AppHost.visibleTexts(gallery).containsAll(Arrays.asList("2/2", "开通VIP后才能查看更多照片")));

        // Videos: the list of this user's videos; a tap opens the player with the user's card.
        UserListHost.click(details, "视频");
        AbsListView videos = details.findViewById(R.id.gv_video);
        // The adapter is set only after video_list returns, so the test waits for it before
        // tapping.
        AppHost.waitFor(() -> videos.getAdapter() != null, 5000);
        assertEquals("2001", backend.lastCall("/app/mailbox/video_list.php").params.get("user_id"));
        videos.performItemClick(videos.getChildAt(0), 0, 0);
        LdpZDynamicVideoActivity player = AppHost.follow(LdpZDynamicVideoActivity.class, 5000);
        // The player receives the profile owner's data as an extra, and this is how it can show
        // the user's card text.
        assertNotNull(player.getIntent().getStringExtra(LdpZDynamicVideoActivity.TAG_USER_INFO));
        AppHost.run(500);
        assertTrue(AppHost.visibleTexts(player).contains("爱笑的女孩"));
    }

    @Test
    public void thePhotoAfterOneWithoutAPathOpensTheGalleryOnItself() throws Exception {
        // A photo with empty thumb and path is put first in the photos list. Tapping the header's
        // first child must still open the gallery at 2/2, the position of the photo that follows
        // the pathless one.
        LdpZUserDetailsActivity details = UserListHost.openProfile(backend, "{\"id\":1001,\"session_id\":\"s-1\",\"nickname\":\"阿月\",\"sex\":1}",
                UserListHost.INFO.replace("\"photos\":[", "\"photos\":[{\"id\":\"9\",\"uid\":\"2001\",\"thumb\":\"\",\"path\":\"\",\"is_recommend\":0},"));
        ViewGroup header = details.findViewById(R.id.vp_ad);
        AppHost.waitFor(() -> header.getChildCount() > 0, 5000);
        header.getChildAt(0).performClick();
        LdpZUserDetailGalleryActivity gallery = AppHost.follow(LdpZUserDetailGalleryActivity.class, 5000);
        // The visible texts are the failure message, so a wrong index is shown in the report.
        assertTrue(AppHost.visibleTexts(gallery).toString(), AppHost.visibleTexts(gallery).contains("2/2"));
    }

    @Test
    public void aUserWithTwoImpressionLabelsShowsBoth() throws Exception {
        LdpZUserDetailsActivity details = UserListHost.openProfile(backend, "{\"id\":1001,\"session_id\":\"s-1\",\"nickname\":\"阿月\",\"sex\":1}",
                UserListHost.INFO.replace(",{\"id\":\"3\",\"content\":\"可爱\",\"color\":\"#FFCC00\"}", ""));
        RecyclerView rows = (RecyclerView) ((ViewGroup) details.findViewById(R.id.recycler_view)).getChildAt(0);
        rows.scrollToPosition(3);
        // As in the first test, the labels exist only once the list has been scrolled to bind the
        // lower rows.
        AppHost.run(300);
        assertTrue(AppHost.visibleTexts(details).containsAll(Arrays.asList("温柔", "活泼")));
    }
}
