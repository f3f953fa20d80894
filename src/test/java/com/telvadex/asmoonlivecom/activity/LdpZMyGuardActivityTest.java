/*
 * Drives the guard screen under Robolectric against a local Backend whose answers are set per path
 * before each step. setUp gives every test one guard record, anchor 2001 guarded by user 1001 for
 * 300 gold, and a guard quote of 400 gold with 5000 in the user's purse. Two tests reach the
 * screen from the Mine tab, once as a viewer and once as the anchor. The other two open it for
 * anchor 2001 with the guard dialog on top, then answer the purchase call differently and check
 * where the app goes next.
 */
package com.telvadex.asmoonlivecom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.fragment.GuardHerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.AppHost;
import standin.Backend;

/** Guarding an anchor: my guards from the mine tab, and buying a guard from an anchor's guard records. */
@RunWith(RobolectricTestRunner.class)
public class LdpZMyGuardActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend(new File("stubs/backend/data")).start();
        AppHost.pointAt(backend);
        AppHost.grantRuntimePermissions();
        // The record carries both sides: anchor_info (小红) and user_info (阿月). The tests wait for
        // one name or the other depending on how the list was opened.
        backend.reply("/app/user/guard_list.php", "{\"code\":200,\"data\":{\"msg\":[{\"id\":5,\"gold\":\"300\",\"status\":0,"
                + "\"anchor_info\":{\"id\":\"2001\",\"nickname\":\"小红\",\"level\":\"3\"},\"user_info\":{\"id\":\"1001\",\"nickname\":\"阿月\",\"level\":\"2\"}}]}}");
        // Answer to the quote call (type 0) that fills the guard dialog; its gold 400 is what the
        // dialog's edit box shows first. Tests that buy replace this answer before tapping guard.
        backend.reply("/app/user/user_guard.php", "{\"code\":200,\"data\":{\"current_gold\":300,\"gold\":400,\"my_gold\":5000}}");
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /** The guard records of anchor 2001, opened the way her profile opens them, with the guard dialog on top. */
    private GuardHerFragment openGuardDialog() throws Exception {
        // Logs in as user 1001 with a gift_count of 5000, the viewer who will guard the anchor.
        AppHost.startLoggedIn(backend, "{\"id\":1001,\"session_id\":\"s-1\",\"nickname\":\"阿月\",\"sex\":1,\"gift_count\":5000}");
        // type 1 with user_id 2001 asks for the anchor's records rather than the logged-in user's
        // own list, as the user_id check on guard_list.php below confirms.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LdpZMyGuardActivity.class)
                .putExtra("type", "1").putExtra("user_id", "2001").putExtra("user_head_img", "");
        LdpZMyGuardActivity records = Robolectric.buildActivity(LdpZMyGuardActivity.class, intent).setup().get();
        // Waits for the record to render before touching any view on the screen.
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(records).contains("阿月"), 5000));
        assertEquals("2001", backend.lastCall("/app/user/guard_list.php").params.get("user_id"));
        records.findViewById(R.id.iv_guard_her).performClick();
        // Lets the dialog fragment's transaction run before it is looked up; the guard dialog is
        // expected at index 0 of the fragment list.
        AppHost.run(300);
        GuardHerFragment dialog = (GuardHerFragment) records.getSupportFragmentManager().getFragments().get(0);
        // Returning only after the quote has filled the edit box means callers start from 400, not
        // from an empty field.
        assertTrue(AppHost.waitFor(() -> "400".equals(edit(dialog).getText().toString()), 5000));
        return dialog;
    }

    /** Logs this user in and opens my guards from the mine tab. */
    private LdpZMyGuardActivity openMyGuards(String user) throws Exception {
        LdpZMainActivity main = AppHost.startLoggedIn(backend, user);
        // The Mine tab must be showing before its my-guard row is clicked; the 300 ms run lets the
        // tab switch finish.
        main.findViewById(R.id.rl_setting).performClick();
        AppHost.run(300);
        main.findViewById(R.id.rl_my_guard).performClick();
        return AppHost.follow(LdpZMyGuardActivity.class, 3000);
    }

    private static EditText edit(DialogFragment dialog) {
        // Reads the field through the dialog's window, so callers use it only while the dialog is
        // up; after dismissal getDialog returns null.
        return dialog.getDialog().findViewById(R.id.et_edit_guard_num);
    }

    @Test
    public void myGuardsFromTheMineTabListTheAnchorsIGuard() throws Exception {
        LdpZMyGuardActivity mine = openMyGuards("{\"id\":1001,\"session_id\":\"s-1\",\"nickname\":\"阿月\",\"sex\":1}");
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(mine).contains("小红"), 5000));
        // From the Mine tab the list is requested with type 0, and the guard-her button stays
        // hidden because this is the viewer's own list.
        assertEquals("0", backend.lastCall("/app/user/guard_list.php").params.get("type"));
        assertEquals(View.GONE, mine.findViewById(R.id.iv_guard_her).getVisibility());
    }

    @Test
    public void anAnchorTappingTheHeadInHerGuardsOpensTheUserWhoGuardsHer() throws Exception {
        LdpZMyGuardActivity mine = openMyGuards("{\"id\":2001,\"session_id\":\"s-1\",\"nickname\":\"小红\",\"sex\":2}");
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(mine).contains("阿月"), 5000));
        // head3 on the row opens the guarding user's profile; the id 1001 comes from the record's
        // user_info, not from anchor_info.
        mine.findViewById(R.id.head3).performClick();
        Intent details = AppHost.nextStarted();
        assertEquals(LdpZUserDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1001", details.getStringExtra("USER_ID"));
    }

    @Test
    public void guardingAnAnchorSendsTheChosenGoldAndReloadsTheRecords() throws Exception {
        GuardHerFragment dialog = openGuardDialog();
        // Opening the dialog requested the quote with type 0; the purchase below uses type 1 on
        // the same path.
        assertEquals("0", backend.lastCall("/app/user/user_guard.php").params.get("type"));
        View guard = dialog.getDialog().findViewById(R.id.tv_guard_her);
        // 350 is below the quoted 400, so guarding stays disabled; 450 is above it and enables the
        // button.
        edit(dialog).setText("350");
        assertFalse(guard.isEnabled());
        edit(dialog).setText("450");
        assertTrue(guard.isEnabled());
        backend.reply("/app/user/user_guard.php", "{\"code\":200,\"desc\":\"守护成功\",\"data\":{\"result\":1}}");
        // Snapshot of the call count, so that only calls made after the tap are searched for the
        // list reload.
        int listCalls = backend.calls().size();
        guard.performClick();
        assertTrue(AppHost.waitFor(() -> "守护成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        Backend.Call buy = backend.lastCall("/app/user/user_guard.php");
        assertEquals("1", buy.params.get("type"));
        assertEquals("450", buy.params.get("gold"));
        assertEquals("2001", buy.params.get("user_id"));
        // A successful guard dismisses the dialog, after which getDialog returns null.
        assertTrue(AppHost.waitFor(() -> dialog.getDialog() == null, 3000));
        assertTrue(backend.calls().subList(listCalls, backend.calls().size()).toString().contains("guard_list.php"));
    }

    @Test
    public void guardingWithTooLittleGoldOpensRecharge() throws Exception {
        GuardHerFragment dialog = openGuardDialog();
        // This test uses result 6 for too little gold; the app shows its own recharge toast
        // instead of the server's desc.
        backend.reply("/app/user/user_guard.php", "{\"code\":200,\"desc\":\"余额不足\",\"data\":{\"result\":6}}");
        dialog.getDialog().findViewById(R.id.tv_guard_her).performClick();
        assertTrue(AppHost.waitFor(() -> "您的金币不足，请先充值".equals(ShadowToast.getTextOfLatestToast()), 5000));
        Intent next;
        // Drains started activities until the membership screen turns up, since other starts may
        // come first. Running out leaves next null, which the assertion below catches.
        while ((next = AppHost.nextStarted()) != null && !next.getComponent().getClassName().endsWith("LdpZMembershipActivity")) {
        }
        assertNotNull(next);
        // On this failure the dialog is not dismissed.
        assertNotNull(dialog.getDialog());
    }
}
