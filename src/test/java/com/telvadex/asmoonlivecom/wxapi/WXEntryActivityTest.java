/*
 * Checks WeChat sign-in where the WeChat SDK finds no WeChat app. The sign-in button only shows a
 * toast, and an entry screen started with an empty intent finishes itself. In both cases no
 * login.php request reaches the backend that SignInKit.start provides.
 */
package com.telvadex.asmoonlivecom.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZNavActivity;
import com.telvadex.asmoonlivecom.activity.SignInKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.Backend;

/** WeChat login: the served WeChat SDK finds no WeChat app on this device. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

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
    public void theWeChatButtonSaysWeChatIsNotInstalled() throws Exception {
        LdpZNavActivity nav = SignInKit.openNav();
        nav.findViewById(R.id.iv_wechat_login).performClick();
        // Runs the looper 200 ms so the toast is posted before it is read.
        AppHost.run(200);

        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(backend.lastCall("/app/user/login.php"));
    }

    @Test
    public void anIntentThatDidNotComeFromWeChatClosesTheEntryScreen() throws Exception {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        // Built with an intent that carries no WeChat data, the activity has already called finish
        // by the end of setup.
        assertTrue(entry.isFinishing());
        assertNull(backend.lastCall("/app/user/login.php"));
    }
}
