/*
 * Robolectric tests of the profile form for a saved login whose sex is 0. setUp starts the backend
 * and saves that login. open queues a config reply, opens the form with isBack2Nav, and waits
 * until the config manager holds the expected limit_register value for woman. The first test fills
 * the career and marriage pickers and checks what perfectInfo.php receives and the sex stored
 * afterwards. The second, with the value 1, checks that confirming is refused until an avatar
 * exists and that taking a photo ends in a toast with no request.
 */
package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.util.AppUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.AppHost;
import standin.Backend;

/** Complete the profile of an account that logs in again with sex 0 (career, marriage, avatar). */
@RunWith(RobolectricTestRunner.class)
public class LdpZRegisterPerfectInformationActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = SignInKit.start();
        // The saved id 5001 is what the form later sends as uid.
        SignInKit.savePreviousLogin("{\"id\":5001,\"sex\":0,\"session_id\":\"s-5\"}");
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    private LdpZRegisterPerfectInformationActivity open(int avatarFirst) throws Exception {
        // The config reply comes before the form opens because the app fetches config when it
        // starts.
        backend.reply("/app/misc/config.php", SignInKit.ok(SignInKit.config(avatarFirst)));
        LdpZRegisterPerfectInformationActivity form = SignInKit.open(LdpZRegisterPerfectInformationActivity.class,
                new Intent().putExtra("isBack2Nav", true));
        // The app's config (fetched at start) tells whether an avatar must come first.
        assertTrue(AppHost.waitFor(() -> String.valueOf(avatarFirst).equals(AppSys.getInstance()
                .getUserConfigManager().getConfigValue("limit_register", "woman")), 5000));
        return form;
    }

    @Test
    public void theUserPicksCareerAndMarriageAndTheProfileIsSent() throws Exception {
        LdpZRegisterPerfectInformationActivity form = open(0);
        // The sent values are the picker index plus one: career index 1 is shown as IT/互联网 and
        // sent as job 2, and marriage index 0 is sent as marry 1.
        pick(form, R.id.rl_career, 1);
        pick(form, R.id.rl_married, 0);
        assertEquals("IT/互联网", ((TextView) form.findViewById(R.id.tv_career_text)).getText().toString());
        backend.reply("/app/user/perfectInfo.php", SignInKit.ok("{\"result\":1,\"msg\":{\"id\":5001,\"sex\":1}}"));

        form.findViewById(R.id.footer_btn_confirm).performClick();
        SignInKit.started(LdpZMainActivity.class, 5000);
        Map<String, String> sent = backend.lastCall("/app/user/perfectInfo.php").params;
        assertEquals("5001", sent.get("uid"));
        assertEquals("2", sent.get("job"));
        assertEquals("1", sent.get("marry"));
        // The reply's sex 1 replaces the saved 0.
        assertEquals(1, AppUser.getInstance().getUser().getSex());
    }

    @Test
    public void whenAnAvatarMustComeFirstTheCameraStandInHasNoPicture() throws Exception {
        LdpZRegisterPerfectInformationActivity form = open(1);
        // No avatar has been set while the config requires one first, so confirm only toasts.
        form.findViewById(R.id.footer_btn_confirm).performClick();
        assertEquals("请先上传头像!", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.img_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo).performClick();
        // The photo attempt ends in a toast within 3000 ms, and no profile request goes out.
        assertTrue(AppHost.waitFor(() -> "无法打开相机".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertNull(backend.lastCall("/app/user/perfectInfo.php"));
    }

    /**
     * Clicks a row to open its picker, sets the index and confirms. It relies on the newest dialog
     * being the one that row just opened.
     */
    private static void pick(LdpZRegisterPerfectInformationActivity form, int row, int index) {
        form.findViewById(row).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker)).setValue(index);
        picker.findViewById(R.id.dialog_confirm).performClick();
    }
}
