/*
 * Exercises the video screens end to end against a local fake backend that each test starts in
 * setUp and closes in tearDown. The show tests open the video page through openShow, which fills
 * the USER template with a VIP flag and a flower count. Those two numbers decide whether the page
 * offers a gift, a recharge prompt or a date. The other tests start their screen directly with an
 * Intent after logging in. They then drive time with clock so that call timers and settlement run
 * without real waiting.
 */
package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.AVideo;
import com.telvadex.asmoonlivecom.bean.ChatUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.AppHost;
import standin.Backend;

/** Video shows (from a banner link), unlocking and downloading a video, uploading one, and the video-talk and audio-online call screens. */
@RunWith(RobolectricTestRunner.class)
public class LdpZVideoShowActivityTest {

    /**
     * Login reply template whose two %d slots take, in order, the VIP flag and the flower (gift)
     * count, filled by String.format in openShow and the logged-in tests.
     */
    private static final String USER = "{\"id\":1001,\"session_id\":\"s-1\",\"nickname\":\"阿月\",\"sex\":1,\"phone\":\"13800000000\","
            + "\"vip\":%d,\"gift_count\":%d}";

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend(new File("stubs/backend/data")).start();
        AppHost.pointAt(backend);
        AppHost.grantRuntimePermissions();
        // Canned video details shared by all show tests: not yet bought (isbuy 0), no gifts sent,
        // and click 5, which the page shows as the play count checked in openShow; the owner uid
        // 2001 and vid 88 reappear in the gift request and the download file name.
        backend.reply("/app/video/video_info.php", "{\"code\":200,\"data\":{\"msg\":{\"uid\":\"2001\",\"vid\":\"88\",\"title\":\"海边日落\","
                + "\"url\":\"https://localhost/v/88.mp4\",\"nickname\":\"小红\",\"age\":\"22\",\"sex\":\"2\",\"place\":\"厦门\",\"idea\":\"随缘\","
                + "\"purpose\":\"交友\",\"click\":\"5\",\"isbuy\":\"0\",\"send_gift_count\":\"0\","
                + "\"date_condition\":{\"content\":\"爱笑\",\"site\":\"海边\",\"tips\":\"准时\"}}}}");
        backend.reply("/app/video/send_gift_list.php", "{\"code\":200,\"data\":{\"result\":3}}");
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * Waits up to 5 s for the no-flowers text, which shows the video details have loaded, before
     * checking the title and play count; every show test relies on the page being filled when this
     * returns.
     */
    private LdpZVideoShowActivity openShow(int vip, int flowers) throws Exception {
        LdpZVideoShowActivity show = LdpZDatingActivityTest.openFromBanner(backend, String.format(USER, vip, flowers),
                LdpZVideoShowActivity.class);
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(show).contains("该视频暂时还没有收到过鲜花"), 5000));
        assertTrue(AppHost.visibleTexts(show).contains("海边日落"));
        assertTrue(AppHost.visibleTexts(show).contains("5次播放"));
        return show;
    }

    /** Lets this much time pass on the main thread's clock. */
    private static void clock(long millis) {
        // Advances the paused main looper by this amount and runs every task that falls due, which
        // is how the call timers below tick.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    private static void confirm() {
        // Must be called only while a dialog is showing, since it clicks the confirm button of the
        // most recent one.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
    }

    @Test
    public void aFlowerUnlocksTheVideoWhichIsDownloadedAndPlayed() throws Exception {
        // No VIP but three flowers, so the give button is offered and a single flower can unlock
        // the video.
        LdpZVideoShowActivity show = openShow(0, 3);
        // The gift reply is registered before the click so the request it triggers gets it; it
        // reports two flowers left after spending one.
        backend.reply("/app/user/send_gift.php", "{\"code\":200,\"data\":{\"result\":1,\"msg\":{\"user_gift_count\":2}}}");
        show.findViewById(R.id.tv_give).performClick();
        confirm();
        assertTrue(AppHost.waitFor(() -> "送礼成功，视频下载完成将自动播放！".equals(ShadowToast.getTextOfLatestToast()), 5000));
        Backend.Call flower = backend.lastCall("/app/user/send_gift.php");
        assertEquals("2001", flower.params.get("receive_uid"));
        assertEquals("1", flower.params.get("count"));
        // Once the video is bought the give button is hidden, and the viewer's own nickname shows
        // on the page.
        assertEquals(View.GONE, show.findViewById(R.id.tv_give).getVisibility());
        assertTrue(AppHost.visibleTexts(show).contains("阿月"));

        ShadowDownloadManager downloads = Shadows.shadowOf((DownloadManager) show.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // Download ids need not start at 0, so this scans upward to the first id with a request;
        // it stops because exactly one request was just asserted to exist.
        long id = 0;
        while (downloads.getRequest(id) == null) {
            id++;
        }
        assertEquals("https://localhost/v/88.mp4", Shadows.shadowOf(downloads.getRequest(id)).getUri().toString());
        // The file lands in the app's external files, as on a device (Robolectric puts it beside them).
        downloads.getRequest(id).setDestinationUri(Uri.fromFile(new File(show.getExternalFilesDir(null), "Movies/2001_88_海边日落")));
        // Completion is signalled the way the system does it, with the download id as an extra, so
        // the app's receiver matches it to its own request.
        show.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppHost.run(300);
        // The play count goes from 5 to 6 once the finished file is played.
        assertTrue(AppHost.visibleTexts(show).contains("6次播放"));
        Intent play = Shadows.shadowOf(show).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // The player app gets the saved file through the app's provider, with leave to read it.
        assertEquals("content", play.getData().getScheme());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void withoutFlowersPlayingAsksToRechargeAndADateNeedsVip() throws Exception {
        // Neither VIP nor flowers: playing only prompts a recharge, and the date option only
        // prompts VIP, so neither request may reach the backend.
        LdpZVideoShowActivity show = openShow(0, 0);
        show.findViewById(R.id.img_play).performClick();
        assertTrue(AppHost.visibleTexts(show).contains("开通会员或者购买鲜花即可解锁观看用户视频?"));
        show.findViewById(R.id.tv_chat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_date_her).performClick();
        assertTrue(AppHost.visibleTexts(show).contains("只有会员才可以发起约会哦，赶紧开通会员，和周围的美眉开启浪漫的约会吧！"));
        assertNull(backend.lastCall("/app/user/send_gift.php"));
        assertNull(backend.lastCall("/app/date/invite.php"));
    }

    @Test
    public void aVipAsksTheOwnerForADate() throws Exception {
        LdpZVideoShowActivity show = openShow(1, 0);
        // A VIP needs no flower, so the give button is hidden from the start.
        assertEquals(View.GONE, show.findViewById(R.id.tv_give).getVisibility());
        show.findViewById(R.id.tv_chat).performClick();
        // The chat dialog shows the owner's date conditions, here the site field from the video
        // details.
        assertTrue(AppHost.visibleTexts(show).contains("海边"));
        backend.reply("/app/date/invite.php", "{\"code\":200,\"data\":{\"result\":1}}");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_date_her).performClick();
        assertTrue(AppHost.waitFor(() -> "发起成功，可在我的约会中查看进展！！".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The invitation names the video owner's uid from the details reply.
        assertEquals("2001", backend.lastCall("/app/date/invite.php").params.get("user_id"));
    }

    @Test
    public void anUploadStopsAtTheCloudStoreWithTheAppsMessage() throws Exception {
        AppHost.startLoggedIn(backend, String.format(USER, 0, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LdpZVideoUploadActivity.class)
                .putExtra("video_path", File.createTempFile("clip", ".mp4").getPath());
        LdpZVideoUploadActivity upload = Robolectric.buildActivity(LdpZVideoUploadActivity.class, intent).setup().get();
        backend.reply("/app/qiniu/upload_tokens.php", "{\"code\":200,\"data\":{\"upToken\":\"t-1\",\"host\":\"https://localhost/\"}}");
        upload.findViewById(R.id.tv_upload).performClick();
        // After the token arrives, the flow ends with this toast, and no mailbox upload request is
        // made.
        assertTrue(AppHost.waitFor(() -> "获取视频失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The token request carries the logged-in user's id from USER.
        assertEquals("1001", backend.lastCall("/app/qiniu/upload_tokens.php").params.get("uid"));
        assertNull(backend.lastCall("/app/mailbox/video_upload.php"));
    }

    @Test
    public void aVideoTalkRingsAndIsHungUp() throws Exception {
        AppHost.startLoggedIn(backend, String.format(USER, 0, 0));
        ChatUser target = new ChatUser();
        target.mId = 2001;
        target.mNickname = "小红";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LdpZVideoTalkActivity.class).putExtra("chatTarget", target);
        LdpZVideoTalkActivity talk = Robolectric.buildActivity(LdpZVideoTalkActivity.class, intent).setup().get();
        // 3100 ms of main-looper time makes the talk timer read three seconds.
        clock(3100);
        assertTrue(AppHost.visibleTexts(talk).contains("00 : 03"));
        talk.findViewById(R.id.btn_video_talk_hangup).performClick();
        assertTrue(talk.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(talk).getResultCode());
        // Hanging up finishes the screen with RESULT_OK and a description the caller shows in the
        // chat.
        assertEquals("你发起了一次视频通话(已挂断)点击重发", Shadows.shadowOf(talk).getResultIntent().getStringExtra("videoStateDesc"));
    }

    @Test
    public void anAudioCallCountsTimeAndSettlesTheCost() throws Exception {
        AppHost.startLoggedIn(backend, String.format(USER, 0, 0));
        AVideo anchor = new AVideo();
        anchor.setName("小红");
        anchor.setSex(2);
        anchor.setAudioPrice(30);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LdpZAudioOnlineActivity.class).putExtra("AVDIO", anchor);
        LdpZAudioOnlineActivity call = Robolectric.buildActivity(LdpZAudioOnlineActivity.class, intent).setup().get();
        // The anchor's audio price of 30 is shown per minute.
        assertTrue(AppHost.visibleTexts(call).contains("30金币/分钟"));
        clock(4100);
        // After 4100 ms the call timer reads only two seconds, so counting starts some time after
        // the screen opens.
        assertTrue(AppHost.visibleTexts(call).contains("00 : 02"));
        call.findViewById(R.id.iv_cancel).performClick();
        assertTrue(AppHost.visibleTexts(call).contains("结算中...."));
        clock(3000);
        // Three more seconds let settlement finish, and the cost shown is 2 coins for the call.
        assertTrue(AppHost.visibleTexts(call).contains("2金币"));
        assertEquals(View.VISIBLE, call.findViewById(R.id.layout_payment).getVisibility());
    }
}
