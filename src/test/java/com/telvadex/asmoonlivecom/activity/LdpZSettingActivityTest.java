/*
 * Tests the settings screen reached from the Mine tab through LdpZPersonalActivityTest.openMine,
 * logged in as ME or as its NOBLE variant. The first test is one long flow on a single settings
 * instance: do-not-disturb, cache size and clearing, blacklist removal, account, about and
 * protocol, the upgrade check, and finally logout. Logout finishes the screens, so it has to come
 * last. The other tests cover the non-noble switch, a failed logout, and a do-not-disturb request
 * that is cancelled or refused. The do-not-disturb tests check the switch state, the user's stored
 * disturb flag, and the disturb.php calls.
 */
package com.telvadex.asmoonlivecom.activity;

import static com.telvadex.asmoonlivecom.activity.LdpZPersonalActivityTest.dialog;
import static com.telvadex.asmoonlivecom.activity.LdpZPersonalActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.db.utils.DaoUtils;
import com.telvadex.asmoonlivecom.dialog.DisturbDialog;
import com.telvadex.asmoonlivecom.fragment.RechargeDialogFragment;
import com.telvadex.asmoonlivecom.util.AppUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.AppHost;
import standin.Backend;

/** Settings, from the Mine tab: do-not-disturb, cache, upgrade entry, blacklist, account, about, log out. */
@RunWith(RobolectricTestRunner.class)
public class LdpZSettingActivityTest {

    /**
     * Splices "noble":1 in right after the level field. If ME ever lacks the exact text "level":2,
     * NOBLE silently equals ME.
     */
    private static final String NOBLE = LdpZPersonalActivityTest.ME.replace("\"level\":2", "\"level\":2,\"noble\":1");
    private static final String DISTURB = "/app/user/disturb.php";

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

    /**
     * Logs in as the given user, opens the Mine tab, taps settings and follows to the settings
     * screen.
     */
    private LdpZSettingActivity open(String user) throws Exception {
        LdpZMainActivity main = LdpZPersonalActivityTest.openMine(backend, user, "");
        main.findViewById(R.id.rl_parent_settings).performClick();
        return AppHost.follow(LdpZSettingActivity.class, 5000);
    }

    /**
     * Builds one blacklist entry with the id, name and headUrl fields passed to insertBlacklist
     * here.
     */
    private static JSONObject blocked(int id, String name) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("headUrl", "");
    }

    @Test
    public void settingsTurnOnQuietHoursClearTheCacheListTheBlacklistAndLogOut() throws Exception {
        LdpZMainActivity start = LdpZPersonalActivityTest.openMine(backend, NOBLE, "");
        File cached = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "i17-cached");
        // The image cache holds just this file.
        cached.getParentFile().mkdirs();
        // Emptying the cache directory first leaves the 2048-byte file as its only content, so the
        // label reads 2048/1024 = 2.0KB.
        for (File old : cached.getParentFile().listFiles()) {
            old.delete();
        }
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        DaoUtils.getChatTargetManager().insertBlacklist(blocked(2001, "小雪"));
        DaoUtils.getChatTargetManager().insertBlacklist(blocked(2002, "阿琳"));
        start.findViewById(R.id.rl_parent_settings).performClick();
        LdpZSettingActivity settings = AppHost.follow(LdpZSettingActivity.class, 5000);
        assertEquals("设置", text(settings, R.id.header_tv_title));
        assertEquals("2.0KB", text(settings, R.id.setting_clear_cache_tv));

        // Do-not-disturb for a noble: the confirmation dialog, then the request.
        Switch quiet = settings.findViewById(R.id.switch_disturb);
        assertFalse(quiet.isChecked());
        backend.reply(DISTURB, PurchaseTestSupport.ok("{\"result\":1}"));
        quiet.performClick();
        // For a noble user, tapping the switch shows DisturbDialog before any request is sent.
        assertTrue(dialog() instanceof DisturbDialog && dialog().isShowing());
        dialog().findViewById(R.id.tv_open).performClick();
        // The user record's disturb flag turns "1" once the request succeeds, and only then are
        // the sent type and the switch checked.
        assertTrue(AppHost.waitFor(() -> "1".equals(AppUser.getInstance().getUser().getmIsDisturb()), 5000));
        assertEquals("1", backend.lastCall(DISTURB).params.get("type"));
        assertTrue(quiet.isChecked());

        settings.findViewById(R.id.setting_clear_cache).performClick();
        assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());
        // The label drops to 0.0KB at once, while the test waits for the file itself to be
        // deleted.
        assertEquals("0.0KB", text(settings, R.id.setting_clear_cache_tv));
        assertTrue(AppHost.waitFor(() -> !cached.exists(), 5000));

        // The blacklist shows the stored users; one is taken off it.
        settings.findViewById(R.id.setting_back_list).performClick();
        LdpZBlackListActivity blacklist = AppHost.follow(LdpZBlackListActivity.class, 3000);
        ListView rows = ((PullToRefreshListView) blacklist.findViewById(R.id.ptr_blacklist)).getRefreshableView();
        assertTrue(AppHost.visibleTexts(blacklist).containsAll(java.util.Arrays.asList("黑名单", "小雪", "ID：2001", "阿琳")));
        // The first data row comes after the list's header views, so its position is
        // getHeaderViewsCount(). Its swipe_right removes 小雪 (2001) and leaves only 2002.
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.swipe_right).performClick();
        assertEquals(1, DaoUtils.getChatTargetManager().loadBlacklist().length());
        assertEquals(2002, DaoUtils.getChatTargetManager().loadBlacklist().getJSONObject(0).getInt("id"));

        settings.findViewById(R.id.rl_account_security).performClick();
        LdpZAccountSecurityActivity account = AppHost.follow(LdpZAccountSecurityActivity.class, 3000);
        assertTrue(AppHost.visibleTexts(account).containsAll(java.util.Arrays.asList("账号安全", "修改绑定", "13812345678",
                "还未绑定微信号哦～")));

        settings.findViewById(R.id.setting_about).performClick();
        LdpZAboutUsActivity about = AppHost.follow(LdpZAboutUsActivity.class, 3000);
        assertEquals("5.0.6", text(about, R.id.txt_about_ver));
        // Holding the logo for ten seconds shows the channel and device id.
        about.findViewById(R.id.img_logo).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(text(about, R.id.txt_sys_config), text(about, R.id.txt_sys_config).startsWith("渠道："));
        about.findViewById(R.id.tv_protocol).performClick();
        LdpZProtocolActivity protocol = AppHost.follow(LdpZProtocolActivity.class, 3000);
        // The protocol screen loads the agreement page with type=2.
        assertEquals("https://localhost/agreement.html?type=2",
                shadowOf((WebView) protocol.findViewById(R.id.wb_protocol_content)).getLastLoadedUrl());

        // The upgrade entry (the upgrade itself is tested in UpgradeUtilTest): no newer version is said so.
        backend.reply("/app/init/check_version.php", PurchaseTestSupport.ok("{}"));
        settings.findViewById(R.id.setting_update).performClick();
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(settings).contains("恭喜！您拥有的已是最新版本，非常感谢您的关注!"), 5000));

        // Requiring a live websocket first is what gives meaning to the later check that logout
        // closes it.
        assertTrue(AppHost.waitFor(backend::websocketConnected, 5000));
        backend.reply("/app/user/logout.php", PurchaseTestSupport.ok("{\"result\":1}"));
        settings.findViewById(R.id.setting_logout).performClick();
        AppHost.follow(LdpZNavActivity.class, 5000);
        // Logout sends uid 1001, the id of this logged-in user.
        assertEquals("1001", backend.lastCall("/app/user/logout.php").params.get("uid"));
        assertTrue(AppHost.waitFor(() -> !backend.websocketConnected(), 5000));
        // Logout returns to the nav screen and finishes both the main screen and settings.
        assertTrue(start.isFinishing() && settings.isFinishing());
    }

    @Test
    public void withoutNobleQuietHoursOpenTheVipPromptAndARefusedLogoutStays() throws Exception {
        LdpZSettingActivity settings = open(LdpZPersonalActivityTest.ME);
        Switch quiet = settings.findViewById(R.id.switch_disturb);
        quiet.performClick();
        // Without noble, the switch opens RechargeDialogFragment with the VIP text. It neither
        // checks the switch nor calls disturb.php.
        assertTrue(AppHost.waitFor(() -> PurchaseTestSupport.dialog(settings, RechargeDialogFragment.class) != null, 3000));
        assertTrue(AppHost.visibleTexts(settings).contains(settings.getString(R.string.disturb_need_vip)));
        assertFalse(quiet.isChecked());
        assertNull(backend.lastCall(DISTURB));

        // A code 500 logout reply leaves settings open and starts no other screen.
        backend.reply("/app/user/logout.php", "{\"code\":500,\"desc\":\"busy\"}");
        settings.findViewById(R.id.setting_logout).performClick();
        assertTrue(AppHost.waitFor(() -> backend.lastCall("/app/user/logout.php") != null, 5000));
        AppHost.run(300);
        assertFalse(settings.isFinishing());
        assertNull(AppHost.nextStarted());
    }

    @Test
    public void aCancelledOrRefusedQuietHoursRequestLeavesTheSwitchOff() throws Exception {
        LdpZSettingActivity settings = open(NOBLE);
        Switch quiet = settings.findViewById(R.id.switch_disturb);
        quiet.performClick();
        // Cancelling the dialog leaves the switch off and sends no request.
        dialog().findViewById(R.id.rl_cancel).performClick();
        assertFalse(quiet.isChecked());
        assertNull(backend.lastCall(DISTURB));

        // A code 400 reply shows its desc, keeps the switch off and keeps the disturb flag "0".
        // The count of 1 confirms that the cancelled attempt sent nothing.
        backend.reply(DISTURB, "{\"code\":400,\"desc\":\"操作太频繁\"}");
        quiet.performClick();
        dialog().findViewById(R.id.tv_open).performClick();
        assertTrue(AppHost.waitFor(() -> "操作太频繁".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(quiet.isChecked());
        assertEquals("0", AppUser.getInstance().getUser().getmIsDisturb());
        assertEquals(1, backend.calls().stream().filter(c -> c.path.equals(DISTURB)).count());
    }
}
