/*
 * Drives customer service and feedback from the mail tab against a local backend, with the login
 * session chosen per test. Session and process state is cleared both before and after each test,
 * so no test sees another's login or singletons. start launches the app from the splash screen and
 * waits for the main screen, the config fetch and the websocket. callPage then plays the web
 * page's side of the JS bridge. Whether the complaint entry opens the web page or the complaint
 * screen depends on the session and config replies each test gives.
 */
package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.ChatSession;
import com.telvadex.asmoonlivecom.util.UpgradeUtilTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import standin.AppHost;
import standin.Backend;

/** Customer service from the mail tab (web page with its JS bridge, or the complaint screen) and feedback. */
@RunWith(RobolectricTestRunner.class)
public class LdpZWebActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Clears any session left by an earlier test before a new process is simulated.
        ChatSession.logOut();
        UpgradeUtilTest.freshProcess();
        backend = new Backend(new File("stubs/backend/data")).start();
        AppHost.pointAt(backend);
        AppHost.grantRuntimePermissions();
    }

    @After
    public void tearDown() throws Exception {
        ChatSession.logOut();
        UpgradeUtilTest.freshProcess();
        backend.close();
    }

    /** Starts the app from the launcher with this session reply and waits for the main screen and the settings. */
    static LdpZMainActivity start(Backend backend, String session) throws Exception {
        backend.reply("/app/user/session.php", session);
        // The ban check replies with result 1, so startup goes on to the main screen.
        backend.reply("/app/user/user_ban.php", "{\"code\":200,\"desc\":\"ok\",\"data\":{\"result\":1,\"msg\":\"\"}}");
        Robolectric.buildActivity(LdpZSplashActivity.class, new Intent()).setup();
        LdpZMainActivity main = AppHost.follow(LdpZMainActivity.class, 10000);
        // The wait's result is not asserted; callers fail later if config or the websocket never
        // arrives.
        AppHost.waitFor(() -> backend.lastCall("/app/misc/config.php") != null && backend.websocketConnected(), 5000);
        // Gives work queued after the config and connection a moment to run before the test acts.
        AppHost.run(300);
        return main;
    }

    /** Starts the app logged in as this man with this session reply and opens the mail tab. */
    private LdpZMainActivity openMail(String session) throws Exception {
        LdpZMainActivity main = start(backend, session);
        main.findViewById(R.id.rl_mail).performClick();
        AppHost.run(300);
        return main;
    }

    /**
     * Calls a method of the object the app registered as "android" in this web view, as the page's script does: on a
     * thread of the web view's own, not the main one.
     */
    static void callPage(WebView web, String method, String arg) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        // getMethod finds only public methods that take one String, which is the form the bridge
        // methods are called in here.
        java.lang.reflect.Method call = bridge.getClass().getMethod(method, String.class);
        call.setAccessible(true);
        // Running the call in a FutureTask on a new thread keeps it off the main looper, and get()
        // blocks until it ends and rethrows any failure inside it wrapped in an
        // ExecutionException.
        java.util.concurrent.FutureTask<Object> script = new java.util.concurrent.FutureTask<>(() -> call.invoke(bridge, arg));
        new Thread(script).start();
        script.get();
    }

    @Test
    public void theServiceEntryShowsItsUnreadCountAndOpensTheCustomerPage() throws Exception {
        // Three unread service messages, which the badge must show.
        backend.reply("/index/message/checkMsg", "{\"code\":200,\"has_message\":3}");
        LdpZMainActivity main = openMail(ChatSession.session(ChatSession.man(4501)));
        TextView unread = main.findViewById(R.id.tv_customer_unread_num);
        assertTrue(AppHost.waitFor(() -> unread.getVisibility() == View.VISIBLE, 5000));
        assertEquals("3", unread.getText().toString());
        // The unread check is made with the logged-in man's id.
        assertEquals("4501", backend.lastCall("/index/message/checkMsg").params.get("id"));
        assertTrue(AppHost.visibleTexts(main).containsAll(Arrays.asList("充值、消费 QQ 10001", "投诉与咨询 方面问题可以来这里咨询哦")));

        main.findViewById(R.id.rl_mail_complaint).performClick();
        LdpZWebActivity page = AppHost.follow(LdpZWebActivity.class, 3000);
        WebView web = page.findViewById(R.id.webview);
        // The page address carries the visitor id and, URI-encoded, the nickname joined to the id
        // with an underscore; the assertion message is the loaded address, so a failure shows it.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl()
                .startsWith("https://localhost/index/index/home?visiter_id=4501&visiter_name=" + Uri.encode("阿月_4501") + "&avatar="));
        // The page asks for a picture: the app offers the camera and the gallery.
        callPage(web, "JsCallSDK", "{\"key\":\"img\"}");
        AppHost.run(200);
        assertTrue(AppHost.visibleTexts(page).containsAll(Arrays.asList("选择图片", "拍照", "相册")));
        // Saving takes a picture's web address; a file of the app's own is not copied to the public pictures.
        File own = new File(page.getFilesDir(), "own.png");
        // A few bytes in the app's private files directory stand for a picture the page might
        // name.
        Files.write(own.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        callPage(web, "saveImage", own.getAbsolutePath());
        // Gives any background save a second before the pictures folder is checked.
        AppHost.run(1000);
        String[] saved = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).list();
        // list() returns null when the folder does not exist, so both null and empty mean nothing
        // was saved.
        assertTrue(saved == null || saved.length == 0);
    }

    @Test
    public void withoutCustomerPagesTheComplaintScreenOffersContactsAndTheServiceWeb() throws Exception {
        // Reads the backend's own config reply from disk so that only the service block changes.
        String config = new String(Files.readAllBytes(Paths.get("stubs/backend/data/app/misc/config.php.json")), StandardCharsets.UTF_8);
        // The pattern [^}]* stops at the first closing brace, so this swap works only while
        // custom_service holds no nested object; the new block has an empty phone and QQ and a
        // service address.
        backend.reply("/app/misc/config.php", config.replaceFirst("\"custom_service\": \\{[^}]*\\}",
                "\"custom_service\": {\"phone\": \"\", \"qq\": \"\", \"url\": \"https://localhost/kefu\", \"deposit_switch\": 3, \"shop_switch\": 2}"));
        String session = ChatSession.session(ChatSession.man(4502));
        // Cuts out everything from the customer key up to the trusteeship key, which needs both
        // keys present and in that order, or indexOf returns -1 and the cut fails.
        session = session.substring(0, session.indexOf(",\"customer\"")) + session.substring(session.indexOf(",\"trusteeship\""));
        LdpZMainActivity main = openMail(session);
        // Waits until the config manager holds the new service address, so the complaint screen
        // sees it.
        AppHost.waitFor(() -> "https://localhost/kefu".equals(
                com.telvadex.asmoonlivecom.application.AppSys.getInstance().getUserConfigManager().getServiceUrl()), 5000);
        assertTrue(AppHost.visibleTexts(main).contains("投诉与咨询 方面问题可以来这里咨询哦"));
        main.findViewById(R.id.rl_mail_complaint).performClick();
        LdpZComplaintActivity complaint = AppHost.follow(LdpZComplaintActivity.class, 3000);
        assertTrue(AppHost.visibleTexts(complaint).containsAll(Arrays.asList("投诉及咨询", "QQ 10001", "如果客服MM无法满意的解决你的问题，可致电400-100")));
        complaint.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) complaint.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the QQ contact text on the clipboard.
        assertEquals("QQ 10001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The shop item asks before dialling; an empty service phone gets the app's busy message.
        complaint.findViewById(R.id.rl_complaint_shop).performClick();
        assertTrue(AppHost.visibleTexts(complaint).contains("将为您拨打客服电话"));
        com.telvadex.asmoonlivecom.UserListHost.click(complaint, "好的");
        assertEquals("客服小姐姐正忙请稍后尝试", ShadowToast.getTextOfLatestToast());
        // The deposit item opens the online service page with the app's common parameters.
        complaint.findViewById(R.id.rl_complaint_deposit).performClick();
        LdpZServiceWebActivity service = AppHost.follow(LdpZServiceWebActivity.class, 3000);
        assertTrue(AppHost.visibleTexts(service).containsAll(Arrays.asList("在线客服", "复制个人信息")));
        String url = shadowOf((WebView) service.findViewById(R.id.wb_service_web_content)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://localhost/kefu?") && url.contains("uid=4502"));
        service.findViewById(R.id.header_tv_confirm).performClick();
        assertEquals("复制成功,请粘贴至输入框!", ShadowToast.getTextOfLatestToast());
        // The personal info starts with an id line and a nickname line for the logged-in man.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("id:4502\nnickname:阿月\n"));
    }

    @Test
    public void feedbackFromTheSettingsIsCheckedThenThanked() throws Exception {
        LdpZMainActivity main = openMail(ChatSession.session(ChatSession.man(4503)));
        main.findViewById(R.id.rl_setting).performClick();
        AppHost.run(300);
        // The settings entry opens only after the settings tab has had 300 ms to show.
        main.findViewById(R.id.rl_parent_settings).performClick();
        LdpZSettingActivity settings = AppHost.follow(LdpZSettingActivity.class, 3000);
        settings.findViewById(R.id.setting_feedback).performClick();
        LdpZFeedBackActivity feedback = AppHost.follow(LdpZFeedBackActivity.class, 3000);
        assertTrue(AppHost.visibleTexts(feedback).contains("意见反馈"));
        feedback.findViewById(R.id.footer_btn_confirm).performClick();
        // Checks run in order: empty text, then length, then contact, and each stops at its own
        // toast.
        assertEquals("请先填写意见再提交", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.edt_suggest_message)).setText("太短了");
        feedback.findViewById(R.id.footer_btn_confirm).performClick();
        assertEquals("反馈意见字数不少于10个", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.edt_suggest_message)).setText("希望可以增加夜间模式，谢谢");
        feedback.findViewById(R.id.footer_btn_confirm).performClick();
        assertEquals("请留下您的联系方式", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.edt_suggest_contact)).setText("13800000000");
        feedback.findViewById(R.id.footer_btn_confirm).performClick();
        assertTrue(AppHost.visibleTexts(feedback).contains("非常感谢您宝贵的意见！"));
        // The thanks appear without any request to the feedback path.
        assertNull(backend.lastCall("/app/user/feedback.php"));
    }
}
