/*
 * Checks the nav screen's sign-in paths under Robolectric, with SignInKit starting the backend and
 * opening screens. Without a phone-number token the screen keeps its own buttons and never calls
 * get_phone.php. Quick start goes through the timestamp, login and session calls before reaching
 * the tag picker. The privacy dialog is built directly from an empty intent, and both of its links
 * and both of its buttons are exercised.
 */
package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.Backend;

/** One-click phone sign-in on the nav screen (over the sign-in stand-in) and the privacy dialog before WeChat. */
@RunWith(RobolectricTestRunner.class)
public class LdpZNavActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // SignInKit.start returns the running backend that each test sets answers on; tearDown
        // closes it.
        backend = SignInKit.start();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void withNoNumberTokenTheNavScreenKeepsItsOwnSignInButtons() throws Exception {
        LdpZNavActivity nav = SignInKit.openNav();
        // Gives any pending one-click check time to run, so the assertions below see the screen as
        // it settles.
        AppHost.run(500);

        assertTrue(nav.findViewById(R.id.rl_root).isShown());
        assertTrue(nav.findViewById(R.id.iv_phone_login).isShown());
        assertTrue(nav.findViewById(R.id.iv_wechat_login).isShown());
        assertTrue(AppHost.visibleTexts(nav).contains("—欢迎来到" + nav.getString(R.string.app_name) + "—"));
        assertNull(backend.lastCall("/app/user/get_phone.php"));

        nav.findViewById(R.id.tv_protocol).performClick();
        // The protocol link opens the privacy policy with type 2; the dialog test below shows that
        // type 1 is the user agreement.
        Intent protocol = SignInKit.started(LdpZProtocolActivity.class, 1000);
        assertEquals("隐私政策", protocol.getStringExtra("PROTOCO_TITLE"));
        assertEquals(2, protocol.getIntExtra("PROTOCO_TYPE", 0));
        nav.findViewById(R.id.iv_phone_login).performClick();
        SignInKit.started(LdpZPhoneLoginActivity.class, 1000);
    }

    @Test
    public void quickStartRegistersANewManAndTakesHimOnToPickTags() throws Exception {
        LdpZNavActivity nav = SignInKit.openNav();
        backend.reply("/app/user/timestamp.php", SignInKit.ok("{\"timestamp\":1700000000}"));
        // login.php answers with a new id and password for the quick-start account; session.php
        // then logs that id in with sex 1.
        backend.reply("/app/user/login.php", SignInKit.ok("{\"result\":1,\"msg\":{\"id\":3005,\"password\":\"pw-q\",\"session_id\":\"s-5\"}}"));
        backend.reply("/app/user/session.php", SignInKit.session(1, "{\"id\":3005,\"sex\":1,\"session_id\":\"s-5\"}"));

        nav.findViewById(R.id.iv_fast_login).performClick();
        assertTrue(SignInKit.started(LdpZSelectLabelActivity.class, 5000).getBooleanExtra("isBack2Nav", false));
        // The timestamp fetched first is sent with the login, so timestamp.php has to be answered
        // before login.php is called.
        assertEquals("1700000000", backend.lastCall("/app/user/login.php").params.get("timestamp"));
    }

    @Test
    public void thePrivacyDialogLinksBothTermsAndItsConfirmTriesWeChat() throws Exception {
        // The overlay's WeChat button opens it with no extras (CustomXmlConfig).
        LdpZPrivacyAliDialogActivity dialog = Robolectric.buildActivity(LdpZPrivacyAliDialogActivity.class,
                new Intent()).setup().get();
        TextView content = dialog.findViewById(R.id.tv_content);
        assertEquals("我已阅读并同意《用户协议》、《隐私政策》", content.getText().toString());

        // Spans are read in text order: the user agreement link comes before the privacy policy
        // link.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(content);
        assertEquals(1, SignInKit.started(LdpZProtocolActivity.class, 1000).getIntExtra("PROTOCO_TYPE", 0));
        links[1].onClick(content);
        assertEquals(2, SignInKit.started(LdpZProtocolActivity.class, 1000).getIntExtra("PROTOCO_TYPE", 0));

        dialog.findViewById(R.id.tv_charge).performClick();
        // With no WeChat app on Robolectric's device, confirming shows the not-installed toast and
        // still finishes the dialog.
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isFinishing());

        // A second instance is needed because the first one is already finishing.
        LdpZPrivacyAliDialogActivity again = Robolectric.buildActivity(LdpZPrivacyAliDialogActivity.class,
                new Intent()).setup().get();
        again.findViewById(R.id.tv_cancel).performClick();
        assertTrue(again.isFinishing());
    }
}
