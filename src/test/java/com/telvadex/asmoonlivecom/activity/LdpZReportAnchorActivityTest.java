/*
 * Tests two report screens. The anchor report is reached as a user reaches it: openProfile logs a
 * man in through ChatSession, waits for 小雪 on the hot list and opens her profile, and report()
 * then picks the report item from the "more" dialog. setUp and tearDown both log out and call
 * UpgradeUtilTest.freshProcess, so each test starts logged out from the same process state. The
 * screenshot report is built directly with SHOT and USER_ID extras, because the banner route that
 * first opens it carries neither. Each test stubs tipoff.php or tipoff2.php and then reads the
 * parameters the backend recorded.
 */
package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.UserListHost;
import com.telvadex.asmoonlivecom.db.utils.DaoUtils;
import com.telvadex.asmoonlivecom.util.ChatSession;
import com.telvadex.asmoonlivecom.util.UpgradeUtilTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockWebServer;

import standin.AppHost;
import standin.Backend;

/** Reporting and blocking a user from the profile's "more" menu, and the report screen of a screenshot. */
@RunWith(RobolectricTestRunner.class)
public class LdpZReportAnchorActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        ChatSession.logOut();
        UpgradeUtilTest.freshProcess();
        // The backend serves canned data from stubs/backend/data. The replies each test stubs take
        // over particular paths.
        backend = new Backend(new File("stubs/backend/data")).start();
        AppHost.pointAt(backend);
        AppHost.grantRuntimePermissions();
    }

    @After
    public void tearDown() throws Exception {
        ChatSession.logOut();
        UpgradeUtilTest.freshProcess();
        backend.close();
    }

    /** Logs this man in (with the customer service settings) and opens user 2001's profile from the hot list. */
    static LdpZUserDetailsActivity openProfile(Backend backend, int id) throws Exception {
        // The hot list and profile replies are stubbed here, so every caller gets the same user
        // 2001, 小雪. id is the logged-in man's own id, which later appears as visiter_id.
        backend.reply("/app/index/user_list.php", UserListHost.ok(UserListHost.USERS));
        backend.reply("/app/index/user_info.php", UserListHost.INFO);
        LdpZMainActivity main = ChatSession.start(backend, ChatSession.man(id));
        AppHost.waitFor(() -> UserListHost.text(main.getWindow().getDecorView(), "小雪") != null, 5000);
        ((View) UserListHost.text(main.getWindow().getDecorView(), "小雪").getParent()).findViewById(R.id.rl_inside_left).performClick();
        LdpZUserDetailsActivity details = AppHost.follow(LdpZUserDetailsActivity.class, 5000);
        // Waiting for the ID line ensures the profile reply has been applied before report() opens
        // the menu.
        AppHost.waitFor(() -> AppHost.visibleTexts(details).contains("ID：2001"), 5000);
        return details;
    }

    /** Taps "more" and then "举报" on the profile. */
    private static void report(LdpZUserDetailsActivity details) {
        details.findViewById(R.id.iv_more).performClick();
        // The "more" menu is a dialog, so its report item is looked up on the latest dialog rather
        // than on the activity.
        Dialog more = ShadowDialog.getLatestDialog();
        more.findViewById(R.id.tv_report).performClick();
    }

    @Test
    public void aReportWithBlockingIsSentBlacklistsTheUserAndOpensCustomerService() throws Exception {
        backend.reply("/app/report/tipoff.php", UserListHost.ok("\"已收到你的举报\""));
        LdpZUserDetailsActivity details = openProfile(backend, 4401);
        report(details);
        LdpZReportAnchorActivity screen = AppHost.follow(LdpZReportAnchorActivity.class, 3000);
        assertTrue(AppHost.visibleTexts(screen).containsAll(java.util.Arrays.asList("举报", "色情低俗", "广告骚扰", "QQ 10001", "提交")));
        // Picks the ll_ad reason, which is sent as sub_type 2. The refused-report test picks no
        // reason and sends 1.
        screen.findViewById(R.id.ll_ad).performClick();
        // A photo from the camera goes up to the cloud and comes back as its address.
        MockWebServer cloud = ChatSession.serveUploads(backend);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registers a camera activity for ACTION_IMAGE_CAPTURE so Robolectric's package manager
        // can resolve the capture intent when 拍照 is chosen.
        Shadows.shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        GridView photos = screen.findViewById(R.id.gv_photos);
        // The grid is measured and laid out by hand at 480x800 so that it creates its child views.
        // Without this, getChildAt(0) has no view to click.
        photos.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        photos.layout(0, 0, 480, 800);
        photos.getChildAt(0).findViewById(R.id.img_album_item_pic).performClick();
        UserListHost.click(screen, "拍照");
        AppHost.run(200);
        Intent shot = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        // The test acts as the camera. It writes a 40x30 JPEG into the file behind the
        // EXTRA_OUTPUT Uri the app supplied, then returns RESULT_OK with a null data intent, so
        // the app has to read the photo from its own output Uri.
        try (OutputStream out = new FileOutputStream(ChatSession.fileOf(screen, (Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Shadows.shadowOf(screen).receiveResult(shot, Activity.RESULT_OK, null);
        // tv_num reading "1/4" is the signal that the single photo has been taken in.
        boolean uploaded = AppHost.waitFor(() -> "1/4".equals(((TextView) screen.findViewById(R.id.tv_num)).getText().toString()), 8000);
        // The upload server is shut down before the assertion, so it is closed even when the wait
        // times out.
        cloud.shutdown();
        assertTrue(uploaded);
        ((EditText) screen.findViewById(R.id.et_explain)).setText("发广告骚扰");
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13800000000");
        ((Switch) screen.findViewById(R.id.switch_block)).setChecked(true);
        screen.findViewById(R.id.tv_submit).performClick();
        AppHost.waitFor(() -> screen.isFinishing(), 5000);
        Backend.Call sent = backend.lastCall("/app/report/tipoff.php");
        assertEquals("2001", sent.params.get("user_id"));
        assertEquals("小雪", sent.params.get("nickname"));
        assertEquals("2", sent.params.get("sub_type"));
        assertEquals("1", sent.params.get("black"));
        assertEquals("发广告骚扰", sent.params.get("user_reason"));
        assertEquals("13800000000", sent.params.get("phone"));
        // photo holds the address returned by the upload server, not a local path. The message
        // argument prints the actual value if the check fails.
        assertTrue(sent.params.get("photo"), sent.params.get("photo").startsWith("https://cdn.localhost/photos"));
        assertEquals("已收到你的举报", ShadowToast.getTextOfLatestToast());
        // With the block switch on, a successful report also stores 小雪 in the local blacklist that
        // DaoUtils reads.
        assertTrue(DaoUtils.getChatTargetManager().loadBlacklist().toString().contains("小雪"));
        // The customer service page opens with this user as the visitor.
        LdpZWebActivity web = AppHost.follow(LdpZWebActivity.class, 3000);
        // visiter_id is the reporting man, 4401, and visiter_name is his nickname joined to his
        // id, URL-encoded.
        assertTrue(web.getIntent().getStringExtra("url").startsWith("https://localhost/index/index/home?visiter_id=4401&visiter_name=" + Uri.encode("阿月_4401")));

        // A second report of the same user is refused by the app.
        report(details);
        assertEquals("你已经举报过该用户了", ShadowToast.getTextOfLatestToast());
        // Drains every started intent and checks that none of them opens the report screen a
        // second time.
        for (Intent next = AppHost.nextStarted(); next != null; next = AppHost.nextStarted()) {
            assertTrue(!LdpZReportAnchorActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName()));
        }
    }

    @Test
    public void aRefusedReportShowsTheServersWordsAndKeepsTheScreen() throws Exception {
        // A code 200 envelope whose result is 0 is treated as a refusal, and its desc is shown as
        // the toast.
        backend.reply("/app/report/tipoff.php", "{\"code\":200,\"desc\":\"今日举报次数已用完\",\"data\":{\"result\":0}}");
        LdpZUserDetailsActivity details = openProfile(backend, 4402);
        report(details);
        LdpZReportAnchorActivity screen = AppHost.follow(LdpZReportAnchorActivity.class, 3000);
        screen.findViewById(R.id.tv_submit).performClick();
        AppHost.waitFor(() -> "今日举报次数已用完".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("今日举报次数已用完", ShadowToast.getTextOfLatestToast());
        // With no reason tapped, sub_type goes as 1, and with the switch left off, black goes as
        // 0.
        assertEquals("1", backend.lastCall("/app/report/tipoff.php").params.get("sub_type"));
        assertEquals("0", backend.lastCall("/app/report/tipoff.php").params.get("black"));
        assertTrue(!screen.isFinishing());
        assertTrue(!String.valueOf(DaoUtils.getChatTargetManager().loadBlacklist()).contains("小雪"));
    }

    @Test
    public void theScreenshotReportNeedsAReasonThenSendsTheShot() throws Exception {
        // Rewrites the quoted "ok" in the stubbed reply to 举报成功, which is the toast the last
        // assertion expects.
        backend.reply("/app/report/tipoff2.php", UserListHost.ok("\"\"").replace("\"ok\"", "\"举报成功\""));
        // The banner route is used only to check the screen's labels. The report itself is made on
        // a second instance built below.
        LdpZReportActivity screen = LdpZDatingActivityTest.openFromBanner(backend, ChatSession.man(4403), LdpZReportActivity.class);
        assertTrue(AppHost.visibleTexts(screen).containsAll(java.util.Arrays.asList("举报", "暴露裸露", "提交")));
        File shot = File.createTempFile("shot", ".jpg");
        // Three bytes are enough, because the test checks only the parameters tipoff2.php receives
        // and not the image.
        Files.write(shot.toPath(), new byte[]{1, 2, 3});
        // The caller (a call screen) hands over the screenshot and the user; a banner link carries neither.
        Intent intent = new Intent(screen, LdpZReportActivity.class).putExtra("SHOT", shot.getPath()).putExtra("USER_ID", "2001");
        LdpZReportActivity report = Robolectric.buildActivity(LdpZReportActivity.class, intent).setup().get();
        report.findViewById(R.id.tv_submit).performClick();
        // Submitting with no reason chosen shows a toast and sends nothing, as the null lastCall
        // confirms.
        assertEquals("请选择您的举报原因", ShadowToast.getTextOfLatestToast());
        assertNull(backend.lastCall("/app/report/tipoff2.php"));
        report.findViewById(R.id.tv_naked).performClick();
        ((EditText) report.findViewById(R.id.et_reason)).setText("视频里裸露");
        report.findViewById(R.id.tv_submit).performClick();
        assertTrue(AppHost.waitFor(report::isFinishing, 5000));
        Backend.Call sent = backend.lastCall("/app/report/tipoff2.php");
        assertEquals("2001", sent.params.get("user_id"));
        assertEquals("暴露裸露", sent.params.get("user_reason"));
        // The chosen reason label goes as user_reason, and the typed text goes as extend.
        assertEquals("视频里裸露", sent.params.get("extend"));
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
    }
}
