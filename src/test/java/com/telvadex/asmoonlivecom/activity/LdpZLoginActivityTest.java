/*
 * Covers logging in, the recent-accounts pop-up and registration, each test against its own stub
 * backend from SignInKit. Saved logins feed the account field and the pop-up. The login reply's
 * result picks the next screen: 1 goes to the main screen and 5 to phone binding. Registration
 * takes a man through timestamp, signed register and session requests to tag picking, while a
 * woman goes to identity verification with no register call.
 */
package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telvadex.asmoonlivecom.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.AppHost;
import standin.Backend;

/** Log in with account id and password (with the recent-accounts pop-up) and register from there. */
@RunWith(RobolectricTestRunner.class)
public class LdpZLoginActivityTest {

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
    public void theUserPicksARecentAccountAndLogsIn() throws Exception {
        // The later saved login, 3002, is the one prefilled in the account field.
        SignInKit.savePreviousLogin("{\"id\":3001,\"sex\":1,\"password\":\"pw-a\"}");
        SignInKit.savePreviousLogin("{\"id\":3002,\"sex\":1,\"password\":\"pw-b\"}");
        backend.reply("/app/user/login.php", SignInKit.ok("{\"result\":1,\"msg\":{\"id\":3001,\"sex\":1}}"));
        LdpZLoginActivity login = SignInKit.open(LdpZLoginActivity.class, new Intent());
        EditText account = login.findViewById(R.id.et_login_account);
        EditText password = login.findViewById(R.id.et_login_password);
        assertEquals("3002", account.getText().toString());

        login.findViewById(R.id.btn_recent_login_history).performClick();
        PopupWindow history = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(history.isShowing());
        ListView accounts = history.getContentView().findViewById(R.id.lv_login_history);
        assertEquals(2, accounts.getCount());
        // Row 1 is the earlier account 3001; picking it fills both its id and its saved password.
        accounts.performItemClick(null, 1, accounts.getItemIdAtPosition(1));
        assertEquals("3001", account.getText().toString());
        assertEquals("pw-a", password.getText().toString());

        login.findViewById(R.id.tv_login).performClick();
        SignInKit.started(LdpZMainActivity.class, 5000);
        Map<String, String> sent = backend.lastCall("/app/user/login.php").params;
        assertEquals("3001", sent.get("uid"));
        assertEquals("pw-a", sent.get("password"));
        // A successful login also fetches the app config.
        assertTrue(backend.lastCall("/app/misc/config.php") != null);
    }

    @Test
    public void anEmptyPasswordIsRefusedAndAnAccountWithoutPhoneGoesToBindIt() throws Exception {
        LdpZLoginActivity login = SignInKit.open(LdpZLoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.et_login_account)).setText("3005");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // An empty password is refused before any request is sent.
        assertNull(backend.lastCall("/app/user/login.php"));

        backend.reply("/app/user/login.php", SignInKit.ok("{\"result\":5,\"msg\":{\"id\":3005,\"sex\":1}}"));
        ((EditText) login.findViewById(R.id.et_login_password)).setText("pw-e");
        login.findViewById(R.id.tv_login).performClick();
        // Result 5 opens phone binding with isBack2Nav set.
        assertTrue(SignInKit.started(LdpZBindPhoneActivity.class, 5000).getBooleanExtra("isBack2Nav", false));
    }

    @Test
    public void aManRegistersWithASignedTimestampAndGoesOnToPickTags() throws Exception {
        SignInKit.open(LdpZLoginActivity.class, new Intent()).findViewById(R.id.tv_register).performClick();
        LdpZRegisterActivity register = AppHost.follow(LdpZRegisterActivity.class, 2000);
        // The replies are set after the register screen opens but before the register click, which
        // is when they are requested.
        backend.reply("/app/user/timestamp.php", SignInKit.ok("{\"timestamp\":1700000000}"));
        backend.reply("/app/user/register.php", SignInKit.ok("{\"result\":1,\"msg\":{\"id\":3003,\"password\":\"pw-n\",\"session_id\":\"s-3\"}}"));
        backend.reply("/app/user/session.php", SignInKit.session(1, "{\"id\":3003,\"sex\":1,\"session_id\":\"s-3\"}"));

        register.findViewById(R.id.ll_register_male).performClick();
        register.findViewById(R.id.tv_register).performClick();
        assertTrue(SignInKit.started(LdpZSelectLabelActivity.class, 5000).getBooleanExtra("isBack2Nav", false));
        Map<String, String> sent = backend.lastCall("/app/user/register.php").params;
        assertEquals("1", sent.get("sex"));
        assertEquals("1700000000", sent.get("timestamp"));
        // The signature is the MD5 of the timestamp text taken from the timestamp reply, here
        // "1700000000".
        assertEquals(SignInKit.md5("1700000000"), sent.get("signature"));
        // After registering, the session is fetched for the new account's id.
        assertEquals("3003", backend.lastCall("/app/user/session.php").params.get("uid"));
    }

    @Test
    public void aSessionWithoutCallSettingsStillTakesTheNewManOnToPickTags() throws Exception {
        LdpZRegisterActivity register = SignInKit.open(LdpZRegisterActivity.class, new Intent());
        backend.reply("/app/user/timestamp.php", SignInKit.ok("{\"timestamp\":1700000000}"));
        backend.reply("/app/user/register.php", SignInKit.ok("{\"result\":1,\"msg\":{\"id\":3004,\"password\":\"pw-n\",\"session_id\":\"s-4\"}}"));
        // The session as the shipped data serves it: no "call" settings.
        backend.reply("/app/user/session.php", SignInKit.session(1, "{\"id\":3004,\"sex\":1,\"session_id\":\"s-4\"}")
                .replace(",\"call\":{\"free_video_switch\":0}", ""));

        register.findViewById(R.id.ll_register_male).performClick();
        register.findViewById(R.id.tv_register).performClick();
        assertTrue(SignInKit.started(LdpZSelectLabelActivity.class, 5000).getBooleanExtra("isBack2Nav", false));
    }

    @Test
    public void aWomanIsSentToIdentityVerificationToRegister() throws Exception {
        LdpZRegisterActivity register = SignInKit.open(LdpZRegisterActivity.class, new Intent());
        register.findViewById(R.id.ll_register_female).performClick();
        register.findViewById(R.id.tv_register).performClick();

        // Choosing female skips the register request and opens verification marked as a
        // registration with gender 2.
        Intent verify = SignInKit.started(LdpZFemaleVerifyActivity.class, 2000);
        assertTrue(verify.getBooleanExtra("is_register", false));
        assertEquals(2, verify.getIntExtra("gender", 0));
        assertNull(backend.lastCall("/app/user/register.php"));
    }

    @Test
    public void aLoginReplyWithoutDataClosesTheLoadingDialogAndSaysTheNetworkFailed() throws Exception {
        // A code-200 reply with no data counts as a network error, and the loading dialog opened
        // by the click must be closed again.
        backend.reply("/app/user/login.php", "{\"code\":200,\"desc\":\"ok\"}");
        LdpZLoginActivity login = SignInKit.open(LdpZLoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.et_login_account)).setText("3006");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("pw-f");
        login.findViewById(R.id.tv_login).performClick();
        assertTrue(AppHost.waitFor(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
