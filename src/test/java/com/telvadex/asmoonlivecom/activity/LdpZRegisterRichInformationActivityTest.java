/*
 * Drives the registration questionnaire through Robolectric. setUp starts the backend through
 * SignInKit, stores a previous login for user 6001, and opens the activity with four questions as
 * JSON in the "questions" extra. Each test stubs question.php, then either pages through the
 * questions or skips them, and reads the parameters the backend recorded. current() finds the
 * visible page by taking the last fragment in the activity's fragment manager, so the tests rely
 * on each new question being added after the previous one.
 */
package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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

/** The registration questionnaire: one RichInfoFragment a question, answers sent to question.php. */
@RunWith(RobolectricTestRunner.class)
public class LdpZRegisterRichInformationActivityTest {

    /**
     * Each question is keyed by the parameter name its answer is sent under. The key order,
     * purpose, idea, hope, hope_place, is the page order the first test walks.
     */
    private static final String QUESTIONS = "{"
            + "\"purpose\":{\"question\":\"交友目的\",\"answer\":[\"找对象\",\"交朋友\"]},"
            + "\"idea\":{\"question\":\"恋爱观\",\"answer\":[\"慢热\",\"一见钟情\"]},"
            + "\"hope\":{\"question\":\"期待的TA\",\"answer\":[\"温柔\",\"幽默\"]},"
            + "\"hope_place\":{\"question\":\"约会地点\",\"answer\":[\"咖啡馆\",\"公园\"]}}";

    private Backend backend;
    private LdpZRegisterRichInformationActivity questions;

    @Before
    public void setUp() throws Exception {
        backend = SignInKit.start();
        // The stored login supplies the uid that question.php receives, which the first test
        // checks as "6001".
        SignInKit.savePreviousLogin("{\"id\":6001,\"sex\":1}");
        questions = SignInKit.open(LdpZRegisterRichInformationActivity.class,
                new Intent().putExtra("questions", QUESTIONS));
        // Runs pending main-thread work so the first question fragment is attached before any test
        // calls current().
        AppHost.run(100);
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void theUserAnswersEachQuestionAndTheAnswersAreSent() throws Exception {
        backend.reply("/app/user/question.php", SignInKit.ok("{\"result\":1}"));
        String[] picks = {"交朋友", "慢热", "幽默", "公园"};
        // On each page the counter reads page+1 over 4, e.g. "3/4" when page is 2. Only the last
        // page, index 3, labels the button 完成 instead of 下一步.
        for (int page = 0; page < picks.length; page++) {
            View shown = current().getView();
            assertEquals((page + 1) + "/4", ((TextView) shown.findViewById(R.id.tv_awn)).getText().toString());
            assertEquals(page == 3 ? "完成" : "下一步", ((TextView) shown.findViewById(R.id.tv_next)).getText().toString());
            SignInKit.findText(shown, picks[page]).performClick();
            shown.findViewById(R.id.tv_next).performClick();
            // Lets the next fragment attach before the loop calls current() again.
            AppHost.run(100);
        }

        assertTrue(AppHost.waitFor(() -> "提交成功，正在为您匹配符合的对象...".equals(ShadowToast.getTextOfLatestToast()), 5000));
        SignInKit.started(LdpZMainActivity.class, 5000);
        Map<String, String> sent = backend.lastCall("/app/user/question.php").params;
        assertEquals("6001", sent.get("uid"));
        assertEquals("交朋友", sent.get("purpose"));
        assertEquals("慢热", sent.get("idea"));
        assertEquals("幽默", sent.get("hope"));
        assertEquals("公园", sent.get("hope_place"));
    }

    @Test
    public void skippingSendsEmptyAnswersAndAnAccountWithoutPhoneGoesToBindIt() throws Exception {
        // The reply carries result 5, and here a skip leads to the phone-binding screen with
        // isBack2Nav true. The tests that reply with result 1 reach the main screen instead.
        backend.reply("/app/user/question.php", SignInKit.ok("{\"result\":5}"));
        questions.findViewById(R.id.tv_ignore).performClick();

        assertTrue(SignInKit.started(LdpZBindPhoneActivity.class, 5000).getBooleanExtra("isBack2Nav", false));
        // A skipped question is still sent, as an empty string rather than being left out.
        assertEquals("", backend.lastCall("/app/user/question.php").params.get("purpose"));
    }

    @Test
    public void aSingleQuestionEndsAtOnceAndItsAnswerGoesUnderItsOwnName() throws Exception {
        backend.reply("/app/user/question.php", SignInKit.ok("{\"result\":1}"));
        // Reopens the screen with only the idea question, replacing the activity that setUp
        // opened.
        questions = SignInKit.open(LdpZRegisterRichInformationActivity.class, new Intent()
                .putExtra("questions", "{\"idea\":{\"question\":\"恋爱观\",\"answer\":[\"慢热\",\"一见钟情\"]}}"));
        AppHost.run(100);
        View shown = current().getView();
        assertEquals("完成", ((TextView) shown.findViewById(R.id.tv_next)).getText().toString());
        SignInKit.findText(shown, "慢热").performClick();
        shown.findViewById(R.id.tv_next).performClick();

        SignInKit.started(LdpZMainActivity.class, 5000);
        Map<String, String> sent = backend.lastCall("/app/user/question.php").params;
        assertEquals("慢热", sent.get("idea"));
        // purpose was not in this question set, yet it is still sent, empty, beside the one real
        // answer.
        assertEquals("", sent.get("purpose"));
    }

    /**
     * Returns the most recently added fragment, which the tests treat as the question on screen.
     */
    private Fragment current() {
        List<Fragment> pages = questions.getSupportFragmentManager().getFragments();
        return pages.get(pages.size() - 1);
    }
}
