package com.telvadex.asmoonlivecom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZMainActivity;
import com.telvadex.asmoonlivecom.activity.LdpZUserDetailsActivity;
import com.telvadex.asmoonlivecom.activity.LdpZSplashActivity;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;
import com.telvadex.asmoonlivecom.util.UserBehaviorScriptManager;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.AppHost;
import standin.Backend;

/** Test support for the user-list tests: a logged-in start with server settings, gestures and view look-ups. */
public final class UserListHost {

    /** user_info.php's data of user 2001, a woman: two photos (the second for VIPs only), labels, gifts and a guard. */
    public static final String INFO = "{\"code\":200,\"desc\":\"ok\",\"data\":{\"msg\":{\"id\":\"2001\",\"nickname\":\"小雪\",\"head_image\":\"\","
            + "\"is_concern\":0,\"sex\":\"女\",\"video_price\":30,\"audio_price\":10,\"connection_num\":\"88\",\"connection_time\":\"120\","
            + "\"fans\":12,\"status\":1,\"level\":3,\"weixin\":\"xue_wx\",\"place\":\"杭州\",\"signature\":\"爱笑的女孩\",\"height\":\"165\","
            + "\"age\":\"22\",\"constellation\":\"白羊座\",\"origin_place\":\"杭州\",\"work\":\"设计师\",\"emotion\":\"单身\","
            + "\"guard\":{\"head_image\":\"\",\"nickname\":\"阿山\",\"gold\":\"500\"}},\"video\":\"\","
            + "\"photos\":[{\"id\":\"1\",\"uid\":\"2001\",\"thumb\":\"https://localhost/t1.jpg\",\"path\":\"https://localhost/p1.jpg\",\"is_recommend\":0},"
            + "{\"id\":\"2\",\"uid\":\"2001\",\"thumb\":\"https://localhost/t2.jpg\",\"path\":\"https://localhost/p2.jpg\",\"is_recommend\":1}],"
            + "\"evaluate\":[{\"id\":\"1\",\"content\":\"温柔\",\"color\":\"#FF6699\"},{\"id\":\"2\",\"content\":\"活泼\",\"color\":\"#66CCFF\"},"
            + "{\"id\":\"3\",\"content\":\"可爱\",\"color\":\"#FFCC00\"}],"
            + "\"gift\":{\"total\":3,\"list\":[\"https://localhost/g1.png\"]}}}";

    public static final String USERS = "[{\"id\":\"2001\",\"nickname\":\"小雪\",\"sex\":2,\"online\":1,\"video_price\":30}]";

    private UserListHost() {
    }

    /** The reply envelope {"code":200,"data":{"result":1,"msg":msg}}. */
    public static String ok(String msg) {
        return "{\"code\":200,\"desc\":\"ok\",\"data\":{\"result\":1,\"msg\":" + msg + "}}";
    }

    /**
     * Starts the app at its launcher with a logged-in session whose "call" and "other" settings are given (the main
     * screen reads them from session.php), and returns the main screen.
     */
    public static LdpZMainActivity start(Backend backend, String userMsg, String call, String other) throws Exception {
        freshProcess();
        backend.reply("/app/user/session.php", "{\"code\":200,\"desc\":\"ok\",\"data\":{\"login\":{\"result\":1,"
                + "\"msg\":" + userMsg + "},\"evaluate\":[],\"info_config\":{},\"customer\":{},\"script\":{},"
                + "\"firstGift\":{},\"share\":{},\"small\":{},\"extension\":{},\"call\":" + call + ",\"delete_script\":{},\"noble\":{},"
                + "\"game\":{},\"other\":" + other + ",\"trusteeship\":{}}}");
        Robolectric.buildActivity(LdpZSplashActivity.class, new Intent()).setup();
        LdpZMainActivity main = AppHost.follow(LdpZMainActivity.class, 10000);
        // The main screen asks session.php again and applies its settings.
        AppHost.waitFor(() -> backend.calls().stream().filter(c -> c.path.equals("/app/user/session.php")).count() > 1, 5000);
        AppHost.run(300);
        return main;
    }

    /**
     * The app's singletons that hold the saved user, the settings and the greeting schedule outlive one test's
     * application; they are dropped, as a new process starts without them.
     */
    private static void freshProcess() throws Exception {
        Field[] fields = {AppUser.class.getDeclaredField("instance"), PreferenceHelper.class.getDeclaredField("instance"),
                Class.forName(UserBehaviorScriptManager.class.getName() + "$InstanceHolder").getDeclaredField("instance")};
        for (Field field : fields) {
            field.setAccessible(true);
            field.set(null, field.getType() == UserBehaviorScriptManager.class ? newInstance(UserBehaviorScriptManager.class) : null);
        }
    }

    private static Object newInstance(Class<?> cls) throws Exception {
        java.lang.reflect.Constructor<?> constructor = cls.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /** Logs a man in and opens the first user of the hot list. */
    public static LdpZUserDetailsActivity openProfile(Backend backend, String user) throws Exception {
        return openProfile(backend, user, INFO);
    }

    /** As openProfile, with this user_info.php reply for the user. */
    public static LdpZUserDetailsActivity openProfile(Backend backend, String user, String info) throws Exception {
        backend.reply("/app/index/user_list.php", ok(USERS));
        backend.reply("/app/index/user_info.php", info);
        LdpZMainActivity main = start(backend, user, "{}", "{\"weixin_gift_count\":20}");
        AppHost.waitFor(() -> text(main.getWindow().getDecorView(), "小雪") != null, 5000);
        ((View) text(main.getWindow().getDecorView(), "小雪").getParent()).findViewById(R.id.rl_inside_left).performClick();
        LdpZUserDetailsActivity details = AppHost.follow(LdpZUserDetailsActivity.class, 5000);
        AppHost.waitFor(() -> AppHost.visibleTexts(details).contains("ID：2001"), 5000);
        return details;
    }

    /** A finger drag on the view: down (positive dy) or up (negative dy), then release. */
    public static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = dy > 0 ? 10 : view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Scrolls the list to its end (direction 1) or its top (-1), as a finger does before pulling there. */
    public static void scroll(AbsListView list, int direction) throws Exception {
        for (int i = 0; i < 20 && list.canScrollList(direction); i++) {
            list.scrollListBy(direction * list.getHeight() / 2);
            AppHost.run(50);
        }
    }

    /** The first shown TextView under root whose text equals this text, or null. */
    public static TextView text(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = text(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the shown view with this text on the dialog in front, or else on the activity. */
    public static void click(Activity activity, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView view = dialog != null && dialog.isShowing() ? text(dialog.getWindow().getDecorView(), text) : null;
        if (view == null) {
            view = text(activity.getWindow().getDecorView(), text);
        }
        if (view == null) {
            throw new AssertionError("no shown view \"" + text + "\" in " + AppHost.visibleTexts(activity));
        }
        view.performClick();
    }
}
