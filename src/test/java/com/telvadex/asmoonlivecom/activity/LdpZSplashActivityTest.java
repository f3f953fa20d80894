/*
 * Checks how the splash screen routes on start: to the nav screen with no saved user, to the main
 * screen for a live session, and through a fresh login for a saved phone or WeChat id. Each test
 * gets a fresh backend from SignInKit.start, sets the replies it needs, launches the splash with
 * an empty Intent and then follows or waits for the next screen. The test then reads the recorded
 * backend calls to check which endpoints were hit and with what parameters.
 */
package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.AppHost;
import standin.Backend;

/** The start: the splash finds the host from the domain list, asks verify and session, and routes on. */
@RunWith(RobolectricTestRunner.class)
public class LdpZSplashActivityTest {

    /**
     * Replaced before every test and closed after it, so recorded calls and canned replies never
     * carry over between tests.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // The backend returned here is the one each test configures through reply before the
        // splash is built.
        backend = SignInKit.start();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void withNoSavedUserTheSplashReachesTheNavScreen() throws Exception {
        // No previous login is saved in this test, so the splash is expected to end on the nav
        // screen.
        Robolectric.buildActivity(LdpZSplashActivity.class, new Intent()).setup();
        assertNotNull(AppHost.follow(LdpZNavActivity.class, 10000));
        assertNotNull(backend.lastCall("/api/android_man_domain.json"));
        // Verify is polled for up to five seconds rather than checked at once, because the test
        // allows it to be recorded after the nav screen has appeared.
        assertTrue(AppHost.waitFor(() -> backend.lastCall("/app/push/verify.php") != null, 5000));
        assertNotNull(backend.lastCall("/app/user/session.php"));
    }

    @Test
    public void aLoggedInSessionReachesTheMainScreenOnItsHomeTab() throws Exception {
        LdpZMainActivity main = AppHost.startLoggedIn(backend, "{\"id\":1001,\"session_id\":\"s-1\",\"nickname\":\"阿月\",\"sex\":1}");
        // Index 0 of the main screen is the home tab the test name refers to.
        assertEquals(0, main.getIndex());
    }

    @Test
    public void aSessionWithoutTagsStillReachesTheMainScreen() throws Exception {
        // The login reply has no tag field at all, and info_config, other and customer are empty
        // objects, yet the splash must still reach the main screen.
        backend.reply("/app/user/session.php", SignInKit.ok("{\"login\":{\"result\":1,\"msg\":{\"id\":1001,\"session_id\":\"s-1\","
                + "\"nickname\":\"阿月\",\"sex\":1}},\"info_config\":{},\"other\":{},\"customer\":{}}"));
        Robolectric.buildActivity(LdpZSplashActivity.class, new Intent()).setup();
        assertNotNull(AppHost.follow(LdpZMainActivity.class, 10000));
    }

    @Test
    public void aSavedPhoneLogsInAgainWithItsPhoneRandAsLoginType2() throws Exception {
        // The saved login carries a phone and no weixinId, which selects the phone re-login path.
        SignInKit.savePreviousLogin("{\"id\":1001,\"sex\":1,\"phone\":\"13800000001\"}");
        backend.reply("/app/user/phone_rand.php", SignInKit.ok("{\"phone_rand\":\"r-77\"}"));
        backend.reply("/app/user/login.php", SignInKit.ok("{\"result\":1,\"msg\":{\"id\":1001,\"sex\":1}}"));
        Robolectric.buildActivity(LdpZSplashActivity.class, new Intent()).setup();

        SignInKit.started(LdpZMainActivity.class, 10000);
        // The phone_rand request carries the saved phone, and its reply value "r-77" must then
        // reach login.php as phone_code.
        assertEquals("13800000001", backend.lastCall("/app/user/phone_rand.php").params.get("phone"));
        Map<String, String> login = backend.lastCall("/app/user/login.php").params;
        assertEquals("2", login.get("type"));
        assertEquals("13800000001", login.get("phone"));
        assertEquals("r-77", login.get("phone_code"));
    }

    @Test
    public void aSavedWeChatIdLogsInAgainAsLoginType3AndAnUnfinishedProfileIsCompletedFirst() throws Exception {
        // The saved login carries a weixinId and no phone. The login reply returns sex 0 where the
        // saved value was 1, and the splash is expected to open the profile-completion screen.
        SignInKit.savePreviousLogin("{\"id\":1002,\"sex\":1,\"weixinId\":\"wx-open-9\"}");
        backend.reply("/app/user/login.php", SignInKit.ok("{\"result\":1,\"msg\":{\"id\":1002,\"sex\":0}}"));
        Robolectric.buildActivity(LdpZSplashActivity.class, new Intent()).setup();

        Intent next = SignInKit.started(LdpZRegisterPerfectInformationActivity.class, 10000);
        assertTrue(next.getBooleanExtra("isBack2Nav", false));
        Map<String, String> login = backend.lastCall("/app/user/login.php").params;
        assertEquals("3", login.get("type"));
        assertEquals("wx-open-9", login.get("token"));
        // A null here shows the WeChat path never asks for a phone_rand.
        assertNull(backend.lastCall("/app/user/phone_rand.php"));
    }
}
