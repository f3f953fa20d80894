package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.UserListHost;
import com.telvadex.asmoonlivecom.fragment.GuardHerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import standin.AppHost;
import standin.Backend;

/** From a profile, the user's received gifts and guards, and guarding her with too few coins. */
@RunWith(RobolectricTestRunner.class)
public class ProfileGiftsAndGuardsTest {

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

    @Test
    public void theProfileOpensReceivedGiftsAndGuards() throws Exception {
        // The gift list shows num 9 as "X9", which is what the assertion further down reads.
        backend.reply("/app/index/user_gift_list.php", UserListHost.ok("[{\"img\":\"https://localhost/rose.png\",\"name\":\"玫瑰\",\"num\":\"9\"}]"));
        backend.reply("/app/user/guard_list.php", UserListHost.ok("[{\"id\":1,\"status\":0,\"gold\":\"500\",\"user_info\":{\"id\":\"1005\","
                + "\"nickname\":\"阿山\",\"level\":\"4\",\"head_image\":\"\"},\"anchor_info\":{\"id\":\"2001\",\"nickname\":\"小雪\",\"level\":\"3\"}}]"));
        // Registered before the profile opens. current_gold 600 and gold 601 become the dialog's
        // sentence about 600 and 601 coins, and 601 is the amount the dialog fills in.
        backend.reply("/app/user/user_guard.php", "{\"code\":200,\"desc\":\"ok\",\"data\":{\"result\":1,\"current_gold\":600,\"gold\":601,\"my_gold\":0}}");
        LdpZUserDetailsActivity details = UserListHost.openProfile(backend,
                "{\"id\":1001,\"session_id\":\"s-1\",\"nickname\":\"阿月\",\"sex\":1,\"gift_count\":100}");

        // Received gifts.
        RecyclerView rows = (RecyclerView) ((ViewGroup) details.findViewById(R.id.recycler_view)).getChildAt(0);
        // Scrolls the profile's inner list so the received-gift row is bound and attached before
        // findViewById looks for it.
        rows.scrollToPosition(3);
        // Runs the looper briefly so the scroll and layout take effect before the click.
        AppHost.run(300);
        details.findViewById(R.id.v_received_gift_click).performClick();
        LdpZReceivedGiftActivity gifts = AppHost.follow(LdpZReceivedGiftActivity.class, 5000);
        AppHost.waitFor(() -> AppHost.visibleTexts(gifts).contains("玫瑰"), 5000);
        assertTrue(AppHost.visibleTexts(gifts).containsAll(Arrays.asList("收到礼物", "玫瑰", "X9")));
        // The gift list is requested for the profile's owner (2001), not for the signed-in user
        // 1001.
        assertEquals("2001", backend.lastCall("/app/index/user_gift_list.php").params.get("user_id"));

        // Her guards: the guard record lists who guards her.
        rows.scrollToPosition(0);
        // The list is scrolled back so the guard row is attached again.
        AppHost.run(300);
        details.findViewById(R.id.rl_guard).performClick();
        LdpZMyGuardActivity guards = AppHost.follow(LdpZMyGuardActivity.class, 5000);
        AppHost.waitFor(() -> AppHost.visibleTexts(guards).contains("阿山"), 5000);
        assertTrue(AppHost.visibleTexts(guards).containsAll(Arrays.asList("守护记录", "阿山", "守护值：500")));
        Backend.Call list = backend.lastCall("/app/user/guard_list.php");
        // The guard record is requested with type 1 and the owner's id.
        assertEquals("1", list.params.get("type"));
        assertEquals("2001", list.params.get("user_id"));

        // Guarding her: the dialog shows the current and lowest guard values; with too few coins the
        // server answers result 6 and the app opens the recharge screen with its message.
        guards.findViewById(R.id.iv_guard_her).performClick();
        // Opening the dialog requests user_guard by itself, so the test waits for that call before
        // reading the dialog.
        AppHost.waitFor(() -> backend.lastCall("/app/user/user_guard.php") != null, 5000);
        AppHost.run(300);
        AppHost.waitFor(() -> AppHost.visibleTexts(guards).contains("守护她需要至少600金币，当前最低守护值为601金币"), 5000);
        assertTrue(AppHost.visibleTexts(guards).toString(), AppHost.visibleTexts(guards).contains("守护她需要至少600金币，当前最低守护值为601金币"));
        // The reply is swapped only after the dialog's opening query, so the purchase request
        // alone gets result 6.
        backend.reply("/app/user/user_guard.php", "{\"code\":200,\"desc\":\"金币不足\",\"data\":{\"result\":6}}");
        // The dialog is found by going through the guard screen's fragments, and its own window is
        // used because the button lives there.
        for (androidx.fragment.app.Fragment f : guards.getSupportFragmentManager().getFragments()) {
            if (f instanceof GuardHerFragment) {
                ((GuardHerFragment) f).getDialog().findViewById(R.id.tv_guard_her).performClick();
            }
        }
        // The purchase is told apart from the opening query by its type parameter, 1.
        AppHost.waitFor(() -> "1".equals(backend.lastCall("/app/user/user_guard.php").params.get("type")), 5000);
        AppHost.run(300);
        // The amount sent is the prefilled lowest guard value, 601, from the first reply.
        assertEquals("601", backend.lastCall("/app/user/user_guard.php").params.get("gold"));
        assertTrue(AppHost.waitFor(() -> "您的金币不足，请先充值".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The next started intent must be the membership screen, which the result-6 reply leads
        // to.
        Intent recharge = AppHost.nextStarted();
        assertEquals(LdpZMembershipActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals("您的金币不足，请先充值", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAmountTooLargeToReadDisablesTheGuardButton() throws Exception {
        // This is the same reply as in the first test, so the amount field is filled with 601.
        backend.reply("/app/user/user_guard.php", "{\"code\":200,\"desc\":\"ok\",\"data\":{\"result\":1,\"current_gold\":600,\"gold\":601,\"my_gold\":0}}");
        LdpZUserDetailsActivity details = UserListHost.openProfile(backend, "{\"id\":1001,\"session_id\":\"s-1\",\"nickname\":\"阿月\",\"sex\":1}");
        details.findViewById(R.id.iv_guard_her).performClick();
        // PurchaseTestSupport.dialog finds the fragment by the tag equal to its class name.
        Dialog guard = PurchaseTestSupport.dialog(details, GuardHerFragment.class).getDialog();
        EditText amount = guard.findViewById(R.id.et_edit_guard_num);
        View button = guard.findViewById(R.id.tv_guard_her);
        // Waits until the prefilled 601 is shown and the button is enabled, so the later disabled
        // state comes from the new text.
        assertTrue(AppHost.waitFor(() -> "601".equals(amount.getText().toString()) && button.isEnabled(), 5000));
        // An amount past the int range cannot be sent: the button no longer offers the last amount read (601).
        amount.setText("99999999999");
        assertFalse(button.isEnabled());
    }
}
