/*
 * Drives the main screen's version check against a local backend and a MockWebServer that plays
 * the download host. It then checks the upgrade dialog, the download service and the .so patch
 * switch. start serves check_version.php, logs in through ChatSession and returns the dialog.
 * runStartedService takes the download intent the dialog queued and runs it by hand, since
 * Robolectric only records started services. Each test logs in with its own user id, and setUp and
 * tearDown drop per-process singletons so one test's state doesn't reach the next.
 */
package com.telvadex.asmoonlivecom.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZMainActivity;
import com.telvadex.asmoonlivecom.dialog.UpgradeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import standin.AppHost;
import standin.Backend;

/** The upgrade offered on the main screen (optional and forced), its download service and the .so patch switch. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeUtilTest {

    private Backend backend;
    private MockWebServer downloads;

    @Before
    public void setUp() throws Exception {
        ChatSession.logOut();
        backend = new Backend(new File("stubs/backend/data")).start();
        AppHost.pointAt(backend);
        AppHost.grantRuntimePermissions();
        // Runs before the main screen starts, so the downloaded package lands on this test's
        // storage card and the settings are rebuilt for this application.
        sameStorageAsTheProcess();
        downloads = new MockWebServer();
        // Port 0 lets the system pick a free port; down_url and so_zip_url read it back through
        // getPort.
        downloads.start(InetAddress.getByName("localhost"), 0);
    }

    @After
    public void tearDown() throws Exception {
        ChatSession.logOut();
        freshProcess();
        downloads.shutdown();
        backend.close();
    }

    /**
     * Constants.LOCAL_ROOT is fixed at its first use, once per process; a test run keeps it from an earlier test
     * while each test gets its own storage. This test's storage card is put where LOCAL_ROOT points.
     */
    private static void sameStorageAsTheProcess() throws Exception {
        File root = new File(Constants.LOCAL_ROOT);
        // Only a root under Android/data is moved. The card is three levels up, e.g.
        // /sdcard/Android/data/pkg gives /sdcard. Any other root leaves the storage directory as
        // it is.
        if (root.getPath().contains("/Android/data/")) {
            File card = root.getParentFile().getParentFile().getParentFile();
            card.mkdirs();
            ShadowEnvironment.setExternalStorageDirectory(card.toPath());
        }
        freshProcess();
    }

    /**
     * The settings singleton, the downloaded package and FileProvider's roots (all once per process) outlive one test's application in a
     * test run; they are dropped before and after a test, as a new process starts without them.
     */
    public static void freshProcess() throws Exception {
        // FileProvider keeps its path roots in this static map; clearing it makes the install uri
        // come from this test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Field settings = PreferenceHelper.class.getDeclaredField("instance");
        settings.setAccessible(true);
        settings.set(null, null);
        ApplicationUtil.newApkFile = null;
    }

    /** Starts the app with this check_version.php data and returns the upgrade dialog the main screen shows. */
    private UpgradeDialog start(int id, int force) throws Exception {
        // is_force 1 gives the forced dialog and 0 the optional one; down_url points at the
        // downloads server, so what a test enqueues there decides the download's outcome.
        backend.reply("/app/init/check_version.php", "{\"code\":200,\"desc\":\"ok\",\"data\":{\"new_version\":\"2.1.0\","
                + "\"update_content\":\"修复了已知问题\",\"is_force\":" + force + ",\"down_url\":\"http://localhost:"
                + downloads.getPort() + "/app.apk\"}}");
        LdpZMainActivity main = ChatSession.start(backend, ChatSession.man(id));
        // The wait's result isn't checked: with no dialog the cast yields null, and any other
        // dialog makes it throw.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog, 5000);
        return (UpgradeDialog) ShadowDialog.getLatestDialog();
    }

    /** Runs the download service the dialog started, as the system runs an IntentService. */
    private static void runStartedService() {
        Intent intent = nextService(UpgradeIntentService.class);
        // Delivered as start id 1 with no flags; if nothing was queued, the service gets a null
        // intent.
        Robolectric.buildIntentService(UpgradeIntentService.class, intent).create().startCommand(0, 1);
    }

    /** The next service intent of this class that the app started, skipping the others; null if none. */
    private static Intent nextService(Class<?> cls) {
        Intent intent;
        // Each call removes the intent from the started-service queue, so skipped intents of other
        // classes are gone for later calls as well.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void anOptionalUpgradeDownloadsThePackageAndOffersToInstallIt() throws Exception {
        // 50000 zero bytes; comparing the saved file's length with this checks that the whole body
        // was written.
        byte[] apk = new byte[50000];
        downloads.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
        UpgradeDialog dialog = start(4701, 0);
        assertEquals("发现新版本：2.1.0", text(dialog, R.id.tv_version));
        assertEquals("修复了已知问题", text(dialog, R.id.tv_content));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_remind).getVisibility());
        // The tap starts the download service, and the short run lets the dialog switch to its
        // progress row before it is checked.
        dialog.findViewById(R.id.tv_upgrade).performClick();
        AppHost.run(100);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_download).getVisibility());
        runStartedService();
        assertTrue(AppHost.waitFor(() -> dialog.findViewById(R.id.tv_install).getVisibility() == View.VISIBLE, 10000));
        assertEquals("/app.apk", downloads.takeRequest().getPath());
        assertEquals("正在下载 100%", text(dialog, R.id.tv_progress));
        assertEquals("立即安装", text(dialog, R.id.tv_install));
        File saved = new File(Constants.LOCAL_ROOT + "download/", com.dravifen.lib.app.util.AppUtil.getAppName(dialog.getContext()) + ".apk");
        assertEquals(apk.length, saved.length());
        // Installing hands the package to the system installer through the app's FileProvider.
        dialog.findViewById(R.id.tv_install).performClick();
        Intent install = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.telvadex.asmoonlivecom.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith(".apk"));
    }

    @Test
    public void aForcedUpgradeCannotBePutOffStartsByItselfAndOffersARetryAfterAFailedDownload() throws Exception {
        // The download fails with no body, which should leave the dialog offering a retry.
        downloads.enqueue(new MockResponse().setResponseCode(404));
        UpgradeDialog dialog = start(4702, 1);
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_remind).getVisibility());
        // Matches 1 to 3 seconds left, since some of the countdown may pass before the label is
        // read; on failure, the message shows the actual label.
        assertTrue(text(dialog, R.id.tv_upgrade), text(dialog, R.id.tv_upgrade).matches("[1-3]秒后自动安装"));
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // After the countdown the download starts without a tap.
        assertTrue(AppHost.waitFor(() -> dialog.findViewById(R.id.ll_download).getVisibility() == View.VISIBLE, 5000));
        runStartedService();
        assertTrue(AppHost.waitFor(() -> "重新下载".equals(text(dialog, R.id.tv_install))
                && dialog.findViewById(R.id.tv_install).getVisibility() == View.VISIBLE, 10000));
        // After a failed forced download there is no cancel, only the retry.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_cancel).getVisibility());
        dialog.findViewById(R.id.tv_install).performClick();
        // Retrying resets the progress to 0% and starts the service again, which nextService must
        // find in the queue.
        assertEquals("下载进度0%", text(dialog, R.id.tv_progress));
        assertTrue(nextService(UpgradeIntentService.class) != null);
    }

    @Test
    public void anErrorPageFromTheDownloadServerIsNotOfferedForInstall() throws Exception {
        // This failing response has a body, yet the dialog offers to download again rather than to
        // install.
        downloads.enqueue(new MockResponse().setResponseCode(404).setBody("<html>Not Found</html>"));
        UpgradeDialog dialog = start(4704, 0);
        dialog.findViewById(R.id.tv_upgrade).performClick();
        AppHost.run(100);
        runStartedService();
        assertTrue(AppHost.waitFor(() -> dialog.findViewById(R.id.tv_install).getVisibility() == View.VISIBLE, 10000));
        assertEquals("重新下载", text(dialog, R.id.tv_install));
    }

    @Test
    public void noNewVersionShowsNothingAndTheSoPatchStaysOffByItsSwitch() throws Exception {
        // The stub config's empty "so" list is replaced by one entry on the downloads server.
        // replace changes nothing unless the file holds exactly "\"so\": []", and the config is
        // then served unchanged.
        String config = new String(Files.readAllBytes(Paths.get("stubs/backend/data/app/misc/config.php.json")), StandardCharsets.UTF_8);
        backend.reply("/app/misc/config.php", config.replace("\"so\": []", "\"so\": [{\"so_zip_url\": \"http://localhost:"
                + downloads.getPort() + "/so.zip\", \"so_zip_name\": \"so.zip\", \"so_zip_md5s\": \"{}\"}]"));
        backend.reply("/app/init/check_version.php", "{\"code\":200,\"desc\":\"ok\",\"data\":{}}");
        ChatSession.start(backend, ChatSession.man(4703));
        AppHost.waitFor(() -> backend.lastCall("/app/misc/config.php") != null && backend.lastCall("/app/init/check_version.php") != null, 5000);
        // Once both calls are seen, 500 ms more give any dialog, service or download they would
        // start time to appear.
        AppHost.run(500);
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
        // Even with a patch listed, the switch keeps it off: no patch service, no request to the
        // downloads server and no patch JSON in the settings.
        assertFalse(SoPatchManager.soDynamicLoadEnable());
        assertNull(nextService(SoPatchService.class));
        assertEquals(0, downloads.getRequestCount());
        assertNull(AppUser.getInstance().getSettings().getString("so_patch_json", null));
    }
}
