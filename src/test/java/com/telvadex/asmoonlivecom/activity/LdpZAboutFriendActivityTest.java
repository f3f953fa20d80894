/*
 * Tests the partner-requirements screen against a stub Backend: it is reached through Mine and
 * Settings, loaded with action index, edited in picker dialogs and saved by POST with action edit.
 * Each requirement is sent as a "low|high" pair, where an empty side means no limit: "|180" shows
 * as 180 cm以下, "170|" as 170 cm以上 and "浙江|" as Zhejiang with any city. The second test covers a
 * failed load fixed by the reload button, and a save the server refuses.
 */
package com.telvadex.asmoonlivecom.activity;

import static com.telvadex.asmoonlivecom.activity.LdpZPersonalActivityTest.dialog;
import static com.telvadex.asmoonlivecom.activity.LdpZPersonalActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.NumberPicker;

import com.telvadex.asmoonlivecom.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import standin.AppHost;
import standin.Backend;

/** The partner requirements, opened from Settings, loaded, edited and saved. */
@RunWith(RobolectricTestRunner.class)
public class LdpZAboutFriendActivityTest {

    /**
     * One path serves both loading (action index) and saving (action edit).
     */
    private static final String PATH = "/app/user/about_friend.php";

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

    /** Opens Settings from the Mine tab and the partner requirements from there. */
    private LdpZAboutFriendActivity open(String reply) throws Exception {
        backend.reply(PATH, reply);
        LdpZMainActivity main = LdpZPersonalActivityTest.openMine(backend, LdpZPersonalActivityTest.ME, "");
        main.findViewById(R.id.rl_parent_settings).performClick();
        LdpZSettingActivity settings = AppHost.follow(LdpZSettingActivity.class, 5000);
        settings.findViewById(R.id.rl_parent_require).performClick();
        LdpZAboutFriendActivity friend = AppHost.follow(LdpZAboutFriendActivity.class, 5000);
        // Waits until the load request has been made, then lets the reply be applied before the
        // test reads the screen.
        assertTrue(AppHost.waitFor(() -> backend.lastCall(PATH) != null, 5000));
        AppHost.run(300);
        return friend;
    }

    /**
     * Indexing the displayed labels by getValue gives the right label only when the picker's
     * minimum is 0.
     */
    private static String picked(NumberPicker picker) {
        return picker.getDisplayedValues()[picker.getValue()];
    }

    @Test
    public void theRequirementsAreShownEditedAndSaved() throws Exception {
        // want_education 4 shows as 本科, want_income 0 as 不限, and uid 1001 comes from the logged-in
        // user.
        LdpZAboutFriendActivity friend = open(PurchaseTestSupport.ok("{\"result\":1,\"msg\":{\"want_age\":\"20|30\","
                + "\"want_place\":\"浙江|\",\"want_height\":\"|180\",\"want_education\":\"4\",\"want_income\":\"0\"}}"));
        assertEquals("index", backend.lastCall(PATH).params.get("action"));
        assertEquals("1001", backend.lastCall(PATH).params.get("uid"));
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(friend).containsAll(java.util.Arrays.asList("征友条件", "20 岁~30 岁", "浙江",
                "180 cm以下", "本科", "不限")), 5000));

        // Age: the pickers open on the saved range; the user moves the upper end to 35.
        friend.findViewById(R.id.rl_require_age).performClick();
        // The age dialog reuses the pickers that carry the province and city ids.
        NumberPicker from = dialog().findViewById(R.id.picker_province);
        NumberPicker to = dialog().findViewById(R.id.picker_city);
        assertEquals("20 岁", picked(from));
        assertEquals("30 岁", picked(to));
        // Five steps up from 30 岁 gives 35 岁, one year per step.
        to.setValue(to.getValue() + 5);
        dialog().findViewById(R.id.dialog_confirm).performClick();
        // Place: the province with any city stays as it was.
        friend.findViewById(R.id.rl_require_place).performClick();
        assertEquals("浙江", picked(dialog().findViewById(R.id.picker_province)));
        assertEquals("不限", picked(dialog().findViewById(R.id.picker_city)));
        dialog().findViewById(R.id.dialog_confirm).performClick();
        // Income: from any to the fourth step.
        friend.findViewById(R.id.rl_require_income).performClick();
        NumberPicker income = dialog().findViewById(R.id.numberPicker);
        assertEquals("不限", picked(income));
        // Income index 4 shows as 8000-12000元 and is sent as "4", so the picker index is the
        // stored code.
        income.setValue(4);
        dialog().findViewById(R.id.dialog_confirm).performClick();
        assertEquals("20 岁~35 岁", text(friend, R.id.tv_require_age));
        assertEquals("8000-12000元", text(friend, R.id.tv_require_income));

        backend.reply(PATH, PurchaseTestSupport.ok("{\"result\":1}"));
        friend.findViewById(R.id.footer_btn_confirm).performClick();
        assertTrue(AppHost.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        Map<String, String> sent = backend.lastCall(PATH).params;
        assertEquals("POST", backend.lastCall(PATH).method);
        assertEquals("edit", sent.get("action"));
        assertEquals("20|35", sent.get("want_age"));
        assertEquals("浙江|", sent.get("want_place"));
        // Height and education were not touched, so they are sent exactly as loaded.
        assertEquals("|180", sent.get("want_height"));
        assertEquals("4", sent.get("want_education"));
        assertEquals("4", sent.get("want_income"));
    }

    @Test
    public void aFailedLoadShowsNothingUntilReloadedAndARefusedSaveSaysWhy() throws Exception {
        // A code 500 reply leaves the fields empty.
        LdpZAboutFriendActivity friend = open("{\"code\":500,\"desc\":\"busy\"}");
        assertEquals("", text(friend, R.id.tv_require_height));

        backend.reply(PATH, PurchaseTestSupport.ok("{\"result\":1,\"msg\":{\"want_age\":\"|\",\"want_place\":\"|\","
                + "\"want_height\":\"170|\",\"want_education\":\"0\",\"want_income\":\"2\"}}"));
        friend.findViewById(R.id.btn_reload).performClick();
        assertTrue(AppHost.waitFor(() -> "170 cm以上".equals(text(friend, R.id.tv_require_height)), 5000));
        // want_income 2 shows as 3000-5000元.
        assertEquals("3000-5000元", text(friend, R.id.tv_require_income));

        backend.reply(PATH, "{\"code\":400,\"desc\":\"请稍后再试\"}");
        friend.findViewById(R.id.footer_btn_confirm).performClick();
        assertTrue(AppHost.waitFor(() -> "请稍后再试".equals(ShadowToast.getTextOfLatestToast()), 5000));
        Map<String, String> sent = backend.lastCall(PATH).params;
        // The refused save still sent the reloaded values; the server's desc becomes the toast.
        assertEquals("|", sent.get("want_age"));
        assertEquals("|", sent.get("want_place"));
        assertEquals("170|", sent.get("want_height"));
        assertEquals("0", sent.get("want_education"));
        assertEquals("2", sent.get("want_income"));
    }
}
