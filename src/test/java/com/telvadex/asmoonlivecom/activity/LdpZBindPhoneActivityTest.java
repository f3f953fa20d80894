/*
 * Robolectric tests for binding a phone number against a backend started by SignInKit, one new
 * backend per test, closed in tearDown. The first test logs in unbound, walks Mine, settings and
 * account security to the bind screen, then binds. The second saves an earlier login and opens the
 * bind screen directly with isBack2Nav. It then checks local validation, a refused code and a
 * successful bind that moves on to the main screen.
 */
package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.telvadex.asmoonlivecom.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.AppHost;
import standin.Backend;

/** Bind and verify the phone number: from account security, and as a login step (login result 5). */
@RunWith(RobolectricTestRunner.class)
public class LdpZBindPhoneActivityTest {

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
    public void aLoggedInUserBindsAPhoneFromAccountSecurity() throws Exception {
        // The string "0" in is_binding is what makes account security show the unbound texts.
        LdpZMainActivity main = AppHost.startLoggedIn(backend,
                "{\"id\":8001,\"session_id\":\"s-8\",\"nickname\":\"阿月\",\"sex\":1,\"is_binding\":\"0\"}");
        main.findViewById(R.id.rl_setting).performClick();
        // Lets the Mine tab settle before settings is tapped.
        AppHost.run(300);
        main.findViewById(R.id.rl_parent_settings).performClick();
        AppHost.follow(LdpZSettingActivity.class, 2000).findViewById(R.id.rl_account_security).performClick();
        LdpZAccountSecurityActivity security = AppHost.follow(LdpZAccountSecurityActivity.class, 2000);
        assertEquals("还未绑定手机号哦～", text(security, R.id.tv_phone_txt));
        assertEquals("立即绑定", text(security, R.id.tv_phone_status));

        security.findViewById(R.id.rl_phone).performClick();
        LdpZBindPhoneActivity bind = AppHost.follow(LdpZBindPhoneActivity.class, 2000);
        assertEquals("绑定手机", text(bind, R.id.header_tv_title));
        // Replies are registered before the taps that trigger the requests.
        backend.reply("/app/user/send_sms.php", SignInKit.ok("{\"result\":1}"));
        backend.reply("/app/user/phone_verify.php", SignInKit.ok("{\"result\":1,\"msg\":{\"id\":8001,\"sex\":1,"
                + "\"phone\":\"13800000008\",\"is_binding\":\"1\"}}"));
        ((EditText) bind.findViewById(R.id.edt_mobile_verify_num)).setText("13800000008");
        bind.findViewById(R.id.btn_mobile_verify_begin).performClick();
        // Not asserted; the code is typed only after the SMS request has been seen or 5000 ms have
        // passed.
        AppHost.waitFor(() -> backend.lastCall("/app/user/send_sms.php") != null, 5000);
        ((EditText) bind.findViewById(R.id.edt_mobile_verify_code)).setText("5566");
        bind.findViewById(R.id.tv_mobile_verify).performClick();

        assertTrue(AppHost.waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        Map<String, String> sms = backend.lastCall("/app/user/send_sms.php").params;
        // The SMS request must carry type "1" and the number typed into the field.
        assertEquals("1", sms.get("type"));
        assertEquals("13800000008", sms.get("phone"));
        Map<String, String> verify = backend.lastCall("/app/user/phone_verify.php").params;
        // uid is the logged-in user's id, and authcode is the typed code.
        assertEquals("8001", verify.get("uid"));
        assertEquals("5566", verify.get("authcode"));
        bind.onBackPressed();
        // Resuming account security by hand makes it show the newly bound phone and the changed
        // status.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(security);
        assertEquals("13800000008", text(security, R.id.tv_phone_txt));
        assertEquals("修改绑定", text(security, R.id.tv_phone_status));
    }

    @Test
    public void aWrongCodeIsRefusedAndBindingAtLoginGoesOnToTheMainScreen() throws Exception {
        SignInKit.savePreviousLogin("{\"id\":8002,\"sex\":1,\"is_binding\":\"0\"}");
        LdpZBindPhoneActivity bind = SignInKit.open(LdpZBindPhoneActivity.class, new Intent().putExtra("isBack2Nav", true));
        ((EditText) bind.findViewById(R.id.edt_mobile_verify_num)).setText("1380000");
        bind.findViewById(R.id.tv_mobile_verify).performClick();
        assertEquals("请输入正确的手机号码!", ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.edt_mobile_verify_num)).setText("13800000009");
        bind.findViewById(R.id.tv_mobile_verify).performClick();
        assertEquals("请输入验证码!", ShadowToast.getTextOfLatestToast());
        // Neither invalid attempt reached the verify endpoint.
        assertNull(backend.lastCall("/app/user/phone_verify.php"));

        // HTTP code 200 with result 0 counts as a failure, and the reply's desc is shown as the
        // toast.
        backend.reply("/app/user/phone_verify.php", "{\"code\":200,\"desc\":\"验证码错误\",\"data\":{\"result\":0}}");
        ((EditText) bind.findViewById(R.id.edt_mobile_verify_code)).setText("0000");
        bind.findViewById(R.id.tv_mobile_verify).performClick();
        assertTrue(AppHost.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));

        backend.reply("/app/user/phone_verify.php", SignInKit.ok("{\"result\":1,\"msg\":{\"id\":8002,\"sex\":1,\"is_binding\":\"1\"}}"));
        ((EditText) bind.findViewById(R.id.edt_mobile_verify_code)).setText("7788");
        bind.findViewById(R.id.tv_mobile_verify).performClick();
        // With isBack2Nav true, a successful bind starts the main activity; started waits up to
        // 5000 ms for it.
        SignInKit.started(LdpZMainActivity.class, 5000);
    }

    private static String text(android.app.Activity activity, int id) {
        // Reads a TextView's current text as a String for the equality checks.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
