/*
 * Tests the tag selection screen. Tags come from session.php: openWithTags stubs it, runs
 * SignInKit.openNav so the splash keeps the list, and then opens the screen with isBack2Nav.
 * Confirming sends the ids of the picked tags, comma-joined, as eId with type 1 to
 * call_evaluate.php. Success leads to the main screen, and a refusal shows the server's desc. The
 * tests show that 温柔 (11) and 爱笑 (12) start picked, that confirm needs at least two tags, that a
 * tag of another type is not pre-picked even when listed first, and that a screen with no stored
 * tags forwards straight to the main screen.
 */
package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.telvadex.asmoonlivecom.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import standin.AppHost;
import standin.Backend;

/** Pick the tags that describe the new user (login result 8, or after registering). */
@RunWith(RobolectricTestRunner.class)
public class LdpZSelectLabelActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = SignInKit.start();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /** The splash keeps the tags that session.php lists; the login then opens the screen with isBack2Nav. */
    private LdpZSelectLabelActivity openWithTags() throws Exception {
        backend.reply("/app/user/session.php", SignInKit.session(0, "{}"));
        SignInKit.openNav();
        return SignInKit.open(LdpZSelectLabelActivity.class, new Intent().putExtra("isBack2Nav", true));
    }

    @Test
    public void theUserAddsAThirdTagAndSendsThem() throws Exception {
        LdpZSelectLabelActivity labels = openWithTags();
        List<String> shown = AppHost.visibleTexts(labels);
        // 高冷 is part of the stubbed session list, as the third test's removal of it shows, but it
        // does not appear on this screen.
        assertTrue(shown.contains("温柔") && shown.contains("爱笑") && shown.contains("健谈"));
        assertFalse(shown.contains("高冷"));
        backend.reply("/app/paycall/call_evaluate.php", SignInKit.ok("{\"result\":1}"));

        // Adding 健谈 (13) to the two pre-picked tags sends "11,12,13", in id order.
        label(labels, "健谈").performClick();
        labels.findViewById(R.id.btn_label_confirm).performClick();
        SignInKit.started(LdpZMainActivity.class, 5000);
        Map<String, String> sent = backend.lastCall("/app/paycall/call_evaluate.php").params;
        assertEquals("11,12,13", sent.get("eId"));
        assertEquals("1", sent.get("type"));
    }

    @Test
    public void fewerThanTwoTagsCannotBeSentAndARefusalShowsTheServersWord() throws Exception {
        LdpZSelectLabelActivity labels = openWithTags();
        View confirm = labels.findViewById(R.id.btn_label_confirm);
        // Tapping a picked tag unpicks it. Removing 温柔 leaves one tag and disables confirm, and
        // adding 健谈 brings the count back to two.
        label(labels, "温柔").performClick();
        assertFalse(confirm.isEnabled());
        label(labels, "健谈").performClick();
        assertTrue(confirm.isEnabled());

        backend.reply("/app/paycall/call_evaluate.php", "{\"code\":200,\"desc\":\"标签已提交过\",\"data\":{\"result\":0}}");
        confirm.performClick();
        assertTrue(AppHost.waitFor(() -> "标签已提交过".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // 爱笑 and 健谈 remain, so the ids go as "12,13".
        assertEquals("12,13", backend.lastCall("/app/paycall/call_evaluate.php").params.get("eId"));
    }

    @Test
    public void aTagOfAnotherKindListedFirstLeavesTheFirstTwoGoodTagsPicked() throws Exception {
        String cold = "{\"id\":\"14\",\"content\":\"高冷\",\"color\":\"#9E9E9E\",\"type\":\"1\"}";
        // Moves 高冷 (id 14, type "1") from its usual place to the front of evaluate. The screen
        // still pre-picks 11 and 12.
        backend.reply("/app/user/session.php", SignInKit.session(0, "{}").replace("," + cold, "")
                .replace("\"evaluate\":[", "\"evaluate\":[" + cold + ","));
        SignInKit.openNav();
        LdpZSelectLabelActivity labels = SignInKit.open(LdpZSelectLabelActivity.class, new Intent().putExtra("isBack2Nav", true));
        backend.reply("/app/paycall/call_evaluate.php", SignInKit.ok("{\"result\":1}"));
        View confirm = labels.findViewById(R.id.btn_label_confirm);
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        SignInKit.started(LdpZMainActivity.class, 5000);
        assertEquals("11,12", backend.lastCall("/app/paycall/call_evaluate.php").params.get("eId"));
    }

    @Test
    public void withNoTagsOnFileTheScreenGoesStraightToTheMainScreen() throws Exception {
        // There is no session.php stub and no openNav here, so no tags are kept and the screen
        // forwards to the main screen within a second.
        SignInKit.open(LdpZSelectLabelActivity.class, new Intent().putExtra("isBack2Nav", true));
        SignInKit.started(LdpZMainActivity.class, 1000);
    }

    /**
     * Searches only the flow layout, so the same text elsewhere on the screen is not matched.
     */
    private static View label(LdpZSelectLabelActivity activity, String text) {
        return SignInKit.findText(activity.findViewById(R.id.flow_user_register), text);
    }
}
