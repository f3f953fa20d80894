package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.AppHost;
import standin.Backend;

/** The start: the splash finds the host from the domain list, asks verify and session, and routes on. */
@RunWith(RobolectricTestRunner.class)
public class LdpZSplashActivityTest {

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
    public void withNoSavedUserTheSplashReachesTheNavScreen() throws Exception {
        Robolectric.buildActivity(LdpZSplashActivity.class, new Intent()).setup();
        assertNotNull(AppHost.follow(LdpZNavActivity.class, 10000));
        assertNotNull(backend.lastCall("/api/android_man_domain.json"));
        assertNotNull(backend.lastCall("/app/push/verify.php"));
        assertNotNull(backend.lastCall("/app/user/session.php"));
    }

    @Test
    public void aLoggedInSessionReachesTheMainScreenOnItsHomeTab() throws Exception {
        LdpZMainActivity main = AppHost.startLoggedIn(backend, "{\"id\":1001,\"session_id\":\"s-1\",\"nickname\":\"阿月\",\"sex\":1}");
        assertEquals(0, main.getIndex());
    }
}
