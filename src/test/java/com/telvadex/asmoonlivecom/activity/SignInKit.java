package com.telvadex.asmoonlivecom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import standin.AppHost;
import standin.Backend;

/** Shared set-up of the sign-in tests: a freshly installed app, the stand-in's replies, the screens started. */
public final class SignInKit {

    private SignInKit() {
    }

    /**
     * Starts the backend stand-in and points the app at it, on a device with its storage mounted and nothing
     * saved: the app's singletons that hold the saved user and settings outlive one test's application, so they
     * are dropped.
     */
    public static Backend start() throws Exception {
        for (Class<?> holder : new Class<?>[]{AppUser.class, PreferenceHelper.class}) {
            Field instance = holder.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AsyncHttpHelper.mBaseUrl = "";
        Backend backend = new Backend(new File("stubs/backend/data")).start();
        AppHost.pointAt(backend);
        AppHost.grantRuntimePermissions();
        return backend;
    }

    /** The server's envelope around a data object. */
    public static String ok(String data) {
        return "{\"code\":200,\"desc\":\"ok\",\"data\":" + data + "}";
    }

    /** A refusal as the server sends it. */
    public static String refused(int code, String desc) {
        return "{\"code\":" + code + ",\"desc\":\"" + desc + "\"}";
    }

    /** The user config (session.php info_config, config.php data): whether an avatar must come first. */
    public static String config(int avatarFirst) {
        return "{\"hit_rate\":{},\"limit_register\":{\"man\":" + avatarFirst + ",\"woman\":" + avatarFirst + "}}";
    }

    /** A session.php reply: the login state, three tags to pick (and one of another kind), no avatar first. */
    public static String session(int result, String userMsg) {
        return ok("{\"login\":{\"result\":" + result + ",\"msg\":" + userMsg + "},\"evaluate\":["
                + "{\"id\":\"11\",\"content\":\"温柔\",\"color\":\"#FF7A9C\",\"type\":\"0\"},"
                + "{\"id\":\"12\",\"content\":\"爱笑\",\"color\":\"#FFB74D\",\"type\":\"0\"},"
                + "{\"id\":\"13\",\"content\":\"健谈\",\"color\":\"#4FC3F7\",\"type\":\"0\"},"
                + "{\"id\":\"14\",\"content\":\"高冷\",\"color\":\"#9E9E9E\",\"type\":\"1\"}],"
                + "\"info_config\":" + config(0) + ",\"call\":{\"free_video_switch\":0},\"other\":{},\"customer\":{}}");
    }

    /** The lowercase hex MD5 of a text (the register signature of a timestamp). */
    public static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** What an earlier login left on the device: the user the server sent, saved and marked logged in. */
    public static void savePreviousLogin(String userMsg) throws Exception {
        AppUser.getInstance().parseUser(new JSONObject("{\"msg\":" + userMsg + "}"));
        AppUser.getInstance().saveUser();
        AppUser.getInstance().setLogin(true);
    }

    /** Launches the app and returns the nav screen that the splash opens for a user who is not logged in. */
    public static LdpZNavActivity openNav() throws Exception {
        Robolectric.buildActivity(LdpZSplashActivity.class, new Intent()).setup();
        return AppHost.follow(LdpZNavActivity.class, 10000);
    }

    /**
     * Opens a screen that the start reaches further on, with the intent the app builds for it: by then the
     * splash has taken the API host from the stand-in's domain list.
     */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        AsyncHttpHelper.mBaseUrl = "localhost";
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the app to start an activity of this class and returns its intent (the screen is not created). */
    public static Intent started(Class<?> cls, long millis) throws Exception {
        final Intent[] found = new Intent[1];
        AppHost.waitFor(() -> {
            Intent next;
            while ((next = AppHost.nextStarted()) != null) {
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
        return found[0];
    }

    /** The view under this one that shows exactly this text, or null. */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
