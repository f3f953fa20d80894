/*
 * Robolectric tests drive the phone-number login screen against a backend whose replies each test
 * scripts. setUp gives every test its own backend and tearDown closes it, so replies queued with
 * reply and calls read back with lastCall belong to one test only. The first test requests an SMS
 * code, logs in and checks the stored user; the second shows that bad input stops both requests;
 * the third maps each login result number to the screen it opens and checks that a refused login
 * toasts the server's text.
 */
package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.AppUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.AppHost;
import standin.Backend;

/** Log in with a phone number and an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class LdpZPhoneLoginActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = SignInKit.start();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void theUserAsksForACodeAndLogsInWithIt() throws Exception {
        SignInKit.openNav().findViewById(R.id.iv_phone_login).performClick();
        LdpZPhoneLoginActivity login = AppHost.follow(LdpZPhoneLoginActivity.class, 2000);
        // Both replies are queued before any click, so the requests the clicks set off already
        // have an answer waiting.
        backend.reply("/app/user/send_sms.php", SignInKit.ok("{\"result\":1}"));
        backend.reply("/app/user/login.php", SignInKit.ok("{\"result\":1,\"msg\":{\"id\":2001,\"sex\":1,\"nickname\":\"小月\"}}"));

        TextView sendCode = login.findViewById(R.id.btn_mobile_verify_begin);
        // The button label is kept so the wait below can tell that the code request has finished,
        // because the label changes.
        String before = sendCode.getText().toString();
        ((EditText) login.findViewById(R.id.edt_mobile_verify_num)).setText("13800000002");
        sendCode.performClick();
        // The wait's result is not asserted here; the label check further down fails if it timed
        // out.
        AppHost.waitFor(() -> !before.equals(sendCode.getText().toString()), 5000);
        Map<String, String> sms = backend.lastCall("/app/user/send_sms.php").params;
        assertEquals("13800000002", sms.get("phone"));
        assertEquals("2", sms.get("type"));
        assertEquals("weiwebs", sms.get("send_type"));
        assertNotEquals(before, sendCode.getText().toString());

        ((EditText) login.findViewById(R.id.edt_mobile_verify_code)).setText("6688");
        login.findViewById(R.id.tv_mobile_verify).performClick();
        // The parameters are read only after the main screen has started, which proves that
        // login.php was already called.
        SignInKit.started(LdpZMainActivity.class, 5000);
        Map<String, String> sent = backend.lastCall("/app/user/login.php").params;
        assertEquals("2", sent.get("type"));
        assertEquals("13800000002", sent.get("phone"));
        assertEquals("6688", sent.get("phone_code"));
        assertEquals("506", sent.get("version_code"));
        // The logged-in user takes id 2001 from the reply's msg, and the number typed is saved
        // under login_phone.
        assertEquals(2001, AppUser.getInstance().getUser().getId());
        assertTrue(AppUser.getInstance().isLogin());
        assertEquals("13800000002", AppUser.getInstance().getSettings().getString("login_phone", ""));
    }

    @Test
    public void aBadNumberOrAMissingCodeIsRefusedBeforeAnyRequest() throws Exception {
        LdpZPhoneLoginActivity login = SignInKit.open(LdpZPhoneLoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.edt_mobile_verify_num)).setText("2380000000");
        login.findViewById(R.id.btn_mobile_verify_begin).performClick();
        assertEquals("请输入正确的手机号码!", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.edt_mobile_verify_num)).setText("13800000002");
        // The number is valid now but the code field is empty, so the login button is refused too.
        login.findViewById(R.id.tv_mobile_verify).performClick();
        assertEquals("请输入验证码!", ShadowToast.getTextOfLatestToast());
        // Running the looper for 300 ms gives any request that was started time to reach the
        // backend, so the null checks mean no request was sent.
        AppHost.run(300);
        assertNull(backend.lastCall("/app/user/send_sms.php"));
        assertNull(backend.lastCall("/app/user/login.php"));
    }

    @Test
    public void eachLoginResultOpensItsScreenAndAWrongCodeShowsTheServersWord() throws Exception {
        // Result 6 opens the profile screen with the typed number 13800000003 in the phone extra.
        assertEquals("13800000003", route(6).getStringExtra("phone"));
        assertTrue(route(7).getBooleanExtra("isBack2Nav", false));
        assertTrue(route(8).getBooleanExtra("isBack2Nav", false));
        // For result 5 the test only checks that the main screen starts; its intent is not
        // examined.
        route(5);

        // A 400 refusal makes the login fail, and the toast shows the reply's text instead of a
        // fixed message.
        backend.reply("/app/user/login.php", SignInKit.refused(400, "验证码错误"));
        login();
        assertTrue(AppHost.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /**
     * Entries 0 to 4 are null so that a result number indexes the array directly, for example
     * result 7 gives LdpZFemaleVerifyActivity.
     */
    private static final Class<?>[] SCREEN_OF_RESULT = {null, null, null, null, null,
            LdpZMainActivity.class, LdpZPerfectInformationActivity.class, LdpZFemaleVerifyActivity.class,
            LdpZSelectLabelActivity.class};

    /**
     * Queues a login reply carrying the given result (user 2002, sex 2), logs in, and returns the
     * intent of the screen expected for that result.
     */
    private Intent route(int result) throws Exception {
        backend.reply("/app/user/login.php", SignInKit.ok("{\"result\":" + result + ",\"msg\":{\"id\":2002,\"sex\":2}}"));
        login();
        return SignInKit.started(SCREEN_OF_RESULT[result], 5000);
    }

    private void login() {
        // Each call opens a fresh login screen, so the several routes in one test do not share a
        // screen's state.
        LdpZPhoneLoginActivity login = SignInKit.open(LdpZPhoneLoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.edt_mobile_verify_num)).setText("13800000003");
        ((EditText) login.findViewById(R.id.edt_mobile_verify_code)).setText("1234");
        login.findViewById(R.id.tv_mobile_verify).performClick();
    }
}
