/*
 * Robolectric tests for the anchor's price, chat-template, daily-task and voice-greeting screens,
 * run against a stub Backend loaded from stubs/backend/data. Each test logs in a woman with its
 * own id and opens its screen with openFromBanner. It stages the backend reply before the click
 * that sends the request, then checks the toast, the visible texts, the parameters of the last
 * recorded call and what was saved on the user or in the settings. Logging out both before and
 * after each test keeps one test's session from reaching the next.
 */
package com.telvadex.asmoonlivecom.activity;

import static com.telvadex.asmoonlivecom.activity.LdpZAudioCallActivityTest.openFromBanner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.UserListHost;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ChatSession;
import com.telvadex.asmoonlivecom.util.ShadowMicrophone;
import com.telvadex.asmoonlivecom.util.TaskManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import standin.AppHost;
import standin.Backend;

/**
 * The anchor's earning tools. EarnMoneyFragment, their entry, is never made by the app (no tab shows it), so
 * its own requests (earning.php, accept_switch.php) are not reached; its screens open the way the app opens any
 * screen by name, from a home banner link, and the daily tasks also come from the main screen and the websocket.
 */
@RunWith(RobolectricTestRunner.class)
public class AnchorEarningToolsTest {

    /**
     * A format string whose %s fills in task 2's status. Task 2 is at 3 of 3, while task 1 stays
     * at 3 of 10 with status 0 and shows 去完成. The tests pass "1" for the list that shows 领取, "2"
     * for the list reloaded after a claim, which shows 已领取, and "0" before the task is announced.
     */
    private static final String TASKS = "{\"code\":200,\"desc\":\"ok\",\"data\":{\"result\":1,\"msg\":["
            + "{\"id\":\"1\",\"title\":\"回复10条消息\",\"status\":\"0\",\"money\":\"2\",\"complete\":10,\"current\":3,\"type\":2},"
            + "{\"id\":\"2\",\"title\":\"视频通话3次\",\"status\":\"%s\",\"money\":\"5\",\"complete\":3,\"current\":3,\"type\":2}]}}";

    /**
     * A new backend is started in setUp and closed in tearDown for every test.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Clears any session left by an earlier test in the same JVM before the backend starts.
        ChatSession.logOut();
        // A new process has no task list yet.
        TaskManager.getInstance().refreshData();
        backend = new Backend(new File("stubs/backend/data")).start();
        AppHost.pointAt(backend);
        AppHost.grantRuntimePermissions();
    }

    @After
    public void tearDown() throws Exception {
        ChatSession.logOut();
        backend.close();
    }

    /**
     * setText fires any TextWatcher the screen has registered; that is how the template screen's
     * length toast appears straight after typing.
     */
    private static void type(View view, String text) {
        ((EditText) view).setText(text);
    }

    @Test
    public void theAnchorSetsHerCallPrices() throws Exception {
        LdpZEditPriceActivity prices = openFromBanner(backend, ChatSession.woman(1501), LdpZEditPriceActivity.class);
        List<String> texts = AppHost.visibleTexts(prices);
        assertTrue(texts.toString(), texts.containsAll(List.of("修改收费", "保存", "200", "100")));
        // The spaces are deliberate: the request below must carry "150", so the screen trims the
        // input before sending it.
        type(prices.findViewById(R.id.et_video_price), " 150 ");
        type(prices.findViewById(R.id.et_audio_price), "80");
        // The reply has to be staged before the click, because the click sends the request at
        // once.
        backend.reply("/app/paycall/price_switch.php", "{\"code\":200,\"desc\":\"ok\",\"data\":{\"result\":1}}");
        prices.findViewById(R.id.header_tv_confirm).performClick();
        assertTrue(AppHost.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        Backend.Call saved = backend.lastCall("/app/paycall/price_switch.php");
        assertEquals("150", saved.params.get("video_price"));
        assertEquals("80", saved.params.get("audio_price"));
        // Besides the server call, the saved user must now hold the new prices as numbers.
        assertEquals(150, AppUser.getInstance().getUser().getVideoPrice());
        assertEquals(80, AppUser.getInstance().getUser().getAudioPrice());
        // A successful save closes the screen; in the refusal test below it stays open.
        assertTrue(prices.isFinishing());
    }

    @Test
    public void aPriceTheServerRefusesIsExplainedAndTheScreenStays() throws Exception {
        LdpZEditPriceActivity prices = openFromBanner(backend, ChatSession.woman(1502), LdpZEditPriceActivity.class);
        // An empty video price is not blocked by the app: the request still goes out, and the
        // refusal comes from the server's 400 reply, whose desc becomes the toast.
        type(prices.findViewById(R.id.et_video_price), "");
        backend.reply("/app/paycall/price_switch.php", "{\"code\":400,\"desc\":\"请输入收费金额\"}");
        prices.findViewById(R.id.header_tv_confirm).performClick();
        assertTrue(AppHost.waitFor(() -> "请输入收费金额".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("", backend.lastCall("/app/paycall/price_switch.php").params.get("video_price"));
        assertFalse(prices.isFinishing());
    }

    @Test
    public void chatTemplatesOverTwentyCharactersAreRefusedAndOthersAreKept() throws Exception {
        LdpZChatModelActivity templates = openFromBanner(backend, ChatSession.woman(1503), LdpZChatModelActivity.class);
        // When nothing has been saved yet, the first template box starts with a default greeting.
        assertEquals("你好，很高兴认识你，可以和你聊聊吗？", ((EditText) templates.findViewById(R.id.et_model_1)).getText().toString());
        // Twenty-one characters, one over the limit; the warning toast appears as soon as the text
        // is set.
        type(templates.findViewById(R.id.et_model_2), "一二三四五六七八九十一二三四五六七八九十一");
        assertEquals("请输入20字以内的文字", ShadowToast.getTextOfLatestToast());
        // Resetting the toasts ensures the next assertion sees a toast raised by the confirm
        // click, not the one left from typing.
        ShadowToast.reset();
        templates.findViewById(R.id.header_tv_confirm).performClick();
        assertEquals("请输入20字以内的文字", ShadowToast.getTextOfLatestToast());
        SharedPreferences settings = AppUser.getInstance().getSettings();
        // The refused save wrote nothing for template 2.
        assertFalse(settings.contains("char_model_2"));

        // The surrounding spaces are trimmed before saving, as the stored value "晚上好" shows.
        type(templates.findViewById(R.id.et_model_2), "  晚上好  ");
        type(templates.findViewById(R.id.et_model_3), "在吗");
        templates.findViewById(R.id.header_tv_confirm).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(templates.isFinishing());
        assertEquals("晚上好", settings.getString("char_model_2", null));
        assertEquals("在吗", settings.getString("char_model_3", null));
        // Once the user saves templates of her own, isDefault is stored as false.
        assertFalse(settings.getBoolean("isDefault", true));
    }

    @Test
    public void todaysTasksShowTheirProgressAndAFinishedOneIsClaimed() throws Exception {
        backend.reply("/app/mailbox/anchor_task.php", String.format(TASKS, "1"));
        LdpZTaskActivity tasks = openFromBanner(backend, ChatSession.woman(1504), LdpZTaskActivity.class);
        // The task dot belongs to the main screen behind the task screen, which is reached through
        // AppSys.
        View dot = AppSys.getInstance().getMainActivity().findViewById(R.id.v_task_dot);
        assertTrue(AppHost.waitFor(() -> dot.getVisibility() == View.VISIBLE, 5000));
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(tasks).contains("视频通话3次"), 5000));
        List<String> texts = AppHost.visibleTexts(tasks);
        // 3/10 and 去完成 belong to task 1 (3 of 10 done), and 3/3 and 领取 to task 2, which has status
        // 1.
        assertTrue(texts.toString(), texts.containsAll(List.of("今日任务", "回复10条消息", "3/10", "去完成", "3/3", "领取")));

        backend.reply("/app/mailbox/anchor_task_reward.php", "{\"code\":200,\"desc\":\"ok\",\"data\":{\"result\":1}}");
        // The list reloaded after the claim reports task 2 with status 2, which the row shows as
        // 已领取.
        backend.reply("/app/mailbox/anchor_task.php", String.format(TASKS, "2"));
        UserListHost.click(tasks, "领取");
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(tasks).contains("已领取"), 5000));
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        Backend.Call claimed = backend.lastCall("/app/mailbox/anchor_task_reward.php");
        // uid is the logged-in woman's id, 1504, and task_id is the claimed task's id, 2.
        assertEquals("1504", claimed.params.get("uid"));
        assertEquals("2", claimed.params.get("task_id"));
    }

    @Test
    public void aTaskFinishedDuringTheDayIsAnnouncedAndItsRewardClaimedOrRefused() throws Exception {
        backend.reply("/app/mailbox/anchor_task.php", String.format(TASKS, "0"));
        LdpZMainActivity main = ChatSession.start(backend, ChatSession.woman(1505));
        // backend.send pushes a websocket event; the main screen shows a dialog with the task's
        // title and its money as ￥5.
        backend.send("{\"event\":\"anchor_task\",\"msg\":{\"money\":\"5\",\"task_id\":\"2\",\"task_type\":\"2\",\"title\":\"视频通话3次\"}}");
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(main).contains("完成任务：视频通话3次"), 5000));
        assertTrue(AppHost.visibleTexts(main).contains("￥5"));
        // Code 200 with result 0 counts as a refusal, and its desc 任务未完成 becomes the toast.
        backend.reply("/app/mailbox/anchor_task_reward.php", "{\"code\":200,\"desc\":\"任务未完成\",\"data\":{\"result\":0}}");
        Dialog award = ShadowDialog.getLatestDialog();
        award.findViewById(R.id.iv_award).performClick();
        // The award dialog closes on the tap, before the reply arrives.
        assertFalse(award.isShowing());
        assertTrue(AppHost.waitFor(() -> "任务未完成".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("2", backend.lastCall("/app/mailbox/anchor_task_reward.php").params.get("task_id"));
    }

    /** The anchor holds the record button this long and lets go. */
    private static void record(View button, long millis) throws Exception {
        // Press and release happen at the same point inside the button; idling the main looper for
        // millis in between advances Robolectric's clock, so the screen measures a press that
        // long.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        button.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    @Config(shadows = ShadowMicrophone.class)
    public void aGreetingVoiceUnderThreeSecondsFailsAndALongerOneIsUploadedForReview() throws Exception {
        // A MockWebServer that receives the audio file upload; it is shut down after the wait.
        MockWebServer cloud = ChatSession.serveUploads(backend);
        LdpZAudioModelActivity greeting = openFromBanner(backend, ChatSession.woman(1506), LdpZAudioModelActivity.class);
        assertTrue(AppHost.visibleTexts(greeting).contains("语音打招呼模板"));
        View button = greeting.findViewById(R.id.btn_record);
        // 1.5 seconds is under the three-second minimum named in the failure text.
        record(button, 1500);
        assertTrue(AppHost.visibleTexts(greeting).toString(), AppHost.visibleTexts(greeting).contains("录音低于3秒，录音失败"));
        // A failed take leaves no upload button.
        assertEquals(View.GONE, greeting.findViewById(R.id.tv_upload).getVisibility());

        // The microphone's take lasts five seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // With the media info reporting 5000 ms, the screen shows the take as 5s.
        record(button, 5000);
        assertEquals("录音成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.visibleTexts(greeting).containsAll(List.of("5s", "长按重新录制")));
        backend.reply("/app/paycall/upload_audio_greeting.php", "{\"code\":200,\"desc\":\"ok\",\"data\":{\"result\":1}}");
        greeting.findViewById(R.id.tv_upload).performClick();
        // The longer wait covers both the file upload to the cloud stub and the later backend
        // call.
        boolean sent = AppHost.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), 8000);
        // Shutting down before the asserts keeps a failed assertion from leaving the cloud server
        // running.
        cloud.shutdown();
        // If the toast never came, the failure message lists every recorded backend call.
        assertTrue(backend.calls().toString(), sent);
        Backend.Call upload = backend.lastCall("/app/paycall/upload_audio_greeting.php");
        assertTrue(upload.params.get("audio_url"), upload.params.get("audio_url").startsWith("https://cdn.localhost/chat_"));
        // audio_len is sent in whole seconds: 5000 ms gives "5".
        assertEquals("5", upload.params.get("audio_len"));
        // After submitting, the screen shows the under-review text and hides the upload button
        // again.
        assertTrue(AppHost.visibleTexts(greeting).contains("录音审核中..."));
        assertEquals(View.GONE, greeting.findViewById(R.id.tv_upload).getVisibility());
    }
}
