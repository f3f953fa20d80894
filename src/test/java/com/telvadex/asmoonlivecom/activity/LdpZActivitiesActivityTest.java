/*
 * Robolectric tests for daily sign-in and the activities page, run against a stub backend that is
 * started for each test and closed after it. The first test signs in from the Mine tab twice,
 * refused and then accepted, and once through the task page's dialog, and then opens the lottery
 * web page. The second edits the stub config so the welcome dialog leads to the activities page,
 * where a back press opens the month calendar for signing in and claiming the phone bill. The
 * third checks that back still leaves the page after the calendar request fails. The reply for a
 * path is swapped mid-test to steer each step.
 */
package com.telvadex.asmoonlivecom.activity;

import static com.telvadex.asmoonlivecom.activity.PurchaseTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.dialog.SignInDialog;
import com.telvadex.asmoonlivecom.fragment.SignInFragment;
import com.telvadex.asmoonlivecom.fragment.SignInSuccessFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.AppHost;
import standin.Backend;

/** Daily sign-in (Mine tab and task page), the activities page with its calendar and phone-bill claim, the lottery. */
@RunWith(RobolectricTestRunner.class)
public class LdpZActivitiesActivityTest {

    /**
     * Sign list reply: sign_total 2 and the second reward's name 跑车 are the "2" and "跑车" that the
     * task page's dialog must show. The body is wrapped by ok from PurchaseTestSupport.
     */
    private static final String SIGN_LIST = ok("{\"result\":1,\"msg\":{\"sign_total\":2,\"is_sign_today\":0,\"reward\":["
            + "{\"type\":1,\"gift_id\":\"1\",\"num\":1,\"name\":\"玫瑰\",\"photo_url\":\"\"},"
            + "{\"type\":1,\"gift_id\":\"2\",\"num\":2,\"name\":\"跑车\",\"photo_url\":\"\"}]}}");
    /**
     * Successful sign-in reply; its reward name 跑车 is what the success dialog must show.
     */
    private static final String SIGNED = ok("{\"result\":1,\"msg\":{\"reward\":{\"name\":\"跑车\",\"photo_url\":\"\"}}}");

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
    public void aVipSignsInFromTheMineTabAndFromTheTaskPageWhichAlsoOpensTheLottery() throws Exception {
        // The server says this user is VIP (the test's own data), so the Mine tab shows the sign-in row.
        backend.reply("/app/user/my_info.php", ok("{\"result\":1,\"msg\":{\"id\":1001,\"nickname\":\"阿月\",\"gift_count\":\"30\","
                + "\"noble\":1,\"noble_over_time\":\"2030-01-01\"},\"visitor\":{\"total\":0,\"data\":[]},"
                + "\"task\":{\"user_lottery_count\":1,\"is_sign_today\":0}}"));
        backend.reply("/app/user/sign_list.php", SIGN_LIST);
        // The extra config fields switch on sign-in and the lottery. The my_info reply above, with
        // noble 1, is what brings up the sign-in row.
        LdpZMainActivity main = start(backend, USER, "\"user_sign_switch\":1,\"user_lottery_switch\":1");
        openMine(backend, main);
        // Waits for the sign list, then runs briefly so the row is drawn before it is clicked.
        AppHost.waitFor(() -> backend.lastCall("/app/user/sign_list.php") != null, 5000);
        AppHost.run(300);
        // result 3 gets the already-signed toast. The reply is then replaced, so the same button
        // succeeds on the second tap.
        backend.reply("/app/user/sign.php", ok("{\"result\":3}"));
        click(main, R.id.tv_sign_now);
        assertTrue(AppHost.waitFor(() -> "您今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()), 5000));
        backend.reply("/app/user/sign.php", SIGNED);
        click(main, R.id.tv_sign_now);
        // The reward dialog shows the prize (and closes itself after a few seconds).
        assertTrue(AppHost.waitFor(() -> dialog(main, SignInSuccessFragment.class) != null
                && texts(dialog(main, SignInSuccessFragment.class).getView()).contains("跑车"), 5000));
        // After a successful sign-in, the row swaps the sign-now button for the already-signed
        // label.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_sign_already).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_sign_now).getVisibility());

        // The task page (reached by a banner link) signs in through its dialog and opens the lottery.
        LdpZEverTaskActivity task = Robolectric.buildActivity(LdpZEverTaskActivity.class, new Intent()).setup().get();
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(task).contains("抽奖"), 5000));
        assertTrue(AppHost.visibleTexts(task).contains("签到"));
        click(task, R.id.tv_sign_in);
        SignInFragment signIn = dialog(task, SignInFragment.class);
        AppHost.waitFor(() -> texts(signIn.getView()).contains("签到领奖"), 5000);
        assertTrue(texts(signIn.getView()).contains("2"));
        assertTrue(texts(signIn.getView()).contains("跑车"));
        // Snapshot of the call count. The wait below needs more than one new call, the sign call
        // and then my_info.php, with my_info.php as the newest.
        int before = backend.calls().size();
        signIn.getView().findViewById(R.id.btn_sign_in).performClick();
        assertTrue(AppHost.waitFor(() -> dialog(task, SignInSuccessFragment.class) != null, 5000));
        // Closing the sign-in dialog refreshes the task page.
        assertTrue(AppHost.waitFor(() -> backend.calls().size() > before + 1
                && backend.calls().get(backend.calls().size() - 1).path.equals("/app/user/my_info.php"), 5000));

        click(task, R.id.tv_chou_jiang);
        LdpZLotteryActivity lottery = AppHost.follow(LdpZLotteryActivity.class, 3000);
        assertTrue(AppHost.visibleTexts(lottery).contains("幸运大转盘"));
        WebView page = lottery.findViewById(R.id.wb_lottery_content);
        // The lottery URL carries the logged-in user's uid 1001 and session id s-1 as query
        // parameters.
        assertEquals("https://localhost/app/draw/index.php?uid=1001&session_id=s-1", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theActivitiesPageSignsInOnItsCalendarAndClaimsThePhoneBill() throws Exception {
        // Starts from the stub config file so every other field keeps its stub value, then
        // overrides three of them.
        JSONObject config = new JSONObject(new String(Files.readAllBytes(
                Paths.get("stubs/backend/data/app/misc/config.php.json")), StandardCharsets.UTF_8));
        // The server asks for the sign-in check and the VIP check on the main screen.
        config.getJSONObject("data").put("activity_intro_url", "https://localhost/activity/intro")
                .put("is_need_check", 1).put("check_vip_status_in_main", 1);
        backend.reply("/app/misc/config.php", config.toString());
        LdpZMainActivity main = start(backend, USER, "");
        // Waits for the config fetch, then until the stored activity URL is the overridden one, so
        // the welcome dialog has a link to open.
        AppHost.waitFor(() -> backend.lastCall("/app/misc/config.php") != null, 5000);
        AppHost.run(500);
        AppHost.waitFor(() -> "https://localhost/activity/intro".equals(
                com.telvadex.asmoonlivecom.application.AppSys.getInstance().getUserConfigManager().getActivityUrl()), 5000);

        // Back on the main screen as a VIP (the test's own data): the welcome dialog links the activities page.
        backend.reply("/app/user/my_info.php", myInfo("\"gift_count\":\"30\",\"chat_coin\":\"5\",\"noble\":0,\"vip\":1,"
                + "\"phone\":\"13812345678\",\"is_binding\":\"1\""));
        // Resuming the main activity by hand is how the test brings up the welcome dialog with the
        // new my_info reply.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_about_acitvities) != null, 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_about_acitvities).performClick();
        LdpZActivitiesActivity activities = AppHost.follow(LdpZActivitiesActivity.class, 3000);
        assertTrue(AppHost.visibleTexts(activities).contains("活动相关"));
        String url = shadowOf((WebView) activities.findViewById(R.id.wb_about_activities)).getLastLoadedUrl();
        // The page loads the intro URL with a query appended, and the query must include uid=1001.
        assertTrue(url, url.startsWith("https://localhost/activity/intro?") && url.contains("uid=1001"));

        // Leaving the page first shows this month's sign-in calendar.
        backend.reply("/app/user/sign_in_list.php", ok("{\"msg\":{\"lastMonth_signin_days\":20,\"status\":1,"
                + "\"stime\":1714521600,\"lastMonth_stime\":1711929600,\"lastMonth_list\":\"1,1,0\",\"month_list\":\"1,0,0,0\",\"today\":3}}"));
        activities.onBackPressed();
        // The first back does not finish the page; it shows the calendar as the fragment tagged
        // SIGN.
        assertTrue(AppHost.waitFor(() -> activities.getSupportFragmentManager().findFragmentByTag("SIGN") != null, 5000));
        AppHost.run(300);
        SignInDialog calendar = (SignInDialog) activities.getSupportFragmentManager().findFragmentByTag("SIGN");
        assertTrue(texts(calendar.getView()).contains("达标"));
        assertTrue(texts(calendar.getView()).contains("上月签到20天"));

        // Its desc 签到成功 is the toast the test waits for.
        backend.reply("/app/user/sign_in.php", "{\"code\":200,\"desc\":\"签到成功\",\"data\":{\"result\":1,"
                + "\"msg\":{\"month_list\":\"1,0,1,0\"}}}");
        calendar.getView().findViewById(R.id.tv_sign).performClick();
        assertTrue(AppHost.waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // Last month met the target: the reward claims the phone bill to the bound phone.
        backend.reply("/app/user/phonebill_apply.php", ok("{\"result\":1}"));
        calendar.getView().findViewById(R.id.tv_reward).performClick();
        assertTrue(AppHost.waitFor(() -> backend.lastCall("/app/user/phonebill_apply.php") != null, 5000));
        assertEquals("13812345678", backend.lastCall("/app/user/phonebill_apply.php").params.get("phone"));
        // Runs 2.5 seconds of the app's timers before looking for the result dialog. The dialog's
        // text is then read from the latest dialog's decor view.
        AppHost.run(2500);
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("您的请求已接受，话费将在1~2个工作日内到账，请注意查收！详细活动规则请查看“活动相关”"), 5000);
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(texts(result.getWindow().getDecorView()).contains(
                "您的请求已接受，话费将在1~2个工作日内到账，请注意查收！详细活动规则请查看“活动相关”"));
    }

    @Test
    public void backLeavesTheActivitiesPageOnceTheCalendarRequestHasFailed() throws Exception {
        // Only logs in. The page is built below with is_need_check set, the way the welcome dialog
        // opens it.
        start(backend, USER, "");
        // The page as the welcome dialog opens it when the server asks for the sign-in check.
        LdpZActivitiesActivity activities = Robolectric.buildActivity(LdpZActivitiesActivity.class,
                new Intent().putExtra("is_need_check", true)).setup().get();
        // A code 500 reply with desc 忙. The first back shows that desc as a toast in place of a
        // calendar, and the second back must finish the page.
        backend.reply("/app/user/sign_in_list.php", "{\"code\":500,\"desc\":\"忙\"}");
        activities.onBackPressed();
        assertTrue(AppHost.waitFor(() -> "忙".equals(ShadowToast.getTextOfLatestToast()), 5000));
        activities.onBackPressed();
        assertTrue(activities.isFinishing());
    }
}
