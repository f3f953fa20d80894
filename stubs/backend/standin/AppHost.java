package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravifen.lib.app.http.HttpClient;
import com.telvadex.asmoonlivecom.activity.LdpZMainActivity;
import com.telvadex.asmoonlivecom.activity.LdpZSplashActivity;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.RsaHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Joins the app to the backend stand-in the way a test device is set up (the domain-list setting and a client that
 * trusts the stand-in's certificate), and drives Robolectric's main looper while the app talks to it.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Points the app's own settings at the stand-in: RsaHelper.urls[0] and AsyncHttpHelper's client. */
    public static void pointAt(Backend backend) throws Exception {
        RsaHelper.urls[0] = backend.domainListUrl();
        // Robolectric's media player plays what it is told exists: each asset sound lasts half a second here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        Field client = AsyncHttpHelper.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        client.set(AsyncHttpHelper.getInstance(), HttpClient.create(10L, backend.trustManager()));
    }

    /** The user allows the runtime permissions that the manifest asks for. */
    public static void grantRuntimePermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
    }

    /**
     * Starts the app from its launcher with a session whose login result is 1 for this user (the "msg" object
     * that AppUser.parseUser reads), and returns the main screen that the splash opens.
     */
    public static LdpZMainActivity startLoggedIn(Backend backend, String userMsgJson) throws Exception {
        backend.reply("/app/user/session.php", "{\"code\":200,\"desc\":\"ok\",\"data\":{\"login\":{\"result\":1,"
                + "\"msg\":" + userMsgJson + "},\"evaluate\":[],\"info_config\":{},\"other\":{},\"customer\":{}}}");
        Robolectric.buildActivity(LdpZSplashActivity.class, new Intent()).setup();
        return follow(LdpZMainActivity.class, 10000);
    }

    /** Runs the main looper (and its clock) until the condition holds or the time is up. */
    public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs the main looper for this long. */
    public static void run(long millis) throws Exception {
        waitFor(() -> false, millis);
    }

    /** The next activity that the app asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity of this class, then creates, starts and resumes it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Class<T> cls, long millis) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            while ((next = nextStarted()) != null) {
                if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        }, millis);
        if (found[0] == null) {
            throw new AssertionError("the app did not start " + cls.getSimpleName());
        }
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }

    /** The texts that are shown on the activity and on the dialog in front of it. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
