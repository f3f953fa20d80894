package com.telvadex.asmoonlivecom.activity;

import android.content.Intent;
import android.view.View;

import com.telvadex.asmoonlivecom.R;

import org.robolectric.Robolectric;

import standin.AppHost;
import standin.Backend;

/** Shared start for the recharge, VIP, wallet, withdrawal, invitation and sign-in tests. */
final class PurchaseTestSupport {

    static final String USER = "{\"id\":1001,\"session_id\":\"s-1\",\"nickname\":\"阿月\",\"sex\":1,"
            + "\"phone\":\"13812345678\",\"is_binding\":\"1\",\"is_identity\":1,\"alipay_id\":\"pay@example.com\"}";

    private PurchaseTestSupport() {
    }

    /** A reply of the app's server: code 200 with this data. */
    static String ok(String data) {
        return "{\"code\":200,\"desc\":\"ok\",\"data\":" + data + "}";
    }

    /** The my_info.php reply with these fields in msg (no purchase state unless the fields say so). */
    static String myInfo(String msgFields) {
        return ok("{\"result\":1,\"msg\":{\"id\":1001,\"nickname\":\"阿月\"," + msgFields + "},"
                + "\"visitor\":{\"total\":0,\"data\":[]},\"task\":{}}");
    }

    /**
     * Starts the app from its launcher with a whole session (the switches in "other" given) for this user and
     * returns the main screen.
     */
    static LdpZMainActivity start(Backend backend, String user, String other) throws Exception {
        return start(backend, user, other, "");
    }

    /** As above, with these fields in the session's "call" settings. */
    static LdpZMainActivity start(Backend backend, String user, String other, String call) throws Exception {
        backend.reply("/app/user/session.php", ok("{\"login\":{\"result\":1,\"msg\":" + user + "},"
                + "\"evaluate\":[],\"info_config\":{},\"script\":{},\"firstGift\":{},\"share\":{\"share_url\":\"https://localhost/invite?uid=1\",\"share_title\":\"AsMoon\","
                + "\"share_desc\":\"来和我聊天\"},\"small\":{},"
                + "\"extension\":{\"extension_division_man\":0.1,\"extension_division_woman\":0.2},\"call\":{" + call + "},"
                + "\"delete_script\":{},\"noble\":{\"vip_send_gold\":100,\"vip_send_phone_fare\":20},\"game\":{},"
                + "\"other\":{\"bisexual_switch\":0,\"each_gold\":1,\"customer_contact\":\"\",\"customer_phone\":\"\""
                + (other.isEmpty() ? "" : "," + other) + "},\"trusteeship\":{},\"customer\":{}}"));
        Robolectric.buildActivity(LdpZSplashActivity.class, new Intent()).setup();
        LdpZMainActivity main = AppHost.follow(LdpZMainActivity.class, 10000);
        AppHost.run(500);
        return main;
    }

    /** The user opens the Mine tab and waits for its my_info reply. */
    static void openMine(Backend backend, LdpZMainActivity main) throws Exception {
        main.findViewById(R.id.rl_setting).performClick();
        AppHost.waitFor(() -> backend.lastCall("/app/user/my_info.php") != null, 5000);
        AppHost.run(300);
    }

    /** The dialog fragment of this class that the app shows on the activity (by the tag the app gives it), or null. */
    static <T extends androidx.fragment.app.DialogFragment> T dialog(androidx.fragment.app.FragmentActivity activity,
            Class<T> cls) {
        return cls.cast(activity.getSupportFragmentManager().findFragmentByTag(cls.getName()));
    }

    /** The texts shown in this view and its children. */
    static java.util.List<String> texts(View view) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, java.util.List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView) {
            String text = ((android.widget.TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Clicks a view of the activity and runs the looper a little. */
    static void click(android.app.Activity activity, int id) throws Exception {
        View view = activity.findViewById(id);
        view.performClick();
        AppHost.run(300);
    }
}
